/*
 * Header bar that inflates baidu_nav into itself and keeps the back button, title and right-hand
 * text view. Every constructor runs initViews, so the views are bound whichever way the bar is
 * created. The setters do nothing when a view was not found in the layout.
 */
package com.baidu.ocr.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.R;

/*
* 导航条
* */
public class NavigationBar extends LinearLayout {

    private ImageButton img_back;
    private TextView tv_title;
    private TextView tv_right;

    public NavigationBar(Context context) {
        super(context);
        initViews();
    }

    public NavigationBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NavigationBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NavigationBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }


    private void initViews() {
        LinearLayout linearLayout =
                (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.baidu_nav, this);
        img_back = linearLayout.findViewById(R.id.quickpay_header_back);
        tv_title = linearLayout.findViewById(R.id.quickpay_header_title);
        tv_right = linearLayout.findViewById(R.id.quickpay_header_bt_more);
    }


    public void setBackClickListener(View.OnClickListener listener) {
        // Returns quietly when the layout lacks the back button, instead of throwing.
        if (img_back == null) {
            return;
        }
        img_back.setOnClickListener(listener);
    }

    /*
     * 设置标题
     * */
    public void setTitle(String title) {
        if (tv_title == null) {
            return;
        }
        // A null or empty title keeps the current text rather than clearing it.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
    }

    /**
     * The getters expose the bound views so callers can restyle them or use the right text, which
     * has no setter; each may be null if its id was missing.
     */
    public ImageButton getImg_back() {
        return img_back;
    }

    public TextView getTv_title() {
        return tv_title;
    }

    public TextView getTv_right() {
        return tv_right;
    }
}
