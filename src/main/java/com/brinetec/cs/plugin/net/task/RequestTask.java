package com.brinetec.cs.plugin.net.task;

import android.os.Handler;
import android.os.Looper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.brinetec.cs.plugin.net.base.BrinetecRequest;
import com.brinetec.cs.plugin.net.callback.ResponseCallback;
import com.brinetec.cs.plugin.net.callback.parser.ResponseParser;
import com.brinetec.cs.plugin.net.http.HttpRequestConfig;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.brinetec.http.entity.mime.content.ByteArrayBody;

/**
 * 在后台线程发送请求（HttpURLConnection），结果在主线程交给回调。
 * HTTP状态记入请求配置；非200的状态和通讯异常都走fail。
 */
public class RequestTask {

	private ResponseCallback callback;
	private BrinetecRequest request;
	private ResponseParser parser;

	public void setCallback(ResponseCallback callback) {
		this.callback = callback;
	}

	public void setRequest(BrinetecRequest request) {
		this.request = request;
	}

	public void setParser(ResponseParser parser) {
		this.parser = parser;
	}

	public void execute() {
		final Handler handler = new Handler(Looper.getMainLooper());
		final HttpRequestConfig config = request.getRequest();
		new Thread(new Runnable() {
			public void run() {
				String result = null;
				Exception error = null;
				try {
					result = send(config);
				} catch (Exception e) {
					error = e;
				}
				final String response = result;
				final Exception ex = error;
				handler.post(new Runnable() {
					public void run() {
						if (callback == null) {
							return;
						}
						if (ex == null) {
							callback.success(response);
						} else {
							callback.fail(ex);
						}
					}
				});
			}
		}).start();
	}

	private String send(HttpRequestConfig config) throws IOException {
		config.setNetworkStatus(0);
		HttpURLConnection conn = (HttpURLConnection) new URL(config.getUrl()).openConnection();
		try {
			conn.setConnectTimeout(config.getTimeout() * 1000);
			conn.setReadTimeout(config.getReadTimeout() * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			if (config.getUserAgent() != null) {
				conn.setRequestProperty("User-Agent", config.getUserAgent());
			}
			String cookie = buildCookie(config);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if ("upload".equals(config.getMethod())) {
				writeMultipart(conn, config);
			} else {
				writeForm(conn, config.getParams());
			}
			int status = conn.getResponseCode();
			config.setNetworkStatus(status);
			saveCookies(conn, config.getSessionKey());
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status);
			}
			InputStream in = conn.getInputStream();
			try {
				return parser.parse(in, conn.getContentType());
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private String buildCookie(HttpRequestConfig config) {
		if (config.getCookie() != null) {
			return config.getCookie();
		}
		Map<String, String> cookies = new LinkedHashMap<String, String>();
		if (config.getSessionKey() != null) {
			for (Cookie c : config.getSessionKey().getCookies()) {
				cookies.put(c.getName(), c.getValue());
			}
		}
		if (config.getSessionId() != null) {
			cookies.put("JSESSIONID", config.getSessionId());
		}
		if (cookies.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : cookies.entrySet()) {
			sb.append(sb.length() > 0 ? "; " : "").append(e.getKey()).append("=").append(e.getValue());
		}
		return sb.toString();
	}

	private void saveCookies(HttpURLConnection conn, CookieStore store) {
		if (store == null) {
			return;
		}
		for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
			if (!"Set-Cookie".equalsIgnoreCase(field.getKey())) {
				continue;
			}
			for (String header : field.getValue()) {
				for (HttpCookie hc : HttpCookie.parse(header)) {
					BasicClientCookie c = new BasicClientCookie(hc.getName(), hc.getValue());
					c.setDomain(conn.getURL().getHost());
					c.setPath("/");
					store.addCookie(c);
				}
			}
		}
	}

	private void writeForm(HttpURLConnection conn, List<NameValuePair> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair p : params) {
				sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getName(), "utf-8")).append("=");
				if (p.getValue() != null) {
					sb.append(URLEncoder.encode(p.getValue(), "utf-8"));
				}
			}
		}
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		OutputStream out = conn.getOutputStream();
		out.write(sb.toString().getBytes("utf-8"));
		out.close();
	}

	private void writeMultipart(HttpURLConnection conn, HttpRequestConfig config) throws IOException {
		String boundary = UUID.randomUUID().toString();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		if (config.getParams() != null) {
			for (NameValuePair p : config.getParams()) {
				writePartHeader(out, boundary, p.getName(), null);
				out.write((p.getValue() == null ? "" : p.getValue()).getBytes("utf-8"));
				out.writeBytes("\r\n");
			}
		}
		if (config.getFiles() != null) {
			for (Map.Entry<String, File> e : config.getFiles().entrySet()) {
				writePartHeader(out, boundary, e.getKey(), e.getValue().getName());
				InputStream in = new FileInputStream(e.getValue());
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				in.close();
				out.writeBytes("\r\n");
			}
		}
		if (config.getByteBodies() != null) {
			for (Map.Entry<String, ByteArrayBody> e : config.getByteBodies().entrySet()) {
				writePartHeader(out, boundary, e.getKey(), e.getValue().getFilename());
				e.getValue().writeTo(out);
				out.writeBytes("\r\n");
			}
		}
		out.writeBytes("--" + boundary + "--\r\n");
		out.close();
	}

	private void writePartHeader(DataOutputStream out, String boundary, String name, String fileName) throws IOException {
		String disposition = "Content-Disposition: form-data; name=\"" + name + "\""
				+ (fileName == null ? "" : "; filename=\"" + fileName + "\"");
		out.writeBytes("--" + boundary + "\r\n");
		out.write(disposition.getBytes("utf-8"));
		out.writeBytes("\r\n");
		if (fileName != null) {
			out.writeBytes("Content-Type: application/octet-stream\r\n");
		}
		out.writeBytes("\r\n");
	}
}
