/*
 * Screen that runs a charge payment through the payment library. onCreate reads the amount,
 * business type, pay type and order request model from the intent extras, and finishes if the read
 * fails. The first onResume starts the payment, and onPaymentFinish returns RESULT_OK or
 * RESULT_CANCELED to the caller.
 */
package cn.pelrino.sme.component.payment.activity;

import android.os.Bundle;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.component.payment.ChargePayment;
import cn.pelrino.sme.component.payment.model.RechargeOrderReqModel;

import com.eltetor.common.LoadingDialogManager;
import com.brivovik.payment.BasePayment;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.baseviews.BasePaymentActivity;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.model.GetPaymentStateModel;
import com.brivovik.payment.more.ysb_quickpass.YSBQuickPassManager;

import java.util.HashMap;

public class ChargePaymentActivity extends BasePaymentActivity {

	public static final String EXTRA_BUSINESS_TYPE = "param_businessType";
	public static final String EXTRA_NEED_PAY = "param_realPayMoney";
	public static final String EXTRA_PAY_TYPE = "PAY_TYPE";
	public static final String EXTRA_PAYMENT_ID_REQ_MODEL = "param_payment_req";

	/**
	 * Request code shared with callers: PaymentManager starts this screen with it, and
	 * OnlineInquiryActivity matches results against it.
	 */
	public static final  int Req_CODE = 0x1DD;

	private double needPay;
	private int businessType;
	private PaymentType payType;
	private int pay_type;

	private RechargeOrderReqModel paymentIdReqModel;

	private BasePayment mPayment;
	/**
	 * Creates the ChargePayment on first call and reuses it afterwards.
	 */
	protected BasePayment getPayment() {
		if (mPayment == null) {
			mPayment = new ChargePayment(this);
		}
		return mPayment;
	}

	/**
	 * Ensures payment starts only on the first onResume, not again each time the screen resumes.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharege_activity);
		// Finishing here ends the screen before onResume, so no payment starts when the extras
		// cannot be read.
		if(!getPaymentParamModel()){
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if( isFirst ){
			// payType.payType is a String parsed back to an int, and the double needPay is
			// narrowed to float for this call. gotoPay still hands the needPay field itself to
			// setNeedPay.
			gotoPay((float)needPay, businessType, Integer.parseInt(payType.payType));
			isFirst = false;
		}
	}
	/**
	 * 支付品决策
	 */
	protected void gotoPay(float chargeTotal , int businessType ,int payType) {
		HashMap<String, Object> requestParams = new BaseReqParamNetMap();
		requestParams.put("format", "json");
		requestParams.put("rechargeAmount", chargeTotal);
		requestParams.put("businessType",businessType);
		requestParams.put("payType", payType);

		// Shows the configured quick-pay loading dialog, if any, and stops a touch outside it from
		// dismissing it.
		LoadingDialogManager mLoadingManager = YSBQuickPassManager.getConfig().getLoadingDialogManager();
		if( mLoadingManager != null ){
			mLoadingManager.showLoadingDialog(this);
			mLoadingManager.getDialog().setCanceledOnTouchOutside(false);
		}

		// The int pay type is turned back into a PaymentType. The library then pays using the
		// order model from the extras and the given business type.
		PaymentType paymentType = PaymentType.getPaymentType(payType);
		PaymentProcessManager.getInstance().setNeedPay(needPay);
		PaymentProcessManager.getInstance().pay(paymentIdReqModel, businessType, paymentType,null,null);
	}

	private boolean getPaymentParamModel(){
		try {
			// A missing amount or pay type reads as 0 without failing. A missing businessType
			// makes Integer.parseInt(null) throw, and missing extras entirely make getExtras()
			// return null; both cases return false.
			this.needPay =  getIntent().getExtras().getFloat(EXTRA_NEED_PAY);
			this.businessType = Integer.parseInt(getIntent().getExtras().getString(EXTRA_BUSINESS_TYPE));
			this.pay_type = getIntent().getExtras().getInt(EXTRA_PAY_TYPE);
			payType = PaymentType.getPaymentType(pay_type);
			// A value of another type fails the cast and returns false; an absent model is read as
			// null without failing.
			paymentIdReqModel = (RechargeOrderReqModel) getIntent().getExtras().get(EXTRA_PAYMENT_ID_REQ_MODEL);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onPaymentFinish(GetPaymentStateModel result) {
		// Only the state "1" counts as success; any other value sends RESULT_CANCELED back to the
		// caller.
		if(result.state.equals("1")){
			setResult(RESULT_OK);
			finish();
		}else{
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
