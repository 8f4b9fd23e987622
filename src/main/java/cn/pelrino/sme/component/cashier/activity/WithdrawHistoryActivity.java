/*
 * Shows the withdrawal history for a date range that starts as the current day. The constructor
 * sets the range, and onCreate binds the views, wires the date filter and then fetches.
 * refreshData formats both bounds, shows a loading dialog and asks CashierWebHelper for the
 * records. A successful reply refills mDataList, which the adapter holds by reference. The filter
 * dialog's callback overwrites the range and fetches again.
 */
package cn.pelrino.sme.component.cashier.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.component.cashier.adapter.WithdrawHistoryAdapter;
import cn.pelrino.sme.component.cashier.model.WithdrawHistoryModel;
import cn.pelrino.sme.component.cashier.net.CashierWebHelper;
import cn.pelrino.sme.component.cashier.util.CashierUtil;
import cn.pelrino.sme.component.cashier.widgets.DateFilterDialog;

import com.eltetor.common.DateUtil;
import com.eltetor.common.LoadingDialogManager;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WithdrawHistoryActivity extends BaseActivity{
    private YSBNavigationBar navigationBar;
    private ListView lv_history;
    private WithdrawHistoryAdapter mAdapter;
    private List<WithdrawHistoryModel> mDataList;
    /**
     * The bounds sent on every fetch; the date filter callback replaces both, so later refreshes
     * reuse the chosen range.
     */
    private Date startTime, endTime;

    public WithdrawHistoryActivity(){
        // The two calls differ only in the trailing time fields, 0,0,0,0 versus 23,59,59,999, so
        // the default range runs from the start to the end of the same day.
        Calendar startTime = CashierUtil.getSpecifiedDay(Calendar.getInstance(), 0, 0,0,0,0);
        Calendar endTime = CashierUtil.getSpecifiedDay(Calendar.getInstance(), 0, 23,59,59,999);
        this.startTime = startTime.getTime();
        this.endTime = endTime.getTime();
    }

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(R.layout.cashier_withdraw_history_activity);
        // init must run before set, because set uses navigationBar, lv_history and mAdapter, which
        // init creates.
        init();
        set();
        refreshData();
    }

    private void init(){
        navigationBar = (YSBNavigationBar) findViewById(R.id.withdraw_history_navigation_bar);
        lv_history = (ListView) findViewById(R.id.withdraw_history_lv_history);
        // This one list instance is handed to the adapter, so refreshData must clear and refill it
        // rather than assign a new list.
        mDataList = new ArrayList<>();
        mAdapter = new WithdrawHistoryAdapter(this, mDataList);
        View emptyContent = findViewById(R.id.empty_text);
        // The list shows this view whenever the adapter has no rows, for example before the first
        // reply arrives.
        lv_history.setEmptyView(emptyContent);
    }

    private void set(){
        navigationBar.setRightListener(v -> {
            DateFilterDialog dialog = new DateFilterDialog(WithdrawHistoryActivity.this);
            // The new bounds are stored in the fields before refreshing, so the query and any
            // later refresh both use them.
            dialog.setOnTimeFilter((startTime, endTime) -> {
                WithdrawHistoryActivity.this.startTime = startTime;
                WithdrawHistoryActivity.this.endTime = endTime;
                refreshData();
            });
            dialog.show();
        });
        lv_history.setAdapter(mAdapter);
    }

    private void refreshData(){
        // Seconds precision only: the default end bound 23:59:59.999 is sent as "... 23:59:59".
        String startDate = DateUtil.Date2String(startTime, "yyyy-MM-dd HH:mm:ss");
        String endDate = DateUtil.Date2String(endTime, "yyyy-MM-dd HH:mm:ss");

        // Each of the three result callbacks below dismisses this dialog.
        LoadingDialogManager.getInstance().showLoadingDialog(WithdrawHistoryActivity.this);
        CashierWebHelper.getWithdrawHistory(startDate, endDate, new IModelResultListener<WithdrawHistoryModel>() {
            @Override
            public void onSuccess(String code, WithdrawHistoryModel data, List<WithdrawHistoryModel> dataList, String message, String hint) {
                LoadingDialogManager.getInstance().dismissDialog();
                // Clearing first makes the reply replace the shown rows instead of appending to
                // them.
                mDataList.clear();
                mDataList.addAll(dataList);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String code, String message, String hint) {
                LoadingDialogManager.getInstance().dismissDialog();
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                LoadingDialogManager.getInstance().dismissDialog();
                showToast(errorMsg);
            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }
        });

    }
}
