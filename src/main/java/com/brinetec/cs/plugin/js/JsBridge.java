/*
 * Lets JavaScript in a WebView call native methods and lets native code call JavaScript. `syn`
 * finds a method on the installed `JsFunction` by reflection and returns its string at once.
 * `callHandler` posts a message to this `Handler`, and `handleMessage` then runs
 * `execNativeMethod` on the handler's thread. `execJsMethod` may register a `JsCallBack` under a
 * random id, which `jsCallBackToNative` later removes and fires. `setJsFunction` must be called
 * before any JavaScript call; failures in the JavaScript-facing paths are logged and appended to a
 * persisted error list.
 */
package com.brinetec.cs.plugin.js;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brinetec.cs.plugin.pub.AppConfig2;
import com.brinetec.cs.plugin.util.PluginResources;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge extends Handler {

	/**
	 * Maps the ids generated in `execJsMethod` to callbacks; an entry is removed when JavaScript
	 * answers, so each callback fires at most once.
	 */
	protected Map<String, JsCallBack> mapJsCallBack;
	private JsFunction jsFunction;
	private Context context;
	private WebView webView;

	public JsBridge(Context context, WebView webView) {
		this.webView = webView;
		mapJsCallBack = new HashMap<String, JsCallBack>();
		this.context = context;
	}

	/**
	 * JS同步调用本地方法
	 */
	@JavascriptInterface
	public String syn(String funcName) {
		// Searches the runtime class and then each superclass for a zero-argument method. Either a
		// missing method or an `IllegalAccessException` moves the search up one class. A `null`
		// `jsFunction`, a failed invocation or a non-`String` result is caught below and turned
		// into the fixed `errCode` 100 reply.
		try {
			Exception e = null;
			Class<?> cls = jsFunction.getClass();
			while (cls != Object.class) {
				try {
					Method method = cls.getDeclaredMethod(funcName);
					return (String) method.invoke(jsFunction);
				} catch (NoSuchMethodException | IllegalAccessException ex) {
					e = ex;
					cls = cls.getSuperclass();
				}
			}
			throw e;
		} catch (Exception e) {
			// Code 3001 marks a failed zero-argument call, 3002 a failed one-argument call and
			// 3003 a failed asynchronous call.
			addError("3001", "js调用本地方法出错！", e);
		}
		return "{errCode:100,errMsg:'调用客户端本地方法出错！'}";
	}

	/**
	 * JS同步调用本地方法（带一个参数）
	 */
	@JavascriptInterface
	public String syn(String funcName, String arg) {
		try {
			Exception e = null;
			Class<?> cls = jsFunction.getClass();
			while (cls != Object.class) {
				try {
					// Only methods taking exactly one `String` match here, so a zero-argument
					// method of the same name is never chosen.
					Method method = cls.getDeclaredMethod(funcName, String.class);
					return (String) method.invoke(jsFunction, arg);
				} catch (NoSuchMethodException | IllegalAccessException ex) {
					e = ex;
					cls = cls.getSuperclass();
				}
			}
			throw e;
		} catch (Exception e) {
			addError("3002", "js调用本地方法出错！", e);
		}
		return "{errCode:100,errMsg:'调用原生方法出错'}";
	}

	/**
	 * 接受Js调用本地方法的异步请求
	 */
	@JavascriptInterface
	public void callHandler(String funcName, String json, String callBackId) {
		// Hands the request to the handler's `Looper` thread. With the default `Handler`
		// constructor, that is the thread that created this bridge, not the thread JavaScript
		// calls on.
		Message msg = new Message();
		Map<String, String> m = new HashMap<String, String>();
		m.put("name", funcName);
		m.put("params", json);
		m.put("callBackId", callBackId);
		msg.obj = m;
		sendMessage(msg);
	}

	@Override
	public void handleMessage(Message msg) {
		@SuppressWarnings("unchecked")
		Map<String, String> m = (Map<String, String>) msg.obj;
		String funcName = m.get("name");
		String json = m.get("params");
		String callBackId = m.get("callBackId");
		try {
			// Any exception, including invalid JSON or a method not found in the class chain, is
			// logged here and no reply reaches JavaScript.
			execNativeMethod(funcName, json, callBackId);
		} catch (Exception e) {
			addError("3003", "js调用本地方法出错！", e);
		}
	}

	public void execNativeMethod(String funcName, String json, String callBackId) throws Exception {
		// Parses the parameters before the lookup, so malformed JSON fails even when the method
		// exists.
		JSONObject p = new JSONObject(json);
		Class<?> cls = jsFunction.getClass();
		Exception ex = null;
		while (cls != Object.class) {
			try {
				// Asynchronous handlers must take `(JSONObject, String)`; the callback id is
				// passed on so the handler can answer JavaScript later.
				Method method = cls.getDeclaredMethod(funcName, JSONObject.class, String.class);
				method.invoke(jsFunction, p, callBackId);
				return;
			} catch (NoSuchMethodException | IllegalAccessException e) {
				ex = e;
				cls = cls.getSuperclass();
			}
		}
		throw ex;
	}

	/**
	 * 使用funcs方式调用JS方法
	 */
	public void execJsMethodFromFuncs(String funName, Object... args) {
		if (funName == null) {
			return;
		}
		String params = getArgsString(args);
		// The `funName` is pasted raw into the brackets, so the caller supplies the JavaScript key
		// expression. For example, `funName` `"3"` with args (`"a"`, 1) gives
		// `javascript:funcs[3]("a",1);`.
		webView.loadUrl("javascript:funcs[" + funName + "](" + params + ");");
		// Clears the entry after the call, so each stored function can run only once.
		webView.loadUrl("javascript:funcs[" + funName + "]=null;");
	}

	public void execJsMethod(String methodName, Object object, JsCallBack jsCallBack) {
		StringBuffer buff = new StringBuffer();
		buff.append("javascript:" + methodName + "(");
		// A `String` is passed as a quoted JavaScript string and a `JSONObject` as its literal
		// text. Any other type is dropped, and setting it to `null` also stops the comma below.
		if (object != null) {
			if (object instanceof String) {
				buff.append(JSONObject.quote((String) object));
			} else if (object instanceof JSONObject) {
				buff.append(object + "");
			} else {
				object = null;
			}
		}
		if (object != null && jsCallBack != null) {
			buff.append(",");
		}

		if (jsCallBack != null) {
			// Builds an inline JavaScript function that reports back through
			// `mybridge.jsCallBackToNative` with this id. An undefined value becomes `null`, an
			// object is sent as `JSON.stringify` text, and anything else is passed as is.
			String id = UUID.randomUUID().toString();
			buff.append("function(data){");
			buff.append("if(data==undefined){");
			buff.append("\tmybridge.jsCallBackToNative(null,'" + id + "');");
			buff.append("}else if(typeof(data)=='object'){");
			buff.append("\tmybridge.jsCallBackToNative(JSON.stringify(data),'" + id + "');");
			buff.append("}else{");
			buff.append("\tmybridge.jsCallBackToNative(data,'" + id + "');");
			buff.append("}");
			buff.append("}");
			mapJsCallBack.put(id, jsCallBack);
		}
		buff.append(")");
		webView.loadUrl(buff.toString());
	}

	/**
	 * Js回调方法
	 */
	@JavascriptInterface
	public void jsCallBackToNative(String jsonReturn, String callBackId) {
		// Unknown or already-used ids are ignored, so a second answer for the same id does
		// nothing.
		if (callBackId != null && mapJsCallBack.containsKey(callBackId)) {
			JsCallBack callBack = mapJsCallBack.remove(callBackId);
			callBack.call(jsonReturn);
		}
	}

	public void setJsFunction(JsFunction jsFunction) {
		this.jsFunction = jsFunction;
	}

	public JsFunction getJsFunction() {
		return this.jsFunction;
	}

	/**
	 * Serializes the arguments as a JSON array and strips the brackets to get a JavaScript
	 * argument list: (`"a"`, 1) gives `["a",1]`, then `"a",1`. No arguments give an empty list.
	 */
	private String getArgsString(Object... args) {
		if (args == null || args.length == 0) {
			return "";
		}
		JSONArray jsonArray = new JSONArray();
		for (Object o : args) {
			jsonArray.put(o);
		}
		String result = jsonArray.toString();
		result = result.substring(1, result.length() - 1);
		return result;
	}

	/**
	 * Logs the error, then appends `{errCode, errMsg, errTime, errDetail}` to the JSON array
	 * stored under `ErrorInfo`. The time is a 14-digit `yyyyMMddHHmmss` string.
	 */
	private void addError(String errCode, String errMsg, Throwable throwable) {
		if (throwable != null) {
			Log.e("brinetec", String.format("错误码:%s,错误消息:%s", errCode, errMsg), throwable);
		} else {
			Log.e("brinetec", String.format("错误码:%s,错误消息:%s", errCode, errMsg));
		}
		try {
			JSONObject json = new JSONObject();
			json.put("errCode", errCode);
			json.put("errMsg", errMsg);
			String format = "yyyyMMddHHmmss";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
			String now = simpleDateFormat.format(new Date());
			json.put("errTime", now);
			if (throwable != null) {
				json.put("errDetail", throwable.getMessage());
			}
			String old = PluginResources.readString(context, AppConfig2.getPrefName(), "ErrorInfo", null);
			JSONArray array = new JSONArray();
			if (old != null) {
				array = new JSONArray(old);
			}
			array.put(json);
			PluginResources.writeString(context, AppConfig2.getPrefName(), "ErrorInfo", array.toString());
		} catch (JSONException ex) {
			Log.e("brinetec", "记录错误信息出错！");
		}
	}

}
