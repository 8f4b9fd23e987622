/*
 * Records a stock-check result for one scanned drug. set fills the dialog from a DrugInfoModel,
 * wires the buttons and starts stock refreshing, once through an immediate click on the refresh
 * area and repeatedly through a Timer whose task posts to MyHandler, which calls refreshStock on
 * the handler's thread. The latest refreshed stock is kept in mStockModel and becomes the book
 * stock when the user confirms. Confirm chains up to three network calls: ask whether the store
 * system should be synced, save the record, then optionally push the counted stock. dismiss
 * cancels the timer, so set must run before any refresh and cannot run again after the dialog is
 * dismissed.
 */
package cn.pelrino.sme.component.inventory.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.net.NetCodeConstants;
import cn.pelrino.sme.base.utils.ToastUtils;
import cn.pelrino.sme.component.inventory.model.CheckRequestModel;
import cn.pelrino.sme.component.inventory.model.DrugInfoModel;
import cn.pelrino.sme.component.inventory.model.StockModel;
import cn.pelrino.sme.component.inventory.net.InventoryWebHelper;

import com.eltetor.baseview.widget.UniversalDialog;
import com.eltetor.baseview.widget.UniversalDialogV2;
import com.eltetor.common.CommonUtil;
import com.eltetor.common.DecimalUtil;
import com.eltetor.core.CoreFuncReturn;
import com.eltetor.utils.FastClickDetectUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.IResultListener;
import com.eltetor.web.model.NetResultModel;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 盘点扫描添加记录
 * 
 */
public class CheckRecordScanDialog extends UniversalDialog {
    private TextView drugName;
    private TextView storeName;
    private TextView packInfo;
    private EditText realStock;
    private EditText remarkNote;
    private TextView recordStock;
    private TextView refreshTime;
    private TextView message;
    private TextView confimButton;
    private ImageView refreshIcon;
    private LinearLayout llRefreshContainer;
    private TextView drugCode;
    private TextView drugPrice;
    private TextView drugSpec;
    private TextView cancelButton;

    /**
     * Only views are bound here; refreshing and button handling start when set is called.
     */
    public CheckRecordScanDialog(Context context) {
        super(context);
        init();
    }

    // 初始化
    private void init() {
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.inventory_check_record_scan_dialog, null));
        drugName = (TextView) findViewById(R.id.check_scan_drug_name);
        storeName = (TextView) findViewById(R.id.check_scan_store_name);
        packInfo = (TextView) findViewById(R.id.check_scan_pack_info);
        realStock = (EditText) findViewById(R.id.check_scan_real_stock);
        remarkNote = (EditText) findViewById(R.id.check_scan_remark);
        recordStock = (TextView) findViewById(R.id.check_scan_record_stock);
        refreshTime = (TextView) findViewById(R.id.check_scan_refresh_time);
        message = (TextView) findViewById(R.id.check_scan_message);
        confimButton = (TextView) findViewById(R.id.check_scan_detail_confirm);
        refreshIcon = (ImageView) findViewById(R.id.check_scan_record_refresh);
        llRefreshContainer = (LinearLayout) findViewById(R.id.ll_stock_container);
        drugCode = (TextView) findViewById(R.id.check_scan_drug_code);
        drugPrice = (TextView) findViewById(R.id.check_scan_pack_price);
        drugSpec = (TextView) findViewById(R.id.check_scan_drug_spec);
        cancelButton = (TextView) findViewById(R.id.check_scan_detail_cancel);

        // Width is 80% of the default display width, for example (int) (1080 * 0.8) = 864 pixels.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.8);
        getWindow().setAttributes(lp);

        // Touching outside does not close the dialog, so the user leaves through cancel, confirm
        // or back, each of which reaches the dismiss override that stops the timer.
        setCanceledOnTouchOutside(false);// 取消点外边无法取消
    }

    /**
     * The scanned drug; refreshStock reads its id and drugCode for the request and its updateTime
     * as the fallback time text, so set assigns it before any refresh is started.
     */
    private DrugInfoModel mDrugInfoModel;

    /**
     * 设置数据
     * 
     */
    public void set(DrugInfoModel model) {
        mDrugInfoModel = model;
        drugName.setText(model.drugName);
        storeName.setText(model.factory);
        packInfo.setText(model.approval);
        // The counted-stock input starts prefilled with the scanned book stock, and the cursor is
        // moved to the end so typing appends.
        realStock.setText(model.stock + "");
        message.setText(model.message);
        drugCode.setText(model.drugCode);
        drugSpec.setText("规格：" + model.pack);
        realStock.setSelection(realStock.getText().toString().length());
        // Same rule as the detail dialog: only a non-empty price that parses above zero is
        // formatted and shown.
        if (!TextUtils.isEmpty(model.price)
                && Double.parseDouble(model.price) > 0) {
            drugPrice.setText("零售价："
                    + getContext().getString(R.string.symbol_rmb) + DecimalUtil.FormatMoney(model.price));
            drugPrice.setVisibility(View.VISIBLE);
        }

        recordStock.setText("账面库存：" + model.stock);
        refreshTime.setText("更新时间：" + model.updateTime);

        if (CommonUtil.isStringEmpty(model.message)) {
            message.setVisibility(View.GONE);
        }
        if (CommonUtil.isStringEmpty(model.factory)) {
            storeName.setVisibility(View.GONE);
        }
        // Builds the request from the inputs; empty or non-integer counted stock such as "" or
        // "3.5" falls into the catch and is sent as 0.
        confimButton.setOnClickListener((v) -> {
            CheckRequestModel requestModel = new CheckRequestModel();
            requestModel.note = remarkNote.getText().toString();
            try {
                requestModel.realStock = Integer.parseInt(realStock.getText()
                        .toString());
            } catch (Exception e) {
                e.printStackTrace();
                requestModel.realStock = 0;
            }
            requestModel.drugCode = model.drugCode;
            requestModel.drugName = model.drugName;
            // The book stock is the last successfully refreshed value when one exists, otherwise
            // the stock that came with the scan.
            requestModel.recordStock = mStockModel == null ? model.stock
                    : mStockModel.stock;
            requestModel.pack = model.pack;
            // The first call asks whether the system stock should be synced for this real/book
            // pair; if it does not return OK, nothing further happens and the dialog stays open.
            InventoryWebHelper.getUpdateStockFlag(requestModel.realStock,
                    requestModel.recordStock, new IResultListener() {

                        @Override
                        public void onResult(CoreFuncReturn cfr) {
                            if (cfr.isOK) {
                                NetResultModel model = new NetResultModel<>();
                                model.setModelByJson(cfr.tag + "");
                                // data is unboxed to int and captured as flag for the save
                                // callback; only the value 1 later offers the sync prompt.
                                int flag = (int) model.data; // 新增记录是否需要同步系统库存

                                // The record is saved, and the server's message is shown as a
                                // toast whatever code comes back.
                                InventoryWebHelper.addCheckRecord(requestModel,
                                        new IResultListener() {
                                            @Override
                                            public void onResult(
                                                    CoreFuncReturn cfr) {
                                                if (cfr.isOK) {
                                                    NetResultModel model = new NetResultModel<>();
                                                    model.setModelByJson(cfr.tag
                                                            + "");
                                                    ToastUtils
                                                            .showShort(model.message);
                                                    // Only a SUCCESS code reads the new record's id from
                                                    // the data map; if the map or its "id" value does
                                                    // not fit the casts, the catch skips the prompt and
                                                    // the dialog still closes below.
                                                    if (model.code
                                                            .equals(NetCodeConstants.SUCCESS)) {
                                                        try {
                                                            Map map = (Map) model.data;
                                                            int id = (int) map.get("id");
                                                            if (flag == 1) {
                                                                UniversalDialogV2 v = new UniversalDialogV2(
                                                                        getContext());
                                                                v.setTitleVisible(false);
                                                                v.setContentText("保存成功，确定将修改后的库存同步到药店系统？");
                                                                v.addButton(
                                                                        "取消",
                                                                        0,
                                                                        (vv) -> v.dismiss());
                                                                // The confirm button pushes the counted stock for
                                                                // the saved record id and drug code, then shows the
                                                                // reply message and closes the prompt without
                                                                // checking isOK.
                                                                v.addButton(
                                                                        "确定",
                                                                        1,
                                                                        (vv) -> InventoryWebHelper
                                                                                .updateStoreStock(
                                                                                        id,
                                                                                        requestModel.drugCode,
                                                                                        requestModel.realStock,
                                                                                        new IResultListener() {
                                                                                            @Override
                                                                                            public void onResult(
                                                                                                    CoreFuncReturn cfr) {
                                                                                                NetResultModel model = new NetResultModel<>();
                                                                                                model.setModelByJson(cfr.tag
                                                                                                        + "");
                                                                                                ToastUtils
                                                                                                        .showShort(model.message);
                                                                                                v.dismiss();
                                                                                            }
                                                                                        }));
                                                                // The listener receives "false" right after the
                                                                // prompt is shown and "true" when the prompt closes
                                                                // by either button, so callers see a false/true pair
                                                                // around it.
                                                                v.setOnDismissListener(dia -> {
                                                                    if (mOnAnalyzingListener != null) {
                                                                        mOnAnalyzingListener
                                                                                .onAnalyzing("true");
                                                                    }
                                                                });
                                                                v.show();
                                                                if (mOnAnalyzingListener != null) {
                                                                    mOnAnalyzingListener
                                                                            .onAnalyzing("false");
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    // This dialog closes whenever the save call returns
                                                    // OK, even for a non-SUCCESS code, and the sync
                                                    // prompt, if shown, outlives it as its own dialog.
                                                    dismiss();
                                                }

                                            }
                                        });
                            }
                        }
                    });
        });
        cancelButton.setOnClickListener((v) -> {
            dismiss();
        });
        llRefreshContainer.setOnClickListener((v) -> {
            // Only this click path is throttled; the timer calls refreshStock through the handler
            // and bypasses the fast-click check.
            if (FastClickDetectUtil.isFastClick()) {
                return;
            }
            refreshStock();
        });
        remarkNote.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The limit counts ideographs as 1 and other characters as 0.5; 65 ASCII letters
                // give ceil(32.5) = 33 and are cut to their first 32 characters, which count as
                // 16. More than 32 units always means at least 33 characters, so the cut index is
                // valid, and setText re-enters this watcher with text of at most 32 units, which
                // stops there.
                if (getLength(remarkNote.getText().toString()) > 32) {
                    ToastUtils.showShort("不可超出最大字数32个");
                    remarkNote.setText(s.subSequence(0, 32));
                    remarkNote.setSelection(remarkNote.getText().length());
                }
            }
        });
        // performClick runs the refresh listener at once, and the timer task below also runs first
        // with no delay.
        llRefreshContainer.performClick();
        // The handler must exist before the task is scheduled, because the task reads mMyHandler
        // on the timer thread as soon as it runs.
        mMyTimerTask = new MyTimerTask();
        mMyHandler = new MyHandler(this);
        // The period is 10 * 60 * 1000 = 600000 ms, one refresh every ten minutes.
        mTimer.schedule(mMyTimerTask, 0, 10 * 60 * 1000);
    }

    /**
     * Null until the first successful refresh; confirm falls back to the scanned stock while it is
     * null.
     */
    private StockModel mStockModel;

    private MyTimerTask mMyTimerTask;
    private MyHandler mMyHandler;
    public static final int REFRESH_STOCK = 1;
    /**
     * Created during field initialization, before the constructor body runs; dismiss cancels it,
     * and a cancelled Timer accepts no new tasks.
     */
    private Timer mTimer = new Timer();

    /**
     * The refresh icon spins around its center, one turn per 1500 ms, without end until a result
     * callback clears the animation.
     */
    private void refreshStock() {
        RotateAnimation refreshingAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        refreshingAnimation.setInterpolator(new LinearInterpolator()); // 不停顿
        refreshingAnimation.setDuration(1500);
        refreshingAnimation.setRepeatCount(Animation.INFINITE); // 无限循环
        refreshingAnimation.setFillAfter(false);
        refreshingAnimation.setStartOffset(10);
        refreshIcon.startAnimation(refreshingAnimation);
        refreshTime.setText(getContext()
                .getString(R.string.stock_refreshing));
        InventoryWebHelper.getStock(mDrugInfoModel.id,
                mDrugInfoModel.drugCode,
                new IModelResultListener<StockModel>() {
                    @Override
                    public boolean onGetResultModel(
                            NetResultModel resultModel) {
                        return true;
                    }

                    @Override
                    public void onSuccess(String code,
                            StockModel data,
                            List<StockModel> dataList, String message,
                            String hint) {
                        // A successful refresh replaces both the book-stock text and the
                        // counted-stock input, overwriting whatever the user has typed.
                        mStockModel = data;
                        realStock.setText(data.stock + "");
                        recordStock.setText("账面库存：" + data.stock);
                        realStock.setSelection(realStock.getText().toString()
                                .length());
                        refreshTime.setText("更新时间："
                                + data.updateTime);
                        refreshIcon.clearAnimation();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // On error only the spin stops, and the time text keeps the refreshing
                        // message.
                        refreshIcon.clearAnimation();
                    }

                    @Override
                    public void onFail(String code, String message, String hint) {
                        // On failure the time text reverts to the scan's own update time.
                        ToastUtils.showShort(message);
                        refreshIcon.clearAnimation();
                        refreshTime.setText("更新时间："
                                + mDrugInfoModel.updateTime);
                    }
                });
    }

    /**
     * Holds the dialog weakly so pending messages do not keep it alive; once it has been
     * collected, messages are ignored.
     */
    public static class MyHandler extends Handler {
        WeakReference<CheckRecordScanDialog> mDialog;

        /**
         * The no-argument Handler constructor binds to the Looper of the thread creating it, here
         * the thread that calls set, so refreshStock runs where the views can be touched.
         */
        MyHandler(CheckRecordScanDialog dialog) {
            mDialog = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            CheckRecordScanDialog dialog = mDialog.get();
            if (dialog != null) {
                switch (msg.what) {
                case REFRESH_STOCK:
                    dialog.refreshStock();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Runs on the Timer's background thread, so it only posts a message and never touches views
     * itself.
     */
    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            mMyHandler.sendEmptyMessage(REFRESH_STOCK);
        }
    }

    /**
     * For example "ab中" counts 0.5 + 0.5 + 1 = 2, and "abc" counts ceil(1.5) = 2.
     */
    private int getLength(String realName) {// 计算字符(中文1，其他0.5)
        double valueLength = 0;
        for (int i = 0; i < realName.length(); i++) {
            String temp = realName.substring(i, 1 + i);
            if (temp.matches("[\u4e00-\u9fa5]")) {
                valueLength += 1;
            } else {
                valueLength += 0.5;
            }
        }
        return (int) (Math.ceil(valueLength));
    }

    @Override
    public void dismiss() {
        // Cancelling stops further scheduled refreshes and purge drops the cancelled task; calling
        // set after this would make schedule throw IllegalStateException.
        super.dismiss();
        if (null != mTimer) {
            mTimer.cancel();
            mTimer.purge();
        }
    }

    /**
     * Optional listener; each use checks for null first.
     */
    OnAnalyzingListener mOnAnalyzingListener;

    public void setOnAnalyzingListener(OnAnalyzingListener onAnalyzingListener) {
        this.mOnAnalyzingListener = onAnalyzingListener;
    }

    /**
     * Receives "true" or "false" as text around the sync prompt's lifetime.
     */
    public static interface OnAnalyzingListener {
        public void onAnalyzing(String param);
    }
}
