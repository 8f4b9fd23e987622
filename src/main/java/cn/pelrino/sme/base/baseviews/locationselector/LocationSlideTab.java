/*
 * A breadcrumb-style tab strip for the area picker. Each TextView tab holds the AreaModel chosen
 * at its level as its tag, and an untagged tab shows the choose prompt. It starts with one prompt
 * tab. setSelectedText fills a tab and appends the next prompt until maxTabCount tabs exist, while
 * a tab click runs reselect to clear that tab and remove every later one. The parent's tabCount,
 * selectedPosition and currentPosition are resynced after each change, and results are read back
 * from the tab texts.
 */
package cn.pelrino.sme.base.baseviews.locationselector;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelrino.sme.R;

import com.eltetor.baseview.widget.PagerSlidingTabStrip;
import com.eltetor.common.DensityUtil;

public class LocationSlideTab extends PagerSlidingTabStrip {
    /**
     * Defaults to 4 and is set by setMaxTabCount before the first selection.
     */
    protected int maxTabCount = 4;

    private onTabClickListener listener;

    public interface onTabClickListener {
        void onTabClick(AreaModel tag);
    }

    public LocationSlideTab(Context context) {
        this(context, null);
    }

    public LocationSlideTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationSlideTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    public void setonTabClickListener(onTabClickListener listener) {
        this.listener = listener;
    }

    public void setMaxTabCount(int maxTabCount) {
        this.maxTabCount = maxTabCount;
    }

    /**
     * Counts the tabs that currently exist, which can be fewer than maxTabCount.
     */
    public int getTabViewCount() {
        return tabsContainer.getChildCount();
    }

    /**
     * True only when the tab at index maxTabCount-1 exists and holds a chosen area.
     */
    public boolean isLastTabFilled() {
        return tabsContainer.getChildAt(maxTabCount - 1) != null
                && tabsContainer.getChildAt(maxTabCount - 1).getTag() != null;
    }

    private void initView() {
        selectedTabTextColor = getResources().getColor(R.color._1ea9d1);
        setIndicatorColor(getResources().getColor(R.color._1ea9d1));
        setTextSize(14);

        addTextTab(0, getContext().getString(R.string.location_selector_choose));

        // tabCount is synced from the container because addTextTab does not update it.
        tabCount = tabsContainer.getChildCount();
        updateTabStyles();
    }

    public void setSelectedText(int position, String newText, AreaModel tag) {

        TextView tv = (TextView) tabsContainer.getChildAt(position);
        if (tv != null) {
            tv.setTypeface(null, Typeface.BOLD);
            tv.setText(newText);
            tv.setTag(tag);

            // A tab is appended only when the last tab is filled and the limit is not reached.
            // With maxTabCount 2, filling tab 0 adds tab 1 and moves the selection there; filling
            // tab 1 adds nothing, since 2 is not below 2. Filling an earlier tab does not remove
            // later ones.
            if (position + 1 == tabCount && tabCount < maxTabCount) {
                addTextTab(position + 1, getContext().getString(R.string.location_selector_choose));
                tabCount = tabsContainer.getChildCount();
                selectedPosition = position + 1;
                currentPosition = position + 1;
            }

            updateTabStyles();
        }
    }

    @Override
    public void updateTabStyles() {
        super.updateTabStyles();
        // Bold is reapplied to every tab after the parent's styling pass. Each child is cast to
        // TextView, so only TextView tabs may be added.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTypeface(null, Typeface.BOLD);
        }
    }

    @Override
    protected void addTab(int position, View tabView) {
        // Tabs wrap their text, get 15dp left and 10dp right margins, and are inserted at the
        // given index.
        LinearLayout.LayoutParams lp_tab = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp_tab.leftMargin = DensityUtil.dip2px(getContext(), 15);//15
        lp_tab.rightMargin = DensityUtil.dip2px(getContext(), 10);//10
        tabsContainer.addView(tabView, position, lp_tab);
    }

    @Override
    public void addTextTab(final int position, CharSequence title) {
        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setTextSize(14);
        // The width cap is in pixels. Longer names stay on one line and are cut with an ellipsis
        // at the end.
        textView.setMaxWidth(200);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine();

        int dp = DensityUtil.dip2px(getContext(), 12);
        textView.setPadding(0, dp, 0, dp);

        // The click reports the area on the tab before this one, so the list can show that area's
        // children. For tab 0, getChildAt(-1) gives null and the listener gets null. If the
        // previous tab exists but has no tag, no callback is made, yet the tab is still reset.
        textView.setOnClickListener(v -> {
            View tv = tabsContainer.getChildAt(position - 1);
            if (tv != null) {
                AreaModel tag = (AreaModel) tv.getTag();
                if (tag != null && listener != null) {
                    listener.onTabClick(tag);
                }
            } else if (listener != null) {
                listener.onTabClick(null);
            }

            reselect(position);
        });

        addTab(position, textView);
    }

    /**
     * Resets the tab to the prompt and removes every tab after it. With tabCount 4 and tagPosition
     * 1, two views are removed from index 2, leaving 2 tabs. This relies on tabCount matching the
     * child count.
     */
    public void reselect(int tagPosition) {
        ((TextView) tabsContainer.getChildAt(tagPosition)).setText(getContext().getString(R.string.location_selector_choose));
        tabsContainer.getChildAt(tagPosition).setTag(null);
        tabsContainer.removeViews(tagPosition + 1, tabCount - tagPosition - 1);
        tabCount = tabsContainer.getChildCount();
        selectedPosition = tagPosition;
        currentPosition = tagPosition;

        updateTabStyles();
    }

    public String getFullLocation(int tagCount) {
        if (tagCount > tabsContainer.getChildCount()) {
            return null;
        }

        StringBuilder fullLocation = new StringBuilder();
        for (int i = 0; i < tagCount; i++) {
            TextView tv = (TextView) tabsContainer.getChildAt(i);
            fullLocation.append(tv.getText());
        }

        return fullLocation.toString();
    }

    /**
     * Reads the first three tab texts. Any exception, for example from a missing tab when fewer
     * than three exist, is caught and printed, leaving that field and the ones after it null.
     */
    public CallbackLocationModel getCallbackLocationModel() {
        CallbackLocationModel model = new CallbackLocationModel();

        try {
            model.province = (String) ((TextView) tabsContainer.getChildAt(0)).getText();
            model.city = (String) ((TextView) tabsContainer.getChildAt(1)).getText();
            model.district = (String) ((TextView) tabsContainer.getChildAt(2)).getText();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }
}
