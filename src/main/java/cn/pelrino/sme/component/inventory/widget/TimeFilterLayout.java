/*
 * Turns the TextView children of an inflated row into a single-choice selector. Each child is
 * tagged with its index, and a tap restyles the row and reports that index to the listener. init
 * must run before set because the click handlers read those tags. type remembers the last reported
 * index and starts at 0, so tapping the first child does nothing until another child has been
 * chosen.
 */
package cn.pelrino.sme.component.inventory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelrino.sme.R;

public class TimeFilterLayout extends LinearLayout {
    /**
     * Index of the currently selected child; a tap on that same index is ignored.
     */
    private int type;
    private LinearLayout ll_root;

    public interface OnFilterSelectListener {
        void onFilter(int position);
    }

    private OnFilterSelectListener mOnFilterSelectListener;

    public TimeFilterLayout(Context context) {
        this(context, null);
    }

    public TimeFilterLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeFilterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        set();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.inventory_time_filter_layout, this);
        ll_root = findViewById(R.id.ll_root);
        for (int i = 0; i < ll_root.getChildCount(); i++) {
            // Every child of ll_root is cast to TextView, so that container must hold only
            // TextViews.
            TextView childAt = (TextView) ll_root.getChildAt(i);
            childAt.setTag(i);
        }
    }

    private void set() {
        for (int i = 0; i < ll_root.getChildCount(); i++) {
            TextView childAt = (TextView) ll_root.getChildAt(i);
            childAt.setOnClickListener(view -> {
                // The selection is updated after the listener runs, so during onFilter type still
                // holds the previous index.
                if (type == (int) childAt.getTag()) return;
                changeStyle(childAt);
                if (null != mOnFilterSelectListener) {
                    mOnFilterSelectListener.onFilter((int) childAt.getTag());
                }
                type = (int) childAt.getTag();
            });
        }
    }

    /**
     * Resets every child to the unselected colours and background, then marks only the tapped one
     * as selected.
     */
    private void changeStyle(TextView view) {
        for (int i = 0; i < ll_root.getChildCount(); i++) {
            TextView childAt = (TextView) ll_root.getChildAt(i);
            childAt.setTextColor(getResources().getColor(R.color._333333));
            childAt.setBackgroundResource(R.drawable.bg_solid_white_corner_24dp);
        }
        view.setTextColor(getResources().getColor(R.color.white));
        view.setBackgroundResource(R.drawable.bg_solid_1ea9d1_corner_24dp);
    }

    public void setOnFilterSelectListener(OnFilterSelectListener onFilterSelectListener) {
        mOnFilterSelectListener = onFilterSelectListener;
    }
}
