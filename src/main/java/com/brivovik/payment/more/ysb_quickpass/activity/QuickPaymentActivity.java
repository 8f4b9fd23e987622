/*
 * Reads an order id or payment-id request from the intent, stores the amount to pay, then looks up
 * the YZBN contract state and loads the payment switch config before choosing what to show in the
 * frame container. If the config carries a default bank card, payment starts at once through
 * PaymentProcessManager and a bank-card or BaoFu fragment is added. Otherwise a card-input
 * fragment is added, and its onCardInput callback runs the same selection again with the model it
 * returns. After payment has started, the back key queries the payment state instead of leaving.
 * onPaymentFinish hands the result to the listener held by YSBQuickPassManager, clears it and
 * closes the screen.
 */
package com.brivovik.payment.more.ysb_quickpass.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.eltetor.common.LoadingDialogManager;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.BasePayment;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.R;
import com.brivovik.payment.baseviews.BasePaymentActivity;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.constants.YsbPaymentConst;
import com.brivovik.payment.interfaces.StringResultListener;
import com.brivovik.payment.model.GetPaySwitchConfigModelV4;
import com.brivovik.payment.model.GetPaymentStateModel;
import com.brivovik.payment.more.ysb_quickpass.YSBQuickPassManager;
import com.brivovik.payment.more.ysb_quickpass.fragments.BankcardPayBaseFragment;
import com.brivovik.payment.more.ysb_quickpass.fragments.BankcardPayFragment;
import com.brivovik.payment.more.ysb_quickpass.fragments.BaoFuBankPayFragment;
import com.brivovik.payment.more.ysb_quickpass.fragments.NoDefaultCardFragment;
import com.brivovik.payment.more.ysb_quickpass.model.BankCardQueryResponseModel;
import com.brivovik.payment.more.ysb_quickpass.model.QuickPayReqModel;
import com.brivovik.payment.more.ysb_quickpass.model.YCGGetPaymentIdReqModel;

import java.util.List;

/**
 * 类描述: 快捷支付页面。有默认银行卡时直接发起支付，否则先让用户输入银行卡。
 */
public class QuickPaymentActivity extends BasePaymentActivity implements NoDefaultCardFragment.OnCardInputListener {
    // 需要支付的金额
    public static final String EXTRA_NEED_PAY = "param_realPayMoney";

    public static final String EXTRA_REQ_MODEL = "EXTRA_model";

    /**
     * Either this extra or EXTRA_PAYMENT_ID_REQ_MODEL must be present, or getPaymentParamModel
     * rejects the intent.
     */
    public static final String EXTRA_ORDER_ID = "param_orderid";

    /**
     * Read with a default of 4 when the extra is absent.
     */
    public static final String EXTRA_BUSINESS_TYPE = "param_businessType";

    /**
     * Holds a Class object. getPayment instantiates it by reflection.
     */
    public static final String EXTRA_PAYMENT_CLASS = "payment_class";

    public static final String EXTRA_PAYMENT_ID_REQ_MODEL = "param_payment_req";

    private double needPay;

    /**
     * Set only in the success callback of loadSwitchConfig. setPayFragment and choseFragment
     * dereference it, so they must not run before that callback.
     */
    private GetPaySwitchConfigModelV4 paySwitchConfigModelV4;

    private int businessType;

    /**
     * Replaced with a fresh instance in setPayFragment, so the initial value is never read for
     * payment.
     */
    private QuickPayReqModel reqModel = new QuickPayReqModel();

    private BankcardPayBaseFragment payFragment;

    private Class paymentClass;

    private String orderId;

    private YCGGetPaymentIdReqModel paymentIdReqModel;
    /**
     * Cached so that repeated getPayment calls reuse one instance instead of reflecting again.
     */
    private BasePayment mPayment;

    /**
     * Set only on the default-card branch of choseFragment. It switches onBackPressed from leaving
     * the screen to querying the payment state.
     */
    private boolean bOrderCreated = false;

    /**
     * Creates the payment object from the class passed in the intent, through its constructor that
     * takes this activity as the only argument. If the class is missing or
     * construction throws, a toast is shown, the activity finishes and null is returned, so
     * callers must handle null.
     */
    @Override
    protected BasePayment getPayment() {
        if (mPayment != null) {
            return mPayment;
        }

        if (paymentClass == null) {
            showToast("入参缺少");
            finish();
            return null;
        } else {
            try {
                // getConstructor finds only a public constructor taking Activity. A missing
                // constructor, a failing constructor or a class that is not a BasePayment all land
                // in the catch below.
                mPayment = (BasePayment) paymentClass.getConstructor(Activity.class).newInstance(this);
                return mPayment;
            } catch (Exception e) {
                showToast("初始化支付模块失败");
                finish();
                return null;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The intent is read before super.onCreate, so the fields are already set while the base
        // class is created. The failure branch still calls super.onCreate, because an Activity
        // must call it before finishing.
        if (!getPaymentParamModel()) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);

        // 保存实付金额。
        PaymentProcessManager.getInstance().setNeedPay(needPay);

        // The layout must be in place before any fragment is added to R.id.frame_container later
        // in the flow.
        setContentView(R.layout.bankpayactivity);
        // 查询签约状态后加载支付配置
        checkIsYZ();

    }

    /**
     * getPaymentParamModel:获取参数
     * 
     * @return 参数是否读取成功
     */
    private boolean getPaymentParamModel() {
        try {
            // Either key is enough. Missing values fall back to defaults: needPay 0.0,
            // businessType 4, and null for the order id, request model and payment class.
            if (getIntent().hasExtra(EXTRA_ORDER_ID) || getIntent().hasExtra(EXTRA_PAYMENT_ID_REQ_MODEL)) {
                orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
                needPay = getIntent().getDoubleExtra(EXTRA_NEED_PAY, 0.0);
                businessType = getIntent().getIntExtra(EXTRA_BUSINESS_TYPE, 4);

                // A value of the wrong type throws ClassCastException. The catch below turns that
                // into a false result, and onCreate then finishes.
                paymentIdReqModel = (YCGGetPaymentIdReqModel) getIntent().getExtras()
                        .get(EXTRA_PAYMENT_ID_REQ_MODEL);

                // This may be null here. getPayment reports that later with a toast and finishes.
                paymentClass = (Class) getIntent().getSerializableExtra(EXTRA_PAYMENT_CLASS);
                return true;
            } else {
                showToast("入参缺少");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * checkIsYZ:查询用户的YZBN签约状态。
     */
    private void checkIsYZ() {
        // The callbacks of loadSwitchConfig() dismiss the dialog opened here.
        LoadingDialogManager.getInstance().showLoadingDialog(this);
        YSBQuickPassManager.getQuickPayWebHelper(this).getIsYZBNContract(new StringResultListener() {

            @Override
            public void onResult(String value) {
                // A null result leaves the contract flag untouched. The config load runs in every
                // case, so a failed lookup does not block payment.
                if (value != null) {
                    PaymentProcessManager.getInstance().getPayment().setIsYZBNContract(value);
                }
                loadSwitchConfig();
            }
        });
    }

    /**
     * 加载配置信息。
     */
    private void loadSwitchConfig() {
        YSBQuickPassManager
                .getQuickPayWebHelper(this)
                .getPaySwitchConfig(orderId, businessType, YsbPaymentConst.businessType2Name.get(businessType),
                        needPay, new IModelResultListener<GetPaySwitchConfigModelV4>() {

                            @Override
                            public void onSuccess(String code, GetPaySwitchConfigModelV4 data,
                                    List<GetPaySwitchConfigModelV4> dataList, String message, String hint) {
                                LoadingDialogManager.getInstance().dismissDialog();
                                paySwitchConfigModelV4 = data;
                                // Only this success path continues to a fragment. onFail and
                                // onError close the screen after showing the message.
                                setPayFragment();
                            }

                            @Override
                            public void onFail(String code, String message, String hint) {
                                LoadingDialogManager.getInstance().dismissDialog();
                                showToast(message);
                                finish();
                            }

                            @Override
                            public void onError(String errorMsg) {
                                LoadingDialogManager.getInstance().dismissDialog();
                                showToast(errorMsg);
                                finish();
                            }

                            @Override
                            public boolean onGetResultModel(NetResultModel resultModel) {
                                return true;
                            }
                        });
    }

    private void setPayFragment() {
        // Passing 0 for both animations turns off the transition animation.
        overridePendingTransition(0, 0);

        // Rebuilt from the stored fields each time, so nothing from an earlier model carries over.
        reqModel = new QuickPayReqModel();

        reqModel.needPay = needPay;
        reqModel.businessType = businessType;
        reqModel.getPaymentIdReqModel = paymentIdReqModel;
        reqModel.orderId = orderId;
        reqModel.fastPayType = paySwitchConfigModelV4.bankCardFastPayType;

        // Without a default card, cardModel is not assigned here, which sends choseFragment to the
        // card-input fragment.
        if (paySwitchConfigModelV4.defaultBankCard != null) {

            BankCardQueryResponseModel model = new BankCardQueryResponseModel();
            // Field names differ between the two models: backCardWord becomes cardType,
            // bankCardType becomes cardTypeInt, and bankCardName becomes card_owner.
            model.cardType = paySwitchConfigModelV4.defaultBankCard.backCardWord;
            model.bankname = paySwitchConfigModelV4.defaultBankCard.bankName;
            model.bankcardno = paySwitchConfigModelV4.defaultBankCard.bankCardNo;
            model.banklogo = paySwitchConfigModelV4.defaultBankCard.bankLogo;
            model.quotaSpecification = paySwitchConfigModelV4.defaultBankCard.quotaSpecification;
            model.cardId = paySwitchConfigModelV4.defaultBankCard.cardId;
            model.card_owner = paySwitchConfigModelV4.defaultBankCard.bankCardName;
            model.hasBindBaoFoo = paySwitchConfigModelV4.defaultBankCard.hasBindBaoFoo;// 宝付银行卡
            model.phone = paySwitchConfigModelV4.defaultBankCard.phone;
            model.cardTypeInt = paySwitchConfigModelV4.defaultBankCard.bankCardType;

            reqModel.cardModel = model;
        }
        choseFragment(reqModel);
    }

    private void choseFragment(QuickPayReqModel model) {
        // This branch is reached on the first load when there is no default card. It is also
        // reached from onCardInput whenever the returned model still lacks cardModel.
        if (model.cardModel == null) {
            payFragment = NoDefaultCardFragment.newInstance(model, paySwitchConfigModelV4);
        } else {

            // 已有银行卡信息，直接发起支付。
            if (null != orderId) {
                PaymentProcessManager.getInstance().pay(orderId, businessType,
                        PaymentType.getPaymentType(paySwitchConfigModelV4.bankCardFastPayType), this);
            } else {
                PaymentProcessManager.getInstance().pay(paymentIdReqModel, businessType,
                        PaymentType.getPaymentType(paySwitchConfigModelV4.bankCardFastPayType), this);
            }

            bOrderCreated = true;

            // 宝付银行卡支付
            if (PaymentProcessManager.getInstance().getPayment().getSelsectPayType() == PaymentType.PAY_TYPE_BAOFU_BANK_CARD) {
                payFragment = BaoFuBankPayFragment.newInstance(model);
            } else {

                // 如果是有输入卡密信息的。
                if (!TextUtils.isEmpty(model.inputted_cardNum)) {
                    payFragment = BankcardPayBaseFragment.newInstance(model);
                } else {
                    payFragment = BankcardPayFragment.newInstance(model);
                }
            }
        }
        // The fragment is added, not replaced, into the container set up in onCreate.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frame_container, payFragment);
        ft.commit();
    }

    @Override
    public void onPaymentFinish(GetPaymentStateModel model) {
        // The listener is cleared after one call, so any later finish does not notify it again.
        if (YSBQuickPassManager.getPayFinishListener() != null) {
            YSBQuickPassManager.getPayFinishListener().onPaymentFinish(model);
            YSBQuickPassManager.clearPayFinishListener();
        }
        // The checkout's job ends with the payment; once an order exists its back key only
        // queries the state again, so it closes itself here.
        finish();
    }

    @Override
    public void onCardInput(QuickPayReqModel model) {
        // Called by NoDefaultCardFragment once the user has entered a card. It reuses the same
        // fragment selection as the first load.
        choseFragment(model);
    }

    @Override
    public void onBackPressed() {
        // While only the card-input fragment is showing, this flag is still false and back leaves
        // normally.
        if (bOrderCreated) {
            PaymentProcessManager.getInstance().getPaymentState();
        } else {
            super.onBackPressed();
        }
    }

}
