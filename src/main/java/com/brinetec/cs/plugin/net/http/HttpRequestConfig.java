/*
 * Carries everything one HTTP request needs, plus the session it shares with later requests and
 * web pages. Callers set the url, method, timeouts, parameters and any file or byte parts before
 * sending, and the sender records the HTTP status in networkStatus. The cookie store sessionKey
 * holds the session, and getSessionId derives the session id from it. bindActivity copies both
 * into the WebView cookie manager and TradeState, so a page shares the same session.
 */
package com.brinetec.cs.plugin.net.http;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.util.List;
import java.util.Map;

import com.brinetec.cs.plugin.pub.TradeState;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.brinetec.http.entity.mime.content.ByteArrayBody;

/**
 * 一次HTTP请求的配置与会话：地址、方法（post表单或upload多段）、超时（秒）、参数，
 * 会话Cookie（sessionKey）和发送后得到的HTTP状态（无响应时为0）。
 */
public class HttpRequestConfig {

	private String url;
	/**
	 * The defaults are a post with a 10-second connect timeout and a 60-second read timeout.
	 */
	private String method = "post";
	private int timeout = 10;
	private int readTimeout = 60;
	private List<NameValuePair> params;
	private Map<String, File> files;
	private Map<String, ByteArrayBody> byteBodies;
	private String userAgent;
	/**
	 * Starts as an empty store, so getSessionId and bindActivity can read it without a setter
	 * call; setting null skips both cookie loops.
	 */
	private CookieStore sessionKey = new BasicCookieStore();
	private String sessionId;
	private String cookie;
	/**
	 * Stays 0 until the sender stores a status.
	 */
	private int networkStatus;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}

	/**
	 * Writes the same field as setParams, so whichever of the two is called last wins.
	 */
	public void setBody(List<NameValuePair> body) {
		this.params = body;
	}

	public Map<String, File> getFiles() {
		return files;
	}

	public void setFiles(Map<String, File> files) {
		this.files = files;
	}

	public Map<String, ByteArrayBody> getByteBodies() {
		return byteBodies;
	}

	public void setByteBodies(Map<String, ByteArrayBody> byteBodies) {
		this.byteBodies = byteBodies;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public CookieStore getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(CookieStore sessionKey) {
		this.sessionKey = sessionKey;
	}

	/**
	 * Writes the same field as setSessionKey.
	 */
	public void setCookieStore(CookieStore cookieStore) {
		setSessionKey(cookieStore);
	}

	/**
	 * 会话号：设置的值，否则取会话Cookie中的JSESSIONID
	 */
	public String getSessionId() {
		// For example, with no id set and a store holding JSESSIONID=abc, this returns "abc"
		// without storing it. An id set explicitly always takes precedence.
		if (sessionId == null && sessionKey != null) {
			for (Cookie c : sessionKey.getCookies()) {
				if ("JSESSIONID".equals(c.getName())) {
					return c.getValue();
				}
			}
		}
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getCookie() {
		return cookie;
	}

	/**
	 * 设置后作为完整的Cookie请求头发送，替代会话Cookie
	 */
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public int getNetworkStatus() {
		return networkStatus;
	}

	/**
	 * Returns the same value as getNetworkStatus.
	 */
	public int getStatusCode() {
		return networkStatus;
	}

	public void setNetworkStatus(int networkStatus) {
		this.networkStatus = networkStatus;
	}

	/**
	 * 把会话交给页面：会话Cookie写入WebView，会话号供js的getSessionId读取
	 */
	public void bindActivity(Activity activity) {
		// CookieSyncManager is created before the cookie manager is used, and the sync at the end
		// flushes the cookies that were written.
		CookieSyncManager.createInstance(activity);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (sessionKey != null) {
			for (Cookie c : sessionKey.getCookies()) {
				// Each cookie is copied only as name=value for this url; its domain, path and
				// expiry are not passed on.
				cookieManager.setCookie(url, c.getName() + "=" + c.getValue());
			}
		}
		if (sessionId != null) {
			// Written after the loop, so an explicit session id replaces any JSESSIONID cookie
			// from the store for this url.
			cookieManager.setCookie(url, "JSESSIONID=" + sessionId);
		}
		CookieSyncManager.getInstance().sync();
		// Stores null when neither an id nor a JSESSIONID cookie is present.
		TradeState.setAccessToken(getSessionId());
	}
}
