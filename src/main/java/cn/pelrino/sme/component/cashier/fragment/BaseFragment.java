/*
 * Lists cash-flow records for a date range, grouped by day, with the operation type supplied by
 * each subclass. The range arrives through setDateFilter and is kept across re-creation through
 * the saved instance state bundle. onViewCreated builds the adapter over a private list and runs
 * the first load; a later setDateFilter call reloads at once because the adapter then exists.
 * refresh formats both dates, sends no request if either is empty, and on success replaces the
 * adapter's items with the response's day groups, while failures and errors only show a short
 * toast.
 */
package cn.pelrino.sme.component.cashier.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.pelrino.sme.R;
import cn.pelrino.sme.component.cashier.adapter.Cashier_bill_Item_Adapter;
import cn.pelrino.sme.component.cashier.model.BillRecordModel;
import cn.pelrino.sme.component.cashier.net.CashierWebHelper;
import cn.pelrino.sme.component.cashier.util.CashierUtil;

import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * 此处的Fragment都有两个页面,可以根据operationtype来判断拉去的是收入记录还是支出记录
 *
 */
public abstract class BaseFragment extends Fragment {

    protected ListView listView;
    protected Cashier_bill_Item_Adapter adapter;
    protected View empty;
    /**
     * Backing list handed to the adapter when it is built; loaded data is written through
     * adapter.listItems.
     */
    private List<BillRecordModel.DateHistoriesBean> myIntegralList = new ArrayList<BillRecordModel.DateHistoriesBean>();
    /**
     * Request range; null until setDateFilter or a restored state sets it.
     */
    protected Date begin,end;

    /**
     * Stores the range and reloads at once once the list exists; before that, the first load in
     * onViewCreated uses the stored range.
     */
    public void setDateFilter(Date begin,Date end){
        this.begin = begin;
        this.end = end;
        if (adapter != null) {
            this.refresh();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system re-creates gets back the range it had.
        if (savedInstanceState != null) {
            begin = (Date) savedInstanceState.getSerializable("begin");
            end = (Date) savedInstanceState.getSerializable("end");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("begin", begin);
        outState.putSerializable("end", end);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cashier_records, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.lv_listview);

        //获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        //为ListView添加Adapter
        adapter = new Cashier_bill_Item_Adapter(getActivity(), myIntegralList, getOperationtype());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        //添加点击监听
        initListener();

        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.bg_1))); //把原先的分割线改为一个颜色的
        // Thirty pixels of the background colour separate the rows in place of the default line.
        listView.setDividerHeight(30);

        empty = view.findViewById(R.id.empty_text);
        // The list view shows this view instead of rows whenever the adapter has none.
        listView.setEmptyView(empty);

        // First load, using whatever range is stored by now.
        refresh();
    }


    private void refresh() {
        String begindate = CashierUtil.getTime(begin,"yyyy-MM-dd HH:mm:ss");
        String enddate = CashierUtil.getTime(end,"yyyy-MM-dd HH:mm:ss");
        // Both ends are needed: when either formatted string is empty, no request goes out and the
        // list keeps what it shows.
        if(!TextUtils.isEmpty(begindate) && !TextUtils.isEmpty(enddate)){
            CashierWebHelper.getCashFlowHistoryList(begindate,enddate, getOperationtype(),new IModelResultListener<BillRecordModel>() {
                @Override
                public void onSuccess(String code, BillRecordModel data, List<BillRecordModel> dataList, String message, String hint) {
                    // A null body leaves the current rows in place.
                    if (null != data) {
                        // Clearing before adding replaces the rows, so records from the previous
                        // range do not remain.
                        adapter.listItems.clear();
                        adapter.listItems.addAll(data.dateHistories);
                        // When the new range has no day groups, the empty hint is made visible and
                        // attached again.
                        if (adapter.getCount() <= 0) {
                            empty.setVisibility(View.VISIBLE);//空数据提示
                            listView.setEmptyView(empty);
                        }
                        adapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void onFail(String code, String message, String hint) {
                    // The response can arrive after the fragment has left its activity; the check
                    // skips the toast then, since getActivity would return null.
                    if(null != getActivity() && isAdded()) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    if(null != getActivity() && isAdded()) {
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public boolean onGetResultModel(NetResultModel resultModel) {
                    return true;
                }
            });
        }
    }

    private void initListener() {
    }

    /**
     * 此处的Fragment都有两个页面,可以根据operationtype来判断拉去的是收入记录还是支出记录
     */
    protected abstract int getOperationtype();
}
