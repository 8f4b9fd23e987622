/*
 * List footer with a loading view and a tips area that are never shown together, plus a state
 * where both are hidden; the constructor inflates the layout into this view and starts hidden. The
 * tips area holds either the stock text view or a caller's view, and showNomoreTips reveals
 * whichever was last set.
 */
package com.eltetor.baseview.widget.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eltetor.eltetor.R;

/**
 * 列表底部：加载中显示进度条，没有更多时显示提示。
 */
public class FooterLoadingView extends LinearLayout {

    private final View loadingView;
    private final LinearLayout llTips;
    private final TextView tvTips;

    public FooterLoadingView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.footer_loading_view, this);
        loadingView = findViewById(R.id.loading_view);
        llTips = (LinearLayout) findViewById(R.id.footer_loading_ll_tips);
        tvTips = (TextView) findViewById(R.id.footer_loading_tv_tips);
        hide();
    }

    public LinearLayout setFooterTips(String footerTips) {
        llTips.removeAllViews();
        // The stock TextView is added back after clearing, so switching back from a custom view
        // restores it.
        llTips.addView(tvTips);
        tvTips.setText(footerTips);
        return llTips;
    }

    public LinearLayout setFooterTips(View footerTips) {
        llTips.removeAllViews();
        llTips.addView(footerTips);
        return llTips;
    }

    public void showProgressbar() {
        loadingView.setVisibility(VISIBLE);
        llTips.setVisibility(GONE);
    }

    public void hide() {
        loadingView.setVisibility(GONE);
        llTips.setVisibility(GONE);
    }

    public void showNomoreTips() {
        loadingView.setVisibility(GONE);
        llTips.setVisibility(VISIBLE);
    }
}
