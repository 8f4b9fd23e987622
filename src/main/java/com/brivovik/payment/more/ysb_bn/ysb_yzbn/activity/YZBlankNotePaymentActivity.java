/*
 * Drives the credit-payment screen for this channel: loadBNData asks the web helper whether the
 * user has finished signing and stores the answer in checkModel, the submit button then either
 * opens the signing web page or calls startPay, and startPay builds the payment-info request. The
 * fields checkModel, needCheck, btnBNSubmit, plBNProtocol, selectedOption and businessType come
 * from BaseBlankNoteActivity and are shared by these steps. needCheck ties a signing detour to a
 * later check, so that once a subsequent check reports success, payment starts without another
 * tap.
 */
package com.brivovik.payment.more.ysb_bn.ysb_yzbn.activity;

import android.view.View;
import android.widget.Toast;

import com.eltetor.utils.FastClickDetectUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.more.ysb_bn.BlankNotePaymentHelper;
import com.brivovik.payment.more.ysb_bn.base.baseview.BaseBlankNoteActivity;
import com.brivovik.payment.more.ysb_bn.ysb_yzbn.model.CheckUserBindedCardModel;
import com.brivovik.payment.more.ysb_bn.ysb_yzbn.net.IBlankNotePaymentWebHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YZBlankNotePaymentActivity extends BaseBlankNoteActivity {

    @Override
    protected void loadBNData() {
        // The loading dialog shown here is dismissed in each of the three listener outcomes below.
        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().showLoadingDialog(this);
        IBlankNotePaymentWebHelper webhelper = (IBlankNotePaymentWebHelper) BlankNotePaymentHelper
                .getInstance().getPaymentWebHelper(PaymentType.PAY_TYPE_BLANK_NOTE);
        webhelper.checkUserBindedCard(new IModelResultListener<CheckUserBindedCardModel>() {

            @Override
            public void onSuccess(String code, CheckUserBindedCardModel data,
                                  List<CheckUserBindedCardModel> dataList, String message, String hint) {
                // The submit button is enabled only after a successful check, so the click handler
                // below always has a checkModel to read.
                checkModel = data;
                btnBNSubmit.setEnabled(true);
                // needCheck is set only after the user was sent to the signing page, so a later
                // successful check continues straight into payment; the flag is cleared either
                // way, so the automatic start fires at most once.
                if (needCheck && checkModel.success) {
                    startPay();
                }
                needCheck = false;
                BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
            }

            @Override
            public void onFail(String code, String message, String hint) {
                showToast(message);
                BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
            }

            @Override
            public void onError(String errorMsg) {
                BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }
        });
    }

    @Override
    protected void initListener() {
        super.initListener();
        btnBNSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores taps that come too soon after the previous one, so a double tap cannot
                // start two payments.
                if (FastClickDetectUtil.isFastClick()) {
                    return;
                }

                if (!plBNProtocol.isChecked()) {
                    Toast.makeText(YZBlankNotePaymentActivity.this, "请同意药师帮信用付款协议",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shows the loading dialog, then appends the identity number, channel id and real
                // name as query parameters to the signing URL from the check result.
                BlankNotePaymentHelper.getInstance().getLoadingDialogManager()
                        .showLoadingDialog(YZBlankNotePaymentActivity.this);
                //检测是否已认证
                checkModel.url = checkModel.url +
                        "?" + "idNo=" + checkModel.identity + "&channelId=" + checkModel.channelId
                + "&userName=" + checkModel.realName;

                // Unsigned users go to the signing web page, and the button stays disabled until a
                // later check re-enables it; signed users pay directly.
                if (!checkModel.success) {
                    BlankNotePaymentHelper.enterBlankNoteWebViewActivity(YZBlankNotePaymentActivity.this, checkModel.url);
                    needCheck = true;
                    btnBNSubmit.setEnabled(false);
                } else {
                    startPay();
                }


            }
        });
    }

    @Override
    protected void startPay() {
        // Without a chosen repayment plan there is no loan term to send, so the dialog opened by
        // the click is closed and no request is made.
        if (selectedOption == null) {
            showToast("请选择还款计划");
            BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
            return;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", PaymentProcessManager.getInstance().getPayment().getOrderId());
        map.put("businessType", businessType);
        map.put("payType", 27);
        map.put("isUseBalance", false);//默认不使用余额支付
        // The loan term is the period of the repayment option the user selected.
        map.put("loanTerm", selectedOption.period);
        PaymentProcessManager.getInstance().getPaymentInfo(map, YZBlankNotePaymentActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
