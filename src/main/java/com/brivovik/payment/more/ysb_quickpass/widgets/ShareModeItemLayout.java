/*
 * Single share-option view that inflates an icon and a label into this LinearLayout. Construction
 * only looks up the two views, so init must set the icon resource and the text before the item
 * shows anything.
 */
package com.brivovik.payment.more.ysb_quickpass.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovik.payment.R;

public class ShareModeItemLayout extends LinearLayout {
    private ImageView ivShareLogo;
    private TextView tvShareLabel;

    public ShareModeItemLayout(Context context) {
        super(context);
        initLayout();
    }

    public ShareModeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public ShareModeItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public void init(int logoId, String label) {
        ivShareLogo.setImageResource(logoId);
        tvShareLabel.setText(label);
    }

    private void initLayout() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.quickpass_share_mode_item, this);
        ivShareLogo = (ImageView) view.findViewById(R.id.ivShareLogo);
        tvShareLabel = (TextView) view.findViewById(R.id.tvShareLabel);
    }

    /**
     * Sizes the icon as a square scaled to the screen width against a 640-pixel base. Example: a
     * screen 1080 pixels wide gives 1080 * 80 / 640 = 135 pixels per side. Integer division rounds
     * down, and the icon must already have layout params.
     */
    private void drawView() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        ViewGroup.LayoutParams layoutParams = ivShareLogo.getLayoutParams();
        layoutParams.height = layoutParams.width = screenWidth * 80 / 640;
        ivShareLogo.setLayoutParams(layoutParams);
    }
}
