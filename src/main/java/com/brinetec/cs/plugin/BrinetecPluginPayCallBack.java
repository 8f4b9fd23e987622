/*
 * Declares the single callback that delivers a payment result or an error.
 */
package com.brinetec.cs.plugin;

/**
 * 支付结果回调：resp为支付结果报文（json）；出错时resp为null，errCode、errMsg为错误码和描述
 */
public interface BrinetecPluginPayCallBack {

	void callBack(String resp, String errCode, String errMsg);
}
