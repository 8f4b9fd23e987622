/*
 * Adds the payment confirmation step to the shared SMS dialog for quick-pay orders. Before the
 * confirm button is used, the caller sets the card id, business type, order id and bound phone.
 * The get-code button requests code type 10 for that phone, and the confirm button sends those
 * values and the typed code through fastPay. The result goes to an OnPayStateListenr: onPaying on
 * code 40001, which also dismisses the dialog, and onPayFailed otherwise.
 */
package com.brivovik.payment.more.ysb_quickpass.fragments;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.eltetor.baseview.widget.drawable.ShapeDrawable;
import com.eltetor.common.LoadingDialogManager;
import com.eltetor.core.CoreFuncReturn;
import com.eltetor.web.IResultListener;
import com.brivovik.payment.R;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.more.ysb_quickpass.net.YSBQuickPassWebHelper;

import org.json.JSONObject;

/**
 * 快捷支付-订单确认支付时的短信验证界面
 */

public class QuickPayConfrimOrderSMVerifyDialogFragment extends QuickPayBaseSMVerifyDialogFragment {

    /**
     * Shadows the base class's private field. Because the setter and the mask method are
     * overridden, the base copy stays empty, and the title and getSMTargetPhone both read this
     * one.
     */
    private String phonenum_of_binded_bank = ""; //绑定银行卡的手机号
    @Override
    public void setPhonenum_of_binded_bank(String num) {
        phonenum_of_binded_bank = num;
    }

    @Override
    public String getPhonenum_of_binded_bankWithMask(){
        if(!TextUtils.isEmpty(phonenum_of_binded_bank)){
            return phonenum_of_binded_bank.substring(0,3)
                    + "****" + phonenum_of_binded_bank.substring(7, phonenum_of_binded_bank.length());
        }else {
            return "";
        }
    }

    private int bankCardId;
    private int orderId;
    private int businessType;
    /**
     * Parsed once per instance from the quick-pass payment type string. bankCardId, orderId and
     * businessType stay 0 until their setters are called.
     */
    private int payType = Integer.parseInt(PaymentType.PAY_TYPE_QUICKPASS.payType);

    @Override
    String getSMTargetPhone() {
        return phonenum_of_binded_bank;
    }

    @Override
    int getCurrentVerifyCodeType() {
        return 10;
    }

    /**
     * Sets no arguments. Every payment value comes through the setters, so a dialog the framework
     * recreates holds only the field defaults.
     */
    public static QuickPayConfrimOrderSMVerifyDialogFragment newInstance() {
        QuickPayConfrimOrderSMVerifyDialogFragment fragment = new QuickPayConfrimOrderSMVerifyDialogFragment();
        return fragment;
    }

    /**
     * Builds the same four backgrounds as the base version, so a style change has to be made in
     * both places.
     */
    @Override
    protected void setViewStyles() { //样式
        ShapeDrawable shapeDrawable;
        shapeDrawable = new ShapeDrawable.ShapeDrawableBuilder()
                .setShape(GradientDrawable.RECTANGLE)
                .setColor(getResources().getColor(R.color._ffffff))
                .setCornerRadius(10).setStrokeWidth(0).build();
        dialog_root.setBackgroundDrawable(shapeDrawable);

        shapeDrawable = new ShapeDrawable.ShapeDrawableBuilder()
                .setShape(GradientDrawable.RECTANGLE)
                .setColor(getResources().getColor(android.R.color.transparent))
                .setCornerRadius(0).setStrokeWidth(2)
                .setStrokeColor(getResources().getColor(R.color._999999)).build();
        ed_verifycode.setBackgroundDrawable(shapeDrawable);

        shapeDrawable = new ShapeDrawable.ShapeDrawableBuilder()
                .setShape(GradientDrawable.RECTANGLE)
                .setColor(getResources().getColor(R.color._ffffff))
                .setCornerRadius(8).setStrokeWidth(2)
                .setStrokeColor(getResources().getColor(R.color._fd5c02)).build();
        tv_quickpay_confirm.setBackgroundDrawable(shapeDrawable);

        shapeDrawable = new ShapeDrawable.ShapeDrawableBuilder()
                .setShape(GradientDrawable.RECTANGLE)
                .setColor(getResources().getColor(R.color._fd5c02))
                .setCornerRadius(8).setStrokeWidth(0).build();
        quickpay_getVerifyCode.setBackgroundDrawable(shapeDrawable);
    }

    /**
     * Static, so the 1500 ms guard covers every instance. After a tap accepted at 0 ms, a tap at
     * 1200 ms is ignored and one at 1600 ms goes through. Ignored taps don't move the mark.
     */
    private static long lastClickTime;
    @Override
    protected void setListners() {
        super.setListners();
        //确认支付提交按钮
        tv_quickpay_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                String smVerify = ed_verifycode.getText().toString();
                // An empty code only shows a toast. It still counts as a click for the guard,
                // because lastClickTime was already updated.
                if(TextUtils.isEmpty(smVerify)){
                    Toast.makeText(getActivity(), "请输入短信验证码", Toast.LENGTH_SHORT).show();
                }else {
                    // The loading dialog is shown before the request and closed at the end of
                    // onResult, after whichever listener call has run, including the exception
                    // path.
                    final LoadingDialogManager loadingDialogManager = LoadingDialogManager.getInstance();
                    if(loadingDialogManager != null) {
                        loadingDialogManager.showLoadingDialog(getActivity());
                    }
                    YSBQuickPassWebHelper.fastPay(bankCardId, businessType, orderId, payType, smVerify, new IResultListener() {
                        @Override
                        public void onResult(CoreFuncReturn coreFuncReturn) {
                            if(coreFuncReturn.isOK){
                                try {
                                    JSONObject jsonObject = new JSONObject( (String) coreFuncReturn.tag);
                                    String msg = jsonObject.getString("message");
                                    String code = jsonObject.getString("code");
                                    // Only code 40001 counts as success. The listener hears that
                                    // payment is under way, and the dialog closes, which also
                                    // stops the countdown and resets the texts.
                                    if(code.equals("40001")){ //支付成功
                                        if(onPayStateListenr != null){
                                            onPayStateListenr.onPaying();
                                        }
                                        QuickPayConfrimOrderSMVerifyDialogFragment.this.dismiss();
                                    }else {
                                        //支付失败
                                        if(onPayStateListenr != null){
                                            // Any other code passes the server message. Below, a
                                            // parse error passes the exception text and a failed
                                            // request passes null, so onPayFailed must accept
                                            // null.
                                            onPayStateListenr.onPayFailed(msg);
                                        }
                                    }
                                }catch (Exception e){
                                    if(onPayStateListenr != null){
                                        onPayStateListenr.onPayFailed(e.toString());
                                    }
                                }
                            }else {
                                if(onPayStateListenr != null){
                                    onPayStateListenr.onPayFailed(null);
                                }
                            }
                            if(loadingDialogManager != null) {
                                loadingDialogManager.dismissDialog();
                            }
                        }
                    });
                }

            }
        });
    }

    @Override
    public void dismiss() {
        // super.dismiss cancels the countdown first. The title and get-code text then go back to
        // their starting values for the next time the dialog is shown.
        super.dismiss();

        //还原短信验证界面
        quickpay_sm_title.setText("验证码");
        quickpay_getVerifyCode.setText("获取验证码");

        tv_quickpay_confirm.setEnabled(true);
    }

    /******************************************以下为参数初始化************************************************/

    public void setBankCardId(int bankCardId) {
        this.bankCardId = bankCardId;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    /**
     * 设置此次支付，获取到的订单ID
     * @param orderId
     */
    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }


    /******************************************支付状态回调************************************************/

    public interface OnPayStateListenr{
        void onPaying(); //支付中
        void onPayFailed(String msg);
    }

    /**
     * Null until it is set, and every call checks for that. Without a listener, the only visible
     * sign of success is the dialog closing.
     */
    private OnPayStateListenr onPayStateListenr;
    public void setOnPayStateListenr(OnPayStateListenr listenr){
        onPayStateListenr = listenr;
    }
}
