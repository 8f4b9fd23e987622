/*
 * Holds the shared state for the blank-note payment flows in one eagerly created singleton: a
 * network helper object and a loading dialog manager. It also offers static shortcuts that build
 * Intents and start the screens of the three blank-note channels. Callers either install a helper
 * with setPaymentWebHelper or pick one per PaymentType, then read it back through the typed or
 * untyped getter, and call release to drop both references. The static entry methods share no
 * state; each one packs its arguments into Intent extras, and the target activities must read them
 * under the same key names.
 */
package com.brivovik.payment.more.ysb_bn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.eltetor.common.LoadingDialogManager;
import com.brivovik.payment.baseviews.BaseWebViewActivity;
import com.brivovik.payment.conponent.blanknote_fx.model.FXBlankNoteGetPaymentInfoModel;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.model.BaseGetPaymentIdReqModel;
import com.brivovik.payment.more.ysb_bn.base.net.IBaseBlankNoteWebHelper;
import com.brivovik.payment.more.ysb_bn.ysb_bqbn.activity.BQBNBankcardActivity;
import com.brivovik.payment.more.ysb_bn.ysb_bqbn.activity.BQBNPaymentActivity;
import com.brivovik.payment.more.ysb_bn.ysb_bqbn.net.IBQPaymentWebHelper;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.activity.FXBlankNoteApplyActivity;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.activity.FXBlankNoteCreditLoanProofActivity;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.activity.FXBlankNotePaymentActivity;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.activity.FXBlankNoteSetRepayCardActivity;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.activity.FXBlankNoteTPageActivity;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.model.FXBlankNoteParamsModel;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.net.IFXBlankNoteWebHelper;
import com.brivovik.payment.more.ysb_bn.ysb_yzbn.activity.YZBlankNotePaymentActivity;
import com.brivovik.payment.more.ysb_bn.ysb_yzbn.net.IBlankNotePaymentWebHelper;
import com.brivovik.payment.more.ysb_quickpass.YSBQuickPassManager;

public class BlankNotePaymentHelper {

	/**
	 * Created when the class loads, so getInstance never returns null and every caller shares the
	 * same helper and dialog manager.
	 */
	private static final BlankNotePaymentHelper mInstance = new BlankNotePaymentHelper();
	/**
	 * Kept as Object because it may hold any of the three channel helper types; the getters cast
	 * it at the point of use.
	 */
	private Object mPaymentWebHelper;
	private LoadingDialogManager loadingDialogManager;

	public static BlankNotePaymentHelper getInstance() {
		return mInstance;
	}

	private BlankNotePaymentHelper() {
	}

	public void setPaymentWebHelper(IBlankNotePaymentWebHelper paymentWebHelper) {
		mPaymentWebHelper = paymentWebHelper;
	}

	/**
	 * 获取net层，需要宿主app根据自己的验证码请求方式创建
	 * 
	 * @param payType
	 *            支付渠道
	 * @param <T>
	 *            继承自{@link IBaseBlankNoteWebHelper}的接口
	 * @return net层
	 */
	@SuppressWarnings("unchecked")
	public <T> T getPaymentWebHelper(PaymentType payType) {
		// Only the three blank-note channel types replace the stored helper, and any other
		// PaymentType leaves the previous value in place. An exception from newInstance is printed
		// and swallowed, so the return value is whatever was stored before the failed step.
		try {
			switch (payType) {
			case PAY_TYPE_BLANK_NOTE:// 圆周白条
				mPaymentWebHelper = IBlankNotePaymentWebHelper.class.newInstance();
				break;
			case PAY_TYPE_FX_CREDIT:// 闪银白条
				mPaymentWebHelper = IFXBlankNoteWebHelper.class.newInstance();
				break;
			case PAY_TYPE_BQ_BN_PAY:// 标签白条
				mPaymentWebHelper = IBQPaymentWebHelper.class.newInstance();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unchecked cast: a mismatch between T and the stored object only shows up as a
		// ClassCastException where the caller assigns the result.
		return (T) mPaymentWebHelper;
	}

	/**
	 * Returns null before any helper is set or after release. Throws ClassCastException if the
	 * stored object does not implement IBaseBlankNoteWebHelper.
	 */
	public IBaseBlankNoteWebHelper getPaymentWebHelper() {
		return (IBaseBlankNoteWebHelper) mPaymentWebHelper;
	}

	public void setLoadingDialogManager(LoadingDialogManager manager) {
		loadingDialogManager = manager;
	}

	public LoadingDialogManager getLoadingDialogManager() {
		return loadingDialogManager;
	}

	/**
	 * Clears both shared references held by the singleton; the getters return null until new
	 * values are set.
	 */
	public void release() {
		mPaymentWebHelper = null;
		loadingDialogManager = null;
	}

	/**
	 * Appends the user token as a query parameter and picks the separator by whether a query
	 * already exists. With token X, "a/b" becomes "a/b?token=X" and "a/b?x=1" becomes
	 * "a/b?x=1&token=X". A null url throws NullPointerException at contains.
	 */
	public static String urlAddUserToken(String url) {
		String token = "token=" + YSBQuickPassManager.getConfig().getUsertoken();
		return !url.contains("?") ? url + "?" + token : url + "&" + token;
	}

	/**
	 * 跳转白条的webview
	 * 
	 * @param context
	 * @param url
	 */
	public static void enterBlankNoteWebViewActivity(Context context, String url) {
		Intent intent = new Intent(context, BaseWebViewActivity.class);
		intent.putExtra("INTENT_KEY_URL", url);
		context.startActivity(intent);
	}

	/**
	 * 进入圆周白条支付页面
	 * 
	 * @param context
	 * @param orderIds
	 * @param businessType
	 * @param model
	 * @param orderPrice
	 *            支付金额， 不是剩余待支付金额，需要另外传，因为有额度的需求
	 * @param availablePrice
	 *            可用额度
	 */
	public static void enterBlankNotePaymentActivity(Activity context, String orderIds, int businessType, BaseGetPaymentIdReqModel model, double orderPrice, double availablePrice) {
		// These extra keys, including the spelling "availblePrice", are shared with the FX and BQ
		// entry methods and must match what the payment activity reads.
		Intent intent = new Intent(context, YZBlankNotePaymentActivity.class);
		intent.putExtra("availblePrice", availablePrice);
		intent.putExtra("orderId", orderIds);
		intent.putExtra("getPaymentIdReqModel", model);
		intent.putExtra("orderPrice", orderPrice);
		intent.putExtra("businessType", businessType);
		context.startActivity(intent);
	}

	/**
	 * 进入闪银白条支付页面
	 *
	 * @param context
	 * @param orderIds
	 * @param businessType
	 * @param model
	 * @param orderPrice
	 *            支付金额， 不是剩余待支付金额，需要另外传，因为有额度的需求
	 * @param availablePrice
	 *            可用额度
	 */
	public static void enterFXBlankNotePaymentActivity(Activity context, String orderIds, int businessType, BaseGetPaymentIdReqModel model, double orderPrice, double availablePrice) {
		Intent intent = new Intent(context, FXBlankNotePaymentActivity.class);
		intent.putExtra("availblePrice", availablePrice);
		intent.putExtra("orderId", orderIds);
		intent.putExtra("getPaymentIdReqModel", model);
		intent.putExtra("orderPrice", orderPrice);
		intent.putExtra("businessType", businessType);
		context.startActivity(intent);
	}

	/**
	 * 跳转到闪付白条申请页面
	 * 
	 * @param context
	 */
	public static void enterFXBlankNoteApplyActivity(Activity context) {
		// Started for a result with request code 14, so the outcome returns to the calling
		// activity's onActivityResult under that code.
		context.startActivityForResult(new Intent(context, FXBlankNoteApplyActivity.class), 14);
	}

	/**
	 * 跳转到闪付白条转渠道释义页
	 */
	public static void enterFXBlankNoteTransitionPage(Activity context,FXBlankNoteParamsModel model) {
		Intent intent = new Intent(context, FXBlankNoteTPageActivity.class);
		intent.putExtra("extra_model", model);
		// Request code 11 separates this result from the apply page's 14 in the caller's
		// onActivityResult.
		context.startActivityForResult(intent, 11);
	}

	/**
	 * 跳转回单页
	 * 
	 * @param context
	 * @param sn
	 */
	public static void enterFXCreditLoanProofPage(Context context, String sn) {
		// Opens the same activity as goToPay. The two differ only in the intent_is_payment flag
		// and in whether an sn or an Fcr is attached.
		Intent intent = new Intent(context, FXBlankNoteCreditLoanProofActivity.class);
		intent.putExtra("intent_is_payment", false);
		intent.putExtra("intent_sn", sn);
		context.startActivity(intent);
	}

	/**
	 * 跳转支付页
	 * 
	 * @param context
	 * @param fcr
	 */
	public static void goToPay(Context context, FXBlankNoteGetPaymentInfoModel.Fcr fcr) {
		Intent intent = new Intent(context, FXBlankNoteCreditLoanProofActivity.class);
		intent.putExtra("intent_is_payment", true);
		intent.putExtra("intent_fcr", fcr);
		context.startActivity(intent);
	}

	/**
	 * 跳转签约页
	 * 
	 * @param context
	 */
	public static void doSign(Context context) {
		// Opens the same activity as changeCard and adds is_sign=true; changeCard sends no extras.
		Intent intent = new Intent(context, FXBlankNoteSetRepayCardActivity.class);
		intent.putExtra("is_sign", true);
		context.startActivity(intent);
	}

	/**
	 * 跳转闪付白条更改还款卡
	 * 
	 * @param activity
	 */
	public static void changeCard(Context activity) {
		activity.startActivity(new Intent(activity, FXBlankNoteSetRepayCardActivity.class));
	}

	/**
	 * 跳转到标签白条支付页面
	 * 
	 * @param activity
	 * @param orderIds
	 * @param businessType
	 * @param model
	 * @param orderPrice
	 * @param availblePrice
	 */
	public static void enterBQBlankNotePaymentActivity(Activity activity, String orderIds, int businessType, BaseGetPaymentIdReqModel model, double orderPrice,
			double availblePrice) {
		// Uses the same extra keys as the other two payment entry methods.
		Intent intent = new Intent(activity, BQBNPaymentActivity.class);
		intent.putExtra("availblePrice", availblePrice);
		intent.putExtra("orderId", orderIds);
		intent.putExtra("getPaymentIdReqModel", model);
		intent.putExtra("orderPrice", orderPrice);
		intent.putExtra("businessType", businessType);
		activity.startActivity(intent);
	}

	/**
	 * 跳转标签白条更改银行卡
	 * 
	 * @param activity
	 */
	public static void enterBQChangeCard(Activity activity) {
		activity.startActivity(new Intent(activity, BQBNBankcardActivity.class));
	}

	public static boolean checkBNUpgradeInfo(Activity activity) {
		return true;
	}

}
