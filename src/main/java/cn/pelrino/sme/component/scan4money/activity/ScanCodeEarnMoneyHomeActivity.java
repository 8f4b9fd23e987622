/*
 * Home screen for the scan-for-cash campaigns: it lists campaigns page by page through ListRefresh
 * and acts as that helper's IListView. ListRefresh calls getData for each page and calls startLoad
 * and successLoad around the loads. These hooks refresh the header and toggle its no-scan tip.
 * Tapping an item opens the scan screen for that campaign, and a matching result from it triggers
 * a full list refresh. On startup the screen also fetches a system config URL and caches it in
 * shared preferences.
 */
package cn.pelrino.sme.component.scan4money.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.pull2refresh.PullToRefreshCompatFrameLayout;
import cn.pelrino.sme.base.baseviews.pull2refresh.PullToRefreshFrameLayoutV2;
import cn.pelrino.sme.base.pageload.BaseListAdapter;
import cn.pelrino.sme.base.pageload.IListView;
import cn.pelrino.sme.base.pageload.ListRefresh;
import cn.pelrino.sme.base.utils.StatusBarUtil;
import cn.pelrino.sme.component.scan4money.adapter.Scan4MoneyListAdapter;
import cn.pelrino.sme.component.scan4money.model.ScanActivityModel;
import cn.pelrino.sme.component.scan4money.net.Scan4MoneyWebHelper;
import cn.pelrino.sme.component.scan4money.view.ScanCodeEarnMoneyHomeHeaderView;
import cn.pelrino.sme.getsystemconfig.BaseSysConfigModel;
import cn.pelrino.sme.getsystemconfig.GetSysConfHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eltetor.cache.SharedPreferencesHelper;
import com.eltetor.common.CommonUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.ArrayList;
import java.util.List;

public class ScanCodeEarnMoneyHomeActivity extends BaseActivity implements IListView<ScanActivityModel.ActivityData> {

    /**
     * 进入扫码赚现金首页
     *
     * @param context 上下文
     */
    public static void newInstance(@NonNull Context context) {
        Intent intent = new Intent(context, ScanCodeEarnMoneyHomeActivity.class);
        context.startActivity(intent);
    }

    private Scan4MoneyListAdapter mAdapter;
    private ListRefresh<ScanActivityModel.ActivityData> mListRefresh;
    private ScanCodeEarnMoneyHomeHeaderView mHeaderView;
    private PullToRefreshCompatFrameLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.scan4money_activity_home);
        // Makes the status bar translucent over the given gradient drawable, passing 50 as the
        // helper's last argument.
        StatusBarUtil.setTranslucentForWindow(this, R.drawable.shape_from_38dbe6_to_29bfda, 50);
        mRefreshLayout = findViewById(R.id.scan4money_home_refresh_view);
        // The pull gesture is turned off, but the layout is still handed to ListRefresh through
        // getPullRefreshLayout.
        mRefreshLayout.setPullEnable(false);
        mHeaderView = findViewById(R.id.scan4money_home_header_view);
        mRecyclerView = findViewById(R.id.scan4money_home_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds a 10dp top gap above every item except the first. Position 0, and -1 for a view no
        // longer bound to the adapter, get no offset.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int index = parent.getChildAdapterPosition(view);
                if (index <= 0) {
                    //第一个不处理
                    return;
                } else {
                    outRect.top = CommonUtil.dp2px(ScanCodeEarnMoneyHomeActivity.this, 10);
                }
            }
        });
    }

    private void initData() {

        // The adapter starts with an empty list, and ListRefresh fills it with the pages returned
        // by getData.
        mAdapter = new Scan4MoneyListAdapter(new ArrayList<>());
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (adapter.getItem(position) != null) {
                    ScanCodeEarnMoneyScanActivity.newInstance(ScanCodeEarnMoneyHomeActivity.this, (ScanActivityModel.ActivityData) adapter.getItem(position));
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mListRefresh = new ListRefresh<>(this);
        // Starts the first load. The reload in onActivityResult passes true instead.
        mListRefresh.refreshData(false);

        // Fetches the config entry and stores its string value in user defaults under the same
        // key. Fail and error are ignored, so any earlier stored value stays.
        GetSysConfHelper.getSysConf("SEAPP_HOSPITAL_ENTRY_URL", BaseSysConfigModel.class, new IModelResultListener<BaseSysConfigModel>() {
            @Override
            public void onSuccess(String code, BaseSysConfigModel data, List<BaseSysConfigModel> dataList, String message, String hint) {
                SharedPreferencesHelper.setUserDefault("SEAPP_HOSPITAL_ENTRY_URL", data.get("SEAPP_HOSPITAL_ENTRY_URL", String.class));
            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onFail(String code, String message, String hint) {

            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets ListRefresh release its own resources when the screen goes away.
        mListRefresh.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 4097 with "result_boolean" set to true refreshes the list. A missing
        // extra defaults to false and is ignored.
        if (4097 == requestCode && data != null && data.getBooleanExtra("result_boolean", false)) {
            mListRefresh.refreshData(true);
        }
    }

    @Override
    public void startLoad(int loadType) {
        // Only loadType 2 also refreshes the header; other codes reload the list alone.
        if (loadType == 2) {
            if (null != mHeaderView) {
                mHeaderView.refresh();
            }
        }
    }

    @Override
    public void successLoad(int loadType) {
        // The no-scan tip is shown only when the adapter exists and holds no items after a load.
        // For example, a first page that comes back empty sets the tip to true.
        if (null != mHeaderView) {
            if (null != mAdapter && mAdapter.getData().isEmpty()) {
                mHeaderView.setNoScanTips(true);
            } else {
                mHeaderView.setNoScanTips(false);
            }
        }
    }

    @Override
    public void errorLoad(int loadType) {

    }

    @Override
    public BaseListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public PullToRefreshFrameLayoutV2 getPullRefreshLayout() {
        return mRefreshLayout;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Each page request is answered through loadHandleListener. A null response body is reported
     * as a successful load with a null list, while both fail and error pass their message to
     * onError.
     */
    @Override
    public void getData(int page, int count, ListRefresh.OnLoadHandleListener<ScanActivityModel.ActivityData> loadHandleListener) {
        Scan4MoneyWebHelper.getScanCodeActivityList(page, count, new IModelResultListener<ScanActivityModel>() {

            @Override
            public void onSuccess(String code, ScanActivityModel data, List<ScanActivityModel> dataList, String message, String hint) {
                if (data != null) {
                    // The page's campaigns come from saomaActivityDTOS inside the response model.
                    loadHandleListener.onSuccess(data.saomaActivityDTOS);
                } else {
                    loadHandleListener.onSuccess(null);
                }
            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onFail(String code, String message, String hint) {
                loadHandleListener.onError(message);
            }

            @Override
            public void onError(String errorMsg) {
                loadHandleListener.onError(errorMsg);
            }
        });

    }
}
