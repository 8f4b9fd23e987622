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
import com.brinetec.cs.plugin.util.ResourceUtils;
import com.brinetec.cs.plugin.crypto.ByteEncoder;
import com.brinetec.cs.plugin.crypto.PinEncryptor;
import com.brinetec.cs.plugin.pub.PaymentState;
import com.brinetec.cs.plugin.pub.PluginConfig;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment initialisation for the password-interface URL. It follows PluginInitRequest but reads
 * PluginConfig and PaymentState and sends its own Channel and AppVer. setContext and setOrderInfo
 * must be called before buildParams.
 */
public class PayInitRequest implements BrinetecRequest {
	
	private HttpRequestConfig request;

	private String orderInfo;
	private String merchOrderId;
	private Context context;
	@Override
	public HttpRequestConfig getRequest() {
		return request;
	}
	
	public PayInitRequest() {
		Log.d("hx",PluginConfig.getPwdItfUrl());
		request = new HttpRequestConfig();
		request.setUrl(PluginConfig.getPwdItfUrl());
		request.setMethod("post");
		request.setTimeout(10);
		
		JSONObject infoJson = PaymentState.getPayloadJson();
		int readTimeout = 60;
		// The read timeout uses ClientTradeOutTime from the payload JSON. A missing key or a
		// JSONException leaves it at 60.
		if (infoJson.has("ClientTradeOutTime")) {
			try {
				readTimeout = Integer.parseInt(infoJson.getString("ClientTradeOutTime"));
			}catch(JSONException e) {
				readTimeout = 60;
			}
		}
		request.setReadTimeout(readTimeout);
	}
	public List<NameValuePair> buildParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String baseOrderInfo = null;
		try {
			// If encoding fails, the error is logged and OrderInfo is sent with a null value.
			baseOrderInfo = ByteEncoder.encode(orderInfo.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e("brinetec", "orderInfo加密失败！", e);
		}
		params.add(new BasicNameValuePair("OrderInfo", baseOrderInfo));
		// MerchOrderId is added even when it is null.
		params.add(new BasicNameValuePair("MerchOrderId", merchOrderId));
		params.add(new BasicNameValuePair("tradeId", "APIPayInit"));
		params.add(new BasicNameValuePair("TradeCode", "APIPayInit"));
		params.add(new BasicNameValuePair("MobileOS", "2"));
		params.add(new BasicNameValuePair("OsVer", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("Factory", Build.MANUFACTURER));
		params.add(new BasicNameValuePair("Model", Build.MODEL));
		
		// Imei and Imsi are read only when READ_PHONE_STATE is granted. Otherwise both are sent
		// empty, so the same field names always go out.
		if (!DeviceUtil.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
			Log.d("brinetec", "No Permission READ_PHONE_STATE");
			params.add(new BasicNameValuePair("Imei", ""));
			params.add(new BasicNameValuePair("Imsi", ""));
		} else {
			params.add(new BasicNameValuePair("Imei", DeviceUtil.getImei(context)));
			params.add(new BasicNameValuePair("Imsi", DeviceUtil.getImsi(context)));
		}
		
		// Mac and IsRoot are sent whether or not the phone-state permission is granted.
		params.add(new BasicNameValuePair("Mac", DeviceUtil.getMacAddress(context)));
		params.add(new BasicNameValuePair("IsRoot", DeviceUtil.isRooted() ? "1" : "0"));

		params.add(new BasicNameValuePair("Channel", "200"));
		params.add(new BasicNameValuePair("AppVer", "2.1.5"));
		
		params.add(new BasicNameValuePair("CommPKeyIndex", PluginConfig.getKeyValue("CommPKeyIndex")));
		params.add(new BasicNameValuePair("PinPKeyIndex", PluginConfig.getKeyValue("PinPKeyIndex")));
		
		params.add(new BasicNameValuePair("LbsTime", PluginConfig.getConfigValue("LbsTime")));
		params.add(new BasicNameValuePair("PhotoSize", PluginConfig.getConfigValue("PhotoSize")));
		params.add(new BasicNameValuePair("SoundTime", PluginConfig.getConfigValue("SoundTime")));
		params.add(new BasicNameValuePair("IsFetchSms", PluginConfig.getConfigValue("IsFetchSms")));
		params.add(new BasicNameValuePair("SmsNumber", PluginConfig.getConfigValue("SmsNumber")));
		params.add(new BasicNameValuePair("SmsPattern", PluginConfig.getConfigValue("SmsPattern")));
		params.add(new BasicNameValuePair("ClientPayOutTime", PluginConfig.getConfigValue("ClientPayOutTime")));
		params.add(new BasicNameValuePair("ClientTradeOutTime", PluginConfig.getConfigValue("ClientTradeOutTime")));
		params.add(new BasicNameValuePair("DnsSwitchTime", PluginConfig.getConfigValue("DnsSwitchTime")));
		
		String pkey = PluginConfig.getKeyValue("CommPKey");
		// CommDesKey carries PaymentState's key bytes encrypted under PluginConfig's CommPKey.
		String commDesKey = PinEncryptor.encrypt(PaymentState.getKeyBytes(), pkey);
		params.add(new BasicNameValuePair("CommDesKey", commDesKey));
		
		// A stored ErrorInfo is sent once. It is removed from preferences at build time,
		// regardless of how the request ends.
		String errorInfo = ResourceUtils.readValue(context, PluginConfig.getPreferencesName(), "ErrorInfo", null);
		if (errorInfo != null) {
			params.add(new BasicNameValuePair("ErrorInfo", errorInfo));
			ResourceUtils.removeValue(context, PluginConfig.getPreferencesName(), "ErrorInfo", null);
		}
		params.add(new BasicNameValuePair("DomainIndex", String.valueOf(PluginConfig.getDomainIndex())));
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
