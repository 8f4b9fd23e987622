/*
 * Collects the cardholder's name, ID number and bank card number for LianLian auth pay, and
 * submits them through the web helper stored on LianLianAuthPayHelper. The payment model comes
 * from the intent and is used to prefill the fields. On submit, the trimmed input is written back
 * into that same model, and the model is sent with the request. A successful response opens
 * LLAuthPayWebViewActivity with the returned HTML and closes this screen.
 */
package com.brivovik.payment.conponent.lianlian_authpay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltetor.baseview.TITActivity;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.R;
import com.brivovik.payment.conponent.lianlian_authpay.LianLianAuthPayHelper;
import com.brivovik.payment.conponent.lianlian_authpay.model.LLAuthPayGetPaymentInfoModel;
import com.brivovik.payment.conponent.lianlian_authpay.model.LLAuthPayModel;
import com.brivovik.payment.more.ysb_quickpass.widgets.NavigationBar;

import java.util.List;

public class LLAuthPayBankCardActivity extends TITActivity{
    public static final String INTENT_PAYMENT_INFO = "payment_info";

    private NavigationBar navigationBar;
    private EditText nameEt;
    private EditText idEt;//身份证
    private EditText cardEt;
    private ImageView bankcardListIv;
    private Button submitBtn;

    private LLAuthPayGetPaymentInfoModel mPaymentInfoModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.llauthpay_bankcard_activity);
        getIntentData();
        initViews();
        setViews();
    }

    private void getIntentData() {
        try {
            // getExtras() returns null when the intent has no extras. That exception, or a failed
            // cast, is only printed, and mPaymentInfoModel stays null.
            mPaymentInfoModel = (LLAuthPayGetPaymentInfoModel) getIntent().getExtras().getSerializable(INTENT_PAYMENT_INFO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigationbar);
        nameEt = (EditText) findViewById(R.id.llauthpay_card_ussername_et);
        idEt = (EditText) findViewById(R.id.llauthpay_card_idcard_et);
        cardEt = (EditText) findViewById(R.id.llaythpay_card_bankcard_et);
        submitBtn = (Button) findViewById(R.id.llauthpay_backcard_submit_btn);
        bankcardListIv = (ImageView) findViewById(R.id.llauthpay_card_bank_list_iv);
    }

    private void setViews() {
        navigationBar.setTitle("连连支付");
        navigationBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only non-empty values are prefilled, so an empty string from the server leaves the
        // field's layout default in place.
        if (mPaymentInfoModel.bankCardName != null && !mPaymentInfoModel.bankCardName.isEmpty()) {
            nameEt.setText(mPaymentInfoModel.bankCardName);
        }

        if (mPaymentInfoModel.identity != null && !mPaymentInfoModel.identity.isEmpty()) {
            idEt.setText(mPaymentInfoModel.identity);
        }

        if (mPaymentInfoModel.bankCardNo != null && !mPaymentInfoModel.bankCardNo.isEmpty()) {
            cardEt.setText(mPaymentInfoModel.bankCardNo);
        }

        // bankListOfLlAuthPay is passed to ImageLoader as the image URI for the supported-banks
        // picture.
        ImageLoader.getInstance().displayImage(mPaymentInfoModel.bankListOfLlAuthPay, bankcardListIv);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });
    }

    private void goNext() {
        // The trimmed input overwrites the model's fields before validation. If validation fails,
        // the model already holds the edited values. For example, "  张三 " is stored as "张三".
        mPaymentInfoModel.bankCardName = nameEt.getText().toString().trim();
        mPaymentInfoModel.identity =  idEt.getText().toString().trim();
        mPaymentInfoModel.bankCardNo = cardEt.getText().toString().trim();

        // Fields are checked in order: name, ID, then card. Only the first empty field is
        // reported, and nothing is submitted.
        if (mPaymentInfoModel.bankCardName.isEmpty()) {
            showToast("请输入姓名");
            return;
        }

        if (mPaymentInfoModel.identity.isEmpty()) {
            showToast("请输入身份证号");
            return;
        }

        if (mPaymentInfoModel.bankCardNo.isEmpty()) {
            showToast("请输入银行卡号");
            return;
        }

        // The request is sent only after all three fields are non-empty.
        LianLianAuthPayHelper.getInstance().getWelHelper().authPay(mPaymentInfoModel, new IModelResultListener<LLAuthPayModel>() {
            @Override
            public void onSuccess(String code, LLAuthPayModel data, List<LLAuthPayModel> dataList, String message, String hint) {
                //报文处理
                LianLianAuthPayHelper.goToLianLianPay(LLAuthPayBankCardActivity.this, data.payHtml);
                finish();
            }

            @Override
            public void onFail(String code, String message, String hint) {
                // A business failure keeps the screen open with the input in place, so the user
                // can correct it and submit again.
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                // A request error closes the form without showing any message.
                finish();
            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }
        });

    }
}
