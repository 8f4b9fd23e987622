/*
 * Opens the bank card change page in the shared web view screen and lets that page show native
 * image toasts. onCreate sets the title after the parent has built the navigation bar and the web
 * view. It then registers a script bridge under the name "Android", so page scripts call
 * Android.showToast(json) to show a success or failure icon with text.
 */
package cn.pelrino.sme.component.cashier.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.ImageToast;
import cn.pelrino.sme.base.baseviews.basewebview.SMEWebViewActivity;
import cn.pelrino.sme.base.baseviews.basewebview.utils.SMEJavaScriptInterface;

import com.eltetor.common.JsonHelper;

/**
 * 修改银行卡
 */
public class ModifyBankcardActivityActivity extends SMEWebViewActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// navigationBar and webView are inherited and used right after this call, so
		// super.onCreate must come first.
		super.onCreate(savedInstanceState);
		navigationBar.setTitle(getString(R.string.withdraw_change_bankdcard_title));
		webView.addJavascriptInterface(new ApplyCashierJSInterface(
				ModifyBankcardActivityActivity.this, webView), "Android");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
			default:
				break;
		}
	}
	
	class ApplyCashierJSInterface extends SMEJavaScriptInterface {

		ApplyCashierJSInterface(Context context, WebView webView) {
			super(context, webView);
		}

		/**
		 * 显示提示
		 * 
		 * @param jsonString
		 *            含 type 与 text 的 JSON，type 为 1 时显示成功图标，否则显示失败图标
		 */
		@Override
		@JavascriptInterface
		public void showToast(String jsonString) {
			ImageToast imageToast = new ImageToast(mContext);
			// Any type other than the string "1" gets the failure icon.
			if (JsonHelper.getValueByName(jsonString, "type").equals("1"))
				imageToast.setImaRes(R.drawable.toast_success);
			else
				imageToast.setImaRes(R.drawable.toast_failed);
			// Concatenating with "" turns a null text into the string "null" instead of passing
			// null.
			imageToast.setText("" + JsonHelper.getValueByName(jsonString, "text"));
			imageToast.show();
		}

	}

}
