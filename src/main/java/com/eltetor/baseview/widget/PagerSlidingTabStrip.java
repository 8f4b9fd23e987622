/*
 * Horizontally scrolling strip of equal-width text tabs bound to a ViewPager. setViewPager
 * registers a page listener, rebuilds one tab per adapter page and syncs both indexes; scroll
 * callbacks update currentPosition and currentPositionOffset, which onDraw uses to slide the
 * indicator between the current and next tab, while page selection recolours the tab text.
 * Clicking a tab moves the pager, and style setters store a value and reapply it to every tab.
 */
package com.eltetor.baseview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager的标签栏：每页一个文字标签，选中的标签文字变色，底部指示条跟随滑动。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    protected LinearLayout tabsContainer;
    protected ViewPager pager;

    protected int tabCount;
    protected int currentPosition = 0;
    protected int selectedPosition = 0;
    /**
     * Fraction from 0 to 1 of the way from currentPosition to the next page, as reported by
     * onPageScrolled.
     */
    protected float currentPositionOffset = 0f;

    protected int selectedTabTextColor = 0xFF1EA9D1;
    private int indicatorColor = 0xFF1EA9D1;
    private int tabTextColor = 0xFF666666;
    /** 文字大小，sp */
    private int tabTextSize = 14;
    /**
     * 2dp in pixels, rounded to nearest; at density 1.5 this is (int)(3 + 0.5) = 3.
     */
    private final int indicatorHeight;
    private final int tabPadding;
    private final Paint rectPaint = new Paint();

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport stretches the tab container to at least the strip's width so weight-1 tabs
        // share it, and drawing is enabled so onDraw paints the indicator.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (2 * density + 0.5f);
        tabPadding = (int) (12 * density + 0.5f);
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    // Scrolls so the indicator's position sits a third of the way across the
                    // strip; tab left 300, width 200, offset 0.5 and strip width 900 give scroll x
                    // 300 + 100 - 300 = 100.
                    smoothScrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 3, 0);
                }
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                updateTabStyles();
            }
        });
        tabsContainer.removeAllViews();
        // A missing adapter yields zero tabs; page titles are read once, here.
        tabCount = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            addTextTab(i, pager.getAdapter().getPageTitle(i));
        }
        // Both indexes start at the pager's current page so the indicator and highlighted tab
        // agree before any scroll event.
        selectedPosition = currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    public void addTextTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager != null) {
                    // position is captured when the tab is created, so tab i always selects page
                    // i.
                    pager.setCurrentItem(position);
                }
            }
        });
        addTab(position, tab);
    }

    protected void addTab(int position, View tab) {
        tab.setFocusable(true);
        // Zero width with weight 1 splits the container width equally among the tabs.
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    public void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View v = tabsContainer.getChildAt(i);
            // Only TextView children are styled; other views added through addTab keep their own
            // look.
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
                tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = tabsContainer.getChildAt(currentPosition);
        // Nothing is drawn in the layout editor, or when there is no tab at the current position,
        // as with an empty adapter.
        if (isInEditMode() || current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Linear interpolation of both edges; offset 0.25, current left 0 and next left 200 give
        // left 50.
        if (currentPositionOffset > 0f && next != null) {
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        rectPaint.setColor(indicatorColor);
        int height = getHeight();
        // The bar covers the bottom indicatorHeight pixels of the strip.
        canvas.drawRect(left, height - indicatorHeight, right, height, rectPaint);
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    /**
     * @param textSize 文字大小，sp
     */
    public void setTextSize(int textSize) {
        this.tabTextSize = textSize;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.tabTextColor = textColor;
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        setTextColor(getResources().getColor(resId));
    }
}
