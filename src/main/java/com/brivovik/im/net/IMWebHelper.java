/*
 * Wraps the IM client's HTTP calls through TITWebHelper.sendPost: fetching the socket server
 * address, acknowledging a received message, and getting upload tokens and download URLs. Each
 * call sends the user token from IMManager.getOption(), or an empty string when the token is null.
 * Each call picks its endpoint with getURL: index 0 for the server address, 1 for acknowledgement,
 * 2 for the upload token and 3 for the download URL. Only the server-address lookup has a blocking
 * form, which waits on a latch for the callback.
 */
package com.brivovik.im.net;

import com.eltetor.common.logger.LogUtil;
import com.eltetor.core.BaseModel;
import com.eltetor.core.CoreFuncReturn;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.IResultListener;
import com.eltetor.web.TITWebHelper;
import com.brivovik.im.IMManager;
import com.brivovik.im.constants.ComTypeConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class IMWebHelper extends TITWebHelper {
    public static void getSocketServerIP(IResultListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("usertoken",
                IMManager.getOption().getUserToken() != null ? IMManager.getOption().getUserToken() : "");
        IMWebHelper h = new IMWebHelper();
        h.sendPost(IMManager.getOption().getURL(0), params, listener);
    }

    /**
     * Blocks the caller for up to 30 seconds. Returns the host and port data map, or null if the
     * request failed, gave no data or answered with another code.
     */
    public static Map<String, Object> getSocketServerIPSync() {
        Map<String, Object> params = new HashMap<>();
        params.put("usertoken",
                IMManager.getOption().getUserToken() != null ? IMManager.getOption().getUserToken() : "");
        // Filled by the callback and read after the latch; it is final so that the anonymous
        // listener can capture it.
        final Map hostPort = new HashMap();
        final CountDownLatch latch = new CountDownLatch(1);
        IMWebHelper h = new IMWebHelper();
        h.sendPost(false, IMManager.getOption().getURL(0), params, new IResultListener() {
            @Override
            public void onResult(CoreFuncReturn cfr) {
                if (cfr.isOK) {
                    String result = "" + cfr.tag;
                    HttpResultModel hrm = new HttpResultModel();
                    hrm.setModelByJson(result);
                    // Code "40001" carries the server address in data. Code "40020" instead clears
                    // the stored host and port, so the method then returns null.
                    if ("40001".equals(hrm.code)) {
                        Map data = hrm.data;
                        if (data != null) {
                            hostPort.putAll(data);
                        }
                    } else if ("40020".equals(hrm.code)) {
                        IMManager.getOption().setHost("");
                        IMManager.getOption().setPort(0);
                    }

                }
                latch.countDown();
            }
        });
        try {
            // A timeout is not reported. The method goes on and returns whatever the map holds,
            // which is null if the callback has not run.
            latch.await(30,
                    TimeUnit.SECONDS);
        } catch (Exception e) {
            LogUtil.LogErr(IMWebHelper.class, e);
        }
        if (hostPort.size() > 0) {
            return hostPort;
        }
        return null;
    }

    public static void receiveMessageCallback(String msgid, int totype, IResultListener listener) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> comParams = new HashMap<>();
        comParams.put("usertoken",
                IMManager.getOption().getUserToken() != null ? IMManager.getOption().getUserToken() : "");
        comParams.put("msgid", msgid);
        comParams.put("toid",
                IMManager.getOption().getUserID());
        comParams.put("totype", totype);
        // The acknowledgement is shaped like a socket frame: comtype 2, with the message id, the
        // current user as toid and the totype inside data.
        params.put("comtype", ComTypeConstants.COMTYPE_CLIENT_ACK);
        params.put("data", comParams);
        IMWebHelper h = new IMWebHelper();
        h.sendPost(IMManager.getOption().getURL(1), params, listener);
    }

    public static void getUploadToken(IResultListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("usertoken",
                IMManager.getOption().getUserToken() != null ? IMManager.getOption().getUserToken() : "");
        IMWebHelper h = new IMWebHelper();
        h.sendPost(IMManager.getOption().getURL(2), params, listener);
    }

    public static void getDownloadUrl(String key, IResultListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("usertoken",
                IMManager.getOption().getUserToken() != null ? IMManager.getOption().getUserToken() : "");
        params.put("key",
                key);
        IMWebHelper h = new IMWebHelper();
        h.sendPost(IMManager.getOption().getURL(3), params, listener);
    }

    @Override
    public <T extends BaseModel> void sendPostWithTranslate(Class<T> tClass, String url, Map<String, Object> params, IModelResultListener<T> listener) {

    }
}
