/*
 * Shows the SMS-verification dialog used to unbind a quick-pay bank card, reusing the base
 * dialog's views and code-request flow. The caller creates it with newInstance, then sets the card
 * id and the bound phone number; that number is the SMS target and is also sent with the delete
 * request. Confirm reads the typed code and passes card id, phone and code to
 * YSBQuickPassWebHelper.deleteCard. Success dismisses the dialog and finishes the host activity,
 * while fail and error only show a toast and leave the dialog open.
 */
package com.brivovik.payment.more.ysb_quickpass.fragments;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.eltetor.baseview.widget.drawable.ShapeDrawable;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.R;
import com.brivovik.payment.more.ysb_quickpass.net.YSBQuickPassWebHelper;

import java.util.List;

public class QuickPayDeleteCardSMVerifyDialogFragment extends QuickPayBaseSMVerifyDialogFragment {
    /**
     * Sent as bankCardId in the delete request; stays 0 unless setCardId is called before confirm.
     */
    private int cardId;
    /**
     * Starts empty, so the masked form is empty until a number is set.
     */
    private String phonenum_of_binded_bank = "";

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    @Override
    String getSMTargetPhone() {
        return phonenum_of_binded_bank;
    }

    @Override
    public void setPhonenum_of_binded_bank(String phonenum_of_binded_bank){
        this.phonenum_of_binded_bank = phonenum_of_binded_bank;
    }

    @Override
    public String getPhonenum_of_binded_bankWithMask() {
        // Keeps the first three characters and everything from index 7, e.g. 13812345678 becomes
        // 138****5678; any non-empty value needs at least seven characters for substring(7).
        return !TextUtils.isEmpty(phonenum_of_binded_bank)?phonenum_of_binded_bank.substring(0,3)+"****"+phonenum_of_binded_bank.substring(7):"";
    }

    public static QuickPayDeleteCardSMVerifyDialogFragment newInstance() {
        // No arguments are set here; setCardId and setPhonenum_of_binded_bank must follow before
        // the dialog is used.
        QuickPayDeleteCardSMVerifyDialogFragment dialog = new QuickPayDeleteCardSMVerifyDialogFragment();
        return dialog;
    }

    @Override
    protected void setViewStyles() {
        // Each of the four views gets its own rectangle ShapeDrawable; only the input and the
        // confirm button get a stroke of width 2, and the input has square corners.
        ShapeDrawable shapeDrawable = new ShapeDrawable.ShapeDrawableBuilder()
                .setShape(GradientDrawable.RECTANGLE)
                .setColor(getResources().getColor(R.color._ffffff))
                .setCornerRadius(10)
                .setStrokeWidth(0)
                .build();
        dialog_root.setBackgroundDrawable(shapeDrawable);

        ShapeDrawable editinputdrawable = new ShapeDrawable.ShapeDrawableBuilder()
                .setShape(GradientDrawable.RECTANGLE)
                .setColor(getResources().getColor(android.R.color.transparent))
                .setCornerRadius(0)
                .setStrokeWidth(2)
                .setStrokeColor(getResources().getColor(R.color._999999))
                .build();
        ed_verifycode.setBackgroundDrawable(editinputdrawable);

        ShapeDrawable okbuttondrawable = new ShapeDrawable.ShapeDrawableBuilder()
                .setShape(GradientDrawable.RECTANGLE)
                .setColor(getResources().getColor(R.color._ffffff))
                .setCornerRadius(8)
                .setStrokeWidth(2)
                .setStrokeColor(getResources().getColor(R.color._fd5c02))
                .build();
        tv_quickpay_confirm.setBackgroundDrawable(okbuttondrawable);

        ShapeDrawable getVerifyCodeDrawable = new ShapeDrawable.ShapeDrawableBuilder()
                .setShape(GradientDrawable.RECTANGLE)
                .setColor(getResources().getColor(R.color._fd5c02))
                .setCornerRadius(8)
                .setStrokeWidth(0)
                .build();
        quickpay_getVerifyCode.setBackgroundDrawable(getVerifyCodeDrawable);
    }

    @Override
    protected void setListners() {
        // The base listeners are registered first; setting a click listener on tv_quickpay_confirm
        // here replaces any the base attached to that view.
        super.setListners();
        tv_quickpay_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String verifycode = ed_verifycode.getText().toString();
                // An empty code stops here with a prompt, so no request is sent.
                if (TextUtils.isEmpty(verifycode)) {
                    Toast.makeText(getActivity(), "请输入短信验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // getSMTargetPhone returns the bound number set by the caller.
                YSBQuickPassWebHelper.deleteCard(cardId, getSMTargetPhone(), verifycode, new IModelResultListener() {
                    @Override
                    public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                        // Dismissing first also resets the title and button text, then the host
                        // activity is finished.
                        dismiss();
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }

                    @Override
                    public void onFail(String code, String message, String hint) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public boolean onGetResultModel(NetResultModel resultModel) {
                        // Runs for every parsed response before the code check; returning true
                        // lets BaseWebHelper go on to onSuccess for code 40001, so a success
                        // message can be toasted here and again in onSuccess.
                        if (!TextUtils.isEmpty(resultModel.message)) {
                            Toast.makeText(getActivity(), resultModel.message, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                });

            }
        });
    }

    @Override
    public void dismiss() {
        // Restores the title and the get-code button text after the base dismiss, so a later
        // showing starts from the default labels.
        super.dismiss();
        quickpay_sm_title.setText("验证码");
        quickpay_getVerifyCode.setText("获取验证码");
    }

    @Override
    int getCurrentVerifyCodeType() {
        // Fixed code type for this flow, returned to the base dialog.
        return 9;
    }
}
