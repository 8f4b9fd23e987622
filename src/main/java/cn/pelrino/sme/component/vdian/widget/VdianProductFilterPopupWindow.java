/*
 * Builds in code a full-width drop-down of four single-choice rows. Each row is a 44dp
 * LinearLayout holding one TextView, followed by a 1px divider, and carries its position as its
 * tag. A click compares the row's original label with currentItem. A repeat pick only dismisses. A
 * new pick moves the highlight, records the label, reports label and position to the listener,
 * then dismisses. The first row starts selected, and refreshfilterTextViews rewrites the four
 * visible labels with counts.
 */
package cn.pelrino.sme.component.vdian.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelrino.sme.R;

import com.eltetor.common.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class VdianProductFilterPopupWindow extends PopupWindow {
    /**
     * Initial labels; refreshfilterTextViews replaces the entries, but each row's click handler
     * keeps the label it captured at build time.
     */
    private final String[] items = new String[]{"全部商品", "在售中", "已下架", "无图片"};
    /**
     * Positions stored as row tags and reported to the listener as the item position.
     */
    private final int[] itemsIDs = new int[]{0, 1, 2, 3};

    Context mContext;
    /**
     * Original label of the selected row; duplicate clicks are detected by comparing text, not
     * position.
     */
    private String currentItem;
    private OnFliterItemClickListener _listener;
    private TextView currentSelectedTextView;
    /**
     * TextViews in row order, so list index equals row position; the refresh method depends on
     * this.
     */
    private List<TextView> itemTextViews;

    public VdianProductFilterPopupWindow(Context context) {
        super(context);

        this.mContext = context;
        
        initView();

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(context.getResources().getDrawable(R.color.black_alpha_p50));
        this.setOutsideTouchable(true);
        // Focusable, so the popup takes input while shown, and outside touches dismiss it as
        // enabled just above.
        this.setFocusable(true);
    }

    private void initView(){
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setGravity(Gravity.CENTER);

        itemTextViews = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {

            // s is captured once per row. The data passed to the listener and the value kept in
            // currentItem are therefore always the label without a count, even after a refresh.
            final String s = items[i];
            LinearLayout itemRoot = new LinearLayout(mContext);
            LinearLayout.LayoutParams itemRootlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(mContext,44));
            itemRoot.setLayoutParams(itemRootlp);
            itemRoot.setGravity(Gravity.CENTER);
            itemRoot.setTag(itemsIDs[i]);
           
            itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both sides are original labels, so refreshed counts never break the repeat
                    // check.
                    if(currentItem.equals(s)){
                        dismiss();
                        return;
                    }
                    // Clears any compound drawables from the previously selected row before the
                    // selection moves.
                    currentSelectedTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    LinearLayout itemClicked = (LinearLayout) v;
                    currentSelectedTextView = (TextView) itemClicked.getChildAt(0);

                    // Reset all rows to the default colour, then highlight the new one, so only
                    // one row is highlighted.
                    for(TextView item : itemTextViews) {
                        item.setTextColor(0xff333333);
                    }
                    currentSelectedTextView.setTextColor(0xff3F96F0);
                    currentItem = s;
                    // The position comes from the row tag; the third row, for example, reports 2.
                    if (_listener!=null)
                        _listener.onFliterItemClick(s, (int)v.getTag());

                    // Dismissing after the callback means any dismiss listener runs after
                    // onFliterItemClick.
                    dismiss();
                }
            });

            TextView item = new TextView(mContext);
            itemRoot.addView(item);
            LinearLayout.LayoutParams itemlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            item.setLayoutParams(itemlp);
            item.setText(s);
            item.setTextColor(0xff333333);
            item.setGravity(Gravity.CENTER);
            root.addView(itemRoot);
            itemTextViews.add(item);

            View line = new View(mContext);
            // The divider height is 1 raw pixel, not dp, so it stays hairline on every density.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            line.setLayoutParams(p);
            line.setBackgroundColor(0xffe1e2e1);
            root.addView(line);
            // The first row becomes the initial selection, matching currentItem = items[0] below.
            if(i == 0){
                currentSelectedTextView = item;
            }
        }
        
        currentSelectedTextView.setTextColor(0xff3F96F0);
        currentItem = items[0];
        this.setContentView(root);
    }

    public void setOnFliterItemClickListener(OnFliterItemClickListener listener) {
        this._listener = listener;
    }

    public interface OnFliterItemClickListener {
        void onFliterItemClick(String data, int position);
    }

    /**
     * Updates the array and the matching TextView by index; the rows' captured labels, and so
     * currentItem, are left as they were.
     */
    public void refreshfilterTextViews(int totalnum, int onSelNum, int offShelfNum, int noImgNum){
        items[0] = String.format("全部商品(%s)", totalnum);
        itemTextViews.get(0).setText(items[0]);

        items[1] = String.format("在售中(%s)", onSelNum);
        itemTextViews.get(1).setText(items[1]);

        items[2] = String.format("已下架(%s)", offShelfNum);
        itemTextViews.get(2).setText(items[2]);

        items[3] = String.format("无图片(%s)", noImgNum);
        itemTextViews.get(3).setText(items[3]);
    }
}
