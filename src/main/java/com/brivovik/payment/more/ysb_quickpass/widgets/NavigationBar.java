/*
 * Header bar that inflates a back button, a title and right-hand text into itself. All four
 * constructors run the same inflation. The setters do nothing if a view is missing, and anything
 * without a setter, such as the right-hand text, is reached through the getters.
 */
package com.brivovik.payment.more.ysb_quickpass.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovik.payment.R;

public class NavigationBar extends LinearLayout {

	private ImageButton	img_back;
	private TextView	tv_title;
	private TextView	tv_right;

	public NavigationBar(Context context) {
		super(context);
		initViews();
	}

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}

	private void initViews() {
		// The layout is inflated with this bar as its root, so the returned view is the bar
		// itself.
		LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.quickpay_nav, this);
		img_back = (ImageButton) view.findViewById(R.id.quickpay_header_back);
		tv_title = (TextView) view.findViewById(R.id.quickpay_header_title);
		tv_right = (TextView) view.findViewById(R.id.quickpay_header_bt_more);
	}

	public void setBackClickListener(View.OnClickListener listener) {
		if (img_back == null) {
			return;
		}
		img_back.setOnClickListener(listener);
	}

	public void setTitle(String title) {
		if (tv_title == null) {
			return;
		}
		// A null or empty title is ignored, so the previous text stays shown.
		if (TextUtils.isEmpty(title)) {
			return;
		} else {
			tv_title.setText(title);
		}
	}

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
