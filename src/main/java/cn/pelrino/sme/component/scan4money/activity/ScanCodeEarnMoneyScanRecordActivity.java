/*
 * Lists scan-to-earn records for a chosen time range, with a total count and total bonus above the
 * list. Four tabs set mTimeType: today, yesterday, last seven days and a custom range from
 * DateFilterDialog. Each choice refreshes through ListRefresh and then updates which tab looks
 * selected. ListRefresh drives this class as an IListView: it calls getData, which turns mTimeType
 * into a start/end pair in seconds and requests the records. It also calls startLoad, successLoad
 * and errorLoad, which switch the MultiStateView between states.
 */
package cn.pelrino.sme.component.scan4money.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.MultiStateView;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.baseviews.pull2refresh.PullToRefreshFrameLayoutV2;
import cn.pelrino.sme.base.pageload.BaseListAdapter;
import cn.pelrino.sme.base.pageload.IListView;
import cn.pelrino.sme.base.pageload.ListRefresh;
import cn.pelrino.sme.component.cashier.widgets.DateFilterDialog;
import cn.pelrino.sme.component.scan4money.adapter.Scan4MoneyRecordAdapter;
import cn.pelrino.sme.component.scan4money.model.ScanRecordModel;
import cn.pelrino.sme.component.scan4money.net.Scan4MoneyWebHelper;

import com.eltetor.common.CommonUtil;
import com.eltetor.common.DecimalUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScanCodeEarnMoneyScanRecordActivity extends BaseActivity implements View.OnClickListener, IListView<ScanRecordModel.Record> {
    /**
     * Time filter codes; getTimePoint and setSelectedStatus each switch on these four values.
     */
    public static final int RECORD_TYPE_TODAY = 1; // 今天
    public static final int RECORD_TYPE_YESTERDAY = 2; // 昨天
    public static final int RECORD_TYPE_NEARLY_SEVEN_DAY = 3; // 最近七天
    public static final int RECORD_TYPE_OTHER_TIME = 4; // 其他日期

    private RecyclerView mRecyclerView;
    private PullToRefreshFrameLayoutV2 mPullToRefreshFrameLayout;
    private TextView mTotalRecordTextView;
    private TextView mTotalBonusTextView;

    private TextView mTodayView;
    private TextView mYesterdayView;
    private TextView mNearlySevenDayView;
    private TextView mOtherTimeView;
    private DateFilterDialog mDateFilterDialog;
    private Scan4MoneyRecordAdapter mAdapter;
    private ListRefresh<ScanRecordModel.Record> mListRefresh;
    private MultiStateView mStateView;
    private YSBNavigationBar mYSBNavigationBar;

    // 记录过滤时间
    private int mTimeType = RECORD_TYPE_TODAY;
    /**
     * Millisecond bounds from the date dialog, read only when mTimeType is RECORD_TYPE_OTHER_TIME
     * and divided by 1000 there.
     */
    private long mOtherBeginTime;
    private long mOtherEndTime;

    /**
     * newInstance scan4money scan record activity instance
     *
     * @param context
     */
    public static void newInstance(@NonNull Context context) {
        Intent intent = new Intent(context, ScanCodeEarnMoneyScanRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because initData uses the views it looks up.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null check covers a destroy that happens before initData has created the ListRefresh.
        if (mListRefresh != null) {
            mListRefresh.onDestroy();
        }
    }

    private void initView() {
        setContentView(R.layout.scan4money_activity_scan_record);
        mYSBNavigationBar = findViewById(R.id.scan4money_scan_record_tool_bar);
        mStateView = findViewById(R.id.scan4money_scan_record_state_view);

        mYSBNavigationBar.setTitle("扫码记录");
        // Needs mStateView, so it must follow the lookup above.
        initErrorView();

        mRecyclerView = findViewById(R.id.scan4money_scan_record_recycler_view);
        mPullToRefreshFrameLayout = findViewById(R.id.scan4money_scan_record_pull_refresh_view);
        mTotalRecordTextView = findViewById(R.id.scan4money_scan_record_tv_total_numbers);
        mTotalBonusTextView = findViewById(R.id.scan4money_scan_record_tv_total_bonus);
        mTodayView = findViewById(R.id.scan4money_scan_record_tv_today);
        mYesterdayView = findViewById(R.id.scan4money_scan_record_tv_yesterday);
        mNearlySevenDayView = findViewById(R.id.scan4money_scan_record_tv_nearly_seven_day);
        mOtherTimeView = findViewById(R.id.scan4money_scan_record_tv_other_time);


        mTodayView.setOnClickListener(this);
        mYesterdayView.setOnClickListener(this);
        mNearlySevenDayView.setOnClickListener(this);
        mOtherTimeView.setOnClickListener(this);
    }

    /**
     * MultiStateView index 1 holds the error layout; tapping its universal_error_cl view starts a
     * new refresh.
     */
    private void initErrorView() {
        // 1: 错误状态视图
        View view = mStateView.getView(1);
        if (view != null) {
            View reloadView = view.findViewById(R.id.universal_error_cl);
            if (reloadView != null) {
                reloadView.setOnClickListener(v -> {
                    if (mListRefresh != null) {
                        mListRefresh.refreshData(false);
                    }
                });
            }
        }
    }

    private void initData() {
        // Starts in state 3, the same state startLoad sets for load type 1.
        mStateView.setViewState(3);
        // 设置列表
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Position 0, and -1 for a view not bound to an item, get no offset, so only rows
                // after the first get a 10 dp top gap.
                if (parent.getChildAdapterPosition(view) <= 0) {
                    return;
                }
                outRect.top = CommonUtil.dp2px(ScanCodeEarnMoneyScanRecordActivity.this, 10);
            }
        });
        mAdapter = new Scan4MoneyRecordAdapter(new ArrayList<>());
        // The adapter starts empty and shows the universal empty layout when no records are
        // present.
        mAdapter.setEmptyView(R.layout.layout_universal_load_empty, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

        // The ListRefresh is given this activity as its IListView, so it calls back into getData
        // and the load-state methods below.
        mListRefresh = new ListRefresh<>(this, false);

        mDateFilterDialog = new DateFilterDialog(this);
        // A picked custom range is stored in milliseconds, switches the filter to OTHER_TIME,
        // reloads and updates the tabs.
        mDateFilterDialog.setOnTimeFilter((begin, end) -> {
            mOtherBeginTime = begin.getTime();
            mOtherEndTime = end.getTime();
            mTimeType = RECORD_TYPE_OTHER_TIME;
            mListRefresh.refreshData(false);
            setSelectedStatus();
        });

        // The first load uses the default filter, today.
        setSelectedStatus();
        mListRefresh.refreshData(false);
    }

    /**
     * Returns {start, end} in Unix seconds for the current filter. Midnight is found by
     * subtracting the hours, minutes and seconds of the current time, which leaves the current
     * millisecond fraction in place. E.g. at 14:30:15.250 it subtracts (14*3600 + 30*60 + 15)*1000
     * = 52215000 ms to reach 00:00:00.250, and integer division by 1000 drops the fraction. With
     * midnight at T seconds, yesterday is T-86400 to T-1 and the last seven days run from T-518400
     * to now. A value outside the four cases leaves both bounds 0.
     */
    private long[] getTimePoint() {
        long[] timePoint = new long[2]; // 返回参数
        long timeMills = System.currentTimeMillis();
        //今天零点零分零秒的毫秒数
        long todayZeroMills = timeMills - (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60L * 60L + Calendar.getInstance().get(Calendar.MINUTE) * 60L + Calendar.getInstance().get(Calendar.SECOND)) * 1000L;
        switch (mTimeType) {
            case RECORD_TYPE_TODAY:
                timePoint[0] = todayZeroMills / 1000L;
                timePoint[1] = timeMills / 1000L;
                break;
            case RECORD_TYPE_YESTERDAY:
                timePoint[0] = (todayZeroMills - 24 * 60 * 60 * 1000L) / 1000L;
                timePoint[1] = todayZeroMills / 1000L - 1L; // 结束时间为今天零点前一秒
                break;
            case RECORD_TYPE_NEARLY_SEVEN_DAY:
                timePoint[0] = (todayZeroMills - 6 * 24 * 60 * 60 * 1000L) / 1000L; // 今天零点往前6天，加上今天共七天
                timePoint[1] = timeMills / 1000L;
                break;
            case RECORD_TYPE_OTHER_TIME:
                timePoint[0] = mOtherBeginTime / 1000L;
                timePoint[1] = mOtherEndTime / 1000L;
                break;
        }
        return timePoint;
    }

    /**
     * Marks exactly one of the four tabs selected, matching mTimeType.
     */
    private void setSelectedStatus() {
        switch (mTimeType) {
            case RECORD_TYPE_TODAY:
                mTodayView.setSelected(true);
                mYesterdayView.setSelected(false);
                mNearlySevenDayView.setSelected(false);
                mOtherTimeView.setSelected(false);
                break;
            case RECORD_TYPE_YESTERDAY:
                mTodayView.setSelected(false);
                mYesterdayView.setSelected(true);
                mNearlySevenDayView.setSelected(false);
                mOtherTimeView.setSelected(false);
                break;
            case RECORD_TYPE_NEARLY_SEVEN_DAY:
                mTodayView.setSelected(false);
                mYesterdayView.setSelected(false);
                mNearlySevenDayView.setSelected(true);
                mOtherTimeView.setSelected(false);
                break;
            case RECORD_TYPE_OTHER_TIME:
                mTodayView.setSelected(false);
                mYesterdayView.setSelected(false);
                mNearlySevenDayView.setSelected(false);
                mOtherTimeView.setSelected(true);
                break;
        }
    }

    /**
     * The first three tabs change the filter right away. The custom tab only opens the dialog,
     * which makes the change when a range is picked, and the isShowing check keeps it from being
     * shown twice.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan4money_scan_record_tv_today:
                mTimeType = RECORD_TYPE_TODAY;
                mListRefresh.refreshData(false);
                setSelectedStatus();
                break;
            case R.id.scan4money_scan_record_tv_yesterday:
                mTimeType = RECORD_TYPE_YESTERDAY;
                mListRefresh.refreshData(false);
                setSelectedStatus();
                break;
            case R.id.scan4money_scan_record_tv_nearly_seven_day:
                mTimeType = RECORD_TYPE_NEARLY_SEVEN_DAY;
                mListRefresh.refreshData(false);
                setSelectedStatus();
                break;
            case R.id.scan4money_scan_record_tv_other_time:
                if (mDateFilterDialog != null && !mDateFilterDialog.isShowing()) {
                    mDateFilterDialog.show();
                }
                break;
        }
    }

    @Override
    public void startLoad(int loadType) {
        // Only load type 1 switches to state 3; other load types keep the current view.
        if (loadType == 1) {
            mStateView.setViewState(3);
        }
    }

    @Override
    public void successLoad(int loadType) {
        // Any successful load shows state 0.
        mStateView.setViewState(0);
    }

    @Override
    public void errorLoad(int loadType) {
        // Only load type 20 switches to the error view (index 1); other failure types leave the
        // current state.
        if (loadType == 20) {
            mStateView.setViewState(1);
        }
    }

    @Override
    public void getData(int page, int pageSize, ListRefresh.OnLoadHandleListener onLoadHandleListener) {
        // 根据时间要求，获取所需时间范围
        long[] timePoint = getTimePoint();
        // The range is computed each time a request is made, so the end of the today and seven-day
        // filters is the time of that request.
        Scan4MoneyWebHelper.getScanRecord(timePoint[0], timePoint[1], new IModelResultListener<ScanRecordModel>() {
            @Override
            public void onSuccess(String code, ScanRecordModel data, List<ScanRecordModel> dataList, String message, String hint) {
                // Fills both totals, formatting the bonus with FormatMoney, then gives
                // saomaRecordDTOList to ListRefresh. A null body is reported as an error using the
                // server message.
                if (data != null) {
                    mTotalRecordTextView.setText(getString(R.string.scan4money_scan_record_total_record, data.totalRecord));
                    mTotalBonusTextView.setText(getString(R.string.scan4money_scan_record_total_bonus, DecimalUtil.FormatMoney(data.totalSubsidized)));
                    onLoadHandleListener.onSuccess(data.saomaRecordDTOList);
                } else
                    onLoadHandleListener.onError(message);
            }

            @Override
            public void onFail(String code, String message, String hint) {
                // Failures and errors are both passed to ListRefresh as errors, with the message
                // text.
                onLoadHandleListener.onError(message);
            }

            @Override
            public void onError(String errorMsg) {
                onLoadHandleListener.onError(errorMsg);
            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

        });
    }

    /**
     * These getters give ListRefresh the adapter, pull-to-refresh layout and list it works with.
     */
    @Override
    public BaseListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public PullToRefreshFrameLayoutV2 getPullRefreshLayout() {
        return mPullToRefreshFrameLayout;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

}
