/*
 * One row describing a payment method: a logo with an optional cover, a title, tips text, a front
 * icon and a pay hint. Owners fill it through init and the setters, and unStableMode greys the row
 * out. Nothing in this class reverses unStableMode.
 */
package com.brivovik.payment.more.ysb_quickpass.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovik.payment.R;

public class PayCommonLayout
        extends LinearLayout {

    private ImageView ivLibsPaymode;
    private TextView  tvLibsPaymodeTitle;
    private ImageView ivLibsPaymodeFront;
    private TextView  tv_pay_hint;
    private TextView  tv_tips;

    /**
     * Public so owners can toggle the cover over the logo directly.
     */
    public View logo_cover;

    public PayCommonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    /**
     * The hint argument goes to the tips text, not to the pay hint view; that view is set
     * separately with setPayHintText.
     */
    public void init(int logo,
                     String title, String hint) {
        ivLibsPaymode.setImageResource(logo);
        tvLibsPaymodeTitle.setText(title);
        tv_tips.setText(hint);
    }

    /**
     * Shows the cover and greys the texts. The front icon is made INVISIBLE rather than GONE, so
     * the row keeps its width.
     */
    public void unStableMode() {
        logo_cover.setVisibility(VISIBLE);
        tvLibsPaymodeTitle.setTextColor(getResources().getColor(R.color._7c7c7d));
        tv_tips.setTextColor(getResources().getColor(R.color._999999));
        tv_pay_hint.setTextColor(getResources().getColor(R.color._999999));

        ivLibsPaymodeFront.setVisibility(View.INVISIBLE);
    }

    public void setFrontResid(int residd) {
        ivLibsPaymodeFront.setImageResource(residd);
    }

    public void setLogImageResourse(int res) {
        ivLibsPaymode.setImageResource(res);
    }

    /**
     * Takes a color resource ID, resolved through getResources().getColor, not a packed color
     * value.
     */
    public void setPayHintColor(int res) {
        tv_pay_hint.setTextColor(getResources().getColor(res));
    }

    public void setPayHintText(String hint) {
        this.tv_pay_hint.setText(hint);
        // Setting the text also makes the hint visible, whatever its earlier visibility.
        tv_pay_hint.setVisibility(VISIBLE);
    }

    public PayCommonLayout(Context context) {
        super(context);
        initLayout();
    }

    public PayCommonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.paytype_common_layout, this);
        ivLibsPaymode = (ImageView) v.findViewById(R.id.ivLibsPaymodeLogo);
        logo_cover = v.findViewById(R.id.logo_cover);
        tvLibsPaymodeTitle = (TextView) v.findViewById(R.id.tvLibsPaymodeTitle);
        tv_tips = (TextView) v.findViewById(R.id.tv_payment_mode_tips);
        ivLibsPaymodeFront = (ImageView) v.findViewById(R.id.ivLibsPaymodeFront);
        tv_pay_hint = (TextView) v.findViewById(R.id.tv_pay_hint);
    }

}
