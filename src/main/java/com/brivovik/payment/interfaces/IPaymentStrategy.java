package com.brivovik.payment.interfaces;

import android.app.Activity;
import android.content.Intent;

import com.brivovik.payment.model.BaseGetPaymentIdReqModel;
import com.brivovik.payment.model.BaseGetPaymentInfoModel;

import java.util.HashMap;

/**
 * One payment channel's hooks. T links onAfterGetPaymentInfo's argument to the class returned by
 * getPaymentInfoClass, so each channel gets its own BaseGetPaymentInfoModel subclass.
 */
public interface IPaymentStrategy<T extends BaseGetPaymentInfoModel> {

	/***
	 * 初始化方法
	 * 
	 * @param activity
	 *            当前activity
	 * @param mFailCallBackListener
	 *            初始化失败回调Listener
	 */
	public void init(Activity activity ,CallBackListener mFailCallBackListener);

	/***
	 * 获取支付信息之前的方法，例如银联支付到达银联之前需要即时做打包操作
	 * 
	 * @param model
	 *            获取支付id请求参数
	 * @param businessType
	 *            业务类型
	 * @param activity
	 *            当前activity
	 * @return true => 如果这里调用了父类的该方法 ;false =>如果这里没调用父类的该方法
	 */
	public boolean onAfterGetPaymentId(BaseGetPaymentIdReqModel model, int businessType, Activity activity);

	/***
	 * 获取支付信息之后的方法，例如银联支付发起银联处理之前要结束Activity
	 * 
	 * @param paymentInfoModel
	 *            获取支付信息结果model
	 * @param activity
	 *            当前activity
	 * @return true => 如果这里调用了父类的该方法 ;false =>如果这里没调用父类的该方法
	 */
	public boolean onAfterGetPaymentInfo(T paymentInfoModel, Activity activity);

	/***
	 * 设置支付埋点事件接口
	 * 
	 * @param iPaymentTracker
	 *            埋点事件
	 */
	public void setTracker(IPaymentTracker iPaymentTracker);

	/***
	 * 不同支付渠道获取支付id返回model类型
	 * 
	 * @return获取去支付id返回model的类型
	 */
	public Class<T> getPaymentInfoClass();

	/***
	 * 不同支付主渠道请求参数处理，例如快捷和网银支付中心请求不一样
	 * 
	 * @param payId
	 *            支付id值
	 */
	HashMap<String, Object> getPaymentInfoParams(Object payId);

	/***
	 * 监听生命周期
	 * 
	 * @param activityForResult
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int activityForResult, int resultCode, Intent data);

	/**
	 * Forwarded with the same meaning as the host activity's onResume.
	 */
	public void onResume();

	/**
	 * Forwarded with the same meaning as the host activity's onDestroy.
	 */
	public void onDestroy();

	/***
	 * 失败回调接口
	 */
	public interface CallBackListener {
		/***
		 * 失败回调,例如某些支付验证授权失败，需要集成这个接口
		 * 
		 * @param failCode
		 *            {@link FailCode}
		 * @param msg
		 *            失败信息
		 */
		void onFail(FailCode failCode, String msg);

		/**
		 * 失败回调
		 * 
		 * @param error
		 *            异常
		 * @param msg
		 *            失败信息
		 */
		void onException(Throwable error, String msg);

		/**
		 * 成功回调
		 * 
		 * @param msg
		 *            成功信息
		 */
		void onSuccess(String msg);
	}

	/**
	 * CANCEL and AUTH_DENIED are kept apart from FAIL so a listener can tell a user cancel or an
	 * authorisation refusal from a general error.
	 */
	public enum FailCode {
		/** 通用失败码 */
		FAIL,
		/** 主动取消 */
		CANCEL,
		/** 验证授权码失败 */
		AUTH_DENIED;
	}

}
