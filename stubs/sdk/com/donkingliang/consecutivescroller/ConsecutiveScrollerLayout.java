// Stand-in for ConsecutiveScroller 4.x ConsecutiveScrollerLayout
// (com.donkingliang.consecutivescroller), written from the app's callers: a ScrollView whose
// children (from XML or addView) are stacked in one vertical LinearLayout and scrolled as one.
package com.donkingliang.consecutivescroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * This stub is a plain ScrollView. A scrolling child such as a RecyclerView is not chained into
 * one scroll as it is in the library. getChildAt and getChildCount see only the inner
 * LinearLayout, not the views added to the layout.
 */
public class ConsecutiveScrollerLayout extends ScrollView {

    private final LinearLayout mContent;

    public ConsecutiveScrollerLayout(Context context) {
        this(context, null);
    }

    public ConsecutiveScrollerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConsecutiveScrollerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        super.addView(mContent, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child) {
        addView(child, -1);
    }

    @Override
    public void addView(View child, int index) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        addView(child, index, params != null ? params : new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child, int width, int height) {
        addView(child, -1, new LinearLayout.LayoutParams(width, height));
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        addView(child, -1, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mContent == null || child == mContent) {
            super.addView(child, index, params);
        } else {
            mContent.addView(child, index, params);
        }
    }

    /** Scrolls so that child's top sits offset pixels below the top edge (a negative offset scrolls past it). */
    public void scrollToChildWithOffset(View child, int offset) {
        int top = 0;
        for (View v = child; v != null && v != this; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            top += v.getTop();
        }
        scrollTo(0, top - offset);
    }
}
