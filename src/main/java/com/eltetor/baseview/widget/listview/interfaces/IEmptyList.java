/*
 * Contract for lists that show a placeholder when empty: implementers accept a custom view, text,
 * an image or both, and return the views used so callers can style them further.
 */
package com.eltetor.baseview.widget.listview.interfaces;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表为空时显示的内容
 */
public interface IEmptyList {

    class EmptyHolder {
        public ImageView ivEmpty;
        public TextView tvEmpty;
    }

    LinearLayout setEmptyView(View view);

    TextView setEmptyTips(String desc);

    ImageView setEmptyImageResid(int resId);

    EmptyHolder setEmptyImageResidAndTips(int resId, String info);
}
