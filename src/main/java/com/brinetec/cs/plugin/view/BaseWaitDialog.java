/*
 * Keeps at most one static wait dialog that shows a message while work runs. showWaitDialog builds
 * and shows it, updateMessage changes its text only while it is showing, and closeWaitDialog
 * dismisses it and clears the reference. isWaitingShown also drops a hidden instance, so the next
 * show builds a fresh dialog.
 */
package com.brinetec.cs.plugin.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetec.cs.plugin.util.ResourceUtils;

public class BaseWaitDialog extends Dialog {
	
	private ImageView icon;
	private int spacing;
	private static BaseWaitDialog instance = null;
	
	/**
	 * While the dialog is showing, the call is ignored, and the size below is not reapplied. A
	 * hidden instance is replaced by a new one built with the given Context.
	 */
	public static void showWaitDialog(Context context, String message, boolean cancelFlag) {
		if (instance != null && instance.isShowing()) {
			return;
		} else {
			int styleId = ResourceUtils.getStyleId(context, "brinetec_fullHeightDialog");
			instance = new BaseWaitDialog(context, styleId);
		}
		instance.setMessage(message);
		instance.setCancelable(cancelFlag);
		instance.show();

		// The context must be an Activity, or this cast throws ClassCastException; its display
		// supplies the size.
		Activity activity = (Activity) context;
		Display display = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = instance.getWindow().getAttributes();

		// The size is set after show(): width is 70% and height 27% of the display, so a 1080 by
		// 1920 display gives 756 by 518, with fractions truncated by the int cast.
		lp.width = (int) (display.getWidth() * 0.7);
		lp.height = (int) (display.getHeight() * 0.27);

		instance.getWindow().setAttributes(lp);

		Log.d("brinetec", "ProgressDialog -show " + message + " -cancelFlag=" + cancelFlag);
	}
	
	public static void closeWaitDialog() {
		if (instance != null && instance.isShowing()) {
			instance.dismiss();
		}
		instance = null;
		Log.d("brinetec", "ProgressDialog -close");
	}
	
	public static void updateMessage(String updatemessage) {
		if (instance != null && instance.isShowing()) {
			instance.setMessage(updatemessage);
		}
	}

	public static boolean isWaitingShown() {
		if(instance!=null && instance.isShowing()) {
			return true;
		}
		instance = null;
		return false;
	}

	private TextView messageView;
	
	public BaseWaitDialog(Context context, int resourceId) {
		super(context, resourceId);
		// The layout found inside the inflated tree becomes the content, and messageView is looked
		// up in that same tree.
		View view = ResourceUtils.inflateView(context, "brinetec_base_wait_dialog");
		
		LinearLayout layout = view.findViewById(ResourceUtils.getViewId(context, "brinetec_waitHttpResDialog"));
		messageView = view.findViewById(ResourceUtils.getViewId(context, "brinetec_loading_text"));
		
		setContentView(layout);
	}
	
	public void setMessage(String message) {
		messageView.setText(message);
	}
	
}
