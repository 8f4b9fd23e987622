/*
 * Keeps one static wait dialog that shows a message while work runs. showProgress builds and shows
 * it, and closeProgress dismisses it and clears the reference, so the next show builds a fresh
 * dialog with the caller's Context.
 */
package com.brinetec.cs.plugin.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetec.cs.plugin.util.PluginResources;

public class PluginWaitDialog extends Dialog {
	
	private static PluginWaitDialog instance = null;
	
	/**
	 * While the dialog is showing, further calls are ignored, including a new message or cancel
	 * flag. A hidden instance is replaced by a new one built with the given Context.
	 */
	public static void showProgress(Context context, String message, boolean cancelFlag) {
		if (instance != null && instance.isShowing()) {
			return;
		} else {
			int styleId = PluginResources.getStyleId(context, "brinetec_fullHeightDialog");
			instance = new PluginWaitDialog(context, styleId);
		}
		instance.setMessage(message);
		instance.setCancelable(cancelFlag);
		instance.show();
		Log.i("brinetec", "ProgressDialog -show " + message + " -cancelFlag=" + cancelFlag);
	}
	
	public static void closeProgress() {
		if (instance != null && instance.isShowing()) {
			instance.dismiss();
		}
		instance = null;
		Log.i("brinetec", "ProgressDialog -close");
	}
	
	private TextView messageView;
	
	public PluginWaitDialog(Context context, int resourceId) {
		// The window size is not adjusted here, so it follows the style resolved from
		// brinetec_fullHeightDialog and the layout.
		super(context, resourceId);
		View view = PluginResources.inflateView(context, "brinetec_plugin_wait_dialog");
		
		// Only the layout found inside the inflated tree becomes the content, and messageView is
		// looked up in the same tree.
		LinearLayout layout = view.findViewById(PluginResources.getViewId(context, "brinetec_waitHttpResDialog"));
		messageView = view.findViewById(PluginResources.getViewId(context, "brinetec_loading_text"));
		
		setContentView(layout);
	}
	
	public void setMessage(String message) {
		messageView.setText(message);
	}
	
}
