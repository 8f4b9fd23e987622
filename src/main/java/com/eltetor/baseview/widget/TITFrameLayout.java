/*
 * Base frame layout whose constructors call initViews and then setViews, so subclasses build their
 * views during construction, before their own field initializers run.
 */
package com.eltetor.baseview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public abstract class TITFrameLayout extends FrameLayout {
    protected Context mContext;
    protected View contentView;

    public TITFrameLayout(Context context) {
        super(context);
        mContext=context;
        initViews();
        setViews();
    }

    public TITFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        initViews();
        setViews();
    }

    protected void setContentView(int resId){
        // Inflating with a non-null root attaches the layout and returns the root, so contentView
        // is this view.
        contentView= LayoutInflater.from(mContext).inflate(resId,this);
    }

    protected abstract void initViews();
    protected abstract void setViews();
}
