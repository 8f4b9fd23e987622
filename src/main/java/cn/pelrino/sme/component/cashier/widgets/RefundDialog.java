/*
 * Confirmation dialog for refunding one order. The caller supplies the order id, amount and
 * callback through initDatas, and the dialog shows the amount. Confirming sends a refund request
 * through CashierWebHelper while a shared loading dialog is shown. A success code in the reply
 * goes to the Callback; any other code is shown as a toast and closes this dialog. Failures and
 * errors only hide the loading dialog, and Cancel simply dismisses.
 */
package cn.pelrino.sme.component.cashier.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.net.NetCodeConstants;
import cn.pelrino.sme.component.cashier.net.CashierWebHelper;

import com.eltetor.baseview.widget.UniversalDialog;
import com.eltetor.common.DecimalUtil;
import com.eltetor.common.LoadingDialogManager;
import com.eltetor.core.BaseModel;
import com.eltetor.utils.FastClickDetectUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

public class RefundDialog extends UniversalDialog {
    private TextView tvRefundMoney,tvRefundHint,tvHint2,tvCancel,tvConfirm;
    /**
     * orderNum only drives the displayed amount. orderId is what gets submitted, and it stays 0 if
     * initDatas is never called.
     */
    private      float orderNum  = 0.00f;
    private int orderId = 0;
   /**
    * This is the context given to the constructor; the loading dialog is shown against it rather
    * than against mContext.
    */
   private Context context;
    private Callback callback;

    public interface Callback{

        /**
         * Called only when the reply code equals NetCodeConstants.SUCCESS, and the dialog does not
         * dismiss itself in that case.
         */
        void onSuccess();
    }

    public RefundDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RefundDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        init();
    }


    /**
     * The callback passed here replaces any callback set earlier through setCallback.
     */
    public void initDatas(int orderId, float orderNum,Callback callback){
        this.orderId = orderId;
        this.orderNum   = orderNum;
        this.callback = callback;
        // For a zero or negative amount the label keeps the text from the layout.
        if(orderNum > 0){
            tvRefundMoney.setText(getContext().getString(R.string.cashier_refund_money)+":   "+getContext().getString(R.string.symbol_of_RMB)+ DecimalUtil.FormatMoney(orderNum));
        }
    }
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cashier_refund_hint_dialog, null);
        tvRefundMoney = (TextView) view.findViewById(R.id.tv_refund_money);
        tvRefundHint  = (TextView) view.findViewById(R.id.tv_refund_hint);
        tvHint2 = (TextView) view.findViewById(R.id.tv_hint2);
        tvCancel      = (TextView) view.findViewById(R.id.tv_cancel);
        tvConfirm     = (TextView) view.findViewById(R.id.tv_confirm);
        setContentView(view);
        // mContext must be an Activity for this cast, and the window is sized to 80% of the
        // display width, as in DateFilterDialog.
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (display.getWidth() * 0.8);
        getWindow().setAttributes(params);
        setListener();
    }

    private void setListener() {

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taps that FastClickDetectUtil flags as too quick are ignored, so a rapid burst
                // sends only one refund request.
                if (FastClickDetectUtil.isFastClick()) {
                    return;
                }

                LoadingDialogManager.getInstance().showLoadingDialog(context);

                CashierWebHelper.submitRefundApply(orderId, new IModelResultListener<BaseModel>() {
                    @Override
                    public void onFail(String code, String message, String hint) {
                        // The failure and error paths only hide the loading indicator and leave
                        // this dialog open, so the user can retry or cancel.
                        LoadingDialogManager.getInstance().dismissDialog();
                    }

                    @Override
                    public boolean onGetResultModel(NetResultModel resultModel) {
                        LoadingDialogManager.getInstance().dismissDialog();

                        if(resultModel.code.equals(NetCodeConstants.SUCCESS)){
                            if(callback != null){
                                callback.onSuccess();
                            }
                        }else {
                            Toast.makeText(mContext, ""+resultModel.message, Toast.LENGTH_SHORT).show();
                            dismiss();
                        }

                        return false;
                    }

                    @Override
                    public void onError(String errorMsg) {
                        LoadingDialogManager.getInstance().dismissDialog();
                    }

                    @Override
                    public void onSuccess(String code, BaseModel data, List<BaseModel> dataList, String message, String hint) {

                    }
                });
            }

        });
    }

    @Override
    public void show() {
        super.show();

    }

    /**
     * This overwrites the callback given to initDatas; the confirm handler uses whichever was set
     * last.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
