/*
 * Bill detail screen that lists today's apply bills and lets the user choose a date range and
 * request the bill list for that range. onCreate binds views, wires listeners and calls refresh,
 * which fetches today's bills and fills the BillAdapter-backed list through setDatas. The date
 * filter dialog stores the chosen range in startDate and endDate, rewrites the date label and
 * refreshes. The get-bills button sends that range to the server, toasts the result and refreshes
 * again. The loading dialog is shown before each request and dismissed in every callback of both
 * requests.
 */
package cn.pelrino.sme.component.cashier.activity;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.ImageToast;
import cn.pelrino.sme.base.baseviews.NoScrollListView;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.net.NetCodeConstants;
import cn.pelrino.sme.component.cashier.adapter.BillAdapter;
import cn.pelrino.sme.component.cashier.interfaces.OnDateFilter;
import cn.pelrino.sme.component.cashier.model.BillItemModel;
import cn.pelrino.sme.component.cashier.model.TodayBillModel;
import cn.pelrino.sme.component.cashier.net.CashierWebHelper;
import cn.pelrino.sme.component.cashier.util.CashierUtil;
import cn.pelrino.sme.component.cashier.widgets.DateFilterDialog;

import com.github.mikephil.charting.data.LineDataSet;
import com.eltetor.baseview.widget.drawable.ShapeDrawable;
import com.eltetor.common.LoadingDialogManager;
import com.eltetor.utils.FastClickDetectUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 申请账单明细界面
 */
public class BillDetailActivity extends BaseActivity {
    private YSBNavigationBar nav;
    private NoScrollListView lv_listview;
    private TextView tv_getBills;
    private TextView tv_list_empty;
    private TextView tv_hint2;
    private View rl_datafilter;
    private ScrollView scrollView;
    private ImageView imgDateFilter;
    private DateFilterDialog dateFilterDialog;

    private TextView tv_hint;
    /**
     * The range sent by the get-bills button. It defaults to today and is replaced by each
     * complete choice from the filter dialog.
     */
    private Date startDate;
    private Date endDate;
    private TextView tvCurrentDate;

    private BillAdapter adapter;
    private LineDataSet set1;
    //默认开始日期
    private long currentSelectedStartDate = CashierUtil.getStartTimeOfDay(new Date().getTime(),
            null);
    //默认结束日期
    private long currentEndDate = CashierUtil.getEndTimeOfDay(new Date().getTime(), null);

    public BillDetailActivity() {
        CashierUtil.getSpecifiedDay(
                Calendar.getInstance(), -31, 0, 0, 0, 0);
        CashierUtil.getSpecifiedDay(
                Calendar.getInstance(), 0, 23, 59, 59, 999);
        // The default range runs from the start to the end of the current day, matching the "（今天）"
        // label set in initViews.
        Calendar mStartDate = CashierUtil.getStartOfDay(Calendar.getInstance());
        Calendar mEndDate = CashierUtil.getEndOfDay(Calendar.getInstance());
        startDate = mStartDate.getTime();
        endDate = mEndDate.getTime();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: views exist only after setContentView, and setListeners uses
        // dateFilterDialog, which initViews creates, so swapping these calls would throw a
        // NullPointerException.
        setContentView(R.layout.bill_detail_activity);
        initViews();
        setListeners();
        refresh();
    }

    private void initViews() {
        nav = findViewById(R.id.nav);
        lv_listview = findViewById(R.id.lv_listview);
        tv_getBills = findViewById(R.id.tv_getBills);
        tv_list_empty = findViewById(R.id.tv_list_empty);
        tv_hint2 = findViewById(R.id.tv_hint2);
        rl_datafilter = findViewById(R.id.rl_datafilter);
        scrollView = findViewById(R.id.scrollView);
        imgDateFilter = findViewById(R.id.img_date_filter);

        tv_hint = findViewById(R.id.tv_hint);
        tvCurrentDate = findViewById(R.id.tv_currentDate);

        dateFilterDialog = new DateFilterDialog(this);

        nav.setTitle("账单明细");
        tvCurrentDate.setText(CashierUtil.getTime(new Date(), "yyyy-MM-dd") + "（今天）");

        adapter = new BillAdapter(this);
        lv_listview.setAdapter(adapter);
        // When the adapter holds no rows, the list shows tv_list_empty in its place.
        lv_listview.setEmptyView(tv_list_empty);

        new ShapeDrawable.ShapeDrawableBuilder()
                .setShape(GradientDrawable.RECTANGLE)
                .setColor(getResources().getColor(R.color._29BFDA))
                .setCornerRadius(50)
                .setStrokeWidth(0)
                .setStrokeColor(getResources().getColor(R.color.transparent))
                .build();
    }

    private void setListeners() {
        tv_getBills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated quick taps are ignored, so only one request and one loading dialog go
                // out per burst.
                if (FastClickDetectUtil.isFastClick()) {
                    return;
                }
                LoadingDialogManager.getInstance().showLoadingDialog(BillDetailActivity.this);
                // These locals shadow the Date fields, so the fields are read through
                // BillDetailActivity.this, formatted like "yyyy-MM-dd HH:mm:ss".
                String startDate = CashierUtil.getTime(BillDetailActivity.this.startDate,
                        "yyyy-MM-dd HH:mm:ss");
                String endDate = CashierUtil.getTime(BillDetailActivity.this.endDate,
                        "yyyy-MM-dd HH:mm:ss");

                CashierWebHelper.getBillDetailList(startDate, endDate, new IModelResultListener<BillItemModel>() {
                    String msg = "";

                    @Override
                    public boolean onGetResultModel(NetResultModel resultModel) {
                        LoadingDialogManager.getInstance().dismissDialog();
                        msg = resultModel.message;
                        ImageToast toast = new ImageToast(BillDetailActivity.this);
                        // The toast icon depends on whether the result code equals
                        // NetCodeConstants.SUCCESS, and the toast text is always the server
                        // message.
                        if (resultModel.code.equals(NetCodeConstants.SUCCESS)) {
                            toast.setImaRes(R.drawable.toast_success);
                        } else {
                            toast.setImaRes(R.drawable.toast_failed);
                        }
                        toast.setText(msg);
                        toast.show();

                        // The list is reloaded after every outcome, success or not, so it reflects
                        // whatever the request changed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refresh();
                            }
                        });
                        return false;
                    }

                    @Override
                    public void onSuccess(String code, BillItemModel data, List<BillItemModel> dataList, String message, String hint) {
                        LoadingDialogManager.getInstance().dismissDialog();
                    }

                    @Override
                    public void onFail(String code, String message, String hint) {
                        LoadingDialogManager.getInstance().dismissDialog();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        LoadingDialogManager.getInstance().dismissDialog();
                    }
                });
            }
        });

        rl_datafilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the dialog is already open do nothing, so it is never shown twice.
                if (dateFilterDialog != null && !dateFilterDialog.isShowing()) {
                    dateFilterDialog.show();
                }
            }
        });

        dateFilterDialog.setOnTimeFilter(new OnDateFilter() {
            @Override
            public void onFilter(Date s, Date e) {
                // An incomplete choice is ignored, and the previous range and label stay as they
                // were.
                if (s == null || e == null) {
                    return;
                }
                startDate = s;
                endDate = e;
                // The label takes one of three forms. If start is today and start and end fall on
                // the same day, it reads "date（今天）". If both fall on another single day, it reads
                // "date  ( HH:mm:ss-- HH:mm:ss)", with extra spaces because the time pattern
                // starts with one. Otherwise it reads "startDate--endDate".
                if (CashierUtil.isSameDay(startDate, new Date())
                        && CashierUtil.isSameDay(startDate, endDate)) {
                    // 同一天，即当天
                    tvCurrentDate.setText(CashierUtil.getTime(startDate, "yyyy-MM-dd")
                            + "（今天）");
                } else if (CashierUtil.isSameDay(startDate, endDate)) {
                    // 不是当天，但两次选择是同一天
                    tvCurrentDate.setText(CashierUtil.getTime(startDate, "yyyy-MM-dd")
                            + "  ("
                            + CashierUtil.getTime(startDate, " HH:mm:ss")
                            + "--"
                            + CashierUtil.getTime(endDate, " HH:mm:ss") + ")");
                } else {
                    tvCurrentDate.setText(CashierUtil.getTime(startDate, "yyyy-MM-dd")
                            + "--"
                            + CashierUtil.getTime(endDate, "yyyy-MM-dd"));
                }
                // Reloads the list after every accepted range change.
                refresh();
            }
        });
    }


    private void setDatas(TodayBillModel result) {
        // A null result leaves the rows that are already shown untouched.
        if (result == null) {
            return;
        }
        // The old rows are cleared before the new list is set, then the view is told to redraw.
        adapter.getObjects().clear();
        adapter.setObjects(result.todayApplyBills);
        adapter.notifyDataSetChanged();
        // With no rows, the header is removed from the layout (GONE), while tv_hint2 only hides
        // and keeps its space (INVISIBLE).
        if (adapter.getObjects().size() <= 0) {
            findViewById(R.id.ll_tab_header).setVisibility(View.GONE);
            tv_hint2.setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.ll_tab_header).setVisibility(View.VISIBLE);
            tv_hint2.setVisibility(View.VISIBLE);
        }
    }

    private void refresh() {
        LoadingDialogManager.getInstance().showLoadingDialog(BillDetailActivity.this);
        CashierWebHelper.getTodayApplyBills(new IModelResultListener<TodayBillModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                // Each callback dismisses the loading dialog, so it closes whichever of them the
                // request ends in.
                LoadingDialogManager.getInstance().dismissDialog();
                return true;
            }

            @Override
            public void onSuccess(String code, TodayBillModel data, List<TodayBillModel> dataList, String message, String hint) {
                setDatas(data);
                LoadingDialogManager.getInstance().dismissDialog();
            }

            @Override
            public void onFail(String code, String message, String hint) {
                LoadingDialogManager.getInstance().dismissDialog();
            }

            @Override
            public void onError(String errorMsg) {
                LoadingDialogManager.getInstance().dismissDialog();
            }
        });
    }
}
