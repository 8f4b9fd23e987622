/*
 * Runs one HTTP request per exec call on a new thread, or downloads a file with retries. request
 * opens a connection through open, which applies the timeout, sends the parameters as a query
 * string for GET or as a JSON body otherwise, and reads the body from the normal or error stream
 * depending on the status. Setter values are read when the worker thread runs, and exec delivers
 * its result on that worker thread.
 */
package com.eltetor.web.http;

import com.eltetor.common.JsonHelper;
import com.eltetor.core.CoreFuncReturn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * HTTP请求：在工作线程发送，结果以 CoreFuncReturn(isOK, msg, body字符串) 回调（回调也在工作线程）。
 * POST 时参数整体作为JSON body；GET 时参数拼在URL的查询串里。
 */
public class HttpHelper {

    public interface onResultListener {
        void onResult(CoreFuncReturn funcReturn);
    }

    public interface onDownloadStatueListener {
        void onDownloading(int total, int current);

        void onDownloadFinished(String localPath);

        void onDownloadError(String reason);
    }

    private String url;
    private Map<String, Object> requestParam;
    private boolean allowUnverifiedHost = false;
    private onResultListener resultListener;
    private String method = "POST";
    /** 超时，毫秒 */
    private int timeout = 30000;

    public HttpHelper() {
    }

    public HttpHelper(String url) {
        this.url = url;
    }

    public void setRequestParam(Map<String, Object> requestParam) {
        this.requestParam = requestParam;
    }

    /**
     * true 时https不校验证书和域名
     */
    public void allowUnverifiedHost(boolean allow) {
        this.allowUnverifiedHost = allow;
    }

    public void setOnResultListener(onResultListener listener) {
        this.resultListener = listener;
    }

    public void setMethod(String method) {
        // Uppercased so "get" still selects the query-string path; any other value, such as PUT,
        // gets a JSON body.
        this.method = method.toUpperCase();
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void exec() {
        // Each call starts its own thread, so two exec calls on one instance run in parallel with
        // the same settings.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CoreFuncReturn result = request();
                if (resultListener != null) {
                    resultListener.onResult(result);
                }
            }
        }).start();
    }

    private CoreFuncReturn request() {
        HttpURLConnection conn = null;
        try {
            boolean isGet = "GET".equals(method);
            String target = url;
            if (isGet && requestParam != null && !requestParam.isEmpty()) {
                // 参数拼在查询串后面，URL里已有的键不再重复
                String existing = "&" + (target.contains("?") ? target.substring(target.indexOf('?') + 1) : "");
                StringBuilder query = new StringBuilder();
                for (Map.Entry<String, Object> e : requestParam.entrySet()) {
                    // The key is compared unencoded against the raw URL text, so an encoded key
                    // already in the URL is not recognised.
                    if (existing.contains("&" + e.getKey() + "=")) continue;
                    query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
                }
                if (query.length() > 0) {
                    target += (target.contains("?") ? "&" : "?") + query;
                }
            }
            conn = open(target);
            conn.setRequestMethod(method);
            if (!isGet) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // A null parameter map still sends an empty JSON object, so the body is never
                // empty.
                String body = requestParam == null ? "{}" : JsonHelper.map2Json(requestParam);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // getErrorStream can return null when the server sent no body, which becomes an empty
            // string below.
            InputStream in = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
            String body = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
            if (code >= 200 && code < 300) {
                return new CoreFuncReturn(true, "", body);
            }
            // A non-2xx status still returns the body as tag, so callers can read the server's
            // error details.
            return new CoreFuncReturn(false, "服务器返回错误：" + code, body);
        } catch (Exception e) {
            // On a connection or IO failure tag is null, unlike the HTTP-error case.
            return new CoreFuncReturn(false, "网络连接失败：" + e.getMessage(), null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 下载到 dir/fileName，失败时最多重试 retryTimes 次。
     *
     * @param isAsync     true 时在新线程里下载，false 时在调用线程中下载（会阻塞）
     * @param isOverwrite false 时已存在的文件直接算作下载完成
     */
    public void simpleDownload(final String url, final String dir, final String fileName, final boolean isAsync,
                               final boolean isOverwrite, final int retryTimes, final onDownloadStatueListener listener) {
        // Re-enters itself with isAsync false on a new thread, so the download logic exists once
        // and the listener is called on that thread.
        if (isAsync) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    simpleDownload(url, dir, fileName, false, isOverwrite, retryTimes, listener);
                }
            }).start();
            return;
        }
        File file = new File(dir, fileName);
        // An empty existing file does not count, so it is downloaded again even when isOverwrite
        // is false.
        if (!isOverwrite && file.isFile() && file.length() > 0) {
            if (listener != null) listener.onDownloadFinished(file.getPath());
            return;
        }
        String reason = null;
        // retryTimes counts extra attempts: 2 gives three tries, and a negative value is clamped
        // so there is still one try.
        for (int i = 0; i <= Math.max(0, retryTimes); i++) {
            HttpURLConnection conn = null;
            try {
                file.getParentFile().mkdirs();
                conn = open(url);
                // A non-2xx status goes to the next attempt without touching the file; the finally
                // block still disconnects.
                if (conn.getResponseCode() / 100 != 2) {
                    reason = "服务器返回错误：" + conn.getResponseCode();
                    continue;
                }
                // -1 when the server gives no length, so listeners must not assume total is
                // positive.
                int total = conn.getContentLength();
                int current = 0;
                try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        current += n;
                        if (listener != null) listener.onDownloading(total, current);
                    }
                }
                if (listener != null) listener.onDownloadFinished(file.getPath());
                return;
            } catch (Exception e) {
                reason = "下载失败：" + e.getMessage();
                // Removes the partial file so a later call with isOverwrite false does not treat
                // it as complete.
                file.delete();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        // reason holds only the last attempt's failure.
        if (listener != null) listener.onDownloadError(reason);
    }

    /**
     * Connect and read both use the same timeout value, set through setTimeout.
     */
    private HttpURLConnection open(String target) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        if (allowUnverifiedHost && conn instanceof HttpsURLConnection) {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            ((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
            ((HttpsURLConnection) conn).setHostnameVerifier((hostname, session) -> true);
        }
        return conn;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        // The try-with-resources closes the passed stream, so callers must not reuse it.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
