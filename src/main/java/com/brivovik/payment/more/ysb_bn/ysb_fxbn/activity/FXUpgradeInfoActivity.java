/*
 * Shows a service-upgrade notice whose confirm button stores the "isFXUpgradChecked" flag in
 * shared preferences and closes. Back, from the navigation bar or the device, instead returns
 * RESULT_NOT_ACCEPTED and, when a payment is in progress, also finishes both blank-note payment
 * activities.
 */
package com.brivovik.payment.more.ysb_bn.ysb_fxbn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.eltetor.TITApplication;
import com.eltetor.baseview.TITActivity;
import com.eltetor.cache.SharedPreferencesHelper;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.R;
import com.brivovik.payment.more.ysb_bn.ysb_yzbn.activity.YZBlankNotePaymentActivity;
import com.brivovik.payment.more.ysb_quickpass.widgets.NavigationBar;

public class FXUpgradeInfoActivity extends TITActivity {

	private Button gotItBtn;
	private NavigationBar navigationBar;
	/**
	 * Request code a caller can use when starting this screen; RESULT_NOT_ACCEPTED (69) tells it
	 * the notice was left with back rather than confirmed.
	 */
	public static final int REQUEST_FX_UPGRADE_INFO = 9999;
	public static final int RESULT_NOT_ACCEPTED = 69;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank_note_fx_upgrade_info_activity);
		initViews();
		setViews();
	}

	private void initViews() {
		gotItBtn = (Button) findViewById(R.id.bn_fx_upgrade_info_btn);
		navigationBar = (NavigationBar) findViewById(R.id.navigationbar);
	}

	private void setViews() {
		navigationBar.setTitle("白条服务升级");
		navigationBar.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FXUpgradeInfoActivity.this.onBackPressed();
			}
		});
		gotItBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming sets no result, so the caller receives the default result rather than
				// RESULT_NOT_ACCEPTED.
				SharedPreferencesHelper.setUserDefault("isFXUpgradChecked", true);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (PaymentProcessManager.getInstance().getPayment() != null) {
			PaymentProcessManager.getInstance().getPaymentState();
			TITApplication.getInstance().finishParticularActivity(FXBlankNotePaymentActivity.class);
			TITApplication.getInstance().finishParticularActivity(YZBlankNotePaymentActivity.class);
		}
		Intent intent = new Intent();
		setResult(RESULT_NOT_ACCEPTED, intent);
		finish();
	}
}
