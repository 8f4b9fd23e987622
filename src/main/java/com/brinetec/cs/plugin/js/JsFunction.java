/*
 * Base class for the native functions that `JsBridge` finds by reflection. Abstract `(JSONObject,
 * String callBackId)` methods serve the asynchronous `callHandler` path, and the
 * `String`-returning methods with no argument or one `String` argument serve `syn`. Most
 * synchronous methods reply with JSON text holding `errCode` (0 on success, 1 on the failures
 * shown here) and `errMsg` plus their data fields. The shared `context` is used for toasts,
 * settings, preferences and dialogs, and `exitPlugin` requires it to be an `Activity`.
 */
package com.brinetec.cs.plugin.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.brinetec.cs.plugin.crypto.CipherUtil;
import com.brinetec.cs.plugin.pub.AppConfig2;
import com.brinetec.cs.plugin.pub.GeoPoint;
import com.brinetec.cs.plugin.pub.LocationTracker;
import com.brinetec.cs.plugin.pub.TradeState;
import com.brinetec.cs.plugin.util.ByteCodec;
import com.brinetec.cs.plugin.util.DeviceUtil;
import com.brinetec.cs.plugin.view.PluginWaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsFunction {

	protected Context context;

	protected void toast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Gives the common reply skeleton; callers add fields or overwrite `errCode` and `errMsg` on
	 * failure.
	 */
	protected JSONObject getResultJson(int errCode, String errMsg) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("errCode", errCode);
		json.put("errMsg", errMsg);
		return json;
	}

	public JsFunction(Context context) {
		this.context = context;
	}

	public abstract void startCamera(JSONObject p, String callBackId) throws Exception;

	public abstract void startCreditKeyboard(JSONObject p, String callBackId) throws Exception;

	public abstract void startNumberKeyboard(JSONObject p, String callBackId) throws Exception;

	public abstract void startPasswordKeyBoard(JSONObject p, String callBackId) throws Exception;

	public abstract void startVedio(JSONObject p, String callBackId) throws Exception;

	public abstract void startRecord(JSONObject p, String callBackId) throws Exception;

	public abstract void upFile(JSONObject p, String callBackId) throws Exception;

	/**
	 *	获取插件App版本信息
	 *	参数有两个：@pluginAppVerCode-版本号 @pluginAppVer-版本字符串
	 */
	public String getPluginAppVerInfo() throws Exception {
		// Returns fixed version values plus the OS name; nothing is read from the package.
		JSONObject result = getResultJson(0, "获取成功！");
		result.put("pluginAppVerCode", 13);
		result.put("pluginAppVer", "2.1.12");
		result.put("MobileOS", "android");
		return result.toString();
	}

	/**
	 * 获取会话Id
	 */
	public String getSessionId() throws Exception {
		JSONObject result = getResultJson(0, "获取成功！");
		result.put("sessionId", TradeState.getAccessToken());
		return result.toString();
	};

	public String getDevInfo() throws Exception {
		JSONObject result = getResultJson(0, "获取成功！");
		result.put("Mac", DeviceUtil.getMacAddress(context));
		result.put("MobileOS", "android");
		result.put("OsVer", android.os.Build.VERSION.RELEASE);
		result.put("Factory", android.os.Build.MANUFACTURER);
		result.put("Model", android.os.Build.MODEL);
		result.put("Imsi", DeviceUtil.getImsi(context));
		result.put("Imei", DeviceUtil.getImei(context));
		result.put("IsRoot", DeviceUtil.isRooted());
		return result.toString();
	};

	public String getLbsInfo() throws Exception {
		JSONObject result = getResultJson(0, "获取成功！");
		PackageManager pm = context.getPackageManager();
		// Both coarse and fine location permissions must be granted; lacking either gives
		// `errCode` 1 without trying any location source.
		boolean isMyPermissionCoarse = PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION",
				context.getPackageName());
		boolean isMyPermissionFine = PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.ACCESS_FINE_LOCATION", context.getPackageName());
		if (!isMyPermissionCoarse || !isMyPermissionFine) {
			Log.d("hx", "Js-->木有这个权限");
			result.put("errCode", 1);
			result.put("errMsg", "没有获取到LBS信息");
			return result.toString();
		}
		// Prefers the tracker's last fix and falls back to the location saved in storage.
		GeoPoint geoPoint = LocationTracker.getLastLocation();
		if (geoPoint == null) {
			geoPoint = LocationTracker.loadSavedLocation(context);
		}
		if (geoPoint == null) {
			result.put("errCode", 1);
			result.put("errMsg", "没有获取到LBS信息");
		} else {
			try {
				result.put("LbsLat", geoPoint.latitude);
				result.put("LbsLon", geoPoint.longitude);
				// The plain value is `longitude,latitude`, for example 121.5 and 31.2 give
				// `"121.5,31.2"`, which is then passed to `AppConfig2.encodeLocation`.
				result.put("lbs", AppConfig2.encodeLocation(new StringBuilder().append(geoPoint.longitude).append(",").append(geoPoint.latitude).toString()));
			} catch (Exception e) {
				Log.e("brinetec", "没有获取到LBS信息", e);
				// The reply may still hold `LbsLat` and `LbsLon` if the failure came from the
				// encoding step.
				result.put("errCode", 1);
				result.put("errMsg", "没有获取到LBS信息");
				// 重新获取吧
				LocationTracker locationTracker = new LocationTracker(context);
				// Starts a fresh locating run so that a later call may find a fix.
				locationTracker.startLocating();
			}

		}
		return result.toString();
	}

	public String gotoLbsSetting() throws Exception {
		JSONObject result = getResultJson(0, "获取成功！");
		Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		context.startActivity(settings);
		return result.toString();
	}

	public String exitPlugin() throws Exception {
		// A non-`Activity` context throws `ClassCastException`, which `syn` turns into its error
		// reply.
		AppConfig2.exitActivity((Activity) context);
		return getResultJson(0, "").toString();
	}

	public abstract String goBack() throws Exception;

	public abstract String repay() throws Exception;

	/**
	 * 支付完毕后通知APP支付结果
	 */
	public abstract String notifyPayResult(String iResult) throws Exception;

	/**
	 * 3des加密、解密
	 * @param json{pw:编码后的密文或明文，encFlag：1-加密 2-解密}
	 * @return{data:编码后的密文或明文}
	 */
	public String data3DesEnc(String json) throws Exception {
		JSONObject result = new JSONObject();
		JSONObject data = new JSONObject(json);
		String dataOut = null;
		// Both `pw` and `encFlag` are required; a missing one throws and `syn` returns its error
		// reply.
		String pRaw = data.getString("pw");
		int encFlag = data.getInt("encFlag");
		// The key bytes come from `TradeState.dumpSecret()`, decoded by `ByteCodec`, and the same
		// key serves both directions.
		byte[] tmkComp = ByteCodec.decode(TradeState.dumpSecret());
		if (1 == encFlag) {
			// Encrypts the UTF-8 bytes of the plain text and returns the ciphertext encoded by
			// `ByteCodec`.
			dataOut = ByteCodec.encode(CipherUtil.encrypt(tmkComp, pRaw.getBytes("utf-8")));
		}
		if (2 == encFlag) {
			// Decoding reverses the encoding step before decryption; a `null` result is reported
			// as `errCode` 1.
			byte[] temp = CipherUtil.decrypt(tmkComp, ByteCodec.decode(pRaw));
			if (temp == null) {
				result.put("errCode", 1);
				result.put("errMsg", "解密失败");
				return result.toString();
			}
			dataOut = new String(temp, "utf-8");
		}
		// For an `encFlag` other than 1 or 2, `dataOut` stays `null`; `org.json` then omits
		// `data`, yet `errCode` is still 0.
		result.put("data", dataOut);
		result.put("errCode", 0);
		result.put("errMsg", "");
		return result.toString();
	}

	public String setConfig(String data) throws Exception {
		JSONObject result = new JSONObject();
		JSONObject input = new JSONObject(data);
		String key = input.getString("key");
		String value = input.getString("value");
		// Adds or overwrites one key in the object from `TradeState.getConfigJson()` and persists
		// that whole object via `AppConfig2.saveConfig`.
		JSONObject old = TradeState.getConfigJson();
		old.put(key, value);
		AppConfig2.saveConfig(context, old);
		result.put("errCode", 0);
		result.put("errMsg", "");
		return result.toString();
	}

	public String setKey(String data) throws Exception {
		JSONObject result = new JSONObject();
		JSONObject input = new JSONObject(data);
		String key = input.getString("key");
		String value = input.getString("value");
		// Works like `setConfig` but on the object from `TradeState.getExtraJson()`, saved with
		// `AppConfig2.saveKey`.
		JSONObject all = TradeState.getExtraJson();
		all.put(key, value);
		AppConfig2.saveKey(all, context);
		result.put("errCode", 0);
		result.put("errMsg", "");
		return result.toString();
	}

	/**
	 * 显示进度
	 * @param data{text:提示文字,isCancel:是否允许cancel}
	 */
	public String showProgress(String data) throws Exception {
		JSONObject result = new JSONObject();
		JSONObject input = new JSONObject(data);
		String text = input.getString("text");
		// `getBoolean` also accepts the strings `"true"` and `"false"`; any other value, or a
		// missing field, throws before the dialog is shown.
		boolean isCancel = input.getBoolean("isCancel");
		PluginWaitDialog.showProgress(context, text, isCancel);
		result.put("errCode", 0);
		result.put("errMsg", "");
		return result.toString();
	}

	/**
	 * 关闭进度
	 */
	public String closeProgress() throws Exception {
		JSONObject result = new JSONObject();
		PluginWaitDialog.closeProgress();
		result.put("errCode", 0);
		result.put("errMsg", "");
		return result.toString();
	}

	public String getKey() {
		// Returns the stored object's text directly, with no `errCode` or `errMsg` wrapper, unlike
		// the other synchronous replies.
		return TradeState.getExtraJson().toString();
	}

	public String getConfig() {
		return TradeState.getConfigJson().toString();
	}
}
