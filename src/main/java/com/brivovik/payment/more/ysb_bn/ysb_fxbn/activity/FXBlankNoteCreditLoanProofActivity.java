/*
 * Shows a credit-loan proof document and, in payment mode, lets the user confirm a credit payment
 * against it. onCreate runs the steps in a fixed order: initViews first (later steps touch
 * submitBtn), then getIntentData sets isPayment and either fcr or sn, then loadData fetches the
 * HTML content, then setViews wires the back and submit buttons. The loadData callbacks and the
 * submit callbacks share contentTv, content and submitBtn, and submit only becomes usable after
 * loadData accepts a response. Creating this screen also asks the application object to finish
 * FXBlankNotePaymentActivity.
 */
package com.brivovik.payment.more.ysb_bn.ysb_fxbn.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltetor.TITApplication;
import com.eltetor.baseview.TITActivity;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.R;
import com.brivovik.payment.conponent.blanknote_fx.model.FXBlankNoteGetPaymentInfoModel;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.more.ysb_bn.BlankNotePaymentHelper;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.net.IFXBlankNoteWebHelper;
import com.brivovik.payment.more.ysb_quickpass.widgets.NavigationBar;

import java.util.List;

public class FXBlankNoteCreditLoanProofActivity extends TITActivity {

    /**
     * Extra keys a caller uses to pass a boolean mode flag, a serialized Fcr (payment mode) or a
     * plain sn string (view-only mode).
     */
    public static final String INTENT_FX_IS_PAYMENT = "intent_is_payment";
    public static final String INTENT_FX_SN = "intent_sn";
    public static final String INTENT_FX_FCR = "intent_fcr";

    private TextView contentTv;
    private NavigationBar navigationBar;
    private Button submitBtn;
    /**
     * Chooses the mode: true means an Fcr is present and the submit button is shown, false means
     * only sn is known and submit is hidden.
     */
    private boolean isPayment;
    private FXBlankNoteGetPaymentInfoModel.Fcr fcr;
    private String sn;
    private String content = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_note_fx_credit_loan_proof_activity);
        // Must run before getIntentData, because the view-only branch there hides submitBtn.
        initViews();
        getIntentData();
        loadData();
        setViews();
        TITApplication.getInstance().finishParticularActivity(FXBlankNotePaymentActivity.class);
    }

    private void initViews() {
        navigationBar = findViewById(R.id.fuxing_blank_note_bar);
        contentTv = findViewById(R.id.fx_bn_credit_loan_proof_content_tv);
        submitBtn = findViewById(R.id.fx_credit_loan_proof_submit_btn);
        // Submit stays disabled until a proof response is accepted in loadData, so payment cannot
        // be confirmed before the document is shown.
        submitBtn.setEnabled(false);
    }

    private void getIntentData() {
        try {
            // A missing extra defaults to false, which selects view-only mode.
            isPayment = getIntent().getBooleanExtra(INTENT_FX_IS_PAYMENT, false);
            if (isPayment) {
                fcr = new FXBlankNoteGetPaymentInfoModel.Fcr();
                fcr = (FXBlankNoteGetPaymentInfoModel.Fcr) getIntent().getSerializableExtra(INTENT_FX_FCR);
                // If the Fcr extra is absent, fcr is null and reading fcr.sn throws; the catch
                // below swallows it and leaves sn null.
                sn = fcr.sn;
            } else {
                sn = "";
                sn  = getIntent().getStringExtra(INTENT_FX_SN);
                // Submit is hidden here because the payment call in setViews needs an Fcr, which
                // view-only mode does not have.
                submitBtn.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadData() {
        // Both branches ask the same helper, looked up by PAY_TYPE_FX_CREDIT and cast to
        // IFXBlankNoteWebHelper; payment mode passes the whole Fcr, view-only mode passes only sn.
        if (isPayment) {
            ((IFXBlankNoteWebHelper)BlankNotePaymentHelper.getInstance().getPaymentWebHelper(PaymentType.PAY_TYPE_FX_CREDIT)).getFosunCreditLoanProof(fcr, new IModelResultListener() {
                @Override
                public boolean onGetResultModel(NetResultModel resultModel) {
                    // Only a result code equal to "40001" fills the text and enables submit; any
                    // other code leaves the text empty and the button disabled.
                    if (resultModel.code.equals("40001")) {
                        content = resultModel.data.toString();
                        // The response data is treated as HTML markup and rendered as styled text.
                        contentTv.setText(Html.fromHtml(content));
                        submitBtn.setEnabled(true);
                    }
                    return true;
                }

                @Override
                public void onSuccess(String code, Object data, List dataList, String message, String hint) {

                }

                @Override
                public void onFail(String code, String message, String hint) {
                    showToast(message);
                }

                @Override
                public void onError(String errorMsg) {
                    // A load error closes the screen, since there is no document to show.
                    finish();
                }
            });
        } else {

            ((IFXBlankNoteWebHelper)BlankNotePaymentHelper.getInstance().getPaymentWebHelper(PaymentType.PAY_TYPE_FX_CREDIT)).getFosunCreditLoanProof(sn, new IModelResultListener() {
                @Override
                public boolean onGetResultModel(NetResultModel resultModel) {
                    // Same acceptance check as the payment branch; enabling submit here has no
                    // visible effect because it was hidden in getIntentData.
                    if (resultModel.code.equals("40001")) {
                        content = resultModel.data.toString();
                        contentTv.setText(Html.fromHtml(content));
                        submitBtn.setEnabled(true);
                    }
                    return true;
                }

                @Override
                public void onSuccess(String code, Object data, List dataList, String message, String hint) {

                }

                @Override
                public void onFail(String code, String message, String hint) {
                    showToast(message);
                }

                @Override
                public void onError(String errorMsg) {
                    finish();
                }
            });
        }
    }

    private void setViews() {
        navigationBar.setTitle("贷款凭证");
        navigationBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button and swapping its background blocks repeat taps while the
                // request runs; the original drawable is kept in a final local so the callbacks
                // can restore it.
                submitBtn.setEnabled(false);
                final Drawable submitBg = submitBtn.getBackground();
                submitBtn.setBackground(getResources().getDrawable(R.drawable.bg_corner_bt1));
                BlankNotePaymentHelper.getInstance().getLoadingDialogManager().showLoadingDialog(FXBlankNoteCreditLoanProofActivity.this);
                ((IFXBlankNoteWebHelper)BlankNotePaymentHelper.getInstance().getPaymentWebHelper(PaymentType.PAY_TYPE_FX_CREDIT)).useFosunCreditPay(fcr, new IModelResultListener() {
                    @Override
                    public boolean onGetResultModel(NetResultModel resultModel) {
                        // The loading dialog is dismissed as soon as any result model arrives.
                        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
                        return true;
                    }

                    @Override
                    public void onSuccess(String code, Object data, List dataList, String message, String hint) {

                    }

                    @Override
                    public void onFail(String code, String message, String hint) {
                        // On failure the message is shown and the button is restored so the user
                        // can try again.
                        showToast(message);
                        submitBtn.setBackground(submitBg);
                        submitBtn.setEnabled(true);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // onError dismisses the dialog itself and restores the button, matching
                        // the failure path.
                        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
                        submitBtn.setBackground(submitBg);
                        submitBtn.setEnabled(true);
                    }
                });
            }
        });
    }
}
