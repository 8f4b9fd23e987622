/*
 * Bottom-panel screen that confirms a payment from account balance. It reads a
 * BalancePaymentInfoModel from the intent, fills in the amounts, slides the content panel up once
 * it has been laid out, and on confirm asks the helper registered in YSBBalancePayManager to pay
 * the current order from PaymentProcessManager. A blocking loading dialog covers the request;
 * success closes the screen, while failure or error shows the message and leaves the screen open
 * so the user can confirm again.
 */
package com.brivovik.payment.conponent.ysb_balancepay.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetor.baseview.TITActivity;
import com.eltetor.common.LoadingDialogManager;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.R;
import com.brivovik.payment.conponent.ysb_balancepay.YSBBalancePayManager;
import com.brivovik.payment.conponent.ysb_balancepay.model.BalancePaymentInfoModel;

import java.util.List;
import java.util.Locale;

public class YSBBalancePayActivity extends TITActivity {
    public static final String EXTRA_PAYMENT_INFO = "balancePaymentInfoModel";
    private ImageView iv_close;
    private TextView tv_balance;
    private TextView tv_needPay;
    private TextView tv_remaining;
    private Button btn_confirm;
    private BalancePaymentInfoModel balancePaymentInfoModel;
    private RelativeLayout rl_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balance_like_third_party_payment_activity);
        init();
        // init() has already finished the activity when the payment info is missing
        if (balancePaymentInfoModel == null) {
            return;
        }
        set();
    }

    private void init() {
        // The caller must put the model under EXTRA_PAYMENT_INFO as a Serializable; a missing
        // extra gives null.
        balancePaymentInfoModel = (BalancePaymentInfoModel) getIntent().getSerializableExtra(EXTRA_PAYMENT_INFO);

        if (balancePaymentInfoModel == null) {
            showToast("获取支付信息失败");
            // finish() only schedules closing, so the view lookups below still run before onCreate
            // returns early.
            finish();
        }

        rl_content = (RelativeLayout)findViewById(R.id.bltp_payment_activity_rl_content);
        iv_close = (ImageView)findViewById(R.id.bltp_payment_activity_iv_close);
        tv_balance = (TextView)findViewById(R.id.bltp_payment_activity_tv_balance);
        tv_needPay = (TextView)findViewById(R.id.bltp_payment_activity_tv_need_pay);
        tv_remaining = (TextView)findViewById(R.id.bltp_payment_activity_tv_remaining);
        btn_confirm = (Button)findViewById(R.id.bltp_payment_activity_btn_confirm);
    }

    private void set() {
        // Locale.US keeps a dot as the decimal separator on every device, and %.2f always shows
        // two decimals, e.g. 12.5 shows as 12.50 and 7 as 7.00.
        tv_balance.setText(String.format(Locale.US, "%.2f", balancePaymentInfoModel.availAmount)); //可用余额
        tv_needPay.setText(String.format(Locale.US, "%.2f", balancePaymentInfoModel.orderPrice));   //需要支付

        tv_remaining.setText(String.format(Locale.US, "%.2f", balancePaymentInfoModel.balance));    //剩余

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });

        rl_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A zero height means the panel has not been measured yet, so the listener waits
                // for a later layout pass and removes itself after the first one with a real
                // height, running the animation just once.
                if (rl_content.getHeight() > 0) {
                    rl_content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    rl_content.post(new Runnable() {
                        @Override
                        public void run() {
                            // Starts the panel offset down by its own height and moves it to its
                            // resting place over 300 ms, e.g. a 600 px panel rises from 600 px
                            // below.
                            TranslateAnimation animation = new TranslateAnimation(0, 0, rl_content.getHeight(), 0);
                            animation.setDuration(300);
                            rl_content.startAnimation(animation);
                        }
                    });
                }
            }
        });
    }

    private void pay() {
        LoadingDialogManager.getInstance().showLoadingDialog(this);
        // The dialog cannot be cancelled, so the user cannot act again while the request runs;
        // each callback below dismisses it.
        LoadingDialogManager.getInstance().getDialog().setCancelable(false);
        // Business type and order ID come from the payment that PaymentProcessManager currently
        // holds, not from balancePaymentInfoModel.
        YSBBalancePayManager.getInstance().getPaymentWebHelper().balancePay(
                PaymentProcessManager.getInstance().getPayment().getBusinessType(),
                PaymentProcessManager.getInstance().getPayment().getOrderId(),
                new IModelResultListener() {
                    @Override
                    public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                        LoadingDialogManager.getInstance().dismissDialog();
                        // On success the screen closes without setting a result of its own.
                        finish();
                    }

                    @Override
                    public boolean onGetResultModel(NetResultModel resultModel) {
                        return true;
                    }

                    @Override
                    public void onFail(String code, String message, String hint) {
                        showToast(message);
                        LoadingDialogManager.getInstance().dismissDialog();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        showToast(errorMsg);
                        LoadingDialogManager.getInstance().dismissDialog();
                    }
                });
    }
}
