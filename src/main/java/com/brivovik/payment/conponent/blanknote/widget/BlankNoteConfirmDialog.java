/*
 * A dialog that places two text blocks with a tappable contract image between them, inside the
 * scrollable content area of its base dialog. From construction it is registered with the payment
 * process manager. When a status change carries a sign result whose signResult is 1, the contract
 * image switches to its selected drawable. That result is kept for getSignResult. Callers fill
 * both texts, attach a click handler to the contract, and may hide it.
 */
package com.brivovik.payment.conponent.blanknote.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.baseview.widget.UniversalDialog;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.R;
import com.brivovik.payment.interfaces.OnPaymentStatusChangeListener;
import com.brivovik.payment.more.ysb_bn.ysb_yzbn.net.SignResult;

public class BlankNoteConfirmDialog extends UniversalDialog implements OnPaymentStatusChangeListener{
    private TextView textUp;
    private TextView textDown;
    private ImageView contract;
    private boolean isChecked = false;
    private SignResult signResult;

    public BlankNoteConfirmDialog(Context context) {
        super(context);
        // Registration comes before the views are built, and from here on every status change
        // reaches onChanged.
        PaymentProcessManager.getInstance().addOnPaymentStatusListener(this);
        initViews();
    }

    private void initViews() {
        setContentScrollMaxHeight(265);
        textUp = new TextView(getContext());
        textUp.setLineSpacing(0, 1.5f);
        textUp.setTextColor(Color.parseColor("#333333"));
        textUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textDown = new TextView(getContext());
        textDown.setLineSpacing(0, 1.5f);
        textDown.setTextColor(Color.parseColor("#333333"));
        textDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // The add order sets the vertical order: textUp, then the contract image, then textDown.
        addViewInScrollerINContentView(textUp);
        contract = new ImageView(getContext());
        contract.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.yz_blank_note_contract_unselected));
        // The layout params are read only after the view has been added, because that call is what
        // gives it params. The cast relies on the scroller's container being a LinearLayout.
        addViewInScrollerINContentView(contract);
        ((LinearLayout.LayoutParams)contract.getLayoutParams()).width =  LinearLayout.LayoutParams.WRAP_CONTENT;
        ((LinearLayout.LayoutParams)contract.getLayoutParams()).setMargins(0,dip2px(18),0,dip2px(18));
        ((LinearLayout.LayoutParams)contract.getLayoutParams()).gravity = Gravity.LEFT;
        addViewInScrollerINContentView(textDown);
    }

    public void setContractOnClickListener(View.OnClickListener listener){
        contract.setOnClickListener(listener);
    }

    /**
     * This setter takes a CharSequence so styled spans survive, while setTextDown takes only a
     * String.
     */
    public void setTextUp(CharSequence text){
        textUp.setText(text);
    }

    public void setTextDown(String text) {
        textDown.setText(text);
    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onChanged(Object payRs) {
        try {
            // A payload that is not a SignResult throws a ClassCastException, which is caught
            // below and leaves the stored result unchanged. A null payload is stored as null, and
            // the field access then throws and is caught.
            signResult = (SignResult) payRs;
            // Only a value of 1 selects the image. Any other value, for example 0, leaves the
            // current drawable as it is, and nothing here switches it back to unselected.
            if (signResult.signResult == 1) {
                contract.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.yz_blank_note_contract_selected));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the last result received through onChanged, or null if none has arrived yet.
     */
    public SignResult getSignResult(){
        return signResult;
    }

    public void setContractEnable(boolean isEnable) {
        if (isEnable) {
            contract.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the image from layout, so its 18 dp top and bottom margins disappear
            // too and textDown moves up under textUp.
            contract.setVisibility(View.GONE);
        }
    }

}
