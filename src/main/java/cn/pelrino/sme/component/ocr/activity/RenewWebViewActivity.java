/*
 * Reports the result of request code 477 to the page through the JavaScript bridge. On RESULT_OK
 * it also posts an ImportResultSuccessEvent and calls finishToActivity with
 * TakePhotoGuideActivity; any other result only sends a false paymentCode.
 */
package cn.pelrino.sme.component.ocr.activity;

import android.content.Intent;

import cn.pelrino.sme.SMEApplication;
import cn.pelrino.sme.base.baseviews.basewebview.SMEWebViewActivity;
import cn.pelrino.sme.eventbus.EventBusHelper;
import cn.pelrino.sme.eventbus.model.ImportResultSuccessEvent;

public class RenewWebViewActivity extends SMEWebViewActivity {
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 477) {
			// 将支付结果回传给网页
			if (resultCode == RESULT_OK) {
				smeJavaScriptInterface.sendCallback(smeJavaScriptInterface.webParam, "{ paymentCode :true}");
				// TakePhotoGuideActivity.refresh subscribes to this event and reloads both the
				// store scan info and the draft history.
				EventBusHelper.post(new ImportResultSuccessEvent());
				SMEApplication.getInstance().finishToActivity(TakePhotoGuideActivity.class);
			} else {
				smeJavaScriptInterface.sendCallback(smeJavaScriptInterface.webParam, "{ paymentCode :false}");
			}
		}
	}
}
