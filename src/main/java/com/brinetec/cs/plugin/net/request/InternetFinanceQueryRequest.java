package com.brinetec.cs.plugin.net.request;

import java.util.ArrayList;
import java.util.List;

import com.brinetec.cs.plugin.net.http.HttpRequestConfig;
import com.brinetec.cs.plugin.net.base.BrinetecRequest;
import com.brinetec.cs.plugin.pub.PaymentState;
import com.brinetec.cs.plugin.pub.PluginConfig;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order query sent to the password-interface URL, with its read timeout taken from the payload
 * JSON.
 */
public class InternetFinanceQueryRequest implements BrinetecRequest {
	
	private HttpRequestConfig request;
	
	private String merchOrderId;
	private String orderNumber;
	
	@Override
	public HttpRequestConfig getRequest() {
		return request;
	}
	
	public InternetFinanceQueryRequest() {
		request = new HttpRequestConfig();
		request.setUrl(PluginConfig.getPwdItfUrl());
		request.setMethod("post");
		request.setTimeout(10);
		
		JSONObject json = PaymentState.getPayloadJson();
		int readTimeout = 60;
		// This reads ClientTradeOutTime from the payload JSON, where PasswordPayRequest and
		// SmsCodeRequest read ClientPayOutTime; the default stays 60.
		if (json.has("ClientTradeOutTime")) {
			try {
				readTimeout = Integer.parseInt(json.getString("ClientTradeOutTime"));
			}catch(JSONException e) {
				readTimeout = 60;
			}
		}
		request.setReadTimeout(readTimeout);
	}
	
	public List<NameValuePair> buildParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("tradeId", "internetFinanceOrderQuery"));
		
		return params;
	}
	
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public void setMerchOrderId(String merchOrderId) {
		this.merchOrderId = merchOrderId;
	}
}
