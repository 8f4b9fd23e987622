/*
 * Shows installment plans as a vertical list, built entirely in code from the list passed to
 * setData. Each entry becomes a clickable row with its period note over its fee note and a right
 * arrow, and one-pixel-high grey dividers separate neighbouring rows. A tap forwards the row's
 * model to whichever OnChoseItemListener is registered at tap time.
 */
package com.brivovik.payment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.common.DensityUtil;
import com.brivovik.payment.R;
import com.brivovik.payment.model.AntCreditInstallmentPayPeriodModel;

import java.util.List;

public class AntCreditInstallmentPayLayout extends LinearLayout {

    /**
     * Five dp converted to pixels once in init. All paddings and margins are multiples of it.
     */
    private int dp5;

    private Context mContext;

    private List<AntCreditInstallmentPayPeriodModel> data;

    private OnChoseItemListener _listener;

    public AntCreditInstallmentPayLayout(Context context) {
        super(context);
        init();
    }

    public AntCreditInstallmentPayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AntCreditInstallmentPayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AntCreditInstallmentPayLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        this.mContext = this.getContext();
        this.dp5 = DensityUtil.dip2px(mContext, 5);
        this.setOrientation(VERTICAL);

    }

    public void setData(List<AntCreditInstallmentPayPeriodModel> data){
        this.data = data;
        // Each call replaces every existing row and divider, and passing null leaves the layout
        // empty.
        this.removeAllViews();

        if (data==null){
            return;
        }

        // A divider follows every list position except the last, so three entries give item,
        // divider, item, divider, item.
        for (int i =0;i<data.size();i++){
            addItem(data.get(i));
            if (i<data.size()-1){
                addDivider();
            }
        }
    }

    public void setOnChoseItemListener(OnChoseItemListener listener){
        this._listener = listener;
    }

    private void addItem(final AntCreditInstallmentPayPeriodModel model) {
        // A null entry adds no row, but setData still adds a divider after its position.
        if (model==null){
            return;
        }
        LinearLayout childLayout = new LinearLayout(mContext);
        this.addView(childLayout);
        // LayoutParams here resolves to LinearLayout.LayoutParams, which suits this vertical
        // parent.
        childLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        childLayout.setOrientation(HORIZONTAL);
        childLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Padding is 55dp on the left, 20dp on the right and 10dp on top and bottom. The 55dp left
        // edge matches the divider's left margin.
        childLayout.setPadding(11 * dp5, 2 * dp5, 4 * dp5, 2 * dp5);

        LinearLayout contentLayout = new LinearLayout(mContext);
        ImageView arrowImgView = new ImageView(mContext);

        childLayout.addView(contentLayout);
        childLayout.addView(arrowImgView);

        // Zero width with weight 1 lets the text column take all the width the arrow does not use,
        // so long notes wrap instead of pushing the arrow off.
        contentLayout.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        contentLayout.setOrientation(VERTICAL);

        arrowImgView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        arrowImgView.setImageResource(R.drawable.arrow_right_chapter);

        TextView periodTxtView = new TextView(mContext);
        TextView feeTxtView = new TextView(mContext);

        contentLayout.addView(periodTxtView);
        contentLayout.addView(feeTxtView);

        periodTxtView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        periodTxtView.setTextColor(0xff333333);
        periodTxtView.setTextSize(15);
        // Bottom padding of 5dp separates the period line from the fee line below it.
        periodTxtView.setPadding(0, 0, 0, dp5);

        feeTxtView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        feeTxtView.setTextColor(0xff666666);
        feeTxtView.setTextSize(12);

        periodTxtView.setText(model.periodNote);
        feeTxtView.setText(model.feeNote);

        childLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // _listener is read when the tap happens, not when the row is built, so a listener
                // set after setData still receives clicks.
                if (_listener!=null){
                    _listener.onItemClick(model);
                }
            }
        });
    }

    private void addDivider() {
        View divider = new View(mContext);
        this.addView(divider);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 1));
        // The right margin is 4*dp5/2, which is 10dp, narrower than the row's 20dp right padding.
        // Integer division applies to pixels, so an odd 4*dp5 rounds down.
        lp.setMargins(11 * dp5,0,4 * dp5 / 2,0);
        divider.setLayoutParams(lp);
        divider.setBackgroundColor(0xffe1e2e1);
    }

    public interface OnChoseItemListener {
        void onItemClick(AntCreditInstallmentPayPeriodModel model);
    }
}
