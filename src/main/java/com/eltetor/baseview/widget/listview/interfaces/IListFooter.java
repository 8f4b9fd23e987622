/*
 * Contract for a list footer that shows text or a custom view and can be shown or hidden.
 */
package com.eltetor.baseview.widget.listview.interfaces;

import android.view.View;
import android.widget.LinearLayout;

/**
 * 列表底部的提示
 */
public interface IListFooter {

    LinearLayout setFooterTips(String footerTips);

    LinearLayout setFooterTips(View footerTips);

    void setFooterVisibility(boolean visibility);
}
