/*
 * Runs the payment screen for PAY_TYPE_BQ_BN_PAY on top of BaseBlankNoteActivity. initListener
 * replaces the submit handler, turns off clicks on the repayment options, and adds two protocol
 * links whose URLs come from the web helper. Submission needs the protocol box to be checked.
 * startPay then builds the order parameters and hands them, with this activity, to
 * PaymentProcessManager.getPaymentInfo.
 */
package com.brivovik.payment.more.ysb_bn.ysb_bqbn.activity;

import android.view.View;
import android.widget.Toast;

import com.eltetor.utils.FastClickDetectUtil;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.interfaces.StringResultListener;
import com.brivovik.payment.more.ysb_bn.BlankNotePaymentHelper;
import com.brivovik.payment.more.ysb_bn.base.baseview.BNProtocolLayout;
import com.brivovik.payment.more.ysb_bn.base.baseview.BaseBlankNoteActivity;
import com.brivovik.payment.more.ysb_bn.ysb_bqbn.net.IBQPaymentWebHelper;

import java.util.HashMap;
import java.util.Map;

public class BQBNPaymentActivity extends BaseBlankNoteActivity {

    @Override
    protected void initListener() {
        super.initListener();
        // Clearing the listener stops the repayment option list from reacting to taps. startPay
        // still reads the loan term from selectedOption.
        repayoption.setOnItemClickListener(null);
        btnBNSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fast-click guard runs first, then the protocol check. Both return before any
                // loading dialog is shown.
                if(FastClickDetectUtil.isFastClick())
                    return;

                /* 检测协议 */
                if(!plBNProtocol.isChecked()) {
                    Toast.makeText(BQBNPaymentActivity.this, "请同意示例平台信用付款协议", Toast.LENGTH_SHORT).show();
                    return;
                }

                /* 支付请求 */
                startPay();
            }
        });

        // 获取贷款协议
        IBQPaymentWebHelper webHelper = (IBQPaymentWebHelper) BlankNotePaymentHelper.getInstance().getPaymentWebHelper(PaymentType.PAY_TYPE_BQ_BN_PAY);
        webHelper.getCREDIT_BQ_LOAN_PROTOCOL_URL(new StringResultListener() {
            @Override
            public void onResult(String url) {
                BNProtocolLayout.Protocol protocol = new BNProtocolLayout.Protocol();
                protocol.title = "《宝乾贷款协议》";
                // The order price is appended as a money parameter, so a price of 100 gives url +
                // "&money=100". The two protocols are added in whatever order their callbacks
                // arrive.
                protocol.url = url + "&money=" + _orderprice;
                plBNProtocol.addProtocol(protocol);
            }});

        // 获取代扣协议
        webHelper.getCREDIT_BQ_WITHHOLD_PROTOCOL_URL(new StringResultListener() {
            @Override
            public void onResult(String url) {
                BNProtocolLayout.Protocol protocol = new BNProtocolLayout.Protocol();
                protocol.title = "《宝乾代扣协议》";
                protocol.url = url;
                plBNProtocol.addProtocol(protocol);
            }});
    }

    @Override
    protected void loadBNData() {

    }
    @Override
    protected void startPay() {
        // The loading dialog is shown here, but this class never dismisses it.
        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().showLoadingDialog(this);

        Map<String, Object> createParams = new HashMap<>();
        createParams.put("orderId", PaymentProcessManager.getInstance().getPayment().getOrderId());
        createParams.put("businessType", businessType);
        createParams.put("payType", 49);
        createParams.put("isUseBalance", false);
        // loanTerm comes from the option the base class selected. The other values are fixed:
        // payType 49 and isUseBalance false.
        createParams.put("loanTerm", selectedOption.period);
        PaymentProcessManager.getInstance().getPaymentInfo(createParams, BQBNPaymentActivity.this);
    }

}
