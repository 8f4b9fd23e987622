/*
 * Binds a repayment bank card for the credit product. It shows the holder's name and masked ID
 * number from the server, lets the user pick a bank, enter a card number and phone, request an SMS
 * code and submit. onCreate starts three separate requests: user info, the channel switch and the
 * supported bank list. Their callbacks fill the shared fields repayInfoModel, isFXSwitchOpened and
 * the popup's bank list. initRequireModel copies the form into repayInfoModel before each check,
 * so that model carries every input to the web helper. A background countdown thread posts to
 * MyHandler, which relabels the verify button on the main thread.
 */
package com.brivovik.payment.more.ysb_bn.ysb_fxbn.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltetor.baseview.TITActivity;
import com.eltetor.core.CoreFuncReturn;
import com.eltetor.utils.FastClickDetectUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.IResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.R;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.interfaces.StringResultListener;
import com.brivovik.payment.more.ysb_bn.BlankNotePaymentHelper;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.model.FXBankCardRepayInfoModel;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.model.FXGetUserInfoForCPModel;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.model.FXPreSignModel;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.model.FXSendMSGModel;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.net.IFXBlankNoteWebHelper;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.widget.FXBlankNoteSetRepayCardChooseBankPopupWindow;
import com.brivovik.payment.more.ysb_quickpass.widgets.NavigationBar;
import com.brivovik.payment.util.RegexUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置还款卡界面
 */
public class FXBlankNoteSetRepayCardActivity extends TITActivity {

    /**
     * Intent extra key read by getIntentData. When true, submit calls doSign; when false or
     * absent, submit calls changeCard.
     */
    public static final String INTENT_FLAG_IS_SIGN = "is_sign";  //是否是首次签约
    private NavigationBar navigationBar;
    private TextView userNameTv;
    private TextView idCardNoTv;
    private EditText bankCardEt;
    private EditText phoneEt;
    private EditText verifyCodeEt;
    private Button getVerifyBtn;
    private Button submitBtn;
    /**
     * Request model shared by every step. name and idno come from loadData's callback, form fields
     * come from initRequireModel, bankType comes from pre-sign, and applyId and applyPayType come
     * from the SMS response.
     */
    private FXBankCardRepayInfoModel repayInfoModel;
    private boolean isFirstSign;

    private MyHandler myHandler;

    /**
     * Starts false and becomes true only when the switch response equals "1". Until then, the
     * verify button takes the old SMS path and no bank choice is required.
     */
    private boolean isFXSwitchOpened = false;

    /**
     * Filled by getFosumSupportedBankCardList. A chosen bank name is written into
     * fx_btn_choose_bank, which initRequireModel reads as bankName.
     */
    private FXBlankNoteSetRepayCardChooseBankPopupWindow popupWindow;
    private TextView fx_btn_choose_bank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. Views must exist before setViews attaches listeners, and initViews
        // creates repayInfoModel before loadData's callback writes into it.
        setContentView(R.layout.blank_note_fx_set_repay_card_activity);
        getIntentData();
        initViews();
        setViews();
        loadData();

        // These two requests run after the form is ready, and their replies can arrive at any time
        // relative to user clicks.
        getFXSwitch();
        getFosumSupportedBankCardList();
    }

    private void getIntentData() {
        try {
            // getBooleanExtra returns the default false when the extra is missing, so a plain
            // launch is treated as a card change.
            isFirstSign = this.getIntent().getBooleanExtra(INTENT_FLAG_IS_SIGN, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.fuxing_blank_note_bar);
        userNameTv = (TextView) findViewById(R.id.fx_bn_card_ussername_et);
        idCardNoTv = (TextView) findViewById(R.id.fx_bn_card_idcard_et);

        fx_btn_choose_bank = (TextView) findViewById(R.id.fx_btn_choose_bank);
        //银行卡号
        bankCardEt = (EditText) findViewById(R.id.fx_bn_card_bankcard_et);
        //手机号
        phoneEt = (EditText) findViewById(R.id.fx_bn_card_phone_et);
        //验证码相关
        verifyCodeEt = (EditText) findViewById(R.id.fx_bn_card_verify_code_et);
        getVerifyBtn = (Button) findViewById(R.id.fx_bn_card_get_verify_btn);
        submitBtn = (Button) findViewById(R.id.fx_bn_card_verify_submit_btn);

        repayInfoModel = new FXBankCardRepayInfoModel();
        // The handler is built on the main thread here, so it binds to the main looper and the
        // countdown thread's messages run on the UI thread.
        myHandler = new MyHandler(FXBlankNoteSetRepayCardActivity.this);

        // Created before setViews so the bank-chosen listener can be attached, and before the bank
        // list request so its callback has a target.
        popupWindow = new FXBlankNoteSetRepayCardChooseBankPopupWindow(this);

    }

    private void loadData() {
        //获取用户的姓名和身份证号
        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().showLoadingDialog(this);
        // The loading dialog is made cancellable so the user can leave it while the user-info
        // request is pending.
        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().getDialog().setCancelable(true);
        IFXBlankNoteWebHelper webHelper = (IFXBlankNoteWebHelper) BlankNotePaymentHelper.getInstance().getPaymentWebHelper(PaymentType.PAY_TYPE_FX_CREDIT);
        webHelper.getUserInfoForCreditPay(new IModelResultListener<FXGetUserInfoForCPModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
                return true;
            }

            @Override
            public void onSuccess(String code, FXGetUserInfoForCPModel data, List<FXGetUserInfoForCPModel> dataList, String message, String hint) {
                // The full ID number is kept in repayInfoModel for requests; only the screen shows
                // it masked.
                userNameTv.setText(data.name);
                repayInfoModel.name = data.name;
                repayInfoModel.idno = data.idNo;
                // Keeps the first four and last four characters with four stars between. For
                // example, "ABCD1234567890WXYZ" becomes "ABCD****WXYZ". The value needs at least
                // four characters, or substring throws.
                String newIdNo = data.idNo.substring(0, 4) + "****" + data.idNo.substring(data.idNo.length() - 4, data.idNo.length());
                idCardNoTv.setText(newIdNo);
            }

            @Override
            public void onFail(String code, String message, String hint) {
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    private void setViews() {
        navigationBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        navigationBar.setTitle("绑定还款卡");

        getVerifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is chosen at click time, so a switch response that arrives later
                // affects only later clicks.
                if (isFXSwitchOpened) {
                    fxMSGVerify();
                } else {
                    oldMSGVerify();
                }
            }
        });

        //提交
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the model from the form before the fast-click check, so even an
                // ignored click updates repayInfoModel.
                initRequireModel();
                if (FastClickDetectUtil.isFastClick()) {
                    return;
                }


                // isInputedOk shows a toast for the first bad field and returns false, so no
                // request is sent.
                if (!isInputedOk()) {
                    return;
                }
                // In either switch state, a first signing calls doSign and any other case calls
                // changeCard. Both send the whole repayInfoModel.
                if (isFXSwitchOpened) {
                    if (isFirstSign) {
                        doSign();
                    } else {
                        changeCard();
                    }
                } else {
                    if (isFirstSign) {
                        doSign();
                    } else {
                        changeCard();
                    }
                }


            }
        });

        fx_btn_choose_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.show();
                }
            }
        });

        popupWindow.setOnBankChoosedListener(new FXBlankNoteSetRepayCardChooseBankPopupWindow.OnGetBank() {
            @Override
            public void onGetBank(String bankName) {
                // Null or empty names are ignored, and the popup stays open.
                if (bankName != null && !TextUtils.isEmpty(bankName)) {
                    fx_btn_choose_bank.setText(bankName);
                    popupWindow.dismiss();
                }

            }
        });
    }

    /**
     * 富兴绑卡获取验证码
     */
    private void fxMSGVerify() {
        // Re-reads the form because the user may have edited fields since the last request.
        initRequireModel();
        // The checks run in order: bank (only when the switch is on), card number, phone present,
        // phone format. The first failure shows a toast and stops before any network call.
        if (isFXSwitchOpened) {
            if (repayInfoModel.bankName.trim().isEmpty()) {
                showToast("请选择银行");
                return;
            }
        }
        if (repayInfoModel.cardNo.trim().isEmpty()) {
            showToast("请输入银行卡号");
            return;
        }
        if (repayInfoModel.phone.trim().isEmpty()) {
            showToast("银行卡预留手机号");
            return;
        }
        if (!RegexUtils.isMobileNO(repayInfoModel.phone)) {
            showToast("请输入正确的手机号");
            return;
        }

        // doPreSign shows the loading dialog, and this listener's onGetResultModel dismisses it
        // when the reply arrives.
        doPreSign(repayInfoModel.bankName, repayInfoModel.cardNo, repayInfoModel.idno, repayInfoModel.name, repayInfoModel.phone,
                new IModelResultListener<FXPreSignModel>() {
                    @Override
                    public boolean onGetResultModel(NetResultModel resultModel) {
                        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
                        return true;
                    }

                    @Override
                    public void onSuccess(String code, FXPreSignModel data, List<FXPreSignModel> dataList, String message, String hint) {
                        // Only after pre-sign passes are bankType stored, the button locked and
                        // the countdown started. bankType is then sent with the SMS request. If
                        // pre-sign fails, the flow falls back to the old SMS path, which runs its
                        // own phone check and countdown.
                        if (data.preSignResult) {
                            //预签约通过
                            repayInfoModel.bankType = data.bankType;
                            getVerifyBtn.setBackground(getResources().getDrawable(R.drawable.bg_corner_bt1));
                            getVerifyBtn.setEnabled(false);
                            startCountdown();
                            //请求富兴的发送短信
                            sendfuxingMsg(repayInfoModel.bankType, repayInfoModel.cardNo, repayInfoModel.idno, repayInfoModel.name, repayInfoModel.phone, new IModelResultListener<FXSendMSGModel>() {
                                @Override
                                public boolean onGetResultModel(NetResultModel resultModel) {
                                    BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
                                    return true;
                                }

                                @Override
                                public void onSuccess(String code, FXSendMSGModel data, List<FXSendMSGModel> dataList, String message, String hint) {
                                    // applyId and applyPayType are stored on repayInfoModel, and
                                    // doSign or changeCard later send that model as a whole.
                                    if (data != null) {
                                        repayInfoModel.applyId = data.applyId;
                                        repayInfoModel.applyPayType = data.applyPayType;
                                    }
                                }

                                @Override
                                public void onFail(String code, String message, String hint) {
                                    BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
                                }

                                @Override
                                public void onError(String errorMsg) {
                                    BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
                                }
                            });

                        } else {
                            oldMSGVerify();
                        }


                    }

                    @Override
                    public void onFail(String code, String message, String hint) {
                        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
                        showToast(message);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
                        showToast(errorMsg);
                    }
                });


    }

    /**
     * 旧渠道获取验证码
     */
    private void oldMSGVerify() {
        // The old path reads the phone field directly and checks only that it is non-empty. It
        // checks neither the format nor the card number.
        if (phoneEt.getText().toString().trim().isEmpty()) {
            showToast("银行卡预留手机号");
            return;
        }

        // The button is locked and the countdown started before the request goes out, and the
        // result callback does nothing.
        getVerifyBtn.setBackground(getResources().getDrawable(R.drawable.bg_corner_bt1));
        getVerifyBtn.setEnabled(false);
        startCountdown();
        IFXBlankNoteWebHelper webHelper = (IFXBlankNoteWebHelper) BlankNotePaymentHelper.getInstance().
                getPaymentWebHelper(PaymentType.PAY_TYPE_FX_CREDIT);
        webHelper.getVerifySM(phoneEt.getText().toString().trim(), 13, new IResultListener() {
            @Override
            public void onResult(CoreFuncReturn coreFuncReturn) {

            }
        });
    }

    /**
     * Copies trimmed text from every form view into the model. name comes from the label that
     * loadData fills, so it is an empty string until that reply arrives. idno is not touched here.
     */
    private void initRequireModel() {
        repayInfoModel.name = userNameTv.getText().toString().trim();
        repayInfoModel.cardNo = bankCardEt.getText().toString().trim();
        repayInfoModel.phone = phoneEt.getText().toString().trim();
        repayInfoModel.bankName = fx_btn_choose_bank.getText().toString().trim();
        repayInfoModel.verifyCode = verifyCodeEt.getText().toString().trim();

    }

    /**
     * The order differs from fxMSGVerify: the verify code is checked first, then card, bank
     * (switch on only), phone present and phone format.
     */
    private boolean isInputedOk() {
        if (repayInfoModel.verifyCode.trim().isEmpty()) {
            showToast("请输入验证码");
            return false;
        }

        if (repayInfoModel.cardNo.trim().isEmpty()) {
            showToast("请输入银行卡号");
            return false;
        }
        if (isFXSwitchOpened) {
            if (repayInfoModel.bankName.trim().isEmpty()) {
                showToast("请选择银行");
                return false;
            }
        }
        if (repayInfoModel.phone.trim().isEmpty()) {
            showToast("银行卡预留手机号");
            return false;
        }
        if (!RegexUtils.isMobileNO(repayInfoModel.phone)) {
            showToast("请输入正确的手机号");
            return false;
        }
        return true;
    }

    /**
     * 获得富兴的开关（返回"1"时开启）
     */
    private void getFXSwitch() {
        IFXBlankNoteWebHelper webHelper = (IFXBlankNoteWebHelper) BlankNotePaymentHelper.getInstance()
                .getPaymentWebHelper(PaymentType.PAY_TYPE_FX_CREDIT);
        webHelper.getFuxing_Customer_Contract_Content(new StringResultListener() {
            @Override
            public void onResult(String jsonString) {
                // Only the exact string "1" turns the switch on. Any other reply, including an
                // empty one, leaves the current value as it is.
                if (!TextUtils.isEmpty(jsonString)) {
                    if (jsonString.equals("")) {
                        isFXSwitchOpened = false;
                    } else if (jsonString.equals("1")) {
                        isFXSwitchOpened = true;
                    }
                }
            }
        });
    }

    /**
     * 设置银行选择栏的显示状态
     *
     * @param state true：显示
     *              false：隐藏
     */
    private void setViewStyle(boolean state) {
        // The bank row and its divider line are always shown or hidden together.
        if (state) {
            findViewById(R.id.ll_bank).setVisibility(View.VISIBLE);
            findViewById(R.id.v_line_bank).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_bank).setVisibility(View.GONE);
            findViewById(R.id.v_line_bank).setVisibility(View.GONE);
        }
    }

    private void getFosumSupportedBankCardList() {
        IFXBlankNoteWebHelper webHelper = (IFXBlankNoteWebHelper) BlankNotePaymentHelper.getInstance().
                getPaymentWebHelper(PaymentType.PAY_TYPE_FX_CREDIT);
        webHelper.newFosumSupportBankList(new IModelResultListener() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                // The response payload is cast unchecked to a list of names and handed to the
                // popup from onGetResultModel. The other callbacks do nothing.
                ArrayList<String> bankNameList = (ArrayList<String>) resultModel.data;
                popupWindow.setBankNameList(bankNameList);
                return false;
            }

            @Override
            public void onSuccess(String code, Object data, List dataList, String message, String hint) {

            }

            @Override
            public void onFail(String code, String message, String hint) {

            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }


    /**
     * 预签约
     *
     * @param bankName   银行卡名称
     * @param bankCardNo 银行卡号
     * @param idnumber   身份证号
     * @param name       持卡人姓名
     * @param reserva    预留手机号
     */
    private void doPreSign(String bankName, String bankCardNo, String idnumber, String name, String reserva, IModelResultListener<FXPreSignModel> listener) {
        // Opens the loading dialog, and the caller's listener is responsible for dismissing it.
        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().showLoadingDialog(this);
        IFXBlankNoteWebHelper webHelper = (IFXBlankNoteWebHelper) BlankNotePaymentHelper.getInstance().
                getPaymentWebHelper(PaymentType.PAY_TYPE_FX_CREDIT);
        webHelper.preSign(bankName, bankCardNo, idnumber, name, reserva, listener);
    }

    private void sendfuxingMsg(String bankType, String cardNo, String idNo, String name, String phone, IModelResultListener<FXSendMSGModel> listener) {
        // Also opens the loading dialog. fxMSGVerify's listener dismisses it on result, fail and
        // error.
        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().showLoadingDialog(this);
        IFXBlankNoteWebHelper webHelper = (IFXBlankNoteWebHelper) BlankNotePaymentHelper.getInstance().
                getPaymentWebHelper(PaymentType.PAY_TYPE_FX_CREDIT);
        webHelper.fosumSendMessageUsingPOST(bankType, cardNo, idNo, name, phone, listener);
    }

    private void doSign() {
        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().showLoadingDialog(this);
        IFXBlankNoteWebHelper webHelper = (IFXBlankNoteWebHelper) BlankNotePaymentHelper.getInstance().
                getPaymentWebHelper(PaymentType.PAY_TYPE_FX_CREDIT);
        // Sends the model built by initRequireModel, which holds the form fields, the user info
        // from loadData, and bankType and applyId from the SMS flow.
        webHelper.signFosunCredit(repayInfoModel, new IModelResultListener() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                // Every result reaching this callback dismisses the dialog. The screen closes only
                // on success; a failure leaves the form open for another try.
                BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
                return true;
            }

            @Override
            public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                // The server's message is shown before the screen closes.
                showToast(message);
                FXBlankNoteSetRepayCardActivity.this.finish();
            }

            @Override
            public void onFail(String code, String message, String hint) {
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg);
            }
        });
    }

    private void changeCard() {
        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().showLoadingDialog(this);
        IFXBlankNoteWebHelper webHelper = (IFXBlankNoteWebHelper) BlankNotePaymentHelper.getInstance().
                getPaymentWebHelper(PaymentType.PAY_TYPE_FX_CREDIT);
        // Mirrors doSign but calls the card-change endpoint with the same model. The dialog is
        // dismissed in onGetResultModel.
        webHelper.changeFosunBankCard(repayInfoModel, new IModelResultListener() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
                return true;
            }

            @Override
            public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                showToast(message);
                // On success the user sees the server message and the screen closes. On failure
                // the form stays open.
                FXBlankNoteSetRepayCardActivity.this.finish();
            }

            @Override
            public void onFail(String code, String message, String hint) {
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        //开始倒计时
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The counter is decremented before posting, so the labels run from "59秒后重发" down
                // to "0秒后重发": 60 messages about one second apart, about 60 seconds in total.
                int time = 60;
                while (time > 0) {
                    time--;
                    sendMSG(0, time + "秒后重发");
                    try {
                        // An interrupt is only printed, and the loop continues counting.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                // what=1 tells the handler to re-enable the button and restore its normal
                // background along with the label.
                sendMSG(1, "获取验证码");
            }
        }).start();
    }

    /**
     * Called from the countdown thread. what=0 only sets the label, and what=1 also unlocks the
     * button. obj becomes the button text.
     */
    public void sendMSG(int what, Object obj) {
        Message msg = new Message();
        msg.obj = obj;
        msg.what = what;
        myHandler.sendMessage(msg);
    }


    /**
     * Declared static and holding the activity only through a WeakReference, so pending countdown
     * messages do not keep a finished activity alive.
     */
    private static class MyHandler extends Handler {
        private WeakReference<FXBlankNoteSetRepayCardActivity> mActivity;

        public MyHandler(FXBlankNoteSetRepayCardActivity activity) {
            mActivity = new WeakReference<FXBlankNoteSetRepayCardActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FXBlankNoteSetRepayCardActivity activity = mActivity.get();

            try {
                // Concatenating with "" turns any obj into text, and any exception in this block
                // is caught and printed.
                String text = msg.obj + "";
                activity.getVerifyBtn.setText(text);
                if (msg.what == 1) {
                    activity.getVerifyBtn.setEnabled(true);
                    activity.getVerifyBtn.setBackground(activity.getResources().getDrawable(R.drawable.bg_corner_bt2));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


}
