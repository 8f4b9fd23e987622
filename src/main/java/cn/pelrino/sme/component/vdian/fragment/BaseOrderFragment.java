/*
 * Paged order list shared by the order tabs. onViewCreated wires the paging list view,
 * pull-to-refresh and row clicks, then starts loading. Each load-more request calls fillData,
 * which asks the server for the page after the rows already in the adapter, filtered by the
 * subclass's getStatusType and getTimeStatus, and appends the result. Pull-to-refresh clears the
 * adapter first, so fillData restarts at page 1. The success, fail and error callbacks each end
 * both the list's loading state and the refresh spinner.
 */
package cn.pelrino.sme.component.vdian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.base.baseviews.pull2refresh.PullToRefreshFrameLayoutV2;
import cn.pelrino.sme.component.vdian.VdianManager;
import cn.pelrino.sme.component.vdian.adapter.OrderItemAdapter;
import cn.pelrino.sme.component.vdian.model.OrderItemModel;
import cn.pelrino.sme.component.vdian.model.OrdersModel;
import cn.pelrino.sme.component.vdian.net.VdianOrderWebHelper;
import cn.pelrino.sme.eventbus.EventBusHelper;
import cn.pelrino.sme.eventbus.model.BadgeEventBus;

import com.eltetor.baseview.TITFragment;
import com.eltetor.baseview.widget.listview.TitPageListLayout;
import com.eltetor.baseview.widget.listview.interfaces.IPageList;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

/**
 *      微店订单的基本fragment
 */

public abstract class BaseOrderFragment extends TITFragment {

    private PullToRefreshFrameLayoutV2 mPullToRefreshCompatFrameLayout;
    /**
     * Rows per request; also used to derive the next page index from the adapter count and to
     * decide whether more pages remain.
     */
    private static final int PAGE_SIZE = 10;
    protected OrderItemAdapter orderItemAdapter;
    protected TitPageListLayout orderListView;

    /**
     * Status filter sent to the server; a value of 1 also makes each successful load post the
     * new-order amount.
     */
    public abstract int getStatusType();

    public abstract int getTimeStatus();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.component_vdian_order_base_layout,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        orderListView = view.findViewById(R.id.vdian_order_list_view);
        mPullToRefreshCompatFrameLayout = view.findViewById(R.id.vdian_order_pull_refresh);
        orderItemAdapter = new OrderItemAdapter(mActivity);
        orderListView.setAdapter(orderItemAdapter);
        orderListView.setPageSize(PAGE_SIZE);
        orderListView.setFooterTips("没有更多了");

        //列表的点击事件
        orderListView.setOnItemClickListener((parent, view1, position, id) -> {
            // Opens the detail screen for the tapped row, identified by its sn, using the click
            // position directly as the adapter index.
            VdianManager.enterVdianOrderDetailActivity(mActivity,((OrderItemModel)orderItemAdapter.getItem(position)).sn);
        });

        //加载更多
        orderListView.setOnPageListener(new IPageList.OnPageListener() {
            @Override
            public void onLoadMoreItems() {
                fillData();
            }
        });

        //下拉刷新
        mPullToRefreshCompatFrameLayout.setPullEnable(true);
        mPullToRefreshCompatFrameLayout.setTextHintColor(R.color._666666);
        mPullToRefreshCompatFrameLayout.setOnPullToRefreshListener(new PullToRefreshFrameLayoutV2.OnPullToRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        orderListView.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while the list sits at the very top: the first
                // item is visible and its top edge is at 0, or the list has no children yet.
                // Otherwise a downward drag scrolls the list instead of starting a refresh.
                if (firstVisibleItem == 0 && (orderListView.getListView().getChildCount() == 0 || orderListView.getListView().getChildAt(0).getTop() == 0)) {
                    mPullToRefreshCompatFrameLayout.setPullEnable(true);
                } else {
                    mPullToRefreshCompatFrameLayout.setPullEnable(false);
                }
            }
        });

        orderListView.getListView().setSelector(R.color.transparent);
        orderListView.startLoad();//翻页条开始数据加载

    }

    /**
     * 请求数据
     */
    protected void fillData() {
        int storeId = AuthManager.getUserInfo().storeId;
        // The page index is 1-based and derived from the rows already loaded. With 20 rows and
        // PAGE_SIZE 10 the next request is page 3, and an empty adapter asks for page 1. A partly
        // filled count such as 25 also gives page 3.
        int index = (orderItemAdapter.getCount() / PAGE_SIZE) + 1;
        VdianOrderWebHelper.getWeiShopOrders(storeId, getStatusType(), index, PAGE_SIZE, getTimeStatus(), new IModelResultListener<OrdersModel>() {
            @Override
            public void onSuccess(String code, OrdersModel data, List<OrdersModel> dataList, String message, String hint) {
                orderItemAdapter.addAll(data.orders);
                // Only the new-orders status (1) passes newOrderAmt on, wrapped in a BadgeEventBus
                // and posted through EventBusHelper.
                if(getStatusType() == 1){
                    BadgeEventBus badgeEventBus = new BadgeEventBus();
                    badgeEventBus.newOrderAmt = data.newOrderAmt;
                    EventBusHelper.post(badgeEventBus);
                }
                // A full page means more may follow; fewer than PAGE_SIZE rows tells the list
                // there are no further pages.
                orderListView.finishLoading(data.orders.size() == PAGE_SIZE);//前面是否增加了一页（list），结束后台进度显示
                mPullToRefreshCompatFrameLayout.endRefresh(true);
            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onFail(String code, String message, String hint) {
                // Failure stops further paging and shows the server message as a toast.
                orderListView.finishLoading(false);//前面是否增加了一页（list），结束后台进度显示
                mPullToRefreshCompatFrameLayout.endRefresh(true);
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                orderListView.finishLoading(false);//前面是否增加了一页（list），结束后台进度显示
                mPullToRefreshCompatFrameLayout.endRefresh(true);
                showToast(errorMsg);
            }
        });
    }

    //下拉刷新
    protected void refreshList() {
        // Clearing first resets the computed page index to 1, so the reload replaces the old rows
        // rather than appending to them.
        orderItemAdapter.clear();
        fillData();

    }
}
