/*
 * Builds a styled confirmation dialog with a title, a message and either one button or a pair,
 * resolving its layout and views by resource name at run time. Every button reports to one
 * DialogClickCallback with the clicked View, so the caller tells the buttons apart by view or id.
 * showDialog only constructs the dialog and records it in the static field; the caller sets the
 * texts and calls show().
 */
package com.brinetec.cs.plugin.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetec.cs.plugin.pub.PaymentState;
import com.brinetec.cs.plugin.util.ResourceUtils;

public class CommonDialog extends Dialog implements android.view.View.OnClickListener {
	
	private static CommonDialog instance = null;
	
	private Context context;
	private View contentView;
	private DialogClickCallback callback;
	private Button cancelButton;
	private Button okButton;
	private Button oneButton;
	private TextView titleView;
	private ImageView topLine;
	private TextView messageView;
	private LinearLayout twoButtonLayout;
	private LinearLayout oneButtonLayout;
	private AnimationDrawable animation;
	
	public static CommonDialog showDialog(Context context, boolean cancelFlag, int showStyle, DialogClickCallback callback) {
		// Each call replaces the stored instance with a new dialog that is not yet shown; an
		// earlier one is not dismissed here.
		instance = new CommonDialog(context, cancelFlag, showStyle, callback);
		return instance;
	}
	
	public CommonDialog(Context context, boolean cancelFlag, int showStyle, DialogClickCallback callback) {
		super(context, ResourceUtils.getResourceId(context, "Brinetec_MyDialog", "style"));
		this.context = context;
		this.callback = callback;
		
		Resources resources = context.getResources();
		// The layout name is looked up in the package named by the string
		// PaymentState.getLastError() returns, and getIdentifier returns 0 when the name is not
		// found there.
		String packageName = PaymentState.getLastError();
		int layoutId = resources.getIdentifier("brinetec_com_dialog", "layout", packageName);
		LayoutInflater inflate = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflate.inflate(layoutId, null);
		
		setContentView(contentView);
		setCancelable(cancelFlag);
		
		titleView = findView("brinetec_dia_title");
		topLine = findView("brinetec_dialog_topline");
		messageView = findView("brinetec_dia_text");
		cancelButton = findView("brinetec_dia_cancel");
		cancelButton.setOnClickListener(CommonDialog.this);
		okButton = findView("brinetec_dia_ok");
		okButton.setOnClickListener(CommonDialog.this);
		oneButton = findView("brinetec_dia_onebtn");
		oneButton.setOnClickListener(CommonDialog.this);
		oneButtonLayout = findView("brinetec_dia_onebtn_lay");
		twoButtonLayout = findView("brinetec_dia_twobtn_lay");
		
		// showStyle 0 shows the single-button row; any other value shows the two-button row.
		if (showStyle == 0) {
			oneButtonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.GONE);
		} else {
			oneButtonLayout.setVisibility(View.GONE);
			twoButtonLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	public void setTitleVisible(boolean isVisible) {
		if (isVisible) {
			titleView.setVisibility(View.VISIBLE);
			topLine.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
			topLine.setVisibility(View.GONE);
		}
	}
	
	public void setTitle(String str) {
		titleView.setText(str);
	}
	
	public void setMessage(String str) {
		messageView.setText(str);
	}
	
	public void setCancelText(String str) {
		cancelButton.setText(str);
	}
	
	public void setOkText(String str) {
		okButton.setText(str);
	}
	
	public void setOkEnabled(boolean isEnable) {
		okButton.setEnabled(isEnable);
	}
	
	/**
	 * This has the same effect as setOkText: both write the label of the ok button.
	 */
	public void setConfirmText(String str) {
		okButton.setText(str);
	}
	
	@Override
	public void onClick(View v) {
		// The callback passed at construction must be non-null, or any button click throws
		// NullPointerException.
		callback.onButtonClick(v);
	}
	
	private <T extends View> T findView(String idName) {
		return ResourceUtils.findViewByName(contentView, context, idName);
	}
	
	public interface DialogClickCallback {
		void onButtonClick(View view);
	}
}
