package com.brivovik.payment.model;

import com.eltetor.core.BaseModel;
import com.brivovik.payment.constants.PaymentType;

/**
 * A new instance is a stable channel with type PAY_TYPE_NONE and empty texts. Status only defines
 * 0 and 2, with no constant for 1.
 */
public class PayModeModel extends BaseModel {
	/** 正常 */
	public static final int STATUS_STABLE = 0;
	/** 不稳定 */
	public static final int STATUS_UNSTABLE = 2;

	/** 支付渠道名称 */
	public String payName = "";
	/** 支付渠道支付方式 */
	public String payType = PaymentType.PAY_TYPE_NONE.payType;
	/** 支付渠道是否可用，可用值{@link #STATUS_STABLE}，{@link #STATUS_UNSTABLE} */
	public int status = STATUS_STABLE;
	/** 如果不可用的提示信息 */
	public String message = "";
	/** 是否为首次使用 0为非首次，1表示首次 */
	@Deprecated
	public int isFirstUse;

	/** 支付渠道图标 */
	@Deprecated
	public String payImg = "";

	/**
	 * 标记快速支付卡, 1 不能使用快捷支付, 0 可以使用快捷支付
	 */
	public int quickPayTip;

	/**
	 * 标记使用快速支付时候的提示信息. 快速支付支付卡弹框提示 (如:华夏卡不支持）.
	 */
	public String quickPayPopTip = "";
	public String quickPayPopTitle = "";

	public double availAmount;

}
