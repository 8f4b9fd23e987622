/*
 * Turns a row of TextViews from an inflated layout into a single-choice time filter. init tags
 * each child with its index, and set gives every child a click handler. A click on a child other
 * than the current one restyles the row, reports the child's index to the listener, then stores
 * that index as the selection. setSelect drives the same path from code by simulating a click. The
 * handlers read the tags, so init has to run before set.
 */
package cn.pelrino.sme.component.vdian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelrino.sme.R;

public class VdianOrderTimeFilterLayout extends LinearLayout {
    private LinearLayout llRoot;
    /**
     * Index of the selected child; it starts at 2, so a tap on the third child is ignored until
     * another child has been chosen.
     */
    private int type = 2;
    private OnFilterSelectListener mOnFilterSelectListener;

    public VdianOrderTimeFilterLayout(Context context) {
        this(context, null);
    }

    public VdianOrderTimeFilterLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public VdianOrderTimeFilterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        set();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_vdian_order_time_filter_layout,this);
        // The casts here and in set and changeStyle require every child of ll_vdian_time_root to
        // be a TextView.
        llRoot = (LinearLayout) findViewById(R.id.ll_vdian_time_root);
        for (int i = 0; i < llRoot.getChildCount(); i++) {
            TextView childAt = (TextView) llRoot.getChildAt(i);
            // The tag is the child's position, and it is later read back as the filter type passed
            // to onFilter.
            childAt.setTag(i);
        }
    }

    /**
     * performClick sends the call through the same duplicate check, restyling and callback as a
     * real tap. Passing the current type does nothing. An index outside 0..childCount-1 makes
     * getChildAt return null, so the call throws.
     */
    public void setSelect(int index){
        llRoot.getChildAt(index).performClick();
    }

    private void set() {
        for (int i = 0; i < llRoot.getChildCount(); i++) {
            TextView childAt = (TextView) llRoot.getChildAt(i);
            childAt.setOnClickListener(view -> {
                if (type == (Integer) childAt.getTag()){
                    // 如果选择的是当前项，直接返回
                    return;
                }
                // The row is restyled before the listener runs, so the listener already sees the
                // new highlight.
                changeStyle(childAt);
                if (mOnFilterSelectListener != null){
                    mOnFilterSelectListener.onFilter((Integer) childAt.getTag());
                }
                // The field is updated only after onFilter returns, so during the callback type
                // still holds the previous selection.
                type = (Integer) childAt.getTag();
            });
        }
    }

    /**
     * Resets every child to the unselected look first, then highlights the chosen one, so only the
     * chosen child ends up highlighted.
     */
    private void changeStyle(TextView selectTextView){
        for (int i = 0; i < llRoot.getChildCount(); i++) {
            TextView childAt = (TextView) llRoot.getChildAt(i);
            childAt.setTextColor(getResources().getColor(R.color._333333));
            childAt.setBackgroundResource(R.drawable.bg_solid_white_corner_24dp);
        }

        selectTextView.setTextColor(getResources().getColor(R.color.white));
        selectTextView.setBackgroundResource(R.drawable.bg_solid_white_stroke_3f96f0_corner_24dp);
    }

    public void setOnFilterSelectListener(OnFilterSelectListener onFilterSelectListener){
        this.mOnFilterSelectListener = onFilterSelectListener;
    }

    public interface OnFilterSelectListener{
        void onFilter(int type);
    }
}
