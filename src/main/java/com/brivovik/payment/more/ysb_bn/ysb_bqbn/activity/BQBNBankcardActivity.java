/*
 * Binds a repayment bank card through the web helper registered for PAY_TYPE_BQ_BN_PAY. On
 * creation it loads the user's name and masked ID number, and it fills a popup chooser with bank
 * names. The user then requests a verification code and submits the card. One BQBankcardModel,
 * repayInfoModel, carries data across every step: the code request fills bank, card number and
 * phone, the code response adds captchaId, and submission re-reads the form into the same model
 * before sending it. A background thread runs a 60-second countdown on the code button by posting
 * messages to MyHandler.
 */
package com.brivovik.payment.more.ysb_bn.ysb_bqbn.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.baseview.TITActivity;
import com.eltetor.common.logger.LogUtil;
import com.eltetor.utils.FastClickDetectUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.R;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.more.ysb_bn.BlankNotePaymentHelper;
import com.brivovik.payment.more.ysb_bn.ysb_bqbn.model.BQBankcardModel;
import com.brivovik.payment.more.ysb_bn.ysb_bqbn.model.BQVerifyCodeModel;
import com.brivovik.payment.more.ysb_bn.ysb_bqbn.net.IBQPaymentWebHelper;
import com.brivovik.payment.more.ysb_bn.ysb_bqbn.widget.BQBNChangeCardPopupWindow;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.model.FXGetUserInfoForCPModel;
import com.brivovik.payment.more.ysb_quickpass.widgets.NavigationBar;
import com.brivovik.payment.util.RegexUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 设置还款卡
 */
public class BQBNBankcardActivity extends TITActivity {

    private NavigationBar navigationBar;
    private TextView userNameTv;
    private TextView idCardNoTv;
    private TextView fx_btn_choose_bank;
    private EditText bankCardEt;
    private EditText phoneEt;
    private EditText verifyCodeEt;
    private Button getVerifyBtn;
    private Button submitBtn;

    /**
     * Shared request model, created in fillData. It is sent to both getBQVerifyCode and
     * changeBaoCreditpayCard. Values that only one step sets, such as idno and captchaId, carry
     * over to the later request.
     */
    private BQBankcardModel repayInfoModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_note_fx_set_repay_card_activity);
        // Order matters here. initViews must run first because setListeners and getBankCardList
        // use popupWindow and the views it creates, and fillData creates repayInfoModel, which the
        // click handlers later write into.
        initViews();
        setListeners();
        fillData();
        getBankCardList();
    }

    /**
     * Only onGetResultModel does work here. It casts resultModel.data to a list of strings and
     * passes it to the popup. A failed cast or popup call is only logged, so the screen stays
     * open.
     */
    public void getBankCardList() {
        IBQPaymentWebHelper helper = (IBQPaymentWebHelper) BlankNotePaymentHelper.getInstance().getPaymentWebHelper(PaymentType.PAY_TYPE_BQ_BN_PAY);
        helper.getBQBankList(new IModelResultListener() {
            @Override
            public void onSuccess(String code, Object data, List dataList, String message, String hint) {

            }

            @Override
            public void onFail(String code, String message, String hint) {

            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                try {
                    ArrayList<String> bankNameList = (ArrayList<String>) resultModel.data;
                    popupWindow.setBankNameList(bankNameList);

                } catch (Exception ex) {
                    LogUtil.LogErr(BQBNBankcardActivity.class, ex);
                }

                return false;
            }
        });
    }


    private void fillData() {
        // The model is created before the network call, so the callbacks and click handlers always
        // have an object to write into.
        repayInfoModel = new BQBankcardModel();
        //设置loading框
        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().showLoadingDialog(this);
        // The loading dialog is made cancelable during the user-info request. It is closed in
        // onGetResultModel below, not in onSuccess or onFail.
        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().getDialog().setCancelable(true);
        IBQPaymentWebHelper webHelper = (IBQPaymentWebHelper) BlankNotePaymentHelper.getInstance().getPaymentWebHelper(PaymentType.PAY_TYPE_BQ_BN_PAY);
        webHelper.getUserCardInfo(new IModelResultListener<FXGetUserInfoForCPModel>() {
            @Override
            public void onSuccess(String code, FXGetUserInfoForCPModel data, List<FXGetUserInfoForCPModel> dataList, String message, String hint) {
                // Both values are saved for submission. isInputedOk later overwrites name from the
                // text view but leaves idno as set here.
                repayInfoModel.idno = data.idNo;
                repayInfoModel.name = data.name;
                userNameTv.setText(data.name);
                // Keeps the first four and last four characters and masks the rest. For example,
                // "ABCDEFGHIJKLMNOPQR" becomes "ABCD****OPQR". An idNo shorter than four
                // characters makes substring throw.
                String idno = data.idNo.substring(0, 4) + "****" + data.idNo.substring(data.idNo.length() - 4, data.idNo.length());
                idCardNoTv.setText(idno);
            }

            @Override
            public void onFail(String code, String message, String hint) {
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
                return true;
            }
        });
    }

    private void setListeners() {
        navigationBar.setTitle("绑定还款卡");
        navigationBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getVerifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: bank, card number, phone. The first empty field shows a
                // toast and returns before the countdown starts. Unlike isInputedOk, this handler
                // does not check the phone format.
                if (fx_btn_choose_bank.getText().toString().trim().isEmpty()) {
                    showToast("请选择银行");
                    return;
                }

                if (bankCardEt.getText().toString().trim().isEmpty()) {
                    showToast("请输入银行卡号");
                    return;
                }
                if (phoneEt.getText().toString().trim().isEmpty()) {
                    showToast("银行卡预留手机号");
                    return;
                }

                // These values go into the shared model so that getBQVerifyCode sends them.
                repayInfoModel.bankName = fx_btn_choose_bank.getText().toString().trim();
                repayInfoModel.cardNo = bankCardEt.getText().toString().trim();
                repayInfoModel.phone = phoneEt.getText().toString().trim();
                //获取验证码
                getVerifyBtn.setBackground(getResources().getDrawable(R.drawable.bg_corner_bt1));
                getVerifyBtn.setEnabled(false);

                startCountdown();

                IBQPaymentWebHelper webHelper = (IBQPaymentWebHelper) BlankNotePaymentHelper.getInstance().getPaymentWebHelper(PaymentType.PAY_TYPE_BQ_BN_PAY);
                webHelper.getBQVerifyCode(repayInfoModel, new IModelResultListener<BQVerifyCodeModel>() {
                    @Override
                    public void onSuccess(String code, BQVerifyCodeModel data, List<BQVerifyCodeModel> dataList, String message, String hint) {
                        if (data != null) {
                            // captchaId stays in the model and is sent with
                            // changeBaoCreditpayCard. A null data object leaves any earlier
                            // captchaId in place.
                            repayInfoModel.captchaId = data.captchaId;
                        }
                    }

                    @Override
                    public void onFail(String code, String message, String hint) {
                        showToast(message);
                    }

                    @Override
                    public void onError(String errorMsg) {

                    }

                    @Override
                    public boolean onGetResultModel(NetResultModel resultModel) {
                        return true;
                    }
                });
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both guards return before the loading dialog is shown, so an early return leaves
                // no dialog to close.
                if (FastClickDetectUtil.isFastClick()) return;
                if (!isInputedOk()) return;
                BlankNotePaymentHelper.getInstance().getLoadingDialogManager().showLoadingDialog(BQBNBankcardActivity.this);
                IBQPaymentWebHelper webHelper = (IBQPaymentWebHelper) BlankNotePaymentHelper.getInstance().getPaymentWebHelper(PaymentType.PAY_TYPE_BQ_BN_PAY);
                // Sends the same model, which now carries captchaId and the entered verifyCode. On
                // success the server message is shown and the activity finishes; on failure only
                // the message is shown and the form stays open.
                webHelper.changeBaoCreditpayCard(repayInfoModel, new IModelResultListener() {
                    @Override
                    public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                        showToast(message);
                        finish();
                    }

                    @Override
                    public void onFail(String code, String message, String hint) {
                        showToast(message);
                    }

                    @Override
                    public void onError(String errorMsg) {

                    }

                    @Override
                    public boolean onGetResultModel(NetResultModel resultModel) {
                        // The submit dialog is closed here, in the same way fillData closes its
                        // dialog.
                        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
                        return true;
                    }
                });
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

        // Needs popupWindow to be non-null, which initViews ensures by running before
        // setListeners. A null or empty bank name is ignored and the popup stays open.
        popupWindow.setOnBankChosenListener(new BQBNChangeCardPopupWindow.OnGetBank() {
            @Override
            public void onGetBank(String bankName) {
                if (bankName!=null && !TextUtils.isEmpty(bankName)){
                    fx_btn_choose_bank.setText(bankName);
                    popupWindow.dismiss();
                }

            }
        });
    }

    private void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.fuxing_blank_note_bar);
        userNameTv = (TextView) findViewById(R.id.fx_bn_card_ussername_et);
        idCardNoTv = (TextView) findViewById(R.id.fx_bn_card_idcard_et);
        fx_btn_choose_bank = (TextView) findViewById(R.id.fx_btn_choose_bank);
        bankCardEt = (EditText) findViewById(R.id.fx_bn_card_bankcard_et);
        phoneEt = (EditText) findViewById(R.id.fx_bn_card_phone_et);
        verifyCodeEt = (EditText) findViewById(R.id.fx_bn_card_verify_code_et);
        getVerifyBtn = (Button) findViewById(R.id.fx_bn_card_get_verify_btn);
        submitBtn = (Button) findViewById(R.id.fx_bn_card_verify_submit_btn);

        // The bank-choice row is made visible in code. popupWindow is created here, before
        // setListeners attaches its listener.
        llBank = (LinearLayout) findViewById(R.id.ll_bank);
        llBank.setVisibility(View.VISIBLE);
        // onCreate runs on the main thread, so the handler created here handles the countdown
        // messages there, where the button can be updated.
        myHandler = new MyHandler(this);
        popupWindow = new BQBNChangeCardPopupWindow(this);
    }


    private LinearLayout llBank;
    private BQBNChangeCardPopupWindow popupWindow;


    /**
     * Counts i from 60 down to 1 and posts (i-1) + "秒后重发" before each one-second sleep. The label
     * therefore shows 59 first and 0 last, and after about 60 seconds a what == 1 message restores
     * "获取验证码". Each tap on the code button starts a new thread.
     */
    private void startCountdown() {
        new Thread(new Runnable() {
            public void run() {
                for (int i = 60; i > 0; i--) {
                    sendMSG(0, (i - 1) + "秒后重发");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                sendMSG(1, "获取验证码");
            }
        }).start();
    }

    private MyHandler myHandler;

    /**
     * Builds a fresh Message for each call. what 0 only updates the label, and what 1 also
     * re-enables the button.
     */
    public void sendMSG(int what, Object obj) {
        Message msg = new Message();
        msg.obj = obj;
        msg.what = what;
        myHandler.sendMessage(msg);
    }

    /**
     * The activity is held only through a WeakReference. If it has been collected, get() returns
     * null, and the resulting exception is caught and printed.
     */
    private static class MyHandler extends Handler {
        private WeakReference<BQBNBankcardActivity> mActivity;

        public MyHandler(BQBNBankcardActivity activity) {
            mActivity = new WeakReference<BQBNBankcardActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BQBNBankcardActivity activity = mActivity.get();
            try {
                // Concatenating with "" turns any obj into text, and a null obj into "null".
                String text = "" + msg.obj;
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

    /**
     * Copies every form field into the model first, then validates in order: code, card, bank,
     * phone presence, phone format. The first failure shows a toast and returns false. Name is
     * re-read from the text view that fillData set.
     */
    private boolean isInputedOk() {
        repayInfoModel.name = userNameTv.getText().toString().trim();
        repayInfoModel.cardNo = bankCardEt.getText().toString().trim();
        repayInfoModel.phone = phoneEt.getText().toString().trim();
        repayInfoModel.bankName = fx_btn_choose_bank.getText().toString().trim();
        repayInfoModel.verifyCode = verifyCodeEt.getText().toString().trim();

        if (repayInfoModel.verifyCode.trim().isEmpty()) {
            showToast("请输入验证码");
            return false;
        }

        if (repayInfoModel.cardNo.trim().isEmpty()) {
            showToast("请输入银行卡号");
            return false;
        }

        if (repayInfoModel.bankName.trim().isEmpty()) {
            showToast("请选择银行");
            return false;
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
}
