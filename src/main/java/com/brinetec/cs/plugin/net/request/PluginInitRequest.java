package com.brinetec.cs.plugin.net.request;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import com.brinetec.cs.plugin.net.http.HttpRequestConfig;
import com.brinetec.cs.plugin.net.base.BrinetecRequest;
import com.brinetec.cs.plugin.util.DeviceUtil;
import com.brinetec.cs.plugin.util.PluginResources;
import com.brinetec.cs.plugin.crypto.ByteEncoder;
import com.brinetec.cs.plugin.crypto.PinEncryptor;
import com.brinetec.cs.plugin.pub.AppConfig2;
import com.brinetec.cs.plugin.pub.TradeState;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plugin initialisation. It sends order info, device details, key indexes, config values and the
 * encrypted CommDesKey. setContext and setOrderInfo must be called before buildParams.
 */
public class PluginInitRequest implements BrinetecRequest {
	
	private HttpRequestConfig request;

	private String orderInfo;
	private String merchOrderId;
	private Context context;
	
	@Override
	public HttpRequestConfig getRequest() {
		return request;
	}
	
	public PluginInitRequest() {
		Log.d("brinetecLog", "URL:" + AppConfig2.getUrl());
		request = new HttpRequestConfig();
		request.setUrl(AppConfig2.getUrl());
		request.setMethod("post");
		request.setTimeout(10);
		
		JSONObject infoJson = TradeState.getConfigJson();
		int readTimeout = 60;
		if (infoJson.has("ClientTradeOutTime")) {
			try {
				readTimeout = Integer.parseInt(infoJson.getString("ClientTradeOutTime"));
			}catch(JSONException e) {
				readTimeout = 60;
			}
		}
		request.setReadTimeout(readTimeout);
	}
	
	public List<NameValuePair> buildParams(boolean isForce) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String baseOrderInfo = null;
		try {
			// If encoding fails, OrderInfo is still added, with a null value.
			baseOrderInfo = ByteEncoder.encode(orderInfo.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e("brinetec", "orderInfo加密失败！", e);
		}
		params.add(new BasicNameValuePair("OrderInfo", baseOrderInfo));
		
		// MerchOrderId is sent only when set, whereas PayInitRequest always adds it.
		if (merchOrderId != null)
			params.add(new BasicNameValuePair("MerchOrderId", merchOrderId));
		
		params.add(new BasicNameValuePair("tradeId", "pluginInitDispatcher"));
		params.add(new BasicNameValuePair("TradeCode", "pluginInitDispatcher"));
		params.add(new BasicNameValuePair("MobileOS", "2"));
		params.add(new BasicNameValuePair("OsVer", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("Factory", Build.MANUFACTURER));
		params.add(new BasicNameValuePair("Model", Build.MODEL));
		
		// With isForce, Imei and Imsi go as empty strings instead of being read from the device.
		// Mac and IsRoot are read either way.
		if (isForce) {
			params.add(new BasicNameValuePair("Imei", ""));
			params.add(new BasicNameValuePair("Imsi", ""));
		} else {
			params.add(new BasicNameValuePair("Imei", DeviceUtil.getImei(context)));
			params.add(new BasicNameValuePair("Imsi", DeviceUtil.getImsi(context)));
		}
		params.add(new BasicNameValuePair("Mac", DeviceUtil.getMacAddress(context)));
		params.add(new BasicNameValuePair("IsRoot", DeviceUtil.isRooted() ? "1" : "0"));

		params.add(new BasicNameValuePair("Channel", "100"));
		params.add(new BasicNameValuePair("AppVer", "2.1.12"));
		
		// Key indexes and config values come straight from AppConfig2 lookups and are passed on as
		// strings.
		params.add(new BasicNameValuePair("CommPKeyIndex", AppConfig2.getKeyValue("CommPKeyIndex")));
		params.add(new BasicNameValuePair("PinPKeyIndex", AppConfig2.getKeyValue("PinPKeyIndex")));
		
		params.add(new BasicNameValuePair("LbsTime", AppConfig2.getConfigValue("LbsTime")));
		params.add(new BasicNameValuePair("PhotoSize", AppConfig2.getConfigValue("PhotoSize")));
		params.add(new BasicNameValuePair("SoundTime", AppConfig2.getConfigValue("SoundTime")));
		params.add(new BasicNameValuePair("IsFetchSms", AppConfig2.getConfigValue("IsFetchSms")));
		params.add(new BasicNameValuePair("SmsNumber", AppConfig2.getConfigValue("SmsNumber")));
		params.add(new BasicNameValuePair("SmsPattern", AppConfig2.getConfigValue("SmsPattern")));
		params.add(new BasicNameValuePair("ClientPayOutTime", AppConfig2.getConfigValue("ClientPayOutTime")));
		params.add(new BasicNameValuePair("ClientTradeOutTime", AppConfig2.getConfigValue("ClientTradeOutTime")));
		params.add(new BasicNameValuePair("DnsSwitchTime", AppConfig2.getConfigValue("DnsSwitchTime")));
		
		String pkey = AppConfig2.getKeyValue("CommPKey");
		// CommDesKey carries TradeState's secret bytes encrypted under the configured CommPKey.
		String commDesKey = PinEncryptor.encrypt(TradeState.getSecretBytes(), pkey);
		params.add(new BasicNameValuePair("CommDesKey", commDesKey));
		
		// A stored ErrorInfo is sent at most once. It is removed here, when the params are built,
		// whether or not the request later succeeds.
		String errorInfo = PluginResources.readValue(context, AppConfig2.getFileName(), "ErrorInfo", null);
		if (errorInfo != null) {
			params.add(new BasicNameValuePair("ErrorInfo", errorInfo));
			PluginResources.removeValue(context, AppConfig2.getFileName(), "ErrorInfo", null);
		}
		// The current domain index is sent as a decimal string, for example 1 becomes "1".
		params.add(new BasicNameValuePair("DomainIndex", String.valueOf(AppConfig2.getDomainIndex())));
		return params;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}

	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}

	public void setMerchOrderId(String merchOrderId) {
		this.merchOrderId = merchOrderId;
	}
}
