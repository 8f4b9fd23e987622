package com.brinetec.cs.plugin.net.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import com.brinetec.cs.plugin.net.http.HttpRequestConfig;
import com.brinetec.cs.plugin.net.base.BrinetecRequest;
import com.brinetec.cs.plugin.crypto.ByteEncoder;
import com.brinetec.cs.plugin.pub.AppConfig2;
import com.brinetec.cs.plugin.pub.TradeState;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order query against the AppConfig2 URL. The constructor does not attach params; callers take
 * them from buildParams.
 */
public class CrashQueryRequest implements BrinetecRequest {
	
	private HttpRequestConfig request;
	
	private String merchOrderId;
	private String orderInfo;
	
	@Override
	public HttpRequestConfig getRequest() {
		return request;
	}
	
	public CrashQueryRequest() {
		request = new HttpRequestConfig();
		request.setUrl(AppConfig2.getUrl());
		request.setMethod("post");
		request.setTimeout(10);

		JSONObject json = TradeState.getConfigJson();
		int readTimeout = 60;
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
		
		try {
			params.add(new BasicNameValuePair("tradeId", "crashQueryOrder"));
			
			params.add(new BasicNameValuePair("MerchOrderId", merchOrderId));
			
			// OrderInfo is sent as its UTF-8 bytes run through ByteEncoder. orderInfo must be set
			// first, or getBytes throws NullPointerException.
			String baseOrderInfo = ByteEncoder.encode(orderInfo.getBytes("utf-8"));
			params.add(new BasicNameValuePair("OrderInfo", baseOrderInfo));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return params;
	}

	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}

	public void setMerchOrderId(String merchOrderId) {
		this.merchOrderId = merchOrderId;
	}
}
