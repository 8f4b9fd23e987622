/*
 * Runs a card payment in up to three steps. For a card not yet bound, `preBindCard` validates the
 * form and sends it to `prepareBindCard`, keeping the returned `bankCardId` and `uniqueCode`.
 * `prePay` then sends either the bound card id, or that pre-bind result plus the entered code, to
 * `preparePayForFastPay` and opens a confirmation dialog. The dialog collects an SMS code and
 * hands `bankCardId`, `businessNo` and `smsCode` to `PaymentProcessManager.getPaymentInfo`. The
 * outcome comes back through the status listener registered in `setListener`. `setBaoFuUI` sets
 * `bBindOnBaoFu`, which chooses the branch in `prePay` and in the confirm click, so it must run
 * for the current card before paying.
 */
package com.brivovik.payment.more.ysb_quickpass.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetor.common.CommonUtil;
import com.eltetor.common.DecimalUtil;
import com.eltetor.common.LoadingDialogManager;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.conponent.baofubankpay.model.BaoFuBankPayGetPaymentInfoModel;
import com.brivovik.payment.interfaces.OnPaymentStatusChangeListener;
import com.brivovik.payment.model.GetPaySwitchConfigModel;
import com.brivovik.payment.model.GetPaySwitchConfigModelV4;
import com.brivovik.payment.more.ysb_quickpass.YSBQuickPassManager;
import com.brivovik.payment.more.ysb_quickpass.model.BankCardQueryResponseModel;
import com.brivovik.payment.more.ysb_quickpass.model.BaoFuPreBindCardResultModel;
import com.brivovik.payment.more.ysb_quickpass.model.BaoFuPrePayResultModel;
import com.brivovik.payment.more.ysb_quickpass.model.QuickPayReqModel;
import com.brivovik.payment.more.ysb_quickpass.widgets.BaoFuConfirmDialog;
import com.brivovik.payment.more.ysb_quickpass.widgets.DatePickerDialog;
import com.brivovik.payment.more.ysb_quickpass.widgets.PayApproachesWindow;
import com.brivovik.payment.util.RSAUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 宝付
 */
public class BaoFuBankPayFragment extends BankcardPayBaseFragment {


    /**
     * This stays null until a pre-bind request succeeds. `prePay` refuses an unbound card without
     * it, and the confirm click reads `bankCardId` from it.
     */
    private BaoFuPreBindCardResultModel preBindCardResultModel;
    /**
     * This holds the `businessNo` sent on confirmation. The confirm click does nothing while it is
     * null.
     */
    private BaoFuPrePayResultModel prePayResultModel;
    /**
     * The default is false until `setBaoFuUI` copies `hasBindBaoFoo` from the current card.
     */
    private boolean bBindOnBaoFu;


    public BaoFuBankPayFragment() {
        // Required empty public constructor
    }


    /**
     * The model is stored under "cardmodel" in the arguments, so it survives recreation of the
     * fragment.
     */
    public static BankcardPayBaseFragment newInstance(QuickPayReqModel model) {
        BaoFuBankPayFragment fragment = new BaoFuBankPayFragment();
        Bundle args = new Bundle();
        args.putSerializable("cardmodel", model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setData() {
        quickpay_addnewBankcard_nav.setTitle("填写银行卡信息");
        cardInfoWidgets.setModel(quickPayReqModel);
        py_hint_order_info.setOrderMoney(quickPayReqModel.needPay);
        getPaymentSwitchInfo(new OnSwitchLoadListener() {
            @Override
            public void onSuccess(GetPaySwitchConfigModelV4 switchmodel) {
                BaoFuBankPayFragment.this.switchmodel = switchmodel;
                if (!TextUtils.isEmpty(switchmodel.orderMessageV4100))
                    py_hint_order_info.setOrderDeadLine(switchmodel.orderMessageV4100);
                setBaoFuUI();
            }
        });

        // The detail form is visible until the switch configuration loads and `setBaoFuUI` decides
        // its final state.
        rl_detail.setVisibility(View.VISIBLE);
        ((View)pay_agreementCheck.getParent()).setVisibility(View.GONE);
    }
    /**
     * For a default card not yet bound while the detail form is showing, a non-empty
     * `foldingPaySwitchs` list opens both switch rows. An empty or null list hides the "more" row
     * and the pay-type row.
     */
    @Override
    protected void setPaySwitches(GetPaySwitchConfigModelV4 switchmodel) {
        super.setPaySwitches(switchmodel);

        if (switchmodel.defaultBankCard!=null) {
            if (!switchmodel.defaultBankCard.hasBindBaoFoo&&rl_detail.getVisibility()==View.VISIBLE){
                if (switchmodel.foldingPaySwitchs!=null&&!switchmodel.foldingPaySwitchs.isEmpty()) {
                    ll_payment_Paytype_opened.setVisibility(View.VISIBLE);
                }
                if (switchmodel.foldingPaySwitchs != null && !switchmodel.foldingPaySwitchs.isEmpty()){
                    ll_morePayswithes.setVisibility(View.VISIBLE);
                }else {
                    ll_morePayswithes.setVisibility(View.GONE);
                    ll_payment_Paytype.setVisibility(View.GONE);
                }

            }
            // The default card is marked as selected whenever it exists, whether or not it is
            // bound.
            switchmodel.defaultBankCard.isSelectedAsDefault=true;
        }
    }

    /**
     * A card already bound on BaoFu hides the whole form and the agreement row. Otherwise the form
     * shows, debit cards drop validity and CVV2, and saved cards (cardId > 0) drop name and ID
     * number.
     */
    protected void setBaoFuUI() {
        BankCardQueryResponseModel bankCardQueryResultModel = quickPayReqModel.cardModel;
        // Storing the flag here means `prePay` and the confirm click always follow the most
        // recently applied card, including one picked from the bank list.
        bBindOnBaoFu = bankCardQueryResultModel.hasBindBaoFoo;
        if (bBindOnBaoFu) {
            rl_detail.setVisibility(View.GONE);
            ((View) pay_agreementCheck.getParent()).setVisibility(View.GONE);
			quickpay_addnewBankcard_nav.setTitle("支付方式");
        } else {
            rl_detail.setVisibility(View.VISIBLE);
            rl_name.setVisibility(View.VISIBLE);
            rl_idCard.setVisibility(View.VISIBLE);
            rl_validity.setVisibility(View.VISIBLE);
            rl_cvv2.setVisibility(View.VISIBLE);
            rl_verifyCode.setVisibility(View.VISIBLE);
            ((View) pay_agreementCheck.getParent()).setVisibility(View.VISIBLE);

            // A null phone becomes an empty string, so the field is cleared instead of keeping the
            // previous card's number.
            ed_phone.setText(bankCardQueryResultModel.phone != null ? bankCardQueryResultModel.phone : "");
            //判断是否信用卡
            if (bankCardQueryResultModel.cardTypeInt == 0) {
                rl_validity.setVisibility(View.GONE);
                rl_cvv2.setVisibility(View.GONE);
                // A card id above zero makes `preBindCard` send that id instead of a name and ID
                // number, so those rows are hidden.
                if (bankCardQueryResultModel.cardId > 0) {
                    rl_name.setVisibility(View.GONE);
                    rl_idCard.setVisibility(View.GONE);
                }
            } else { //信用卡
                if (bankCardQueryResultModel.cardId > 0) {
                    rl_name.setVisibility(View.GONE);
                    rl_idCard.setVisibility(View.GONE);
                }
            }

        }

    }

    @Override
    protected void setListener() {
        super.setListener();
        // Tapping the verify-code button starts the pre-bind request, which is what sends the
        // first code.
        btn_sendVerifyCode.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preBindCard();
            }
        });
        //底部支付按钮
        bt_addbankcard_pay.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prePay();
            }
        });
        tv_validDate.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
        // The selected bank's fields are copied into the existing card model in place. Re-running
        // `setBaoFuUI` and `setModel` then brings the form, `bBindOnBaoFu` and the card widgets in
        // line with the new card.
        cardInfoWidgets.setOnBankSelectedListener(new PayApproachesWindow.OnBankSelectedListener() {
            @Override
            public void onSelected(GetPaySwitchConfigModel.BankModel bankCard) {
                quickPayReqModel.cardModel.cardId = bankCard.cardId;
                quickPayReqModel.cardModel.banklogo = bankCard.bankLogo;
                quickPayReqModel.cardModel.bankname = bankCard.bankName;
                quickPayReqModel.cardModel.bankcardno = bankCard.bankCardNo;
                quickPayReqModel.cardModel.cardType = bankCard.backCardWord;
                quickPayReqModel.cardModel.card_owner = bankCard.bankCardName;
                quickPayReqModel.cardModel.quotaSpecification = bankCard.quotaSpecification;
                quickPayReqModel.cardModel.hasBindBaoFoo = bankCard.hasBindBaoFoo;
                quickPayReqModel.cardModel.phone = bankCard.phone;
                quickPayReqModel.cardModel.cardTypeInt = bankCard.bankCardType;
                setBaoFuUI();
                cardInfoWidgets.setModel(quickPayReqModel);
            }
        });
        //支付状态改变回调
        PaymentProcessManager.getInstance().addOnPaymentStatusListener(new OnPaymentStatusChangeListener() {
            @Override
            public void onChanged(Object payRs) {
                if (payRs instanceof BaoFuBankPayGetPaymentInfoModel) {
                    BaoFuBankPayGetPaymentInfoModel model = (BaoFuBankPayGetPaymentInfoModel) payRs;
                    if (model.isSmsCodeError) {
                        showToast("验证码错误");
                    } else {
                        PaymentProcessManager.getInstance().getPaymentState();
                    }
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * 获取验证码
     */
    private void preBindCard() {

        // For a card without a saved id, `iCardId` stays -1 and the name and ID number must come
        // from the form. For a saved card, `name` stays null and the ID and card number stay
        // empty.
        int iCardId = -1;
        String name = null;
        String idcardNum = "";
        String bankcardno = "";

        BankCardQueryResponseModel bankCardQueryResultModel = quickPayReqModel.cardModel;


        if (bankCardQueryResultModel.cardId > 0) {
            iCardId = bankCardQueryResultModel.cardId;
        }

        String creditCardNo = null;


        if (iCardId == -1) {
            name = ed_bankcardowner.getText().toString().trim();
            idcardNum = ed_idcardnum.getText().toString().trim();
            bankcardno = bankCardQueryResultModel.bankcardno;
            if (CommonUtil.isStringEmpty(name)) {
                showToast("请输入姓名");
                return;
            } else if (CommonUtil.isStringEmpty(idcardNum)) {
                showToast("请输入身份证号");
                return;
            }

        }

        //有效期由MM/YY转为YYMM
        String validdate = tv_validDate.getText().toString().trim().replace("/", "");


        // Example: "12/27" loses its slash to become "1227", then month "12" and year "27" give
        // "2712". Shorter text is left as it is, and an empty value is rejected later for credit
        // cards.
        if (validdate != null && validdate.length() >= 4) {
            String month = validdate.substring(0, 2);
            String yearn = validdate.substring(2, 4);
            validdate = yearn + month;
        }

        String cvv2 = edt_cvv2.getText().toString().trim();


        if (!pay_agreementCheck.isChecked()) {
            Toast.makeText(getActivity(), "需要同意认证快付协议", Toast.LENGTH_SHORT).show();
            return;
        }
        String phoneNum = ed_phone.getText().toString().trim();
        int bankCardType = 0;
        // A debit card sends no encrypted payload and needs no validity date or CVV2.
        if (bankCardQueryResultModel.cardTypeInt == 0) {//为0说明不是信用卡
            bankCardType = 0;
            creditCardNo = null;
        } else {//信用卡，必须要输入过期时间和cvv2安全码
            bankCardType = 1;
            if (CommonUtil.isStringEmpty(validdate)) {
                showToast("请选择信用卡有效期");
                return;
            }
            if (CommonUtil.isStringEmpty(cvv2)) {
                showToast("请输入信用卡安全码");
                return;
            }

            // The CVV2 and reordered validity date are joined into a small JSON text and
            // RSA-encrypted with `CREDITCARD_PUBLICKEY`. If encryption throws, the trace is
            // printed and the request is sent with `creditCardNo` still null.
            String json = "{\"cvv\":\"" + cvv2 + "\",\"validDate\":\"" + validdate + "\"}";

            try {
                creditCardNo = RSAUtil.encrypt(json, CREDITCARD_PUBLICKEY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The success, fail and error callbacks each dismiss this dialog.
        LoadingDialogManager.getInstance().showLoadingDialog(getContext(), new LoadingDialogManager.OnCancelListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onTimeout() {
            }
        });
        YSBQuickPassManager.getQuickPayWebHelper(getActivity()).prepareBindCard(iCardId, name, idcardNum, bankcardno, bankCardType, creditCardNo,
                phoneNum, new IModelResultListener<BaoFuPreBindCardResultModel>() {

                    @Override
                    public boolean onGetResultModel(NetResultModel resultModel) {
                        return true;
                    }

                    @Override
                    public void onSuccess(String code, BaoFuPreBindCardResultModel data, List<BaoFuPreBindCardResultModel> dataList, String message, String hint) {
                        // On success the send button locks for a 60-second countdown, and the
                        // result is stored for `prePay`.
                        setVerifyBtnCountDown(btn_sendVerifyCode, 60);
                        preBindCardResultModel = data;
                        LoadingDialogManager.getInstance().dismissDialog();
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

    /**
     * 确认支付
     */
    private void prePay() {
        BankCardQueryResponseModel bankCardQueryResultModel = quickPayReqModel.cardModel;

        // A bound card sends only its id, with `code` and `uniqueCode` left null. An unbound card
        // needs a typed code and the pre-bind result, and takes its id from that result.
        int bankCardId = 0;
        String code = null;
        String uniqueCode = null;
        if (bBindOnBaoFu) {
            bankCardId = bankCardQueryResultModel.cardId;
        } else {
            code = edt_verifyCode.getText().toString();
            if (CommonUtil.isStringEmpty(code)) {
                showToast("请输入验证码");
                return;
            }

            if (preBindCardResultModel == null) {
                showToast("验证码错误");
                return;
            }

            bankCardId = preBindCardResultModel.bankCardId;
            uniqueCode = "" + preBindCardResultModel.uniqueCode;

        }

        // The order id comes from the payment currently held by `PaymentProcessManager`.
        LoadingDialogManager.getInstance().showLoadingDialog(getActivity());
        int orderId = PaymentProcessManager.getInstance().getPayment().getOrderId();
        YSBQuickPassManager.getQuickPayWebHelper(getActivity()).preparePayForFastPay(bankCardId, businessType, orderId, code, uniqueCode, new IModelResultListener<BaoFuPrePayResultModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                // The loading dialog is dismissed as soon as a result model arrives, so it is gone
                // before the success path opens the confirmation dialog.
                LoadingDialogManager.getInstance().dismissDialog();
                return true;
            }

            @Override
            public void onSuccess(String code, BaoFuPrePayResultModel data, List<BaoFuPrePayResultModel> dataList, String message, String hint) {
                prePayResultModel = data;
                // A new dialog opens only when none exists or the last one is closed. A resend
                // from inside an open dialog therefore just replaces `prePayResultModel`, with its
                // new `businessNo`, without stacking dialogs.
                if (confirmDialog == null) {
                    showConfirmDialog();
                } else if (!confirmDialog.isShowing()) {
                    showConfirmDialog();
                }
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

    /**
     * This is the most recently created dialog. `prePay` checks it to avoid opening a second one.
     */
    BaoFuConfirmDialog confirmDialog;

    /**
     * 展示输入验证码的窗口
     */
    private void showConfirmDialog() {
        confirmDialog = new BaoFuConfirmDialog(getActivity());
        confirmDialog.show();
        confirmDialog.setCountDown(60);
        //卡信息中没有手机号码时取用户输入的
        String phone = quickPayReqModel.cardModel.phone;
        if (CommonUtil.isStringEmpty(phone))
            phone = ed_phone.getText().toString().trim();

        // Example: "12345678901" shows as "12****01". A phone shorter than 5 characters leaves the
        // dialog's default hint.
        if (phone.length() >= 5) {
            confirmDialog.setHint("请输入" + phone.substring(0, 2) + "****" + phone.substring(phone.length() - 2) + "收到的验证码");
        }

        // The button label reads "支付", then the formatted `needPay`, then "元".
        confirmDialog.setConfirm("支付" + DecimalUtil.FormatMoney(quickPayReqModel.needPay) + "元");
        confirmDialog.setOnConfirmClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code shows a toast, and a missing pre-pay result makes the tap do
                // nothing. Otherwise the card id follows the same bound or unbound choice as
                // `prePay`.
                if (CommonUtil.isStringEmpty(confirmDialog.getCode())) {
                    showToast("请输入确认支付验证码");
                } else if (prePayResultModel != null) {

                    Map<String, Object> map = new HashMap<>();
                    map.put("bankCardId", bBindOnBaoFu ? quickPayReqModel.cardModel.cardId : preBindCardResultModel.bankCardId);
                    map.put("businessNo", prePayResultModel.businessNo);
                    map.put("smsCode", confirmDialog.getCode());

                    // The result arrives later through the status listener registered in
                    // `setListener`.
                    PaymentProcessManager.getInstance().getPaymentInfo(map, getActivity());
                }
            }
        });
        //再次获取验证码
        confirmDialog.setOnSendCodeClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown restarts, and `prePay` runs again to request a fresh code and
                // `businessNo`.
                confirmDialog.setCountDown(60);
                prePay();
            }
        });
        confirmDialog.setOnCancelClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                showToast("用户取消");
                // After cancelling, the payment state is queried so the payment flow learns the
                // outcome.
                PaymentProcessManager.getInstance().getPaymentState();
            }
        });
    }

    /**
     * This key is used only in `preBindCard`, to encrypt the credit card's validity date and CVV2.
     */
    public static final String CREDITCARD_PUBLICKEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCM3mgBT+mcQ5sxRjsURnqRQHEwablqoGAj4A/s8Rqkx20kx2WZda8cTgHo/mTPRXTGm4DkeAY7n0rNgyr3WphbpK2NmoFAI+S0p7dM6Yv3LssBaO8YVZqPqc/yTKFg91c/L/JQnsBdv0s/yjsL39fZw6Jwh0EUuHVeYMpMbEwCwwIDAQAB";

    /**
     * 弹出时间选择器
     */
    private void showDateDialog() {

        DatePickerDialog dialog = new DatePickerDialog(getActivity());
        dialog.show();
        dialog.setOnConfirmListener(new DatePickerDialog.OnDateChangeListener() {
            @Override
            public void onDateChanged(DatePickerDialog dialog, int year, int month) {
                // Example: year 2027 and month 3 give "27" and "03", so the field shows "03/27".
                // `preBindCard` later turns this into "2703".
                String sYear = year + "";
                sYear = sYear.substring(2);
                String sMonth = String.format("%02d", month);
                tv_validDate.setText(sMonth + "/" + sYear);
            }
        });

    }

    /**
     * 验证码按钮倒数
     *
     * @param textView
     * @param totalSeconds
     */
    private void setVerifyBtnCountDown(final TextView textView, int totalSeconds) {
        // The original label is captured once, so it can be restored when the countdown ends.
        final String charSequence = textView.getText().toString();
        final AtomicInteger atomicSeconds = new AtomicInteger(totalSeconds);
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // `getAndAdd(-1)` displays the value before decrementing it. Starting from 60, the
                // ticks show 60 down to 1. On the tick that shows 1, the count reaches 0 and the
                // label is restored at once, about 60 seconds after the start.
                textView.setText(charSequence + "(" + atomicSeconds.getAndAdd(-1) + ")");
                if (atomicSeconds.get() <= 0) {
                    textView.setText(charSequence);
                    textView.setEnabled(true);
                } else {
                    textView.postDelayed(this, 1000);
                }
            }
        }, 1000);

        // The button is disabled immediately, before the first tick, so it cannot resend during
        // the countdown.
        textView.setEnabled(false);

    }

}
