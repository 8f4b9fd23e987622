/*
 * Each static method wraps one cashier backend call. It fills a BaseReqParamNetMap with the call's
 * arguments and posts it through sendPostWithTranslate, naming the model class the reply is read
 * into and the HttpConfig URL it goes to. Results reach the caller only through the
 * IModelResultListener passed in, never as return values. Every call builds a fresh helper
 * instance, so no state is shared between requests. The calls span refunds, withdrawals, balance,
 * collection settings, cash-flow records and chart data.
 */
package cn.pelrino.sme.component.cashier.net;

import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.component.cashier.model.BillDetailModel;
import cn.pelrino.sme.component.cashier.model.BillItemModel;
import cn.pelrino.sme.component.cashier.model.BillRecordModel;
import cn.pelrino.sme.component.cashier.model.ChartModel;
import cn.pelrino.sme.component.cashier.model.SettingInfoModel;
import cn.pelrino.sme.component.cashier.model.TodayBillModel;
import cn.pelrino.sme.component.cashier.model.WithdrawBalanceModel;
import cn.pelrino.sme.component.cashier.model.WithdrawConfirmOut;
import cn.pelrino.sme.component.cashier.model.WithdrawHistoryModel;
import cn.pelrino.sme.component.cashier.model.WithdrawOutModel;
import cn.pelrino.sme.component.cashier.model.WithdrawPageInfoModel;
import cn.pelrino.sme.config.HttpConfig;

import com.eltetor.core.BaseModel;
import com.eltetor.web.IModelResultListener;

import java.util.Map;

public class CashierWebHelper extends BaseWebHelper {
	/**
	 * Posts the order id under the key orderId and reads the reply as a plain BaseModel; unlike
	 * every other call here it sends through a BaseWebHelper instance rather than a
	 * CashierWebHelper.
	 */
	public static void submitRefundApply(int orderId, final IModelResultListener<BaseModel> listener) {
		Map<String, Object> params = new BaseReqParamNetMap();
		params.put("orderId", orderId);
		new BaseWebHelper().sendPostWithTranslate(BaseModel.class, HttpConfig.URL_refund_apply, params, listener);
	}
	/**
	 * 获取提现页面的数据
	 */
	public static void getInfoForWithdraw(final IModelResultListener<WithdrawPageInfoModel> listener) {
		// Takes no arguments: the base parameter map is posted as built and the reply is read as a
		// WithdrawPageInfoModel.
		BaseReqParamNetMap params = new BaseReqParamNetMap();
		new CashierWebHelper().sendPostWithTranslate(WithdrawPageInfoModel.class, HttpConfig.URL_infoForWithdraw, params, listener);
	}

	/**
	 * 获取账户余额数据
	 */
	public static void getAvailableBalance(final IModelResultListener<WithdrawBalanceModel> listener) {
		BaseReqParamNetMap params = new BaseReqParamNetMap();
		new CashierWebHelper().sendPostWithTranslate(WithdrawBalanceModel.class, HttpConfig.URL_seBalance, params, listener);
	}

	/**
	 * 提交提现申请
	 * @param withdrawAmount 提现金额
	 */
	public static void applyWithdraw(double withdrawAmount, final IModelResultListener<WithdrawOutModel> listener) {
		BaseReqParamNetMap params = new BaseReqParamNetMap();
		// The amount is put as a double under the key amount with no range check in this method,
		// so zero or negative values pass through as given.
		params.put("amount", withdrawAmount);
		new CashierWebHelper().sendPostWithTranslate(WithdrawOutModel.class, HttpConfig.URL_seWithdraw, params, listener);
	}

	/**
	 * 提现确认
	 * @param orderId 订单id
	 * @param smsCode 短信验证码
	 */
	public static void confirmWithdraw(int orderId, String smsCode, final IModelResultListener<WithdrawConfirmOut> listener) {
		BaseReqParamNetMap params = new BaseReqParamNetMap();
		// The order id and the SMS code travel together under the keys orderId and smsCode, and
		// the reply is read as WithdrawConfirmOut.
		params.put("orderId", orderId);
		params.put("smsCode", smsCode);
		new CashierWebHelper().sendPostWithTranslate(WithdrawConfirmOut.class, HttpConfig.URL_seWithdrawConfirm, params, listener);
	}

	public static void getWithdrawHistory(String beginTime, String endTime, final IModelResultListener<WithdrawHistoryModel> listener) {
		BaseReqParamNetMap params = new BaseReqParamNetMap();
		// Both time bounds are sent as the strings given; no parsing or validation happens here,
		// so their format is up to the caller.
		params.put("beginTime", beginTime);
		params.put("endTime", endTime);
		new CashierWebHelper().sendPostWithTranslate(WithdrawHistoryModel.class, HttpConfig.URL_seWithdrawHistory, params, listener);
	}

	public static void getCollectSettingInfo(final IModelResultListener<SettingInfoModel> listener) {
		BaseReqParamNetMap params = new BaseReqParamNetMap();
		new CashierWebHelper().sendPostWithTranslate(SettingInfoModel.class, HttpConfig.URL_settingInfo, params, listener);
	}

	/**
	 * Declared with a raw listener and passes null as the model class, so no typed result model is
	 * named for this request.
	 */
	public static void setNotificationSwitch(boolean isOn, final IModelResultListener listener){
		BaseReqParamNetMap params = new BaseReqParamNetMap();
		params.put("on", isOn);
		new CashierWebHelper().sendPostWithTranslate(null, HttpConfig.URL_setNotification, params, listener);
	}

	/**
	 * 根据开始时间和结束时间获取账单记录
	 * @param beginTime 开始时间
	 * @param endTime 结束时间
	 * @param type 类型
	 * @param listener 回调接口
	 */
	public static void getCashFlowHistoryList(String beginTime, String endTime, int type, final IModelResultListener<BillRecordModel> listener){
		BaseReqParamNetMap params = new BaseReqParamNetMap();
		params.put("beginTime", beginTime);
		params.put("endTime", endTime);
		// The int type is sent alongside the two string bounds under the key type.
		params.put("type", type);
		new CashierWebHelper().sendPostWithTranslate(BillRecordModel.class, HttpConfig.URL_seCashFlowHistory, params, listener);
	}

	public static void getCashFlowDetail(int id, final IModelResultListener<BillDetailModel> listener){
		BaseReqParamNetMap params = new BaseReqParamNetMap();
		// Looks up a single cash-flow entry by the key id and reads the reply as BillDetailModel.
		params.put("id", id);
		new CashierWebHelper().sendPostWithTranslate(BillDetailModel.class, HttpConfig.URL_seCashFlowDetail, params, listener);
	}

	/**
	 * 获取时间段内的图表统计数据
	 * @param beginTime 开始时间
	 * @param endTime 结束时间
	 * @param listener 回调接口
	 */
	public static void getChartDatas(String beginTime, String endTime, final IModelResultListener<ChartModel> listener){
		BaseReqParamNetMap params = new BaseReqParamNetMap();
		// Same string time bounds as the history calls; the reply is read as ChartModel.
		params.put("beginTime", beginTime);
		params.put("endTime", endTime);
		new CashierWebHelper().sendPostWithTranslate(ChartModel.class, HttpConfig.URL_getChartData, params, listener);
	}

	/**
	 * 获取账单中的明细数据
	 */
	public static void getBillDetailList(String beginTime, String endTime, final IModelResultListener<BillItemModel> listener){
		BaseReqParamNetMap params = new BaseReqParamNetMap();
		// Sends the same beginTime and endTime keys as getChartDatas but to the bill-detail URL,
		// reading a BillItemModel.
		params.put("beginTime", beginTime);
		params.put("endTime", endTime);
		new CashierWebHelper().sendPostWithTranslate(BillItemModel.class, HttpConfig.URL_getBillDetail, params, listener);
	}

	public static void getTodayApplyBills(final IModelResultListener<TodayBillModel> listener){
		// No arguments beyond the base map; the reply is read as TodayBillModel.
		BaseReqParamNetMap params = new BaseReqParamNetMap();
		new CashierWebHelper().sendPostWithTranslate(TodayBillModel.class, HttpConfig.URL_getTodayApplyBills, params, listener);
	}

}
