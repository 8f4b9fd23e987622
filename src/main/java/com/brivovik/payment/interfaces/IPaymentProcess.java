package com.brivovik.payment.interfaces;

import android.app.Activity;
import android.content.Intent;

import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.model.BaseGetPaymentIdReqModel;

import java.util.Map;

/**
 * Entry point for one payment flow. Use pay(model, ...) when no order id exists yet; steps three
 * and four (getPaymentId, then getPaymentInfo) come after it.
 */
public interface IPaymentProcess {

	/***
	 * 根据指定支付方式发起支付
	 * <p/>
	 * 备注：优先使用这个方法发起支付
	 * 
	 * @param baseGetPaymentIdReqModel
	 *            发起支付需要传递的参数model
	 * @param businessType
	 *            业务类型
	 * @param paymentType
	 *            支付方式
	 */
	public void pay(BaseGetPaymentIdReqModel baseGetPaymentIdReqModel, int businessType, PaymentType paymentType);

	/***
	 * 根据指定支付方式和打包成功的订单号发起支付
	 * <p/>
	 * 备注：需要先得到订单号，未得到的请用另外一个接口发起支付，{@link #pay(BaseGetPaymentIdReqModel, int, PaymentType)}
	 * 
	 * @param orderIds
	 *            打包成功的订单号
	 * @param businessType
	 *            业务类型
	 * @param paymentType
	 *            支付方式
	 */
	public void pay(String orderIds, int businessType, PaymentType paymentType);

	/***
	 * 第三步，获取支付ID
	 * 
	 * @param map
	 *            参数
	 * @param activity
	 *            当前activity
	 */
	public void getPaymentId(Map<String, Object> map, Activity activity);


	/***
	 * 第四步，获取支付信息
	 * 
	 * @param map
	 *            参数
	 * @param activity
	 *            当前activity
	 */
	public void getPaymentInfo(Map<String, Object> map, Activity activity);

	/***
	 * 通知服务端客户端已支付的
	 */
	void getPaymentState();

	/**
	 * 设置监听
	 * 
	 * @param mOnPaymentListener
	 */
	void setOnPaymentListener(OnPaymentFinishListener mOnPaymentListener);

	/**
	 * 页面返回结果回调
	 * 
	 * @param activityForResult
	 * @param resultCode
	 * @param data
	 */
	void onActivityResult(int activityForResult, int resultCode, Intent data);

	/**
	 * Named after the Activity lifecycle callback; forward the host activity's onResume here.
	 */
	void onResume();

	/**
	 * Named after the Activity lifecycle callback; forward the host activity's onDestroy here.
	 */
	void onDestroy();
}
