package cn.pelrino.sme.component.payment;

import android.app.Activity;
import android.content.Intent;

import cn.pelrino.sme.component.payment.activity.ChargePaymentActivity;
import cn.pelrino.sme.component.payment.model.RechargeOrderReqModel;

public class PaymentManager {

    /**
     * businessType travels as a string. ChargePaymentActivity parses it and closes itself if it is
     * not numeric. The outcome comes back to activity under Req_CODE.
     */
    public static void enterChargePaymentActivity(Activity activity,
			String businessType, float realPayMoney, int payType,
			RechargeOrderReqModel mPaymentIdReqModel) {
    	Intent it = new Intent(activity, ChargePaymentActivity.class);
    	it.putExtra(ChargePaymentActivity.EXTRA_BUSINESS_TYPE, businessType);
    	it.putExtra(ChargePaymentActivity.EXTRA_NEED_PAY, realPayMoney);
    	it.putExtra(ChargePaymentActivity.EXTRA_PAY_TYPE, payType);
    	it.putExtra(ChargePaymentActivity.EXTRA_PAYMENT_ID_REQ_MODEL, mPaymentIdReqModel);
		activity.startActivityForResult(it,ChargePaymentActivity.Req_CODE);
	}

}
