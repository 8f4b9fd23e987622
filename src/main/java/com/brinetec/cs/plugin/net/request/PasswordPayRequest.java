package com.brinetec.cs.plugin.net.request;

import java.util.ArrayList;
import java.util.List;

import com.brinetec.cs.plugin.net.http.HttpRequestConfig;
import com.brinetec.cs.plugin.net.base.BrinetecRequest;
import com.brinetec.cs.plugin.util.StringUtil;
import com.brinetec.cs.plugin.pub.PaymentState;
import com.brinetec.cs.plugin.pub.PluginConfig;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment through the password interface. The constructor does not attach params; callers set the
 * fields and take the list from buildParams.
 */
public class PasswordPayRequest implements BrinetecRequest {
	
	private HttpRequestConfig request;
	
	private String mobile = "";
	private String orderId;
	private String pwd;
	private String smsCode = "";
	private String outTime;
	
	@Override
	public HttpRequestConfig getRequest() {
		return request;
	}
	
	public PasswordPayRequest() {
		request = new HttpRequestConfig();
		request.setUrl(PluginConfig.getPwdItfUrl());
		request.setMethod("post");
		request.setTimeout(10);
		
		JSONObject json = PaymentState.getPayloadJson();
		int readTimeout = 60;
		// The read timeout comes from the payload's ClientPayOutTime rather than
		// ClientTradeOutTime, with a default of 60.
		if (json.has("ClientPayOutTime")) {
			try {
				readTimeout = Integer.parseInt(json.getString("ClientPayOutTime"));
			}catch(JSONException e) {
				readTimeout = 60;
			}
		}
		
		request.setReadTimeout(readTimeout);
	}
	
	public List<NameValuePair> buildParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("tradeId", "pwdItfPay"));
		params.add(new BasicNameValuePair("Version", "2.1.0"));
		
		params.add(new BasicNameValuePair("OrderId", orderId));
		
		// keyPayflag is "0" only when a non-empty pwd is sent. With no password the pwd pair is
		// left out and the flag is "1".
		if (StringUtil.isNotEmpty(pwd)) {
			params.add(new BasicNameValuePair("pwd", pwd));
			params.add(new BasicNameValuePair("keyPayflag", "0"));
		} else {
			params.add(new BasicNameValuePair("keyPayflag", "1"));
		}
		
		// Mobile and SMSCode start as empty strings, so they are sent even if their setters are
		// never called. OrderId goes as null when unset.
		params.add(new BasicNameValuePair("Mobile", mobile));
		params.add(new BasicNameValuePair("SMSCode", smsCode));
		
		return params;
	}
	
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOutTime(String outTime) {
		this.outTime = outTime;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}
}
