/*
 * Hosts a two-step flow that adds a bank card and then starts payment with it. onCreate resolves
 * the request model, payment-id request, fast-pay type and order id from the intent extras, fills
 * any gaps from PaymentProcessManager and the request model, and then shows the step-one fragment.
 * When step one reports a queried card through onNextStep, the card is stored on the shared
 * request model and payment is started. A step-two fragment, chosen by the selected pay type, then
 * replaces step one in the same container.
 */
package com.brivovik.payment.more.ysb_quickpass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.eltetor.baseview.TITActivity;
import com.eltetor.common.CommonUtil;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.R;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.model.BaseGetPaymentIdReqModel;
import com.brivovik.payment.more.ysb_quickpass.fragments.AddCardStepOneFragment;
import com.brivovik.payment.more.ysb_quickpass.fragments.BankcardPayBaseFragment;
import com.brivovik.payment.more.ysb_quickpass.fragments.BaoFuBankPayFragment;
import com.brivovik.payment.more.ysb_quickpass.model.BankCardQueryResponseModel;
import com.brivovik.payment.more.ysb_quickpass.model.QuickPayReqModel;

public class AddNewBankCardActivity extends TITActivity implements AddCardStepOneFragment.OnStepOneInteractionListener, BankcardPayBaseFragment.OnCommitPayListener {
    public static final String EXTRA = "extra_model";
    public static final String GETPAYMENT_ID_EXTRA = "get_payment_id";
    public static final String BANKCARD_FAST_PAY_TYPE_EXTRA = "bankcard_fast_pay_type";
    public static final String ORDER_ID_EXTRA = "order_id";
    /**
     * Starts as an empty model, but onCreate overwrites it with whatever the EXTRA entry holds,
     * including null.
     */
    QuickPayReqModel reqModel = new QuickPayReqModel();

    int bankCardFastPayType;
    BaseGetPaymentIdReqModel paymentIdReqModel;
    String orderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_bank_card);
        Bundle intent = getIntent().getExtras();
        if (intent != null) {
            // Any exception, such as reading a fallback from a null request model, ends the block
            // early and is only printed, leaving fields not yet assigned unchanged.
            try {
                reqModel = (QuickPayReqModel) intent.getSerializable(EXTRA);
                paymentIdReqModel = (BaseGetPaymentIdReqModel) intent.getSerializable(GETPAYMENT_ID_EXTRA);
                bankCardFastPayType = intent.getInt(BANKCARD_FAST_PAY_TYPE_EXTRA, -1);
                orderId = intent.getString(ORDER_ID_EXTRA);
                if (paymentIdReqModel == null) {
                    paymentIdReqModel = reqModel.getPaymentIdReqModel;
                }
                if (orderId == null || orderId.equals("") || orderId.equals("0")) {
                    // Concatenation turns the manager's order id into text. An id of 0 becomes
                    // "0", which the next check treats as missing, so the request model's orderId
                    // is used.
                    orderId = "" + PaymentProcessManager.getInstance().getPayment().getOrderId();
                }
                if (orderId == null || orderId.equals("") || orderId.equals("0")) {
                    orderId = reqModel.orderId;
                }
                // -1 is the getInt default, meaning the extra was absent.
                if (bankCardFastPayType == -1) {
                    bankCardFastPayType = reqModel.fastPayType;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initViews();
        setDatas();
        setLisener();
    }

    private AddCardStepOneFragment stepOneFragment;
    private BankcardPayBaseFragment stepTwoFragment;

    private void initViews() {
        // Step one is put on the back stack, but onBackPressed finishes the whole activity instead
        // of popping it.
        stepOneFragment = AddCardStepOneFragment.newInstance("a", "b");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.ll_add_content, stepOneFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void setDatas() {
    }

    private void setLisener() {
    }

    @Override
    public void onNextStep(BankCardQueryResponseModel responseModel) {
        // An empty card number does nothing, so the user stays on step one.
        if (!TextUtils.isEmpty(responseModel.bankcardno)) {
            // Payment starts only when there is a payment-id request or an order id. With an empty
            // order id, payment uses the payment-id request and passes this activity along;
            // otherwise it is keyed by the order id.
            if (null != paymentIdReqModel || orderId != null) {
                reqModel.inputted_cardNum = responseModel.bankcardno;
                reqModel.cardModel = responseModel;
                PaymentProcessManager.getInstance().setReqParam(reqModel);
                if (CommonUtil.isStringEmpty(orderId)) {
                    PaymentProcessManager.getInstance().pay(paymentIdReqModel, reqModel.businessType, PaymentType.getPaymentType(bankCardFastPayType), this);
                } else {
                    PaymentProcessManager.getInstance().pay(orderId, reqModel.businessType, PaymentType.getPaymentType(bankCardFastPayType));
                }
            }

            reqModel.cardModel = responseModel;
            reqModel.inputted_cardNum = responseModel.bankcardno;
            // The step-two fragment depends on the pay type the manager holds when this line runs,
            // after the pay call above.
            if (PaymentProcessManager.getInstance().getPayment().getSelsectPayType() == PaymentType.PAY_TYPE_BAOFU_BANK_CARD) {
                stepTwoFragment = BaoFuBankPayFragment.newInstance(reqModel);
            } else {
                stepTwoFragment = BankcardPayBaseFragment.newInstance(reqModel);
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.ll_add_content, stepTwoFragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public void onPay(String orderId) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to step one, whatever its request code.
        if (stepOneFragment != null) {
            stepOneFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
