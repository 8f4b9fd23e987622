/*
 * Extends the base blank-note payment screen to pick a repayment plan and request payment info for
 * the current order. initListener replaces the submit handler with a fast-click guard and an
 * agreement check before startPay. startPay needs a selected plan, shows the loading dialog and
 * sends the order, business type and plan period to PaymentProcessManager. onActivityResult
 * finishes the screen when a specific result comes back.
 */
package com.brivovik.payment.more.ysb_bn.ysb_fxbn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.eltetor.utils.FastClickDetectUtil;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.more.ysb_bn.BlankNotePaymentHelper;
import com.brivovik.payment.more.ysb_bn.base.baseview.BaseBlankNoteActivity;

import java.util.HashMap;
import java.util.Map;

public class FXBlankNotePaymentActivity  extends BaseBlankNoteActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Clears any item click handler the base class set on repayoption.
        repayoption.setOnItemClickListener(null);
        btnBNSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps arriving too soon after the previous one are ignored.
                if (FastClickDetectUtil.isFastClick()) {
                    return;
                }
                if (!plBNProtocol.isChecked()) {
                    Toast.makeText(FXBlankNotePaymentActivity.this, "请同意药师帮信用付款协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                startPay();
            }
        });
    }

    @Override
    protected void loadBNData() {
        // No data is fetched here; this only dismisses a loading dialog that may be showing.
        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
    }

    @Override
    protected void startPay() {
        // Without a chosen plan there is no loanTerm to send, so the request is skipped.
        if ( selectedOption == null ) {
            showToast("请选择还款计划");
            BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
            return;
        }
        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().showLoadingDialog(this);
        goGetPaymentInfo();
        // The button is disabled after the request is sent; nothing in this class enables it
        // again.
        btnBNSubmit.setEnabled(false);
    }

    private void goGetPaymentInfo() {
        Map<String,Object> param = new HashMap<>();
        param.put("orderId", PaymentProcessManager.getInstance().getPayment().getOrderId());
        param.put("businessType", businessType);
        // payType is fixed and the balance is never used; loanTerm comes from the selected plan's
        // period.
        param.put("payType", 42);
        param.put("isUseBalance", false);
        param.put("loanTerm",selectedOption.period);
        PaymentProcessManager.getInstance().getPaymentInfo(param,this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen finishes only for request 14 with result 15 and status_type 0; a missing
        // status_type reads as -1 and keeps the screen open.
        if ( requestCode == 14 && resultCode == 15 ){
            if (  data.getIntExtra("status_type",-1) == 0 ){
                finish();
            }
        }
    }
}
