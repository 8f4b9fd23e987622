/*
 * Collects name, ID number, bank card, phone number and an SMS code for a credit application,
 * validates them, and passes them on to a following page. onCreate binds views, attaches listeners
 * and loads supported-bank data, which supplies the contract links and a bank image. Each field is
 * checked softly when it loses focus, while the next-step button rechecks everything and stops at
 * the first failure. Every exit returns result code 15 with a status extra: 0 when the user backs
 * out, 1 when the later page answers request 11 with result 12.
 */
package com.brivovik.payment.more.ysb_bn.ysb_fxbn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltetor.baseview.TITActivity;
import com.eltetor.common.CommonUtil;
import com.eltetor.core.CoreFuncReturn;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.IResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.R;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.more.ysb_bn.BlankNotePaymentHelper;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.model.CreditSpportBankModel;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.model.FXBlankNoteParamsModel;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.net.IFXBlankNoteWebHelper;
import com.brivovik.payment.more.ysb_quickpass.widgets.NavigationBar;
import com.brivovik.payment.util.RegexUtils;

import java.util.List;

import org.json.JSONObject;

public class FXBlankNoteApplyActivity extends TITActivity {
    /**
     * Key of the int extra returned with result code 15; this screen only ever sets it to 0 or 1.
     */
    public static final String EXTRA_STATUS_TYPE = "status_type";
    private NavigationBar navigationBar;
    private EditText userName;
    private EditText idCardNum;
    private EditText bankCardNum;
    private EditText phoneNum;
    private EditText codeNum;

    private TextView ysbPayContract;
    private TextView shangmengContract;
    private TextView fosunContract;
    private TextView nextStep;

    private CheckBox cbYsbPayContract;
    private CheckBox cbFosunContract;
    private CheckBox cbShangmengContract;

    private TextView tvGetCode;

    private ImageView ivSpportBank;
    /**
     * Stays null until getData succeeds; the three contract click handlers read their URLs from it
     * and do nothing while it is null.
     */
    private CreditSpportBankModel spportBankModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuxing_blank_note_apply);
        initView();
        initListener();
        getData();
    }

    private void initView() {
        navigationBar = (NavigationBar) findViewById(R.id.fuxing_blank_note_bar);
        userName = (EditText) findViewById(R.id.fuxing_blank_note_input_name);
        idCardNum = (EditText) findViewById(R.id.fuxing_blank_note_input_creditcard_number);
        bankCardNum = (EditText) findViewById(R.id.fuxing_blank_note_input_card_number);
        phoneNum = (EditText) findViewById(R.id.fuxing_blank_note_input_phone_number);
        codeNum = (EditText) findViewById(R.id.fuxing_blank_note_input_code_number);

        ysbPayContract = (TextView) findViewById(R.id.fuxing_blank_note_ysb_pay_contract);
        shangmengContract = (TextView) findViewById(R.id.fuxing_blank_note_shangment_contract);
        fosunContract = (TextView) findViewById(R.id.fuxing_blank_note_self_contract);

        nextStep = (TextView) findViewById(R.id.fuxing_blank_note_next_step);

        tvGetCode = (TextView) findViewById(R.id.fuxing_blank_note_get_code);

        cbYsbPayContract = (CheckBox) findViewById(R.id.checkbox_ysb_pay);
        cbFosunContract = (CheckBox) findViewById(R.id.checkbox_fosun_self);
        cbShangmengContract = (CheckBox) findViewById(R.id.checkbox_shangmen);

        ivSpportBank = (ImageView) findViewById(R.id.iv_fuxing_blank_note_support_bank);

        navigationBar.setTitle("药师帮白条支付");
        // The ID field gets a general text keyboard, while the card, phone and code fields open
        // the phone keypad.
        idCardNum.setInputType(InputType.TYPE_CLASS_TEXT);
        bankCardNum.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneNum.setInputType(InputType.TYPE_CLASS_PHONE);
        codeNum.setInputType(InputType.TYPE_CLASS_PHONE);

        // Only this first contract box starts checked; the other two must be ticked by the user
        // before vertifyFactors lets the flow continue.
        cbYsbPayContract.setChecked(true);
    }

    private void initListener() {
        navigationBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_STATUS_TYPE, 0);
                // The bar's back button and onBackPressed both report status 0 with result code
                // 15.
                setResult(15, intent);
                finish();
            }
        });

        userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // These focus checks run only when focus leaves a non-empty field. They only show
                // a toast and never block input or clear the text; vertifyFactors repeats them as
                // hard checks.
                if (!hasFocus) {
                    String trim = userName.getText().toString().trim();
                    if (CommonUtil.isStringNotEmpty(trim)) {
                        if (!RegexUtils.isChineseName(trim)) {
                            showToast("请输入正确姓名");
                        }
                    }
                }
            }
        });

        idCardNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String idcar = idCardNum.getText().toString().trim();
                    if (CommonUtil.isStringNotEmpty(idcar)) {
                        if (!RegexUtils.isIDCardNoV2(idcar)) {
                            showToast("请输入正确身份证号码");
                        }
                    }
                }
            }
        });

        bankCardNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String s = bankCardNum.getText().toString().trim();
                    if (CommonUtil.isStringNotEmpty(s)){
                        // Accepted when the trimmed length is between 8 and 30 inclusive; for
                        // example, 7 or 31 digits trigger the toast, and 16 digits pass.
                        if (s.length() < 8 || s.length() > 30) {
                            showToast("请输入正确银行卡号");
                        }
                    }
                }
            }
        });

        phoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String s = phoneNum.getText().toString().trim();
                    if (CommonUtil.isStringNotEmpty(s)){
                        if (!RegexUtils.isMobileNO(s)) {
                            showToast("请输入正确手机号码");
                        }
                    }
                }
            }
        });
        ysbPayContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contract links are unavailable until the supported-bank data has loaded
                if (spportBankModel == null) {
                    return;
                }
                String url = spportBankModel.ysbCreditUrl;
                url = BlankNotePaymentHelper.urlAddUserToken(url);
                BlankNotePaymentHelper.enterBlankNoteWebViewActivity(FXBlankNoteApplyActivity.this, url);
            }
        });

        shangmengContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spportBankModel == null) {
                    return;
                }
                String url = spportBankModel.shangmengCreditUrl;
                url = BlankNotePaymentHelper.urlAddUserToken(url);
                BlankNotePaymentHelper.enterBlankNoteWebViewActivity(FXBlankNoteApplyActivity.this, url);
            }
        });

        fosunContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spportBankModel == null) {
                    return;
                }
                String url = spportBankModel.fosunCreditUrl;
                url = BlankNotePaymentHelper.urlAddUserToken(url);
                BlankNotePaymentHelper.enterBlankNoteWebViewActivity(FXBlankNoteApplyActivity.this, url);
            }
        });

        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCodeNumber();
            }
        });

        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vertifyFactors();
            }
        });

    }

    private void getData() {
        // The loading dialog opened here is dismissed in onSuccess, onFail and onError alike.
        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().showLoadingDialog(FXBlankNoteApplyActivity.this);
        //获取支持银行
        IFXBlankNoteWebHelper fxBlankNoteCommonHelper = (IFXBlankNoteWebHelper) BlankNotePaymentHelper.getInstance().getPaymentWebHelper(PaymentType.PAY_TYPE_FX_CREDIT);
        fxBlankNoteCommonHelper.getCreditSupportBank(new IModelResultListener<CreditSpportBankModel>() {
            @Override
            public void onSuccess(String code, CreditSpportBankModel data, List<CreditSpportBankModel> dataList, String message, String hint) {
                // Setting this field is what enables the three contract links; it stays set for
                // the rest of the screen's life.
                spportBankModel = data;
                setView(data);
                BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
            }

            @Override
            public void onFail(String code, String message, String hint) {
                BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
                // Only a failure shows the server's message; onError closes the dialog silently,
                // and the contract links stay inert because spportBankModel remains null.
                showToast(message);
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

    private void setView(CreditSpportBankModel creditSupportBankModel) {
        // The bank image loads only when its URL is non-null and non-empty; otherwise ivSpportBank
        // keeps its layout content.
        if (creditSupportBankModel.fosunCreditSupportedBankUrl != null && creditSupportBankModel.fosunCreditSupportedBankUrl.length() != 0) {
            Glide.with(this).load(creditSupportBankModel.fosunCreditSupportedBankUrl).into(ivSpportBank);
        }
    }

    private void getCodeNumber() {
        String phoneNumber = phoneNum.getText().toString().trim();
        // Only an empty number stops the request here; the mobile-number pattern is checked on
        // focus loss and again in vertifyFactors.
        if (CommonUtil.isStringEmpty(phoneNumber)) {
            showToast("手机号码不能为空");
            return;
        }
        // The 60-second countdown, ticking every second, starts before the request is sent and
        // runs whether or not the request succeeds; its ticks keep the button disabled until it
        // finishes.
        new TimeCount(60*1000,1000).start();

        IFXBlankNoteWebHelper fxBlankNoteCommonHelper = (IFXBlankNoteWebHelper) BlankNotePaymentHelper.getInstance().getPaymentWebHelper(PaymentType.PAY_TYPE_FX_CREDIT);
        fxBlankNoteCommonHelper.getVerifySM(phoneNum.getText().toString(),13,new IResultListener() {
            @Override
            public void onResult(CoreFuncReturn cfr) {
                // On success the tag is parsed as JSON and its message is shown. getString("code")
                // throws if that key is absent, so a response without code, without message or
                // with a non-JSON tag shows nothing and is only logged. A result that is not OK
                // shows nothing at all.
                if (cfr.isOK) {
                    try {
                        JSONObject jObject = new JSONObject((String) cfr.tag);
                        String message = jObject.getString("message");
                        jObject.getString("code");
                        showToast(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Checks run in a fixed order: name empty, then name pattern, then emptiness of the ID, card,
     * phone and code fields, then the ID and phone patterns, then card length (8 to 30), then the
     * three contract boxes. The first failure shows its toast and returns, so only one problem is
     * reported per tap.
     */
    private void vertifyFactors(){
        if (CommonUtil.isStringEmpty(userName.getText().toString().trim())) {
            showToast("姓名不能为空");
            return;
        }

        if (!RegexUtils.isChineseName(userName.getText().toString())) {
            showToast("请输入正确姓名");
            return;
        }

        if (CommonUtil.isStringEmpty(idCardNum.getText().toString().trim())) {
            showToast("身份证号码不能为空");
            return;
        }

        if (CommonUtil.isStringEmpty(bankCardNum.getText().toString().trim())) {
            showToast("借记卡号不能为空");
            return;
        }

        if (CommonUtil.isStringEmpty(phoneNum.getText().toString().trim())) {
            showToast("手机号码不能为空");
            return;
        }

        if (CommonUtil.isStringEmpty(codeNum.getText().toString().trim())) {
            showToast("验证码不能为空");
            return;
        }

        if (!RegexUtils.isIDCardNoV2(idCardNum.getText().toString())) {
            showToast("请输入正确身份证号码");
            return;
        }
        if (!RegexUtils.isMobileNO(phoneNum.getText().toString())) {
            showToast("请输入正确手机号码");
            return;
        }
        if (bankCardNum.getText().toString().length() < 8 || bankCardNum.getText().toString().length() > 30) {
            showToast("请输入正确的银行卡号");
            return;
        }
        if (!cbYsbPayContract.isChecked()) {
            showToast("请同意药师帮信用付款协议");
            return;
        }
        if (!cbFosunContract.isChecked()) {
            showToast("请同意复星个人贷款合同");
            return;
        }
        if (!cbShangmengContract.isChecked()) {
            showToast("请同意商盟支付代扣协议");
            return;
        }

        // The code entered by the user is only copied into the params model here; this screen
        // never sends it to the server, and the next page receives all five values.
        FXBlankNoteParamsModel fxBlankNoteParamsModel = new FXBlankNoteParamsModel();
        fxBlankNoteParamsModel.name = userName.getText().toString();
        fxBlankNoteParamsModel.idCardNo = idCardNum.getText().toString();
        fxBlankNoteParamsModel.creditCardNo = bankCardNum.getText().toString();
        fxBlankNoteParamsModel.phoneNo = phoneNum.getText().toString();
        fxBlankNoteParamsModel.verifyCode = codeNum.getText().toString();

        //跳转至开通页面
        BlankNotePaymentHelper.enterFXBlankNoteTransitionPage(this, fxBlankNoteParamsModel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 11 answered with result 12 closes this screen with status 1; any other
        // combination leaves it open.
        if (requestCode == 11 && resultCode == 12){
            Intent intent = new Intent();
            intent.putExtra(EXTRA_STATUS_TYPE, 1);
            setResult(15, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // setResult has to come before super.onBackPressed, which finishes the activity; otherwise
        // the status extra would not be delivered.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_STATUS_TYPE, 0);
        setResult(15, intent);
        super.onBackPressed();
    }

    /**
     * Drives the get-code button: while counting, it is disabled and shows the remaining seconds
     * on a gray outline; on finish it is re-enabled with its original label and an orange outline.
     * It is an inner class so it can reach tvGetCode.
     */
    class TimeCount extends CountDownTimer{
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tvGetCode.setEnabled(false);
            // Integer division drops the fraction, so 59,500 ms left shows as 59s and the last
            // tick before finish shows 0s or 1s.
            tvGetCode.setText(millisUntilFinished / 1000 +"s后重发");
            tvGetCode.setBackgroundResource(R.drawable.bg_stroke_gray_corner_5dp);
        }

        @Override
        public void onFinish() {
            tvGetCode.setEnabled(true);
            tvGetCode.setText("获取验证码");
            tvGetCode.setBackgroundResource(R.drawable.bg_stroke_orange_corner_5dp);
        }
    }
}
