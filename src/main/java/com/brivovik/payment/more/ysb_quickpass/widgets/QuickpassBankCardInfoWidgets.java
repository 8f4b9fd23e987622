/*
 * Subclass of BaseQuickpassBankCardInfoWidgets whose constructors call initLayout, which only
 * defers to the base implementation; it adds no state of its own.
 */
package com.brivovik.payment.more.ysb_quickpass.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class QuickpassBankCardInfoWidgets extends BaseQuickpassBankCardInfoWidgets {
    public QuickpassBankCardInfoWidgets(Context context) {
        super(context);
        initLayout();
    }

    public QuickpassBankCardInfoWidgets(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    @Override
    protected void initLayout() {
        super.initLayout();
    }
}
