/*
 * Shows a tappable filter label that opens a VdianProductFilterPopupWindow below itself and
 * mirrors the popup's choice back into the label. A tap on the bar shows the popup and calls
 * onFilterWindowShow. A pick in the popup relabels tv_filter from this class's own items array,
 * records curItemId and forwards the label and position. Every dismissal resets the label colour
 * and calls onFilterWindowDismiss. refreshFilterNums rewrites the labels both here and in the
 * popup, so the two arrays keep the same order and counts.
 */
package cn.pelrino.sme.component.vdian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelrino.sme.R;

public class VdianProductFilterLayout extends FrameLayout {
    
    private LinearLayout ll_filter;
    private TextView tv_filter;
   
    private OnFilterSelectListener filterSelectListener;
    /**
     * Labels indexed by popup position 0..3. final fixes only the array reference;
     * refreshFilterNums replaces the entries with versions that carry counts.
     */
    private final String[] items = new String[]{"全部商品", "在售中", "已下架", "无图片"};
    /**
     * Position of the last item picked, used to relabel tv_filter when the counts change; it
     * starts at 0 to match the popup's initial selection.
     */
    private int curItemId = 0;

    private Context mContext;
    private VdianProductFilterPopupWindow filterPopupWindow;

    public VdianProductFilterLayout(Context context) {
        super(context);
        this.mContext = context;
        init();
        set();
    }
    
    public VdianProductFilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
        set();
    }

    public VdianProductFilterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
        set();
    }
    
    private void init()   {
        LayoutInflater.from(mContext).inflate(R.layout.component_vdian_product_filter_layout, this);
        ll_filter = (LinearLayout) this.findViewById(R.id.vdian_product_ll_filter);
        tv_filter = (TextView) this.findViewById(R.id.vdian_product_tv_filter);
        // One popup per layout, reused for every opening; its item and dismiss listeners are
        // attached in set.
        filterPopupWindow = new VdianProductFilterPopupWindow(mContext);
    }
    
    private void set(){
        ll_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole layout is the anchor, so the popup opens directly beneath the filter
                // bar.
                filterPopupWindow.showAsDropDown(VdianProductFilterLayout.this);
                if(filterSelectListener != null) {
                    filterSelectListener.onFilterWindowShow();
                }
            }
        });


        filterPopupWindow.setOnFliterItemClickListener(new VdianProductFilterPopupWindow.OnFliterItemClickListener() {
            @Override
            public void onFliterItemClick(String data, int position) {
                // The text comes from this class's items at the given position, not from data.
                // After refreshFilterNums(10, 6, 3, 1), picking position 1 shows "在售中(6)".
                tv_filter.setText(items[position]);
                tv_filter.setTextColor(0x333333);
                curItemId = position;
                if(filterSelectListener != null) {
                    filterSelectListener.onFilterSelect(data, position);
                }
            }
        });
        
        filterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This runs on every dismissal, both after a pick and on an outside touch. Because
                // the popup calls its listener before dismissing, onFilterSelect always precedes
                // onFilterWindowDismiss.
                if (tv_filter.getText().toString().equals(items[0])){
                    tv_filter.setTextColor(getResources().getColor(R.color._333333));
                }else{
                    tv_filter.setTextColor(getResources().getColor(R.color._333333));
                }
                if(filterSelectListener != null) {
                    filterSelectListener.onFilterWindowDismiss();
                }
            }
        });
    }
    
    
    public void setOnFilterSelectListener(OnFilterSelectListener listener){
        this.filterSelectListener = listener;
    }
    
    
    public interface OnFilterSelectListener{
        void onFilterWindowShow();
        void onFilterWindowDismiss();
        void onFilterSelect(String data, int position);
    }

    /**
     * Disabling ll_filter stops taps from opening the popup; the current label stays as it is.
     */
    public void setClickEnable(boolean enable){
        ll_filter.setEnabled(enable);
    }

    /**
     * Each count is formatted with %s, so refreshFilterNums(10, 6, 3, 1) yields "全部商品(10)" for
     * item 0. The label keeps showing the item at curItemId, now with its count.
     */
    public void refreshFilterNums(int totalnum, int onSelNum, int offShelfNum, int noImgNum){
        items[0] = String.format("全部商品(%s)", totalnum);
        items[1] = String.format("在售中(%s)", onSelNum);
        items[2] = String.format("已下架(%s)", offShelfNum);
        items[3] = String.format("无图片(%s)", noImgNum);
        tv_filter.setText(items[curItemId]);

        filterPopupWindow.refreshfilterTextViews(totalnum, onSelNum, offShelfNum, noImgNum);
    }
}
