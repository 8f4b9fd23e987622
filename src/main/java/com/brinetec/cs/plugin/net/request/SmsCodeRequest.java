package com.brinetec.cs.plugin.net.request;

import android.util.Log;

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
 * Asks for a session SMS code from the SMS-code URL. The constructor does not attach params;
 * callers take them from buildParams.
 */
public class SmsCodeRequest implements BrinetecRequest {
	
	private HttpRequestConfig request;
	
	@Override
	public HttpRequestConfig getRequest() {
		return request;
	}
	
	public SmsCodeRequest() {
		Log.d("hx",PluginConfig.getSmsCodeUrl());
		request = new HttpRequestConfig();
		request.setUrl(PluginConfig.getSmsCodeUrl());
		request.setMethod("post");
		request.setTimeout(10);
		
		JSONObject json = PaymentState.getPayloadJson();
		int readTimeout = 60;
		// The read timeout uses ClientPayOutTime from the payload JSON. A missing key or a
		// JSONException leaves it at 60.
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
		params.add(new BasicNameValuePair("tradeId", "sendSmsForSessionJSON"));
		return params;
	}

}
