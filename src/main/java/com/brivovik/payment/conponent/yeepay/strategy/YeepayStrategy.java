/*
 * Payment strategy that opens YeepayActivity with the URLs from the fetched payment info, then
 * turns that activity's returned flag into a success or failure callback.
 */
package com.brivovik.payment.conponent.yeepay.strategy;

import android.app.Activity;
import android.content.Intent;

import com.brivovik.payment.conponent.yeepay.activity.YeepayActivity;
import com.brivovik.payment.conponent.yeepay.model.YeepayGetPaymentInfoModel;
import com.brivovik.payment.interfaces.IPaymentStrategy;
import com.brivovik.payment.strategy.BasePaymentStrategy;

public class YeepayStrategy extends BasePaymentStrategy<YeepayGetPaymentInfoModel> {

	private static final int REQUEST_THIRD_PLATFORM = 1001;

	@Override
	public Class<YeepayGetPaymentInfoModel> getPaymentInfoClass() {
		return YeepayGetPaymentInfoModel.class;
	}

	@Override
	public boolean onAfterGetPaymentInfo(YeepayGetPaymentInfoModel paymentInfoModel, Activity activity) {
		try {
			// The intent is started from the activity field inherited from the base class, not
			// from the parameter, and its result comes back through onActivityResult under request
			// code 1001.
			Intent intent = new Intent(this.activity, YeepayActivity.class);
			intent.putExtra(YeepayActivity.INTENT_KEY_URL, paymentInfoModel.payurl);
			intent.putExtra(YeepayActivity.INTENT_KEY_CALLBACK_URL, paymentInfoModel.webcallbackurl);
			this.activity.startActivityForResult(intent, REQUEST_THIRD_PLATFORM);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onException(e, "易宝支付异常");
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_THIRD_PLATFORM) {
			try {
				// Only a true flag counts as paid; a missing extra reads as false, and a null data
				// intent throws here and is reported through onException.
				if (data.getBooleanExtra(YeepayActivity.INTENT_KEY_PAY_RESULT, false)) {
					listener.onSuccess("易宝支付成功");
				} else {
					listener.onFail(IPaymentStrategy.FailCode.FAIL, "易宝支付失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				listener.onException(e, "易宝支付异常");
			}
		}
	}

	@Override
	public void onDestroy() {

	}
}
