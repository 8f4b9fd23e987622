/*
 * Builds a two-button alert whose layout and buttons are resolved by resource name at run time.
 * The ok and reset buttons both report to one AlertClickCallback with the clicked View. showAlert
 * only constructs the dialog and stores it in the static field; the caller shows it.
 */
package com.brinetec.cs.plugin.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.brinetec.cs.plugin.pub.PaymentState;
import com.brinetec.cs.plugin.util.ResourceUtils;

public class QuickAlertDialog extends Dialog implements android.view.View.OnClickListener {
	
	private static QuickAlertDialog instance = null;
	
	private Context context;
	private View contentView;
	private AlertClickCallback callback;
	
	public static QuickAlertDialog showAlert(Context context, boolean cancelFlag, AlertClickCallback callback) {
		// Each call replaces the stored reference with a new dialog; the previous one is not
		// dismissed.
		instance = new QuickAlertDialog(context, cancelFlag, callback);
		return instance;
	}
	
	private Button okButton;
	private Button resetButton;
	
	public QuickAlertDialog(Context context, boolean cancelFlag, AlertClickCallback callback) {
		super(context, ResourceUtils.getStyleId(context, "brinetec_fullHeightDialog"));
		this.context = context;
		this.callback = callback;
		
		Resources resources = context.getResources();
		// The layout name is resolved in the package named by the string
		// PaymentState.getLastError() returns.
		String packageName = PaymentState.getLastError();
		int layoutId = resources.getIdentifier("brinetec_quick_alert", "layout", packageName);
		LayoutInflater inflate = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflate.inflate(layoutId, null);
		
		setContentView(contentView);
		setCancelable(cancelFlag);
		
		okButton = findView("brinetec_alert_ok");
		okButton.setOnClickListener(QuickAlertDialog.this);
		
		resetButton = findView("brinetec_alert_reset");
		resetButton.setOnClickListener(QuickAlertDialog.this);
	}
	
	@Override
	public void onClick(View v) {
		// The callback must be non-null, or a button click throws NullPointerException.
		callback.onButtonClick(v);
	}
	
	private <T extends View> T findView(String idName) {
		return ResourceUtils.findViewByName(contentView, context, idName);
	}
	
	public interface AlertClickCallback {
		void onButtonClick(View view);
	}
}
