/*
 * Collects a cardholder's name, card number, ID number, phone and verification code, checks them
 * locally and submits them through YSBQuickPassWebHelper.addCard. onCreate finds the views first,
 * then attaches listeners, then sets the title, because the listeners need the views already
 * found. A shared TextWatcher regroups the card number as it is typed. The number can also come
 * from the bank card scanner: the camera icon initialises OCR, and the scanner's result arrives in
 * onActivityResult, which detaches the watcher while it writes that text. On confirm, the
 * validated values are copied into fields that addCard then receives.
 */
package com.brivovik.payment.more.ysb_quickpass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.core.ORCInitUtils;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.ui.DispatchManager;
import com.eltetor.baseview.TITActivity;
import com.eltetor.utils.FastClickDetectUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.R;
import com.brivovik.payment.more.ysb_quickpass.InvalidatorHelper;
import com.brivovik.payment.more.ysb_quickpass.net.YSBQuickPassWebHelper;
import com.brivovik.payment.more.ysb_quickpass.widgets.NavigationBar;
import com.brivovik.payment.util.StringFormatUtils;

import java.util.List;

public class AddBankCardActivity extends TITActivity {

    private NavigationBar quickpay_addbankcard_nav;
    private EditText ed_bankcardowner;
    private EditText ed_cardnum;
    private EditText ed_idcardnum;
    private EditText ed_phone;
    private EditText ed_verifycode;
    private Button bt_addbankcard_confirm;
    private ImageView imgv_addCardNumBy_camera;

    /**
     * Trimmed values captured by bankInfoInvalidator and passed to addCard; they are only current
     * right after a validation run.
     */
    private String bankcardowner, cardnum, idcardnum, phone, verifycode, bankname;

    /**
     * Shared by the card-number field and onActivityResult, which removes and re-adds this same
     * instance, so it must stay one field rather than a new object per attach.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * Groups the card number in blocks of four digits separated by spaces.
         */
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            // Only growth (before < count) is reformatted, so deleting never re-inserts spaces.
            // Tracing typing "12345": digits append up to "1234", and index 4 appends "5" for
            // length 5, so a space is inserted before it, giving "1234 5". setText fires this
            // method again on "1234 5". The i == 4 case keeps that space, the result equals the
            // input, and the recursion stops. Spaces elsewhere are dropped and rebuilt at lengths
            // 5, 10, 15 and 20, so digits after the fourth space run on ungrouped.
            if(before < count && charSequence != null && charSequence.length() != 0) {
                StringBuilder builder = new StringBuilder();

                for(int i = 0; i < charSequence.length(); i++) {
                    if(i == 4 || charSequence.charAt(i) != ' ') {
                        builder.append(charSequence.charAt(i));
                        if(  (builder.length() == 5 || builder.length() == 10 || builder.length() == 15 || builder.length() == 20)
                             && builder.charAt(builder.length() - 1) != ' ') {
                            builder.insert(builder.length() - 1, ' ');
                        }
                    }
                }
                if(!builder.toString().equals(charSequence.toString())) {
                    if(start < builder.length()) {
                        builder.charAt(start);
                    }
                    // The cursor is always moved to the end, so an edit in the middle of the
                    // number makes the cursor jump to the end.
                    ed_cardnum.setText(builder.toString());
                    ed_cardnum.setSelection(builder.toString().length());
                }
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);

        initView();
        setListeners();
        setDatas();
    }

    private void setDatas() {

        quickpay_addbankcard_nav.setTitle("添加银行卡");
    }

    private void setListeners() {

        quickpay_addbankcard_nav.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 拍照
        imgv_addCardNumBy_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用扫描 SDK——银行卡识别
                DispatchManager.initOCR(AddBankCardActivity.this, new ORCInitUtils.OnOCRInitListener() {
                    @Override
                    public void onSuccess() {
                        DispatchManager.enterBankCardActivity(AddBankCardActivity.this);
                    }

                    @Override
                    public void onError(OCRError error) {
                        // Errors without a message are dropped without any feedback.
                        if (error == null || error.getMessage() == null) {
                            return;
                        }

                        // Posted to the UI thread so the toast is shown from the main thread
                        // whichever thread reports the error.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddBankCardActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });


        // 银行卡号规则
        ed_cardnum.addTextChangedListener(textWatcher);

        bt_addbankcard_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps for which isFastClick reports true are ignored, which prevents a second
                // submission from a quick double tap.
                if(FastClickDetectUtil.isFastClick()){
                    return;
                }

                // 提交信息
                if(bankInfoInvalidator()) {
                    // Sends the values bankInfoInvalidator just stored in fields. The verification
                    // code is sent even when empty, since it is not among the required fields.
                    YSBQuickPassWebHelper.addCard(bankcardowner, cardnum, idcardnum, phone, verifycode, new IModelResultListener() {
                        @Override
                        public boolean onGetResultModel(NetResultModel resultModel) {
                            // On result code "40001" the screen closes after 2000 ms, giving the
                            // toast below time to appear; any other code leaves the form open. The
                            // server message is shown in every case.
                            if(resultModel.code.equals("40001")) {
                                bt_addbankcard_confirm.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 2000);
                            }
                            showToast(resultModel.message);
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
            }
        });


        // 交易限额
        tv_check_transfer_limitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the per-bank limit tabs without passing any data.
                Intent intent = new Intent(AddBankCardActivity.this, BankCardTrasferLimitationActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        quickpay_addbankcard_nav = findViewById(R.id.quickpay_addbankcard_nav);

        ed_bankcardowner = findViewById(R.id.ed_bankcardowner);
        ed_cardnum = findViewById(R.id.ed_cardnum);
        ed_idcardnum = findViewById(R.id.ed_idcardnum);
        ed_phone = findViewById(R.id.ed_phone);
        tv_check_transfer_limitation = findViewById(R.id.tv_check_transfer_limitation);
        ed_verifycode = findViewById(R.id.ed_verifycode);

        bt_addbankcard_confirm = findViewById(R.id.bt_addbankcard_confirm);

        imgv_addCardNumBy_camera = findViewById(R.id.imgv_addCardNumBy_camera);

    }

    private TextView tv_check_transfer_limitation;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the bank card scanner
        if (requestCode == 51 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // Results with request code 51 and RESULT_OK are taken as the scanner's output. The
            // watcher is detached first so the number already formatted by splitBankCardString is
            // written as is, not regrouped, and it is re-attached afterwards so later typing is
            // grouped again.
            ed_cardnum.removeTextChangedListener(textWatcher);

            String bankCardNumber = StringFormatUtils.splitBankCardString(data.getExtras().getString("SN"));
            ed_cardnum.setText(bankCardNumber);
            ed_cardnum.setSelection(bankCardNumber.length());
            ed_cardnum.requestFocus();

            ed_cardnum.addTextChangedListener(textWatcher);
        }
    }

    /**
     * 绑卡信息验证-用户的银行卡信息是否都填写有效了
     */
    private boolean bankInfoInvalidator() {
        // Returns false without any toast when a field view is missing.
        if(ed_bankcardowner == null
                || ed_cardnum == null
                || ed_idcardnum == null
                || ed_phone == null
                || ed_verifycode == null) {
            return false;
        }

        bankcardowner = ed_bankcardowner.getText().toString().trim();
        cardnum = ed_cardnum.getText().toString().trim();
        // Spaces added by the watcher or the scanner formatting are stripped, so "1234 5678" is
        // stored as "12345678".
        this.cardnum = this.cardnum.replaceAll(" ", "");
        idcardnum = ed_idcardnum.getText().toString().trim();
        phone = ed_phone.getText().toString().trim();
        verifycode = ed_verifycode.getText().toString().trim();

        // 当有一个为空的时候返回false
        if(TextUtils.isEmpty(bankcardowner)
                || TextUtils.isEmpty(cardnum)
                || TextUtils.isEmpty(idcardnum)
                || TextUtils.isEmpty(phone)) {
            // Only the first empty field is reported, checked in the order name, card, ID, phone.
            if(TextUtils.isEmpty(bankcardowner)) {
                Toast.makeText(AddBankCardActivity.this, "请输入正确姓名", Toast.LENGTH_SHORT).show();
                return false;
            } else if(TextUtils.isEmpty(cardnum)) {
                Toast.makeText(AddBankCardActivity.this, "请输入银行卡卡号", Toast.LENGTH_SHORT).show();
                return false;
            } else if(TextUtils.isEmpty(idcardnum)) {
                Toast.makeText(AddBankCardActivity.this, "请输入身份证号码", Toast.LENGTH_SHORT).show();
                return false;
            } else if(TextUtils.isEmpty(phone)) {
                Toast.makeText(AddBankCardActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            // 先判断姓名
            if(!InvalidatorHelper.checkValidation(3, bankcardowner)) {
                Toast.makeText(this, "请输入正确姓名", Toast.LENGTH_SHORT).show();
                return false;
            }
            // 再判断手机号
            if(!InvalidatorHelper.checkValidation(1, phone)) {
                Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
                return false;
            }

            // Reached only when all four required fields are present and the name and phone pass
            // InvalidatorHelper rules 3 and 1; card and ID numbers get no format check.
            return true;
        }

        // Each branch above returns once the outer condition holds, so this line only lets the
        // method compile.
        return false;
    }


}
