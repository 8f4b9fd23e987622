/*
 * Shows a waiting animation while it submits a credit-line application built from the serialized
 * parameters passed in the launching intent, then reports the outcome in a modal dialog. onCreate
 * reads those parameters first and stops before any view setup or request when they are absent.
 * Otherwise it wires the views, the back button and the result dialog, then starts the request in
 * getData. The success callback stores the response in applyModel, which the dialog's confirm
 * button later reads to decide whether to hand result code 12 back to the caller. signCredit sends
 * applyModel's map as a signing request and returns RESULT_OK unless the reply's message is
 * "fail".
 */
package com.brivovik.payment.more.ysb_bn.ysb_fxbn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eltetor.baseview.TITActivity;
import com.eltetor.baseview.widget.UniversalDialog;
import com.eltetor.core.CoreFuncReturn;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.IResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.R;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.more.ysb_bn.BlankNotePaymentHelper;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.model.FXBlankNoteApplyModel;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.model.FXBlankNoteParamsModel;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.net.IFXBlankNoteWebHelper;
import com.brivovik.payment.more.ysb_quickpass.widgets.NavigationBar;

import java.util.List;

import org.json.JSONObject;

/**
 * 主页面-过场动画页
 */
public class FXBlankNoteTPageActivity extends TITActivity {

    private NavigationBar bar;
    private ImageView gifAnima;

    /**
     * Intent extra key under which the caller must put a serializable FXBlankNoteParamsModel;
     * without it the activity finishes straight away.
     */
    public static final String EXTRA_MODEL = "extra_model";

    private FXBlankNoteParamsModel paramsModel;

    private UniversalDialog dialog;
    /**
     * Set only in the apply request's success callback; the dialog buttons and signCredit read it,
     * so they rely on that request having succeeded first.
     */
    private FXBlankNoteApplyModel applyModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuxing_blank_note_transition_page);
        getIntentParams();
        // getIntentParams has already called finish() in this case; returning here also skips
        // initView, initListener and the request, since every later step dereferences paramsModel.
        if (paramsModel == null) {
            return;
        }
        initView();
        initListener();
        getData();
    }

    private void getIntentParams() {
        paramsModel = (FXBlankNoteParamsModel) getIntent().getSerializableExtra(EXTRA_MODEL);
        if (paramsModel == null) {
            finish();
        }
    }


    private void initView() {
        bar = (NavigationBar) findViewById(R.id.transiton_page_bar);
        gifAnima = (ImageView) findViewById(R.id.fuxing_blank_note_transition_gif);
        bar.setTitle("药师帮白条支付");
        dialog = new UniversalDialog(this);
    }

    private void initListener() {

        bar.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The dialog cannot be cancelled, so its confirm button is the only way to close it; it is
        // shown from onSuccess, after applyModel has been set.
        dialog.setTitleBarVisibility(false);
        dialog.setCancelable(false);
        dialog.addButton("确定", 1, new UniversalDialog.OnClickListener() {
            @Override
            public void onClick(UniversalDialog dialog, View stub) {
                dialog.dismiss();
                // Result code 12 is set only when the check passed; on a failed check the activity
                // finishes without setting a result, so the caller sees the default
                // RESULT_CANCELED.
                if (applyModel.check) {
                    Intent intent = new Intent();
                    setResult(12, intent);
                }
                finish();
            }
        });
    }

    /**
     * A fresh dialog is built on each call; a "fail" reply shows its data text there and the
     * button closes the activity, while any other parsed reply returns RESULT_OK at once.
     */
    private void signCredit() {

        final UniversalDialog signDialog = new UniversalDialog(this);
        signDialog.setTitleBarVisibility(false);
        signDialog.setCancelable(false);
        signDialog.addButton("确定", 1, new UniversalDialog.OnClickListener() {
            @Override
            public void onClick(UniversalDialog dialog, View stub) {
                dialog.dismiss();
                finish();
            }
        });

        IFXBlankNoteWebHelper webHelper = (IFXBlankNoteWebHelper) BlankNotePaymentHelper.getInstance().getPaymentWebHelper(PaymentType.PAY_TYPE_FX_CREDIT);
        webHelper.signFXCredit(applyModel.map, new IResultListener() {
            @Override
            public void onResult(CoreFuncReturn cfr) {
                // When cfr.isOK is false, or the JSON in the tag lacks a message, code or data
                // field, nothing is shown: getString throws, the exception is only printed, and
                // the activity stays open.
                if (cfr.isOK) {
                    String json = (String) cfr.tag;
                    try {
                        JSONObject object = new JSONObject(json);
                        String message = object.getString("message");
                        String code = object.getString("code");
                        String data = object.getString("data");
                        if (message.equals("fail")) {
                            signDialog.setContent(data);
                            signDialog.show();
                            return;
                        }
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        });
    }

    private void getData() {
        // Plays the waiting GIF while the apply request runs; DATA caches the original GIF
        // bytes.
        Glide.with(this).asGif().load(R.drawable.fuxing_blank_note_transition_wait).diskCacheStrategy(DiskCacheStrategy.DATA).into(gifAnima);
        // The helper registered for this payment type is cast to the interface; a helper that does
        // not implement it makes this line throw ClassCastException.
        IFXBlankNoteWebHelper webHelper = (IFXBlankNoteWebHelper) BlankNotePaymentHelper.getInstance().getPaymentWebHelper(PaymentType.PAY_TYPE_FX_CREDIT);
        webHelper.applyFXBlankNote(13, paramsModel.name, paramsModel.idCardNo, paramsModel.creditCardNo, paramsModel.phoneNo, paramsModel.verifyCode, new IModelResultListener<FXBlankNoteApplyModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, FXBlankNoteApplyModel data, List<FXBlankNoteApplyModel> dataList, String message, String hint) {
                applyModel = data;
                //弹出弹窗提示结果
                if (!data.check) {
                    dialog.setContent(data.failReason);
                } else {
                    dialog.setContent("白条开通成功");
                }
                dialog.show();
            }

            @Override
            public void onFail(String code, String message, String hint) {
                // Failures and errors show their message as a toast and close the activity without
                // setting a result.
                showToast(message);
                finish();
            }

            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed, so the user cannot leave while the request runs; the
        // navigation bar's back button still calls finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
