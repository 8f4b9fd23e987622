package com.brinetec.cs.plugin.net.request;

import java.util.ArrayList;
import java.util.List;

import com.brinetec.cs.plugin.net.http.HttpRequestConfig;
import com.brinetec.cs.plugin.net.base.BrinetecRequest;
import com.brinetec.cs.plugin.net.callback.ResponseCallback;
import com.brinetec.cs.plugin.pub.AppConfig2;
import com.brinetec.cs.plugin.pub.TradeState;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that ends the trade session. It acts as its own response callback, and both callbacks
 * ignore the outcome.
 */
public class ExitSessionRequest implements ResponseCallback, BrinetecRequest {
	
	private HttpRequestConfig request;
	
	@Override
	public HttpRequestConfig getRequest() {
		return request;
	}
	
	public ExitSessionRequest() {
		// Params are built once here, so this request carries only the fixed tradeId and no
		// per-call fields.
		request = new HttpRequestConfig();
		request.setUrl(AppConfig2.getUrl());
		request.setMethod("post");
		request.setTimeout(10);
		
		JSONObject json = TradeState.getConfigJson();
		int readTimeout = 60;
		// If the key is missing or reading it throws JSONException, the read timeout stays at 60.
		if (json.has("ClientTradeOutTime")) {
			try {
				readTimeout = Integer.parseInt(json.getString("ClientTradeOutTime"));
			}catch(JSONException e) {
				readTimeout = 60;
			}
		}
		request.setReadTimeout(readTimeout);
		request.setParams(buildParams());
	}
	
	@Override
	public void success(String result) {
		
	}
	
	@Override
	public void fail(Exception e) {
		
	}
	
	private List<NameValuePair> buildParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tradeId", "exitSession"));
		return params;
	}
}
