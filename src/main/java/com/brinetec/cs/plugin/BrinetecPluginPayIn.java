/*
 * Runs a card payment session inside the host Activity. doPay validates the caller's map,
 * configures the server environment and sends an init request. The init response either triggers
 * an immediate pay request or opens a PIN, card or SMS popup, whose encrypted input is then sent
 * as the pay request. A pay response can start a countdown that polls order queries until a
 * definite result arrives, and query responses may open further dialogs. Pay, query and
 * exit-session requests reuse the session key of initSession, so they can only run after
 * requestInit has assigned it.
 */
package com.brinetec.cs.plugin;

import android.Manifest;
import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.brinetec.cs.plugin.crypto.CipherUtil;
import com.brinetec.cs.plugin.crypto.PinEncryptor;
import com.brinetec.cs.plugin.net.callback.ResponseCallback;
import com.brinetec.cs.plugin.net.callback.parser.ResponseParser;
import com.brinetec.cs.plugin.net.http.HttpRequestConfig;
import com.brinetec.cs.plugin.net.task.RequestTask;
import com.brinetec.cs.plugin.net.request.ExitSessionLoggingRequest;
import com.brinetec.cs.plugin.net.request.InternetFinanceQueryRequest;
import com.brinetec.cs.plugin.net.request.PasswordPayRequest;
import com.brinetec.cs.plugin.net.request.PayInitRequest;
import com.brinetec.cs.plugin.pub.LocationRequester;
import com.brinetec.cs.plugin.pub.PaymentState;
import com.brinetec.cs.plugin.pub.PluginConfig;
import com.brinetec.cs.plugin.util.ByteCodec;
import com.brinetec.cs.plugin.util.DeviceUtil;
import com.brinetec.cs.plugin.util.ResourceUtils;
import com.brinetec.cs.plugin.util.StringUtil;
import com.brinetec.cs.plugin.view.BaseWaitDialog;
import com.brinetec.cs.plugin.view.CaptchaPasswordPopup;
import com.brinetec.cs.plugin.view.CommonDialog;
import com.brinetec.cs.plugin.view.CreditCardKeyboard;
import com.brinetec.cs.plugin.view.QuickPayPopup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per doPay call holds the whole session: the caller's order data, the init session,
 * the open popups and the polling flags. Every network step is asynchronous and continues in one
 * of the inner callback classes.
 */
public class BrinetecPluginPayIn {
    // 支持快捷支付的客户端版本号
    private static final String CLIENT_SUPPORT_FASTPAY = "2.0.1";
    /**
     * Static, so each doPay overwrites it for all instances. It is taken from "thePackageName" and
     * handed to PaymentState.setLastError before any validation runs.
     */
    private static String packageName = null;
    private Activity activity;
    private BrinetecPluginPayCallBack callback;
    private String upPayReq;
    private String merchOrderId;
    private String environment;
    /**
     * Request config of the latest init request. requestInit replaces it on every retry, and its
     * session key and session id are copied into the pay, query and exit-session requests.
     */
    private HttpRequestConfig initSession;
    private HttpRequestConfig paySession;
    /**
     * Counts init re-sends asked for by a ReSend of "1". Domain switches after network failures do
     * not increase it.
     */
    private int initRetryCount;
    /**
     * SystemTimeStamp from the init package, or the literal text "null" when that field is absent.
     * It is handed to the credit card keyboard popup.
     */
    private String sysTimeStamp;
    private CreditCardKeyboard cardDialog = null;
    private CaptchaPasswordPopup pinDialog = null;
    private QuickPayPopup verifyDialog = null;
    private CommonDialog queryDialog;
    private CommonDialog payDialog;
    /**
     * Created only when a pay response has OrderType "1" and Status "06". It is cancelled once a
     * query yields a definite result or a query request fails.
     */
    private PayCountDown countDownTimer;
    /**
     * Started whenever a query response with Action "2" opens queryDialog. The dialog's cancel
     * button raises its stopRequested flag.
     */
    private QueryPollThread queryThread = null;
    /**
     * Full mobile number and SMS flag from the init package. When smsFlag is "1", startPayment
     * sends the mobile number and the SMS answer with the pay request.
     */
    private String mobile = "";
    private String smsFlag = "";
    /**
     * Package-private and kept across responses, so a query response without QueryEndFlag is
     * judged by the last value seen.
     */
    String queryEndFlag = "";
    /**
     * Set by the countdown's onFinish. From then on, a QueryEndFlag of "0" no longer holds back an
     * OrderType "1" result.
     */
    private boolean queryTimedOut = false;
    /**
     * Lets only the first definite OrderType "1" query result reach the merchant. A failed query
     * also sets it, so later responses on that path are dropped.
     */
    private boolean payFinished = false;
    /**
     * Encrypted "lat,lng" text filled in by LocationHandler. It stays null without both location
     * permissions or without a fix, and then pay and query requests carry no cookie.
     */
    private String location = null;

    /**
     * Only failures raised synchronously, while validating and initializing, are caught here. A
     * BrinetecException keeps its own code and description; anything else, such as a parameter
     * that is not a String, becomes "9999". Both catch branches close the wait dialog opened at
     * the start and report with a null result. Failures in the later asynchronous steps reach the
     * merchant through the inner callbacks instead.
     */
    public static void doPay(Activity activity, Map<String, Object> user_param, BrinetecPluginPayCallBack payCallback) {
        try {
            packageName = (String) user_param.get("thePackageName");
            PaymentState.setLastError(packageName);
            BaseWaitDialog.showWaitDialog(activity, "正在进入银联手机支付\n信息已加密传送", false);

            // The constructor validates before initPlugin runs, so a rejected parameter map never
            // causes a network request.
            new BrinetecPluginPayIn(activity, user_param, payCallback).initPlugin();
        } catch (BrinetecException e) {
            BaseWaitDialog.closeWaitDialog();
            saveErrorRecord(activity, e.getCode(), e.getDescription(), e);
            payCallback.callBack(null, e.getCode(), e.getDescription());
        } catch (Exception e) {
            BaseWaitDialog.closeWaitDialog();
            saveErrorRecord(activity, "9999", "系统未知异常！检查提交包名是否正确或权限设置", e);
            payCallback.callBack(null, "9999", "系统未知异常！检查提交包名是否正确或权限设置");
        }
    }

    /**
     * activity and callback are assigned before checkParams because it needs the activity for
     * PluginConfig.configure and checks callback for null.
     */
    private BrinetecPluginPayIn(Activity activity, Map<String, Object> user_param, BrinetecPluginPayCallBack callback) throws BrinetecException {
        this.activity = activity;
        this.callback = callback;
        checkParams(user_param);
    }

    /**
     * Static counterpart of saveErrorLog, for use before an instance exists. A record with the
     * code, message, local time and the cause's message is appended to a JSON array kept as text
     * under "ErrorInfo" in the plugin preferences. The array grows by one per call: a stored
     * "[{...}]" becomes two entries. If the stored text is not a JSON array, the JSONException is
     * logged and the new record is not saved.
     */
    private static void saveErrorRecord(Activity activity, String errCode, String message, Throwable cause) {
        if (cause != null) {
            Log.e("brinetec", String.format("错误码:%s,错误消息:%s", errCode, message), cause);
        } else {
            Log.e("brinetec", String.format("错误码:%s,错误消息:%s", errCode, message));
        }
        try {
            JSONObject errInfo = new JSONObject();
            errInfo.put("errCode", errCode);
            errInfo.put("errMsg", message);
            errInfo.put("errTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            if (cause != null) {
                errInfo.put("errDetail", cause.getMessage());
            }

            String errLogs = ResourceUtils.getPreference(activity, PluginConfig.getPreferencesName(), "ErrorInfo", null);
            // A missing preference (null) starts a fresh array. Otherwise the stored list is
            // parsed, so earlier records survive the rewrite.
            JSONArray errList = new JSONArray();
            if (errLogs != null) {
                errList = new JSONArray(errLogs);
            }
            errList.put(errInfo);
            ResourceUtils.putPreference(activity, PluginConfig.getPreferencesName(), "ErrorInfo", errList.toString());
        } catch (JSONException e) {
            Log.e("brinetec", "记录错误信息出错！");
        }
    }

    /**
     * Local files are deleted before the configuration loads, and then the defaults and the saved
     * domain index are applied. Any failure in these four steps becomes "1010" with its cause.
     * requestInit only dispatches the asynchronous request, so the final log line means the
     * request was sent, not that initialization succeeded.
     */
    private void initPlugin() throws BrinetecException {
        Log.i("brinetec", "BrinetecPluginPayIn -doPay ...");
        try {
            PluginConfig.deleteLocalFiles(activity);
            PluginConfig.loadConfig(activity);
            PluginConfig.initDefaultConfig(activity);
            PluginConfig.restoreDomainIndex(activity);
        } catch (Exception e) {
            Log.e("brinetec", "插件系统初始化失败！", e);
            throwPayErrorWithCause("1010", "插件初始始化失败！", e);
        }
        requestInit();
        Log.i("brinetec", "BrinetecPluginPayIn -doPay ok.");
    }

    /**
     * pin is null when no password is collected (the fast-pay path or needpin "false"), and
     * smsAnswer is sent only when smsFlag is "1". Popup input is hidden while the request runs,
     * and only the OK button of showConfirmDialog turns it back on.
     */
    private void startPayment(String orderId, String pin, String smsAnswer) {
        BaseWaitDialog.showWaitDialog(activity, "支付中...\n信息已加密传送", false);
        setDialogsEnabled(false);

        PasswordPayRequest payReq = new PasswordPayRequest();
        payReq.setOrderId(orderId);

        if (pin != null) {
            payReq.setPwd(pin);
        }
        payReq.setOutTime(DeviceUtil.getDeviceInfo(activity));

        if ("1".equals(smsFlag)) {
            payReq.setMobile(mobile);
            payReq.setSmsCode(smsAnswer);
        }

        // buildParams runs after every setter, so the parameters include the pin, mobile number
        // and SMS answer. Moving it earlier would send them without those fields.
        payReq.getRequest().setParams(payReq.buildParams());
        paySession = payReq.getRequest();
        // Copying the init session key ties the pay request to the session opened by init, so
        // initSession must already be set.
        paySession.setSessionKey(initSession.getSessionKey());

        // The cookie, and with it the JSESSIONID, is attached only once LocationHandler has stored
        // a location.
        if (location != null) {
            Log.d("brinetec", "---->>获取位置信息" + location);
            paySession.setCookie("PPI_location=" + location + ";JSESSIONID=" + initSession.getSessionId());
        }

        RequestTask requestTask = new RequestTask();
        requestTask.setCallback(new PayCallback());
        requestTask.setRequest(payReq);
        requestTask.setParser(new ResponseParser());
        requestTask.execute();
    }

    // ------------------------------
    private void requestInit() {
        // Each call builds a fresh request from the caller's upPay.Req and merchant order id and
        // replaces initSession. After a ReSend or a domain switch, later requests therefore use
        // the newest session. The response goes to a new InitCallback.
        PayInitRequest initReq = new PayInitRequest();
        initReq.setOrderInfo(upPayReq);
        initReq.setMerchOrderId(merchOrderId);
        initReq.setContext(activity);
        initReq.getRequest().setParams(initReq.buildParams());// set params
        initSession = initReq.getRequest();

        RequestTask requestTask = new RequestTask();
        requestTask.setCallback(new InitCallback());
        requestTask.setRequest(initReq);
        requestTask.setParser(new ResponseParser());
        requestTask.execute();
    }

    /**
     * Called from countdown ticks, from the countdown's end and from the query dialog's OK button.
     * Each call gets its own QueryCallback, so several responses may arrive, and payFinished keeps
     * the OrderType "1" path from finishing twice. The whole upPay.Req text is passed as the order
     * number.
     */
    private void requestQuery() {
        Log.d("hx", "Query");
        InternetFinanceQueryRequest req = new InternetFinanceQueryRequest();
        req.setOrderNumber(upPayReq);
        req.setMerchOrderId(merchOrderId);
        req.getRequest().setParams(req.buildParams());
        req.getRequest().setSessionKey(initSession.getSessionKey());

        if (location != null) {
            Log.d("brinetec", "---->>获取位置信息" + location);
            req.getRequest().setCookie("PPI_location=" + location + ";JSESSIONID=" + initSession.getSessionId());
        }

        RequestTask requestTask = new RequestTask();
        requestTask.setCallback(new QueryCallback());
        requestTask.setRequest(req);
        requestTask.setParser(new ResponseParser());
        requestTask.execute();
    }

    /**
     * Fire-and-forget: the request object is its own callback, and nothing here looks at its
     * result. It is sent on every path through reportErrorSimple and before each successful
     * callback, but finishWithError does not send it.
     */
    private void requestFinish() {
        ExitSessionLoggingRequest req = new ExitSessionLoggingRequest();
        req.getRequest().setSessionKey(initSession.getSessionKey());

        RequestTask requestTask = new RequestTask();
        requestTask.setCallback(req);
        requestTask.setRequest(req);
        requestTask.setParser(new ResponseParser());
        requestTask.execute();
    }

    // ------------------------------
    private void checkParams(Map<String, Object> user_param) throws BrinetecException {
        // Checks run in this order: upPay.Req, Environment, the optional dev address,
        // MerchOrderId, then callback; the first failure throws. Any Environment other than "00"
        // to "03" is silently replaced, so "05" becomes "00", and only "02" requires dev_ip and
        // dev_port. PluginConfig.configure runs before upPay.Req is parsed, so the environment is
        // set even when the order id is missing.
        upPayReq = getRequiredParam(user_param, "upPay.Req");

        environment = getRequiredParam(user_param, "Environment");
        if (!("00".equals(environment) || "01".equals(environment) || "02".equals(environment) || "03".equals(environment))) {
            environment = "00";
        }
        if ("02".equals(environment)) {
            String ip = getRequiredParam(user_param, "dev_ip");
            String port = getRequiredParam(user_param, "dev_port");
            PluginConfig.configure(activity, environment, ip, port);
        } else {
            PluginConfig.configure(activity, environment, "", "");
        }

        try {
            JSONObject upPayReqJson = new JSONObject(upPayReq);
            // getString throws when MerchOrderId is absent, and the catch reports that as "1004".
            merchOrderId = upPayReqJson.getString("MerchOrderId");
        } catch (Exception e) {
            throwPayErrorWithCause("1004", "无法获取商户订单号，upPay.Req解析失败！", e);
        }
        if (merchOrderId == null) {
            throwPayError("1005", "无法获取商户订单号，MerchOrderId是空值！");
        }

        // Checked last, so a missing callback is reported only after all other parameters are
        // valid.
        if (callback == null) {
            throwPayError("1006", "未提交参数payCallBack！");
        }
    }

    /**
     * Separates a missing key ("1001") from a key mapped to null ("1002"). The cast is unchecked,
     * so a value of the wrong type only fails when the caller assigns it. That ClassCastException
     * is then reported by doPay as "9999".
     */
    @SuppressWarnings("unchecked")
    private <T> T getRequiredParam(Map<String, Object> user_param, String paramName) throws BrinetecException {
        T value = null;
        if (!user_param.containsKey(paramName)) {
            throwPayError("1001", "未提交支付参数" + paramName + "！");
        }
        value = (T) user_param.get(paramName);
        if (value == null) {
            throwPayError("1002", "提交支付参数" + paramName + "是空值！");
        }
        return value;
    }

    // ------------------------------
    private void showConfirmDialog(final int type, String content, final String result) {
        // type 1 is used when a pay response asks to pay again, and cancel then ends the session
        // with "2013". type 0 comes from a query with Action "1", and cancel only dismisses the
        // popups without any callback. OK in either case closes the dialog and re-enables popup
        // input so the user can retry.
        payDialog = new CommonDialog(activity, false, 1, new CommonDialog.DialogClickCallback() {
            @Override
            public void onButtonClick(View v) {
                if (v.getId() == ResourceUtils.getId(activity, "brinetec_dia_cancel")) {
                    dismissDialogs();
                    payDialog.dismiss();
                    if (type == 1) {
                        reportErrorSimple("2013", "用户主动退出插件！");
                    }
                } else if (v.getId() == ResourceUtils.getId(activity, "brinetec_dia_ok")) {
                    payDialog.dismiss();
                    setDialogsEnabled(true);
                }
            }
        });
        payDialog.setTitleVisible(false);
        payDialog.setMessage(content);
        payDialog.show();

        Display d = activity.getWindowManager().getDefaultDisplay();// 获取屏幕信息
        WindowManager.LayoutParams p = payDialog.getWindow().getAttributes(); // 获取dialog布局信息
        p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        // The width is 80% of the display width, truncated: a 1080-pixel screen gives 864. The
        // height follows the content.
        p.width = (int) (d.getWidth() * 0.8);// 设置dialog的宽度为屏幕宽度的80%
        payDialog.getWindow().setAttributes(p); // 设置生效
    }

    // ------------------------------
    private void throwPayError(String errCode, String message) throws BrinetecException {
        // Always throws, so a caller's code after it runs only when the check passed.
        throw new BrinetecException(errCode, message);
    }

    private void throwPayErrorWithCause(String errCode, String message, Throwable cause) throws BrinetecException {
        throw new BrinetecException(errCode, message, cause);
    }

    // ------------------------------
    private void reportError(String errCode, String message) {
        // Only records the error: no dialog is closed and the merchant is not called.
        saveErrorLog(errCode, message, null);
    }

    /**
     * Instance twin of saveErrorRecord. It writes to the same "ErrorInfo" list with the same read,
     * append and rewrite steps.
     */
    private void saveErrorLog(String errCode, String message, Throwable cause) {
        if (cause != null) {
            Log.e("brinetec", String.format("错误码:%s,错误消息:%s", errCode, message), cause);
        } else {
            Log.e("brinetec", String.format("错误码:%s,错误消息:%s", errCode, message));
        }
        try {
            JSONObject errInfo = new JSONObject();
            errInfo.put("errCode", errCode);
            errInfo.put("errMsg", message);
            errInfo.put("errTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            if (cause != null) {
                errInfo.put("errDetail", cause.getMessage());
            }

            String errLogs = ResourceUtils.getPreference(activity, PluginConfig.getPreferencesName(), "ErrorInfo", null);
            JSONArray errList = new JSONArray();
            if (errLogs != null) {
                errList = new JSONArray(errLogs);
            }
            errList.put(errInfo);

            ResourceUtils.putPreference(activity, PluginConfig.getPreferencesName(), "ErrorInfo", errList.toString());
        } catch (JSONException e) {
            Log.e("brinetec", "记录错误信息出错！");
        }
    }

    /**
     * Used after network failures. It ends the session without sending the exit-session request.
     */
    private void finishWithError(String errCode, String message) {
        finishPayWithError(errCode, message, null);
    }

    /**
     * Steps run in order: record the error, close the wait dialog and popups, call the merchant,
     * then clear PaymentState. For "2013" the merchant gets a result instead of an error. new
     * JSONObject().toString() is "{}", and stripping the braces leaves "", so the result is
     * {"respDesc":"用户主动退出插件","respCode":"W101"} with a null error code. Every other code is passed
     * as (null, code, message).
     */
    private void finishPayWithError(String errCode, String message, Exception e) {
        saveErrorLog(errCode, message, e);

        BaseWaitDialog.closeWaitDialog();
        dismissDialogs();
        if ("2013".equals(errCode)) {
            callback.callBack(
                    "{" + new JSONObject().toString().replace("{", "").replace("}", "") + "\"respDesc\":\"用户主动退出插件\"" + ",\"respCode\":\"W101\"" + "}",
                    null, "用户主动退出插件！");

        } else {
            callback.callBack(null, errCode, message);
        }
        PaymentState.clearAll();
    }

    /**
     * Sends the exit-session request, then ends like finishPayWithError. It is used for user exits
     * and for errors reported after init has opened a session.
     */
    private void reportErrorSimple(String errCode, String message) {
        resetAndFinishError(errCode, message, null);
    }

    /**
     * Same as reportErrorSimple, but it keeps the exception so that its message is recorded as
     * errDetail.
     */
    private void resetAndFinishError(String errCode, String message, Exception e) {
        requestFinish();
        finishPayWithError(errCode, message, e);
    }

    /**
     * For each popup that was created, its class-level flag is cleared before the dismiss, even
     * when the popup is no longer showing. Popups that were never created are skipped.
     */
    private void dismissDialogs() {
        if (cardDialog != null) {
            CreditCardKeyboard.reportFailOnDismiss = false;
            if (cardDialog.isShowing()) {
            	cardDialog.dismiss();
            }
        }
        if (verifyDialog != null) {
            QuickPayPopup.reportFailure = false;
            if (verifyDialog.isShowing()) {
            	verifyDialog.dismiss();
            }
        }
        if (pinDialog != null) {
        	CaptchaPasswordPopup.reportFailOnDismiss = false;
            if (pinDialog.isShowing()) {
            	pinDialog.dismiss();
            }
        }
    }

    /**
     * Shows or hides the input area of whichever popups exist. Input is hidden while a pay request
     * is in flight and shown again by the confirm dialog's OK button.
     */
    private void setDialogsEnabled(boolean enabled) {
        if (cardDialog != null)
            cardDialog.setInputPanelVisible(enabled);
        if (verifyDialog != null)
            verifyDialog.setInputVisible(enabled);
        if (pinDialog != null)
            pinDialog.showInputMessage(enabled);
    }

    // ------------------------------获取插件版本
    public static String getVersionName() {
        // The version is a fixed string and is independent of CLIENT_SUPPORT_FASTPAY.
        return "2.1.5";
    }

    // ------------------------------
    private class LocationHandler extends Handler {
        // Handler要重写handleMessage方法来处理消息
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
            
            // Handles the result of the LocationRequester started by InitCallback. Message what 0
            // carries a JSONObject with lat and lng.
            if (msg.what == 0) {
                JSONObject retObj = (JSONObject) msg.obj;
                try {
                    double latitude = retObj.getDouble("lat");
                    // A latitude of exactly 0 is treated as no fix, and location keeps its
                    // previous value.
                    if (latitude == 0d) {
                        return;
                    }
                    double longitude = retObj.getDouble("lng");
                    String locationStr = latitude + "," + longitude;
                    // "lat,lng" text, such as "31.2,121.5", is encrypted with PaymentState's key
                    // bytes and encoded with ByteCodec. Any failure only prints a stack trace.
                    String paramSeq = ByteCodec.encode(CipherUtil.encrypt(PaymentState.getKeyBytes(), locationStr.getBytes()));
                    location = paramSeq;

                    // The log runs after location is assigned, so a missing errCode or errMsg only
                    // prints a stack trace and the stored location is kept.
                    Log.d("hx", "定位信息-->errCode：" + String.valueOf(retObj.getInt("errCode")) + "/errMsg:" + retObj.getString("errMsg") + "/lng:" + String.valueOf(retObj.getDouble("lng")) + "/lat:" + String.valueOf(latitude));
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
        }
    }

    // ------------------------------
    private class PayCallback implements ResponseCallback {
        /**
         * Handles the pay response. A null response ends with "3001". A ClientVersion equal to
         * CLIENT_SUPPORT_FASTPAY returns the raw response at once. OrderType "1" with Status "06"
         * starts the countdown and leaves the wait dialog open. RePay "1" asks the user to retry,
         * and anything else hands the response to the merchant as the result.
         */
        @Override
        public void success(String info) {
            if (info == null) {
                reportErrorSimple("3001", "支付通讯响应异常！");
                return;
            }

            Log.d("brinetec", "订单支付返回：" + info);
            String clientVer = null;
            String rePay = null;
            String orderType = null;
            String payStatus = null;
            String respDesc = null;
            String wait = null;
            String query = null;

            try {
                JSONObject ret_json = new JSONObject(info);

                // When absent, the fields default to ClientVersion "2.0.0", RePay " ", OrderType
                // "", WaitTime 20 and QueryTime 10 seconds. Only Status must be present; without
                // it the session ends with "3002".
                clientVer = ret_json.has("ClientVersion") ? ret_json.getString("ClientVersion") : "2.0.0";
                rePay = ret_json.has("RePay") ? ret_json.getString("RePay") : " ";
                orderType = ret_json.has("OrderType") ? ret_json.getString("OrderType") : "";
                payStatus = ret_json.getString("Status");
                respDesc = ret_json.has("respDesc") ? ret_json.getString("respDesc") : "支付出错，请尝试重新支付！";

                wait = ret_json.has("WaitTime") ? ret_json.getString("WaitTime") : "20";
                query = ret_json.has("QueryTime") ? ret_json.getString("QueryTime") : "10";

            } catch (JSONException e) {
                resetAndFinishError("3002", "支付通讯响应解析异常！", e);
                return;
            }

            // Same client-version gate as in InitCallback: the merchant gets the raw response
            // without any look at Status or RePay.
            if (CLIENT_SUPPORT_FASTPAY.equals(clientVer)) {
                // 客户端已支持支付，则直接返回信息给商户
                BaseWaitDialog.closeWaitDialog();
                requestFinish();
                dismissDialogs();
                callback.callBack(info, null, null);
                PaymentState.clearAll();
                return;
            }

            if ("1".equals(orderType) && "06".equals(payStatus)) {
                // WaitTime and QueryTime must be integer strings. With the defaults the timer runs
                // 20000 ms, ticks every 1000 ms and queries every 10 seconds, while the wait
                // dialog shows the countdown.
                countDownTimer = new PayCountDown(Integer.valueOf(wait), 1000l, //单位毫秒（这里是1秒）
                        Integer.valueOf(query));
                countDownTimer.start();
            } else {
                BaseWaitDialog.closeWaitDialog();
                // A RePay of "1" keeps the session open: the confirm dialog offers a retry with
                // the popups still present, or cancel with "2013".
                if ("1".equals(rePay)) {
                    showConfirmDialog(1, respDesc, info);
                } else {
                    requestFinish();
                    dismissDialogs();
                    callback.callBack(info, null, null);
                    PaymentState.clearAll();
                }
            }
        }

        /**
         * Unlike the init failure handler, this tries no other domain and sends no exit-session
         * request.
         */
        @Override
        public void fail(Exception e) {
            if (e != null) {
                Log.e("brinetec", "确认支付通讯异常！", e);
            } else {
                Log.e("brinetec", "确认支付通讯异常！");
            }
            // Any network failure, whatever the network status, ends the payment with 3003.
            finishWithError("3003", "支付通讯异常！");
        }
    }

    // ------------------------------
    class PayCountDown extends CountDownTimer {
        /**
         * Counts down WaitTime seconds in one-second ticks. It issues a query every QueryTime
         * seconds and a last one when the time runs out.
         */
        private long intervalSeconds;// 查询间隔
        private long totalSeconds;// 等待自动查询时间

        /**
         * wait and query are in seconds and interval is in milliseconds, so wait is converted to
         * milliseconds for CountDownTimer.
         */
        public PayCountDown(long wait, long interval, long query) {
            super(wait * 1000, interval);

            totalSeconds = wait;
            intervalSeconds = query;
        }

        /**
         * Sets queryTimedOut before querying, so this last response is accepted even with
         * QueryEndFlag "0".
         */
        @Override
        public void onFinish() {
            BaseWaitDialog.updateMessage("正在查单，请稍后...");
            queryTimedOut = true;
            requestQuery();
        }

        /**
         * remainSeconds is rounded down, and elapsed seconds are totalSeconds minus remainSeconds.
         * A query goes out whenever the elapsed seconds are a multiple of intervalSeconds. The
         * remain != total test skips the moment when nothing has elapsed, since 0 would also
         * match. With 20 and 10, the tick at 10 seconds remaining queries, and the end is left to
         * onFinish.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            long remainSeconds = millisUntilFinished / 1000;

            if (remainSeconds != totalSeconds && (totalSeconds - remainSeconds) % intervalSeconds == 0) {
                requestQuery();
            }

            BaseWaitDialog.updateMessage("处理中,请稍等\n倒计时( " + remainSeconds + " )秒");
        }

    }

    // ------------------------------
    class QueryPollThread extends Thread {
        /**
         * Runs off the UI thread for up to ten one-second steps, updating queryDialog through
         * runOnUiThread, and then enables its OK button as "继续查询". stopRequested is read only at
         * the top of each step, so a stop takes effect within about a second, and the flag is
         * reset when honoured.
         */
        boolean stopRequested = false;

        @Override
        public void run() {
            int i = 0;

            while (i < 10) {
                if (stopRequested) {
                    stopRequested = false;
                    return;
                }
                final int count = i + 1;

                try {
                    // Interruption is ignored, so only stopRequested ends the loop early.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }

                // Updates are skipped while the dialog is hidden, but the count still advances.
                // Step i adds i % 3 extra dots and shows 10 - (i + 1) seconds: i = 0 shows "查询中."
                // with "等待(9秒)", and i = 4 shows "查询中.." with "等待(5秒)".
                if (queryDialog.isShowing()) {
                    int p = i % 3;
                    String hint = "查询中.";
                    for (int j = 0; j < p; j++) {
                        hint += ".";
                    }
                    final String dotHint = hint;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            queryDialog.setOkEnabled(false);
                            queryDialog.setMessage(dotHint);
                            queryDialog.setOkText("等待(" + (10 - count) + "秒)");
                        }
                    });
                }
                i = count;
            }

            // Reached after the tenth step, so a stop requested during the last sleep does not
            // prevent it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    queryDialog.setMessage("是否继续查询");
                    queryDialog.setOkEnabled(true);
                    queryDialog.setOkText("继续查询");
                }
            });
        }
    }

    // ------------------------------
    private class InitCallback implements ResponseCallback {
        /**
         * The domain index is saved first, even for a null response. Checks run in order, and each
         * ends the session with its own code. A null response gives "2001" and unparsable JSON
         * "2002". An errCode field gives "2003" with the server's info text. A missing package
         * gives "2004", a failed config save "2005" and a failed key save "2006". A missing
         * OrderId or AccType, like any other exception, ends with "2010".
         */
        @Override
        public void success(String info) {
            try {
                PluginConfig.saveDomainIndex(activity);
                // Defaults for optional package fields. They become slots in the popup data
                // string, so an absent field still fills its slot.
                String amount = " ";
                String name = " ";
                String bankcard = " ";
                String mobilecard = " ";
                String mobile_send_time = " ";
                String countDownTime = " ";
                String orderType = "0";
                String tipMessage = " ";
                String btnTitle = " 支 付";

                if (info == null) {
                    reportErrorSimple("2001", "插件初始化通讯响应异常");
                    return;
                }
                Log.d("brinetec", "插件初始化响应：" + info);

                JSONObject retObj;
                try {
                    Log.d("hx", info.toString());
                    retObj = new JSONObject(info);
                } catch (Exception e) {
                    reportErrorSimple("2002", "插件初始化通讯响应解析异常");
                    return;
                }

                // Any errCode key counts as an error, whatever its value.
                if (retObj.has("errCode")) {
                    if (retObj.has("info")) {
                        reportErrorSimple("2003", retObj.getString("info"));
                    } else {
                        reportErrorSimple("2003", "插件初始化通讯错误！");
                    }
                    return;
                }

                JSONObject packageObj;
                try {
                    packageObj = retObj.getJSONObject("package");
                    Log.d("hx", packageObj.toString());
                } catch (Exception e) {
                    reportErrorSimple("2004", "插件初始化响应解析package异常！");
                    return;
                }

                try {
                    PluginConfig.saveConfig(packageObj);
                } catch (Exception e) {
                    resetAndFinishError("2005", "更新配置出错！", e);
                    return;
                }
                try {
                    PluginConfig.saveKeys(packageObj, activity);
                } catch (Exception e) {
                    reportErrorSimple("2006", "更新密钥文件出错！");
                    return;
                }

                if (packageObj.has("ReSend") && "1".equals(packageObj.get("ReSend"))) {
                    // The post-increment compares the old value. Counts 0 to 3 allow four
                    // re-sends, and the fifth ReSend sees 4 > 3 and ends with "2007".
                    if (initRetryCount++ > 3) {
                        reportErrorSimple("2007", "连续初始化次数过多，服务器存在问题，请检查！");
                    } else {
                        requestInit();
                    }
                    return;
                }
                // The server's retCode and retMsg become the merchant's error code and message.
                // retMsg must be present, or the exception path reports "2010".
                if (packageObj.has("retCode") && !"0000".equals(packageObj.get("retCode"))) {
                    reportErrorSimple(packageObj.getString("retCode"), packageObj.getString("retMsg"));
                    return;
                }

                // "2" routes through QuickPayPopup first. Any other value, including the default
                // "1", picks the popup from AccType alone.
                String keyPayFlag = "1";
                if (packageObj.has("KeyPayFlag")) {
                    keyPayFlag = packageObj.getString("KeyPayFlag");
                }

                String timeStamp = "null";
                if (packageObj.has("SystemTimeStamp")) {
                    timeStamp = packageObj.getString("SystemTimeStamp");
                }
                sysTimeStamp = timeStamp;

                if (packageObj.has("Amount")) {
                    amount = packageObj.getString("Amount");
                }
                if (packageObj.has("BankName")) {
                    name = packageObj.getString("BankName");
                }
                if (packageObj.has("BankAcc4")) {
                    bankcard = packageObj.getString("BankAcc4");
                }
                if (packageObj.has("BankId")) {
                    packageObj.getString("BankId");
                }
                if (packageObj.has("IconUrl")) {
                    packageObj.getString("IconUrl");
                }
                if (packageObj.has("IconExt")) {
                    packageObj.getString("IconExt");
                }
                // 快捷支付标志，如有，则是走快捷支付累支付流程
                if (packageObj.has("SMSFlag")) {
                    smsFlag = packageObj.getString("SMSFlag");
                }
                if (packageObj.has("MobileNo4")) {
                    mobilecard = packageObj.getString("MobileNo4");
                }
                if (packageObj.has("Mobile")) {
                    mobile = packageObj.getString("Mobile");
                }
                if (packageObj.has("SMSSendFlag")) {
                    mobile_send_time = packageObj.getString("SMSSendFlag");
                }
                if (packageObj.has("CountDownTime")) {
                    countDownTime = packageObj.getString("CountDownTime");
                }
                if (packageObj.has("OrderType")) {
                    orderType = packageObj.getString("OrderType");
                }
                if (packageObj.has("TipMessage")) {
                    tipMessage = packageObj.getString("TipMessage");
                }
                if (packageObj.has("BtnTitle")) {
                    btnTitle = packageObj.getString("BtnTitle");
                }
                // 客户端是否能够支持此订单的支付流程
                String clientVer = "2.0.0";
                // Compared with CLIENT_SUPPORT_FASTPAY below. The default "2.0.0" never matches,
                // so a missing ClientVersion leads to the popup flow.
                if (packageObj.has("ClientVersion")) {
                    clientVer = packageObj.getString("ClientVersion");
                }
                // getString throws when OrderId or AccType is missing, and the outer catch turns
                // that into "2010".
                final String orderId = packageObj.getString("OrderId");

                final String accase = packageObj.getString("AccType");

                activity.getPackageManager();
                // Location is requested only with both coarse and fine permission, on a separate
                // thread. The result arrives later through LocationHandler, so requests sent
                // before then carry no location cookie.
                boolean permission_coarse = DeviceUtil.hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
                boolean permission_precise = DeviceUtil.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                if (permission_coarse && permission_precise) {
                    final LocationRequester lr = new LocationRequester(activity, new LocationHandler());
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            lr.startLocating();
                        }
                    });
                    t.start();
                } else {
                    Log.d("brinetec", "No Permission Location");
                }

                // 与服务器通讯完毕，关闭等待界面
                BaseWaitDialog.closeWaitDialog();

                // Fast-pay orders skip every popup and pay at once, with no pin and an empty SMS
                // answer.
                if (CLIENT_SUPPORT_FASTPAY.equals(clientVer)) {
                    startPayment(orderId, null, "");
                } else {
                    // 启动插件界面
                    final String data = amount + "|" + name + "|" + bankcard + "|" + accase + "|" + smsFlag + "|" + mobilecard + "|" + mobile_send_time + "|" + countDownTime + "|" + mobile + "|" + orderType + "|" + tipMessage + "|" + btnTitle;
                    // data joins twelve fields with "|" in a fixed order and is passed unchanged
                    // to whichever popup opens. parent, the first child of the content view, is
                    // passed to the popups as well.
                    final ViewGroup parentList = (ViewGroup) activity.findViewById(android.R.id.content);
                    final View parent = parentList.getChildAt(0);

                    Log.d("hx", data);

                    // After a successful quick-pay step, needpin "false" pays at once with the SMS
                    // code. Otherwise the quick-pay popup closes and a PIN popup ("01") or card
                    // popup ("02") opens. Any other result exits with "2013", and an AccType other
                    // than "01" or "02" opens no second popup.
                    if ("2".equals(keyPayFlag)) {
                        verifyDialog = QuickPayPopup.create(activity, parent, initSession.getSessionKey(), data, new QuickPayPopup.PayResultListener() {
                            @Override
                            public void onResult(String result, String needpin, String smsCode) {
                                if (!"success".equals(result)) {
                                    reportErrorSimple("2013", "用户主动退出插件！");
                                    return;
                                }
                                if ("false".equals(needpin)) {
                                    startPayment(orderId, null, smsCode);
                                } else {
                                	QuickPayPopup.reportFailure = false;
                                    if (verifyDialog.isShowing()) {
                                        verifyDialog.dismiss();
                                    }
                                    if ("01".equals(accase)) {
                                        // Inside onSubmit, data is the entered PIN, which shadows
                                        // the popup data string of the enclosing method.
                                        pinDialog = CaptchaPasswordPopup.create(activity, parent, data, 6, 6, initSession.getSessionKey(), new CaptchaPasswordPopup.InputCallback() {
                                            @Override
                                            public void onSubmit(String result, String data, String smsAnswer) {
                                                if (!"success".equals(result)) {
                                                    reportErrorSimple("2013", "用户主动退出插件！");
                                                    return;
                                                }
                                                // The plaintext is a two-digit length, the PIN and
                                                // the order id: PIN "123456" gives "06123456"
                                                // followed by OrderId. It is encrypted with the
                                                // "PinPKey" key, and an empty result ends with
                                                // "2008".
                                                String compValue = "";
                                                if (data.length() < 10) {
                                                    compValue = "0" + data.length();
                                                } else {
                                                    compValue = data.length() + "";
                                                }
                                                compValue = compValue + data + orderId;
                                                String keyValue = PluginConfig.getKeyValue("PinPKey");
                                                String pinValue = PinEncryptor.encrypt(keyValue, compValue);

                                                if (StringUtil.isEmpty(pinValue)) {
                                                    reportErrorSimple("2008", "借记卡密码加密失败！");
                                                    return;
                                                }
                                                startPayment(orderId, pinValue, smsAnswer);
                                            }
                                        });
                                    } else if ("02".equals(accase)) {

                                        cardDialog = CreditCardKeyboard.create(activity, parent, data, 3, 3, sysTimeStamp, initSession.getSessionKey(), new CreditCardKeyboard.KeyboardListener() {
                                            @Override
                                            public void onResult(String result, String expiredY, String expiredMM, String cvn, String answer) {
                                                if (!"success".equals(result)) {
                                                    reportErrorSimple("2013", "用户主动退出插件！");
                                                    return;
                                                }

                                                // The month is padded to two digits ("3" becomes
                                                // "03") and substring(2) cuts the year to its last
                                                // two digits ("2027" becomes "27"). With CVN "123"
                                                // the body "0327123" has length 7. compValue first
                                                // becomes the prefix "07" and then "07" + "0327123"
                                                // + OrderId.
                                                expiredMM = Integer.valueOf(expiredMM) < 10 ? "0" + expiredMM : expiredMM;
                                                String compValue = expiredMM + expiredY.substring(2) + cvn;
                                                if (compValue.length() < 10) {
                                                    compValue = "0" + compValue.length();
                                                } else {
                                                    compValue = compValue.length() + "";
                                                }
                                                compValue = compValue + expiredMM + expiredY.substring(2) + cvn + orderId;
                                                String keyValue = PluginConfig.getKeyValue("PinPKey");
                                                String pinValue = PinEncryptor.encrypt(keyValue, compValue);

                                                if (StringUtil.isEmpty(pinValue)) {
                                                    reportErrorSimple("2009", "信用卡CVN2加密失败！");
                                                    return;
                                                }
                                                startPayment(orderId, pinValue, answer);
                                            }
                                        });
                                    }
                                }
                            }
                        });

                    } else if ("01".equals(accase)) {
                        // Without a quick-pay step, the PIN popup opens directly for AccType "01".
                        // Its submit handler builds the same length-prefixed plaintext as the
                        // quick-pay branch.
                        pinDialog = CaptchaPasswordPopup.create(activity, parent, data, 6, 6, initSession.getSessionKey(), new CaptchaPasswordPopup.InputCallback() {
                            @Override
                            public void onSubmit(String result, String data, String smsAnswer) {
                                if (!"success".equals(result)) {
                                    reportErrorSimple("2013", "用户主动退出插件！");
                                    return;
                                }
                                // For example, PIN "123456" has length 6 and becomes "06123456"
                                // followed by OrderId. A length of 10 or more is used as is.
                                String compValue = "";
                                if (data.length() < 10) {
                                    compValue = "0" + data.length();
                                } else {
                                    compValue = data.length() + "";
                                }
                                compValue = compValue + data + orderId;
                                String keyValue = PluginConfig.getKeyValue("PinPKey");
                                String pinValue = PinEncryptor.encrypt(keyValue, compValue);

                                if (StringUtil.isEmpty(pinValue)) {
                                    reportErrorSimple("2008", "借记卡密码加密失败！");
                                    return;
                                }

                                startPayment(orderId, pinValue, smsAnswer);
                            }
                        });
                    } else if ("02".equals(accase)) {

                        // timeStamp holds the same value that was stored in sysTimeStamp.
                        cardDialog = CreditCardKeyboard.create(activity, parent, data, 3, 3, timeStamp, initSession.getSessionKey(), new CreditCardKeyboard.KeyboardListener() {
                            @Override
                            public void onResult(String result, String expiredY, String expiredMM, String cvn, String answer) {
                                if (!"success".equals(result)) {
                                    reportErrorSimple("2013", "用户主动退出插件！");
                                    return;
                                }

                                // Same layout as the quick-pay card branch: month "3", year "2027"
                                // and CVN "123" give "07" + "0327123" + OrderId. An empty
                                // encryption result ends with "2009".
                                expiredMM = Integer.valueOf(expiredMM) < 10 ? "0" + expiredMM : expiredMM;
                                String compValue = expiredMM + expiredY.substring(2) + cvn;
                                if (compValue.length() < 10) {
                                    compValue = "0" + compValue.length();
                                } else {
                                    compValue = compValue.length() + "";
                                }
                                compValue = compValue + expiredMM + expiredY.substring(2) + cvn + orderId;
                                String keyValue = PluginConfig.getKeyValue("PinPKey");
                                String pinValue = PinEncryptor.encrypt(keyValue, compValue);

                                if (StringUtil.isEmpty(pinValue)) {
                                    reportErrorSimple("2009", "信用卡CVN2加密失败！");
                                    return;
                                }
                                startPayment(orderId, pinValue, answer);
                            }
                        });
                    }
                }

            } catch (SecurityException e) {
                // SecurityException is caught before the general handler, so permission problems
                // get "2020" with their message, and everything else gets "2010".
                resetAndFinishError("2020", "权限未开启！" + e.getMessage(), e);
            } catch (Exception e) {
                resetAndFinishError("2010", "插件初始化通讯响应处理异常！", e);
            }
        }

        /**
         * Only a failure with an exception and network status 0 moves to the next domain and
         * retries init. Once switchDomain reports no domain left, the session ends with "2011".
         * Any other failure ends with "2012", with the status in the message. Neither path sends
         * the exit-session request, and domain retries do not count toward initRetryCount.
         */
        @Override
        public void fail(Exception e) {
            if (e != null) {
                Log.e("brinetec", "插件初始化通讯异常！", e);
            } else {
                Log.e("brinetec", "插件初始化通讯异常！");
            }

            if (e != null && initSession.getNetworkStatus() == 0) {
                // switch to another server
                if (PluginConfig.switchDomain()) {
                    requestInit();
                } else {
                    finishWithError("2011", "网络有误，请检查后重试！");
                }
            } else {
                finishWithError("2012", "网络有误，请求失败，网络状态[" + initSession.getNetworkStatus() + "]！");
            }
        }
    }

    // ------------------------------
    private class QueryCallback implements ResponseCallback {
        /**
         * OrderType "1" responses are settled by QueryEndFlag, and the first accepted one is
         * passed on as the merchant result. Other responses need NotifyString, or the session ends
         * with "4005". Action selects what follows: "1" a confirm dialog, "2" a query dialog with
         * a poll thread, "3" an immediate return of NotifyString, and "4" error "4006". Any
         * exception ends with "4003".
         */
        @Override
        public void success(String info) {
            if (info == null) {
                BaseWaitDialog.closeWaitDialog();
                reportErrorSimple("4001", "订单查询通讯响应异常！");
                return;
            }
            Log.d("brinetec", "查询订单通讯返回：" + info);

            try {
                JSONObject query_json = new JSONObject(info);
                // Updated only when present, so an absent flag keeps the value from the previous
                // response.
                if (query_json.has("QueryEndFlag")) {
                    queryEndFlag = query_json.getString("QueryEndFlag");
                }
                if (query_json.has("OrderType") && "1".equals(query_json.getString("OrderType"))) {
                    if ("0".equals(queryEndFlag) && !queryTimedOut) {
                        // 订单结果不确定，继续查询
                        return;
                    }

                    // 只处理第一次确定的结果
                    if (payFinished) {
                        return;
                    }

                    // Set before the callback so that a later response sees the result as taken.
                    // The countdown is cancelled so that no further queries go out.
                    payFinished = true;
                    BaseWaitDialog.closeWaitDialog();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    requestFinish();
                    dismissDialogs();
                    callback.callBack(info, null, null);
                    PaymentState.clearAll();

                } else {
                    if (query_json.has("NotifyString")) {
                        final String notifyString = query_json.getString("NotifyString");

                        // An Action value other than "1" to "4" opens no dialog and makes no
                        // callback, so the session keeps waiting.
                        if (query_json.has("Action") && "1".equals(query_json.get("Action"))) {
                            String actionTip = query_json.getString("ActionTip");
                            showConfirmDialog(0, actionTip, notifyString);

                        }
                        if (query_json.has("Action") && "2".equals(query_json.get("Action"))) {
                            // This local variable named callback shadows the merchant callback
                            // field, which is why the handlers call
                            // BrinetecPluginPayIn.this.callback.
                            CommonDialog.DialogClickCallback callback = new CommonDialog.DialogClickCallback() {
                                @Override
                                public void onButtonClick(View v) {
                                    // Cancel stops the poll thread, closes the session and returns
                                    // NotifyString as the merchant result.
                                    if (v.getId() == ResourceUtils.getId(activity, "brinetec_dia_cancel")) {
                                        // 返回结果给商户
                                        queryThread.stopRequested = true;
                                        queryDialog.dismiss();
                                        requestFinish();
                                        dismissDialogs();
                                        BrinetecPluginPayIn.this.callback.callBack(notifyString, null, null);
                                        PaymentState.clearAll();
                                        return;
                                    }

                                    // OK sends a fresh query and shows a wait dialog. If that
                                    // response again has Action "2", a new dialog and a new poll
                                    // thread are created.
                                    if (v.getId() == ResourceUtils.getId(activity, "brinetec_dia_ok")) {
                                        requestQuery();
                                        queryDialog.dismiss();
                                        BaseWaitDialog.showWaitDialog(activity, "查询中...", false);
                                        return;
                                    }
                                }
                            };

                            queryDialog = new CommonDialog(activity, false, 1, callback);
                            queryDialog.show();

                            Display d = activity.getWindowManager().getDefaultDisplay();// 获取屏幕信息
                            WindowManager.LayoutParams p = queryDialog.getWindow().getAttributes(); // 获取dialog布局信息
                            p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
                            // For example, a 1080-pixel-wide screen gives 918 after truncation.
                            p.width = (int) (d.getWidth() * 0.85);// 设置dialog的宽度为屏幕宽度的85%
                            queryDialog.getWindow().setAttributes(p); // 设置生效

                            queryThread = new QueryPollThread();
                            queryThread.start();
                        }

                        if (query_json.has("Action") && "3".equals(query_json.get("Action"))) {
                            requestFinish();
                            dismissDialogs();
                            BrinetecPluginPayIn.this.callback.callBack(notifyString, null, null);
                            PaymentState.clearAll();
                        }

                        if (query_json.has("Action") && "4".equals(query_json.get("Action"))) {

                            // respCode and respDesc are read and discarded. getString throws if
                            // either is missing, which turns the outcome into "4003" instead of
                            // "4006".
                            query_json.getString("respCode");
                            query_json.getString("respDesc");

                            requestFinish();
                            dismissDialogs();
                            BrinetecPluginPayIn.this.callback.callBack(null, "4006", "支付异常");
                            PaymentState.clearAll();
                            return;
                        }

                    } else {
                        reportErrorSimple("4005", "订单查询通讯数据有误！");
                    }
                }
            } catch (Exception e) {
                reportErrorSimple("4003", "订单查询响应解析异常！");
            }
        }

        /**
         * payFinished is set and the countdown cancelled, so responses still in flight on the
         * OrderType "1" path are dropped and no more queries start. The session then ends with
         * "4004" through the exit-session path.
         */
        @Override
        public void fail(Exception e) {
            if (e != null) {
                Log.e("brinetec", "订单查询通讯异常!", e);
            } else {
                Log.e("brinetec", "订单查询通讯异常！");
            }
            payFinished = true;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            reportErrorSimple("4004", "订单查询通讯异常！");
        }
    }

}
