package com.brinetec.cs.plugin.net.request;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.brinetec.cs.plugin.net.http.HttpRequestConfig;
import com.brinetec.cs.plugin.net.base.BrinetecRequest;
import com.brinetec.cs.plugin.net.callback.ResponseCallback;
import com.brinetec.cs.plugin.pub.PluginConfig;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Exit-session request for the password-interface URL. A successful reply is logged and failures
 * are ignored.
 */
public class ExitSessionLoggingRequest implements ResponseCallback, BrinetecRequest {
	
	private HttpRequestConfig request;
	
	@Override
	public HttpRequestConfig getRequest() {
		return request;
	}
	
	public ExitSessionLoggingRequest() {
		request = new HttpRequestConfig();
		request.setUrl(PluginConfig.getPwdItfUrl());
		request.setMethod("post");
		request.setTimeout(10);
		// The read timeout is fixed at 120 here instead of being read from configuration.
		request.setReadTimeout(120);
		request.setParams(buildParams());
	}
	
	@Override
	public void success(String result) {
		Log.d("brinetec", "exitSession result:" + result);
	}
	
	@Override
	public void fail(Exception e) {
		
	}
	
	private List<NameValuePair> buildParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// TradeCode and tradeId both carry "exitSession". The list is fixed when the request is
		// constructed.
		params.add(new BasicNameValuePair("TradeCode", "exitSession"));
		params.add(new BasicNameValuePair("tradeId", "exitSession"));
		return params;
	}
}
