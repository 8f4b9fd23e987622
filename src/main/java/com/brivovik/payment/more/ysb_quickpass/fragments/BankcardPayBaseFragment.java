/*
 * Runs the bank-card payment screen, where the user either picks a card already bound on the
 * server or types owner, ID number and phone to register a new card and then pay with it. onCreate
 * reads the request model from the arguments and starts a shared timer. setData fills the order
 * hint and loads the payment-switch config through getPaymentSwitchInfo, which fills the two
 * pay-type lists and caches the config for the card popup. Picking an alternative pay type goes
 * through onPaySwitchChoosed and then goToPay, which resolves the order id and hands off to
 * PaymentProcessManager. The card-selection listener rewrites quickPayReqModel.cardModel in place,
 * and that model is what the pay button and card widget read afterwards.
 */
package com.brivovik.payment.more.ysb_quickpass.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.eltetor.baseview.widget.UniversalDialog;
import com.eltetor.baseview.widget.drawable.ShapeDrawable;
import com.eltetor.common.CommonUtil;
import com.eltetor.common.LoadingDialogManager;
import com.eltetor.common.logger.LogUtil;
import com.eltetor.common.timer.BaseTimer;
import com.eltetor.common.timer.impl.TickTimer;
import com.eltetor.utils.FastClickDetectUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.R;
import com.brivovik.payment.baseviews.widget.AskToUseQPDialog;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.constants.YsbPaymentConst;
import com.brivovik.payment.model.GetPaySwitchConfigModel;
import com.brivovik.payment.model.GetPaySwitchConfigModelV4;
import com.brivovik.payment.model.PayModeModel;
import com.brivovik.payment.more.ysb_quickpass.YSBQuickPassManager;
import com.brivovik.payment.more.ysb_quickpass.activity.AgreementActivity;
import com.brivovik.payment.more.ysb_quickpass.model.BankCardModel;
import com.brivovik.payment.more.ysb_quickpass.model.QuickPayReqModel;
import com.brivovik.payment.more.ysb_quickpass.net.YSBQuickPassWebHelper;
import com.brivovik.payment.more.ysb_quickpass.widgets.BaseQuickpassBankCardInfoWidgets;
import com.brivovik.payment.more.ysb_quickpass.widgets.NavigationBar;
import com.brivovik.payment.more.ysb_quickpass.widgets.PayApproachesWindow;
import com.brivovik.payment.more.ysb_quickpass.widgets.PayHintLayout;
import com.brivovik.payment.more.ysb_quickpass.widgets.PayTypeListLayout;
import com.brivovik.payment.more.ysb_quickpass.widgets.QuickAddBankCardLayout;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 选择或者添加银行卡支付界面
 */
public class BankcardPayBaseFragment extends Fragment {
    /**
     * Bundle key that newInstance writes the request model under and onCreate reads it back from.
     */
    protected static final String ARG_PARAM_MODEL = "cardmodel";
    /**
     * Payment-switch config cached only by the setData callback; while it is null, each tap on the
     * card switcher starts a fresh request.
     */
    protected GetPaySwitchConfigModel switchmodel;
    protected NavigationBar quickpay_addnewBankcard_nav;
    protected QuickAddBankCardLayout fl_quickAddCard;
    protected PayHintLayout py_hint_order_info;
    protected TextView quickpay_tv_agreement;
    protected BaseQuickpassBankCardInfoWidgets cardInfoWidgets;
    protected EditText ed_bankcardowner;
    protected EditText ed_idcardnum;
    protected EditText ed_phone;
    protected CheckBox pay_agreementCheck;
    protected TextView bt_addbankcard_pay;
    protected PayTypeListLayout ll_payment_Paytype_opened;
    protected PayTypeListLayout ll_payment_Paytype;
    protected LinearLayout ll_morePayswithes;

    /**
     * Assigned in onAttach only when the host activity implements the interface, and cleared in
     * onDetach, so it must be null-checked before each use.
     */
    protected OnCommitPayListener mListener;
    protected RelativeLayout ycg_payment_activity_check_more_methods_rl;
    protected TextView tv_more_payswitch_label;
    protected ScrollView scrollView_quickpass;
    /**
     * Request model deserialized from the arguments; the bank-selection listener overwrites the
     * fields of its cardModel, so every later reader sees the card the user last picked.
     */
    protected QuickPayReqModel quickPayReqModel;
    protected LinearLayout rl_detail;
    protected RelativeLayout rl_name;
    protected RelativeLayout rl_idCard;
    protected RelativeLayout rl_validity;
    protected TextView tv_validDate;
    protected RelativeLayout rl_verifyCode;
    protected Button btn_sendVerifyCode;
    protected RelativeLayout rl_cellPhone;
    protected RelativeLayout rl_cvv2;
    protected EditText edt_verifyCode;
    protected EditText edt_cvv2;
    /**
     * Copied from the request model in onCreate and sent with the switch-config request and with
     * every PaymentProcessManager.pay call.
     */
    protected int businessType;
    /**
     * Re-resolved on each goToPay and getPaymentSwitchInfo call: the payment manager's id is used
     * first, and the request model's id is used when that one is empty or "0".
     */
    protected String orderId;
    /**
     * Set once a bound card is picked; after that the pay button skips the agreement and form
     * checks and pays straight by card id.
     */
    protected boolean hasCardId = false;
    /**
     * Started in onCreate, handed to the order hint layout in setData and again after each config
     * load, then stopped and destroyed in onDestroyView.
     */
    private BaseTimer timer = new TickTimer(1000);

    public BankcardPayBaseFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment BankcardPayBaseFragment.
     */
    public static BankcardPayBaseFragment newInstance(QuickPayReqModel cardModel) {
        // Callers must build the fragment this way, because setData and the click handlers
        // dereference quickPayReqModel without a null check.
        BankcardPayBaseFragment fragment = new BankcardPayBaseFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM_MODEL, cardModel);
        fragment.setArguments(args);
        return fragment;
    }

    /* 判断是否为手机号码 */
    public static boolean isMobileNO(String mobileNums) {

        // Matches exactly 11 characters: '1', one character from the bracket class, any digit,
        // then eight digits; e.g. "13812345678" passes ('1','3','8' then "12345678"), while
        // "12812345678" fails on its second character and a 10-digit string fails on length.
        String telRegex = "^(1[3,4,5,7,8][0-9])\\d{8}$";


        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobileNums);
        // matches() re-runs the whole match on the same input, so the printed value and the
        // returned value are the same.
        System.out.println(m.matches() + "---");
        return m.matches();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no arguments, the model stays null and the timer is never started.
        if (getArguments() != null) {

            quickPayReqModel = (QuickPayReqModel) getArguments().getSerializable(ARG_PARAM_MODEL);
            // The argument must be a non-null QuickPayReqModel, or this dereference throws.
            businessType = quickPayReqModel.businessType;

            // The timer starts before any view exists, so the countdown covers the whole life of
            // the fragment, not just the time the view is shown.
            timer.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every view the handlers use is looked up once here, so onViewCreated can rely on all the
        // fields being set.
        View view = inflater.inflate(R.layout.fragment_add_card_step_two, container, false);

        quickpay_addnewBankcard_nav = view.findViewById(R.id.quickpay_addnewBankcard_nav);
        fl_quickAddCard = view.findViewById(R.id.fl_quick_add_card);
        py_hint_order_info = view.findViewById(R.id.py_hint_order_info);
        quickpay_tv_agreement = view.findViewById(R.id.quickpay_tv_agreement);
        cardInfoWidgets = view.findViewById(R.id.cardInfoWidgets);
        ed_bankcardowner = view.findViewById(R.id.ed_bankcardowner);
        ed_idcardnum = view.findViewById(R.id.ed_idcardnum);
        ed_phone = view.findViewById(R.id.ed_phone);
        pay_agreementCheck = view.findViewById(R.id.quickpay_cb_agreement_check);
        quickpay_tv_agreement = view.findViewById(
                R.id.quickpay_tv_agreement);
        bt_addbankcard_pay = view.findViewById(
                R.id.bt_addbankcard_pay);

        ll_payment_Paytype_opened = view.findViewById(R.id.ll_payment_Paytype_opened);
        ll_payment_Paytype = view.findViewById(R.id.ll_payment_Paytype);
        ll_morePayswithes = view.findViewById(R.id.ll_morePayswithes);
        ycg_payment_activity_check_more_methods_rl = view.findViewById(R.id.ycg_payment_activity_check_more_methods_rl);
        tv_more_payswitch_label = view.findViewById(R.id.tv_more_payswitch_label);

        scrollView_quickpass = view.findViewById(R.id.scrollView_quickpass);
        rl_detail = view.findViewById(R.id.rl_detail);
        rl_name = view.findViewById(R.id.rl_name);
        rl_idCard = view.findViewById(R.id.rl_id_card);
        rl_validity = view.findViewById(R.id.rl_validity);
        tv_validDate = view.findViewById(R.id.tv_chose_validity);
        rl_cvv2 = view.findViewById(R.id.rl_cvv2);
        edt_cvv2 = view.findViewById(R.id.edt_cvv2);
        rl_cellPhone = view.findViewById(R.id.rl_cellPhone);
        rl_verifyCode = view.findViewById(R.id.rl_verify_code);
        edt_verifyCode = view.findViewById(R.id.ed_verifycode);
        btn_sendVerifyCode = view.findViewById(R.id.btn_send_code);
        // Validity, CVV2 and verify-code rows start hidden, and this class never shows them again;
        // only owner, ID number and phone are collected.
        rl_validity.setVisibility(View.GONE);
        rl_cvv2.setVisibility(View.GONE);
        rl_verifyCode.setVisibility(View.GONE);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setData runs before setListener, so the config request is already in flight when the
        // handlers are attached; the switcher handler covers a request that has not yet returned
        // by reloading.
        setData();

        setListener();
    }

    protected void setData() {
        quickpay_addnewBankcard_nav.setTitle("填写银行卡信息");

        py_hint_order_info.setOrderMoney(quickPayReqModel.needPay);
        py_hint_order_info.setTimer(timer);


        // With isPaying false (new-card mode), the config callback leaves the server's default
        // card unflagged.
        cardInfoWidgets.isPaying = false;
        cardInfoWidgets.setModel(quickPayReqModel);

        // Caches the config for the card popup, and replaces the order deadline text only when the
        // server sends a non-empty message.
        getPaymentSwitchInfo(new OnSwitchLoadListener() {
            @Override
            public void onSuccess(GetPaySwitchConfigModelV4 switchModel) {
                switchmodel = switchModel;
                if (!TextUtils.isEmpty(switchModel.orderMessageV4100)) {
                    py_hint_order_info.setOrderDeadLine(switchModel.orderMessageV4100);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.stop();
            timer.destroy();
        }
    }

    protected void setListener() {
        // The navigation back button defers to the activity's own back handling.
        quickpay_addnewBankcard_nav.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });


        // The agreement text colour follows the checkbox: grey when it is unchecked, orange when
        // it is checked.
        pay_agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    quickpay_tv_agreement.setTextColor(getResources().getColor(R.color._707070));
                } else {
                    quickpay_tv_agreement.setTextColor(getResources().getColor(R.color._fffd5c02));
                }
            }
        });

        // Copies every display and payment field of the chosen BankModel into the shared
        // cardModel, so the pay button, bankcardPay and the widget all work from the new
        // selection.
        cardInfoWidgets.setOnBankSelectedListener(new PayApproachesWindow.OnBankSelectedListener() {
            @Override
            public void onSelected(GetPaySwitchConfigModel.BankModel model) {
                quickPayReqModel.cardModel.cardId = model.cardId;
                quickPayReqModel.cardModel.banklogo = model.bankLogo;
                quickPayReqModel.cardModel.bankname = model.bankName;
                quickPayReqModel.cardModel.bankcardno = model.bankCardNo;
                quickPayReqModel.cardModel.cardType = model.backCardWord;
                quickPayReqModel.cardModel.card_owner = model.bankCardName;

                quickPayReqModel.cardModel.quotaSpecification = model.quotaSpecification;

                quickPayReqModel.cardModel.hasBindBaoFoo = model.hasBindBaoFoo;
                quickPayReqModel.cardModel.phone = model.phone;
                quickPayReqModel.cardModel.cardTypeInt = model.bankCardType;

                // -10001 marks the "add a new card" entry
                if (quickPayReqModel.cardModel.cardId != -10001) {
                    // Switches to bound-card mode: the title changes, and the input form and
                    // agreement row are hidden because the server already holds this card's
                    // details.
                    hasCardId = true;
                    cardInfoWidgets.isPaying = true;
                    quickpay_addnewBankcard_nav.setTitle("支付方式");

                    rl_detail.setVisibility(View.GONE);
                    ((View) (pay_agreementCheck.getParent())).setVisibility(View.GONE);
                }
                // Rebinds the widget after all the fields are copied, so it shows the selected
                // card in the mode set just above.
                cardInfoWidgets.setModel(quickPayReqModel);

            }
        });
        cardInfoWidgets.setShowPaymenSwitchLisener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 收起输入法
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard first so it does not cover the card popup.
                imm.hideSoftInputFromWindow(cardInfoWidgets.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Uses the cached config when there is one; the reload branch shows the popup but
                // does not cache its result, so later taps reload again until setData's request
                // succeeds.
                if (switchmodel != null) {
                    cardInfoWidgets.showPopwindow(switchmodel, false, true);
                } else {
                    getPaymentSwitchInfo(new OnSwitchLoadListener() {
                        @Override
                        public void onSuccess(GetPaySwitchConfigModelV4 switchModel) {
                            cardInfoWidgets.showPopwindow(switchModel, false, true);
                        }
                    });
                }
            }
        });


        quickpay_tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement link comes from the global quick-pass config and opens in
                // AgreementActivity.
                String url = YSBQuickPassManager.getConfig().getURL_bankCardQuickPayAgreementLink();
                Intent intent = new Intent(getActivity(), AgreementActivity.class);
                intent.putExtra(AgreementActivity.URL_EXTRA, url);

                getActivity().startActivity(intent);
                return;
            }
        });

        bt_addbankcard_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止快速点击
                if (FastClickDetectUtil.isFastClick(1500))
                    return;

                // In bound-card mode the widget's current card id is paid directly, and the typed
                // fields are ignored.
                if (hasCardId) {//current card has id in server
                    bankcardPay(cardInfoWidgets.model.cardId);
                    return;
                }
                //must first selected Agreement
                if (!pay_agreementCheck.isChecked()) {
                    Toast.makeText(getActivity(), "需要同意认证快付协议", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Values are trimmed, so input made only of spaces counts as empty in the check
                // below.
                String bankcardOwner = ed_bankcardowner.getText().toString().trim();
                String phone = ed_phone.getText().toString().trim();


                String idCard = ed_idcardnum.getText().toString().trim();

                // The card number is not typed on this screen; it comes from the request model's
                // cardModel when the card is registered.
                if (TextUtils.isEmpty(bankcardOwner) || TextUtils.isEmpty(idCard) || TextUtils.isEmpty(phone)) {
                    Toast.makeText(getActivity(), "请输入完整信息", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Phone numbers that fail isMobileNO stop the flow here, before any loading dialog
                // or network call.
                if (!isMobileNO(phone)) {

                    Toast.makeText(getActivity(), "请输入正确手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                LoadingDialogManager loadingDialogManager = YSBQuickPassManager.getConfig().getLoadingDialogManager();
                if (loadingDialogManager != null) {
                    loadingDialogManager.showLoadingDialog(getActivity());
                    // The dialog ignores touches outside it, so the user cannot dismiss it while
                    // the add-card call is pending.
                    loadingDialogManager.getDialog().setCanceledOnTouchOutside(false);
                }
                // Registers the card with owner, card number, ID number and phone, and pays with
                // it only after the server returns the new card.
                YSBQuickPassWebHelper.addCard_V3170(bankcardOwner,
                        quickPayReqModel.cardModel.bankcardno,
                        idCard,
                        phone,
                        new IModelResultListener<BankCardModel>() {
                            @Override
                            public boolean onGetResultModel(NetResultModel resultModel) {
                                // Always closes the loading dialog and, if the fragment is still
                                // attached, shows the server message; it returns true only for
                                // code "40001" and false otherwise, and that value goes back to
                                // the web helper.
                                if (loadingDialogManager != null) {
                                    loadingDialogManager.dismissDialog();
                                }
                                if (isAdded()) {
                                    Toast.makeText(getActivity(), resultModel.message, Toast.LENGTH_SHORT).show();
                                }
                                if (resultModel.code.equals("40001")) {
                                    return true;
                                }
                                return false;
                            }

                            @Override
                            public void onSuccess(String code, BankCardModel data,
                                                  List<BankCardModel> dataList,
                                                  String message, String hint) {
                                // On success with a card, pays with the new bankCardId and then
                                // tells the host "pay"; a null card does neither.
                                if (data != null) {
                                    bankcardPay(data.bankCardId);
                                    if (mListener != null)
                                        mListener.onPay("pay");
                                }
                            }

                            @Override
                            public void onFail(String code, String message,
                                               String hint) {
                                // The isAdded guards keep toasts from being raised after the
                                // fragment has left its activity.
                                if (isAdded())
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(String errorMsg) {
                                if (isAdded())
                                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();

                            }
                        });
            }
        });

        // Gives the pay button a rounded orange background built in code instead of from a layout
        // resource.
        ShapeDrawable drawable = new ShapeDrawable.ShapeDrawableBuilder().setColor(Color.parseColor("#fd5c02")).setCornerRadius(10).build();
        bt_addbankcard_pay.setBackgroundDrawable(drawable);

        ycg_payment_activity_check_more_methods_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveals the folded list and swaps the button for a label, then scrolls after 200
                // delay units so the newly shown list has been laid out.
                ll_payment_Paytype.setVisibility(View.VISIBLE);
                ycg_payment_activity_check_more_methods_rl.setVisibility(View.GONE);
                tv_more_payswitch_label.setVisibility(View.VISIBLE);

                ycg_payment_activity_check_more_methods_rl.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getBottom is the scroll view's own bottom edge in its parent, used here
                        // as the scroll target.
                        scrollView_quickpass.scrollTo(0, (int) (scrollView_quickpass.getBottom()));
                    }
                }, 200);

            }
        });

        // Both lists send clicks through onPaySwitchChoosed and then call setEnabled(false) on
        // themselves; nothing in this class enables them again.
        ll_payment_Paytype_opened.setCallBackListener(new PayTypeListLayout.CallBackListener() {
            @Override
            public void onClickItem(PaymentType paymentType, GetPaySwitchConfigModel.BankModel item, Object innerPay, PayModeModel payModeModel) {
                onPaySwitchChoosed(paymentType, innerPay, payModeModel);
                ll_payment_Paytype_opened.setEnabled(false);
            }
        });

        ll_payment_Paytype.setCallBackListener(new PayTypeListLayout.CallBackListener() {
            @Override
            public void onClickItem(PaymentType paymentType, GetPaySwitchConfigModel.BankModel item, Object innerPay, PayModeModel payModeModel) {
                onPaySwitchChoosed(paymentType, innerPay, payModeModel);
                ll_payment_Paytype.setEnabled(false);
            }
        });

        ll_payment_Paytype_opened.setOnShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Waits 100 delay units before scrolling, then scrolls smoothly to 100 pixels past
                // the scroll view's bottom edge.
                scrollView_quickpass.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView_quickpass.smoothScrollTo(0, scrollView_quickpass.getBottom() + 100);
                    }
                }, 100);
            }
        });
    }


    /**
     * 点击支付方式
     *
     * @param paymentType  实际支付方式
     * @param innerPay     附加支付参数
     * @param payModeModel 支付方式对象
     */
    private void onPaySwitchChoosed(PaymentType paymentType, Object innerPay, PayModeModel payModeModel) {
        // When quickPayTip is 2, a dialog lets the user keep the chosen method (goToPay) or pay
        // with the current card instead (bankcardPay); with any other value it goes straight to
        // goToPay.
        if (payModeModel.quickPayTip == 2) {//弹窗
            new AskToUseQPDialog(getContext())
                    .setData(payModeModel)
                    .setOnButtonClickListener(new AskToUseQPDialog.OnButtonClickListener() {
                        @Override
                        public void onKeep(UniversalDialog dialog) {
                            goToPay(paymentType, innerPay, payModeModel);
                            dialog.dismiss();
                        }

                        @Override
                        public void onGoQP(UniversalDialog dialog) {
                            bankcardPay(cardInfoWidgets.model.cardId);
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            goToPay(paymentType, innerPay, payModeModel);
        }
    }

    protected void goToPay(PaymentType paymentType, Object innerPay, PayModeModel payModeModel) {
        // The dialog opened here is not dismissed in this method.
        LoadingDialogManager loadingDialogManager = YSBQuickPassManager.getConfig().getLoadingDialogManager();
        if (loadingDialogManager != null) {
            loadingDialogManager.showLoadingDialog(getContext());
            loadingDialogManager.getDialog().setCanceledOnTouchOutside(false);
        }
        // Concatenation turns a numeric id into text, so an unset id of 0 becomes "0", which the
        // next check treats like empty and replaces with the request model's orderId.
        orderId = PaymentProcessManager.getInstance().getPayment().getOrderId() + "";
        if (TextUtils.isEmpty(orderId) || orderId.equals("0")) {
            orderId = quickPayReqModel.orderId;
        }
        // Blank-note and FX-credit types first store payModeModel in the manager with setReqParam;
        // after that, both branches pay by order id when it is valid and by getPaymentIdReqModel
        // otherwise.
        if (paymentType.payType.equals(PaymentType.PAY_TYPE_BLANK_NOTE.payType) || paymentType.payType.equals(PaymentType.PAY_TYPE_FX_CREDIT.payType)) {
            PaymentProcessManager.getInstance().setReqParam(payModeModel);
            if (!TextUtils.isEmpty(orderId) && !orderId.equals("0")) {
                PaymentProcessManager.getInstance().pay(orderId, businessType, paymentType, getActivity(), innerPay);
            } else {
                PaymentProcessManager.getInstance().pay(quickPayReqModel.getPaymentIdReqModel, businessType, paymentType, getActivity(), innerPay);
            }
        } else {
            if (CommonUtil.isStringEmpty(orderId) || orderId.equals("0")) {

                PaymentProcessManager.getInstance().pay(quickPayReqModel.getPaymentIdReqModel, businessType, paymentType, getActivity(), innerPay);

            } else {
                PaymentProcessManager.getInstance().pay(orderId, businessType, paymentType, getActivity(), innerPay);
            }
        }
    }

    /**
     * Builds the payment-info request from a json format flag, the configured user token and the
     * card id, and leaves the rest of the flow to PaymentProcessManager with this activity.
     */
    protected void bankcardPay(int bankCardId) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("format", "json");
        paramsMap.put("usertoken", (YSBQuickPassManager.getConfig().getUsertoken()));
        paramsMap.put("bankCardId", bankCardId);
        LoadingDialogManager loadingDialogManager = YSBQuickPassManager.getConfig().getLoadingDialogManager();
        if (loadingDialogManager != null) {
            loadingDialogManager.showLoadingDialog(getActivity());
            loadingDialogManager.getDialog().setCanceledOnTouchOutside(false);
        }
        PaymentProcessManager.getInstance().getPaymentInfo(paramsMap, getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnCommitPayListener simply gets no onPay call.
        if (context instanceof OnCommitPayListener) {
            mListener = (OnCommitPayListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Releases the card widget when the fragment detaches, which comes after onDestroyView has
        // already stopped the timer.
        cardInfoWidgets.onDestroy();
    }

    /**
     * Resolves orderId the same way goToPay does, then requests the switch config using the
     * payment manager's needPay amount, not the amount from the request model.
     */
    public void getPaymentSwitchInfo(OnSwitchLoadListener onSwitchLoadListener) {
        orderId = PaymentProcessManager.getInstance().getPayment().getOrderId() + "";
        if (TextUtils.isEmpty(orderId) || orderId.equals("0")) {
            orderId = quickPayReqModel.orderId;
        }


        LoadingDialogManager loadingDialogManager = YSBQuickPassManager.getConfig().getLoadingDialogManager();
        if (loadingDialogManager != null) {
            loadingDialogManager.showLoadingDialog(getContext());
        }
        double needPrice = PaymentProcessManager.getInstance().getPayment().getNeedPay();
        LogUtil.LogMsg(getClass(), needPrice + "********************");
        // The business name is looked up by businessType in a static map, and is null when the
        // type has no entry.
        YSBQuickPassManager.getQuickPayWebHelper(getActivity()).getPaySwitchConfig(orderId, businessType,
                YsbPaymentConst.businessType2Name.get(businessType), needPrice, new IModelResultListener<GetPaySwitchConfigModelV4>() {
                    @Override
                    public boolean onGetResultModel(NetResultModel resultModel) {
                        // This callback always closes the loading dialog and returns true.
                        if (YSBQuickPassManager.getConfig().getLoadingDialogManager() != null) {
                            YSBQuickPassManager.getConfig().getLoadingDialogManager().dismissDialog();
                        }
                        return true;
                    }

                    @Override
                    public void onSuccess(String code, GetPaySwitchConfigModelV4 data, List<GetPaySwitchConfigModelV4> dataList, String message, String hint) {
                        if (onSwitchLoadListener != null) {
                            // In pay mode the server's default card is flagged as selected before
                            // the listener sees the result, so data.defaultBankCard must be
                            // non-null whenever isPaying is true.
                            if (cardInfoWidgets.isPaying) {
                                data.defaultBankCard.isSelectedAsDefault = true;
                            }
                            onSwitchLoadListener.onSuccess(data);
                        }
                        // The pay lists and the order's remaining time are refreshed on every
                        // success, whether or not a listener was passed.
                        setPaySwitches(data);
                        py_hint_order_info.setLeaveTime(data.orderRemainPayTimeSecond);
                        py_hint_order_info.setTimer(timer);
                    }

                    @Override
                    public void onFail(String code, String message, String hint) {
                        // Failure and error paths only close the dialog; the OnSwitchLoadListener
                        // is never called for them.
                        if (loadingDialogManager != null) {
                            loadingDialogManager.dismissDialog();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        if (loadingDialogManager != null) {
                            loadingDialogManager.dismissDialog();
                        }
                    }
                });
    }

    protected void setPaySwitches(GetPaySwitchConfigModelV4 model) {
        // A null config leaves both lists as they were.
        if (model == null) {
            return;
        }
        ll_payment_Paytype_opened.setInstallmentPayDataList(model.antFlowerPeriodList);
        ll_payment_Paytype_opened.setPaySwitchs(model.unfoldingPaySwitchs);

        // The folded list and its container are shown only when there are folded switches; e.g.
        // with an empty list both are hidden and only the unfolded list stays.
        if (model.foldingPaySwitchs != null && !model.foldingPaySwitchs.isEmpty()) {
            ll_morePayswithes.setVisibility(View.VISIBLE);
            ll_payment_Paytype.setInstallmentPayDataList(model.antFlowerPeriodList);
            ll_payment_Paytype.setLoadedSwithModel(model, quickPayReqModel);
            ll_payment_Paytype.setPaySwitchs(model.foldingPaySwitchs);
        } else {
            ll_morePayswithes.setVisibility(View.GONE);
            ll_payment_Paytype.setVisibility(View.GONE);
        }
        // While the new-card form is visible, both the unfolded list and the "more" container are
        // hidden, even if the step above has just shown the container.
        if (rl_detail.getVisibility() == View.VISIBLE) {
            ll_payment_Paytype_opened.setVisibility(View.GONE);
            ll_morePayswithes.setVisibility(View.GONE);
        }

    }


    /**
     * Shows a short toast through the current activity.
     */
    protected void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Implemented by the host activity; the add-card success path calls onPay("pay").
     */
    public interface OnCommitPayListener {
        void onPay(String payType);
    }

    /**
     * Success-only callback, so callers of getPaymentSwitchInfo hear nothing back when the request
     * fails.
     */
    interface OnSwitchLoadListener {
        void onSuccess(GetPaySwitchConfigModelV4 switchModel);
    }
}
