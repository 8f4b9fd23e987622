/*
 * Shows the list of stock-check records for a time range, with totals, an optional filter for
 * records with wrong stock, a detail popup and an emailed spreadsheet export. All reloads go
 * through getData, which sends the shared filter state (beginTime, endTime, type,
 * isCheckInCorrect) and redraws the list, the counters and the wrong-count toggle. The listeners
 * registered in setListener change that state and then call getData again. The same state is also
 * sent with the export request, so the email covers the records currently on screen.
 */
package cn.pelrino.sme.component.inventory.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.net.NetCodeConstants;
import cn.pelrino.sme.component.inventory.adapter.CheckRecordListAdapter;
import cn.pelrino.sme.component.inventory.model.RecordDetailModel;
import cn.pelrino.sme.component.inventory.model.RecordListModel;
import cn.pelrino.sme.component.inventory.net.InventoryWebHelper;
import cn.pelrino.sme.component.inventory.widget.CheckRecordDetailDialog;
import cn.pelrino.sme.component.inventory.widget.DateFilterDialog;
import cn.pelrino.sme.component.inventory.widget.EmailStockRecordExcelDialog;
import cn.pelrino.sme.component.inventory.widget.TimeFilterLayout;

import com.eltetor.common.DateUtil;
import com.eltetor.core.CoreFuncReturn;
import com.eltetor.utils.FastClickDetectUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.IResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 盘点记录
 */

public class InventoryCheckRecordActivity extends BaseActivity {

    private YSBNavigationBar mNavigationBar;
    private TimeFilterLayout mTimeFilterLayout;
    private DateFilterDialog mDateFilterDialog;
    private ListView mListView;
    private CheckRecordListAdapter mCheckRecordListAdapter;
    private TextView totoalNumberTextView, wrongNumberTextView, systemSyncTips;
    private ConstraintLayout emptyLayout;
    private RecordListModel mRecordListModel;
    private RelativeLayout rlButtomContainer;
    /**
     * Filter type chosen in the time filter bar and sent with each list and export request; 3 is
     * the custom date range case, and it stays 0 until the user picks a filter.
     */
    int type;
    /**
     * 1 when only records with wrong stock are requested, 0 otherwise; it also decides which
     * toggle icon changeCheckBox draws.
     */
    int isCheckInCorrect;
    //开始时间 yyyy-MM-dd HH:mm:ss
    String beginTime = DateUtil.Date2String(getTime(0,0,0), "yyyy-MM-dd HH:mm:ss");
    //结束时间 yyyy-MM-dd HH:mm:ss
    String endTime = DateUtil.Date2String(getTime(23,59,59), "yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before getData, because the response callbacks write into the views it
		// looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.component_inventory_record_check_activity);
        initView();
        getData();
        setListener();
	}

	private void initView() {
        mNavigationBar = (YSBNavigationBar) findViewById(R.id.inventory_record_check_bar);
        mTimeFilterLayout = (TimeFilterLayout) findViewById(R.id.inventory_record_check_filter_layout);
        mListView = (ListView) findViewById(R.id.inventory_record_check_list_view);
        totoalNumberTextView = (TextView) findViewById(R.id.inventory_record_check_total_number);
        wrongNumberTextView = (TextView) findViewById(R.id.inventory_record_check_wrong_number);
        emptyLayout = (ConstraintLayout) findViewById(R.id.universal_empty_cl);
        rlButtomContainer = (RelativeLayout) findViewById(R.id.ll_bottom_container);
        systemSyncTips = (TextView) findViewById(R.id.inventory_record_check_system_sync);
        mNavigationBar.setTitle(getString(R.string.check_record));

        mCheckRecordListAdapter = new CheckRecordListAdapter(this);
        mListView.setAdapter(mCheckRecordListAdapter);
        // The list shows emptyLayout by itself whenever the adapter has no rows.
        mListView.setEmptyView(emptyLayout);

        // Hidden after being registered so nothing empty shows before the first response; the list
        // view changes it again when it next updates its empty state.
        emptyLayout.setVisibility(View.GONE);
        systemSyncTips.setVisibility(View.GONE);
    }

    private void getData() {
        showLoadingView();
        InventoryWebHelper.getCheckRecordList(beginTime, endTime, isCheckInCorrect, type, new IModelResultListener<RecordListModel>() {

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                // The loading view is closed here so that it closes on success and on failure
                // alike; a transport error skips this and closes it in onError.
                hideLoadingView();
                return true;
            }

            @Override
            public void onSuccess(String code, RecordListModel data, List<RecordListModel> dataList, String message, String hint) {
                // Cleared first so that a null result, or one with no records, leaves an empty
                // list instead of the previous rows.
                mCheckRecordListAdapter.clear();
                if (data != null) {
                    // Kept because item clicks look up the clicked record by position in this
                    // model's list, which matches the adapter order since the adapter is filled
                    // from that same list.
                    mRecordListModel = data;
                    mCheckRecordListAdapter.addAll(data.checkRecordList);
                    totoalNumberTextView.setText("累计盘点" + data.total + "件");
                    wrongNumberTextView.setText("库存有误" + data.incorrect + "件");
                    // The sync tip is shown only when the server sent a non-empty message.
                    if (!TextUtils.isEmpty(data.msg)) {
                        systemSyncTips.setText(data.msg);
                        systemSyncTips.setVisibility(View.VISIBLE);
                    }
                    // The wrong-stock count decides whether the filter toggle can be used at all,
                    // so it is refreshed on every load.
                    changeCheckBox(data.incorrect);
                } else {
                    totoalNumberTextView.setText("累计盘点" + 0 + "件");
                    wrongNumberTextView.setText("库存有误" + 0 + "件");
                    changeCheckBox(0);
                    systemSyncTips.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(String code, String message, String hint) {
                // The loading view is already closed in onGetResultModel, so only the message is
                // shown here.
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                hideLoadingView();
            }
        });
    }

    private void setListener() {
        // The lambda parameter shadows the field, so the field is written through this, which
        // inside a lambda is the activity.
        mTimeFilterLayout.setOnFilterSelectListener(type -> {
            if (type == 3) {
                // For the custom range, the time picked in the dialog only updates beginTime and
                // endTime. The reload waits for the dialog to close, so closing without picking
                // reloads with the previous range. Unlike the other filters, this branch keeps the
                // current wrong-stock flag.
                mDateFilterDialog = new DateFilterDialog(InventoryCheckRecordActivity.this);
                mDateFilterDialog.setOnTimeFilter((startDate, endDate) -> {
                    beginTime = DateUtil.Date2String(startDate, "yyyy-MM-dd HH:mm:ss");
                    endTime = DateUtil.Date2String(endDate, "yyyy-MM-dd HH:mm:ss");
                });
                mDateFilterDialog.setOnDismissListener(dialog -> {
                    this.type = type;
                    getData();
                });
                mDateFilterDialog.show();
            } else {
                // Preset filters reset the wrong-stock flag and keep beginTime and endTime. The
                // range is expected to come from the type sent with the request.
                this.type = type;
                isCheckInCorrect = 0;
                getData();
            }
        });
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // Repeated taps within the fast-click window are ignored, so one tap sends a single
            // detail request.
            if (FastClickDetectUtil.isFastClick()) return;
            // Created before the request and shown only on success; a failure shows a toast, and a
            // transport error opens nothing.
            CheckRecordDetailDialog dialog = new CheckRecordDetailDialog(InventoryCheckRecordActivity.this);
            RecordDetailModel model = mRecordListModel.checkRecordList.get(position);
            InventoryWebHelper.getCheckRecordDetail(model.id, model.drugCode, new IModelResultListener<RecordDetailModel>() {
                @Override
                public boolean onGetResultModel(NetResultModel resultModel) {
                    return true;
                }

                @Override
                public void onSuccess(String code, RecordDetailModel data, List<RecordDetailModel> dataList, String message, String hint) {
                    dialog.set(data);
                    dialog.show();
                }

                @Override
                public void onFail(String code, String message, String hint) {
                    showToast(message);
                }

                @Override
                public void onError(String errorMsg) {

                }
            });
        });
        wrongNumberTextView.setOnClickListener(view -> {
            Drawable drawable;
            // Toggles between 0 and 1 and reloads. For example, with the flag at 0, a tap draws
            // the selected icon, sets 1, and requests only wrong records.
            if (isCheckInCorrect == 0) {
                drawable = getResources().getDrawable(R.drawable.record_check_wrong_selected);
                isCheckInCorrect = 1;
            } else {
                drawable = getResources().getDrawable(R.drawable.record_check_wrong_not_select);
                isCheckInCorrect = 0;
            }
            // setCompoundDrawables draws a drawable at its own bounds, so they are set to the
            // drawable's natural size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            wrongNumberTextView.setCompoundDrawables(drawable, null, null, null);
            getData();
        });
        mNavigationBar.enableRightImageView(R.drawable.inventory_check_record_download, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmailStockRecordExcelDialog dialog = new EmailStockRecordExcelDialog(InventoryCheckRecordActivity.this);
                dialog.setOnClickConfirmListener(email -> {
                    showLoadingView();
                    // Sends the same filter state the list was last loaded with, plus the typed
                    // address.
                    InventoryWebHelper.emailStockRecordExcel(type, isCheckInCorrect, beginTime, endTime, email,
                            new IResultListener() {
                                @Override
                                public void onResult(CoreFuncReturn ret) {
                                    NetResultModel netResultModel = new NetResultModel();
                                    // The raw reply in ret.tag is parsed as JSON, and its code is
                                    // compared with the shared success code.
                                    netResultModel.setModelByJson(ret.tag + "");
                                    if (netResultModel.code.equals(NetCodeConstants.SUCCESS)) {
                                        showToast("发送成功");
                                    } else {
                                        showToast(netResultModel.message);
                                    }
                                    // The dialog and loading view close whether sending succeeded
                                    // or not.
                                    dialog.dismiss();
                                    hideLoadingView();
                                }
                            });
                });
                dialog.show();
            }
        });
    }

    private void changeCheckBox(int incorrect) {
        // With no wrong records, the toggle loses its icon, turns grey and is disabled, so the
        // filter cannot be switched on for an empty set.
        if (incorrect == 0) {
            wrongNumberTextView.setCompoundDrawables(null, null, null, null);
            wrongNumberTextView.setTextColor(getResources().getColor(R.color._999999));
            wrongNumberTextView.setEnabled(false);
        } else {
            Drawable drawable;
            // The icon follows the current flag. For example, flag 1 with a reply of 3 wrong
            // records draws the selected icon in red and leaves the toggle enabled.
            if (isCheckInCorrect == 0) {
                drawable = getResources().getDrawable(R.drawable.record_check_wrong_not_select);
            } else {
                drawable = getResources().getDrawable(R.drawable.record_check_wrong_selected);
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            wrongNumberTextView.setCompoundDrawables(drawable, null, null, null);
            wrongNumberTextView.setTextColor(getResources().getColor(R.color._ef5d4d));
            wrongNumberTextView.setEnabled(true);
        }
    }

    /*
     * 获取今天指定时、分、秒的时间
     */
    private Date getTime(int hour, int min, int second) {
        Calendar calendar = Calendar.getInstance();
        // Keeps today's year, month and day and replaces only the time of day. For example,
        // getTime(23, 59, 59) gives today at 23:59:59; leftover milliseconds do not matter,
        // because the result is formatted only to seconds.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), hour, min, second);
        return calendar.getTime();
    }
}
