/*
 * Inflates payswitch_bankcard_add_more_item into this LinearLayout and keeps references to its
 * bank logo image and title text. It has no setters of its own, and every constructor runs the
 * same inflation.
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

/**
 * 快捷：增加其他支持银行卡
 */
public class PaySwitchAddMoreBankCardLayout extends LinearLayout {

    public PaySwitchAddMoreBankCardLayout(Context context) {
        super(context);
        initLayout();
    }

    public PaySwitchAddMoreBankCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public PaySwitchAddMoreBankCardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }




    /************************************************************************************************
     *　添加更多银行卡
     *******************************************************************************************************/

    private ImageView im_bank_logo;
    private TextView tv_add_more;


    /**
     * Inflating with this as root attaches the item's views directly to this layout, so the
     * lookups below search the views just added.
     */
    private void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View mRoot = inflater.inflate(R.layout.payswitch_bankcard_add_more_item, this);
        im_bank_logo = (ImageView) mRoot.findViewById(R.id.quickpay_bank_logo1);
        tv_add_more = (TextView) mRoot.findViewById(R.id.tvLibsPaymodeTitle);
    }
}
