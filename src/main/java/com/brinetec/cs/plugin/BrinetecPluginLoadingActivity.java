/*
 * Runs a payment plugin page inside a WebView. onCreate checks the caller's intent extras
 * (upPay.Req, Environment, Broadcast), initialises the AppConfig2 settings, builds the WebView and
 * JS bridge, asks for runtime permissions and then sends an init request. An HTML reply is loaded
 * as the page; a JSON reply updates the config and keys and sends the request again. When the
 * activity is recreated from saved state, it restores the saved fields and secret and sends an
 * order query instead, building the views only when that reply arrives. The page calls back
 * through BrinetecJsFunction for keyboards, camera, upload and the final result broadcast.
 * paySession holds the latest request so that later calls can reuse its session id and status
 * code.
 */
package com.brinetec.cs.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.gsm.SmsMessage;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.brinetec.cs.plugin.crypto.PinEncryptor;
import com.brinetec.cs.plugin.js.JsBridge;
import com.brinetec.cs.plugin.js.JsFunction;
import com.brinetec.cs.plugin.net.callback.ResponseCallback;
import com.brinetec.cs.plugin.net.callback.parser.ResponseParser;
import com.brinetec.cs.plugin.net.request.CrashQueryRequest;
import com.brinetec.cs.plugin.net.request.ExitSessionRequest;
import com.brinetec.cs.plugin.net.request.PluginInitRequest;
import com.brinetec.cs.plugin.net.request.UploadRequest;
import com.brinetec.cs.plugin.net.http.HttpRequestConfig;
import com.brinetec.cs.plugin.net.task.RequestTask;
import com.brinetec.cs.plugin.pub.AppConfig2;
import com.brinetec.cs.plugin.pub.LocationTracker;
import com.brinetec.cs.plugin.pub.TradeState;
import com.brinetec.cs.plugin.util.DeviceUtil;
import com.brinetec.cs.plugin.util.ImageUtil2;
import com.brinetec.cs.plugin.util.PluginResources;
import com.brinetec.cs.plugin.util.StringUtil;
import com.brinetec.cs.plugin.util.xml.XmlUtil;
import com.brinetec.cs.plugin.view.CreditKeyboard;
import com.brinetec.cs.plugin.view.NumericKeyboardPopup;
import com.brinetec.cs.plugin.view.PluginWaitDialog;
import com.brinetec.cs.plugin.view.RandomKeyboardPopup;
import com.brinetec.cs.plugin.view.RecordPopup;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrinetecPluginLoadingActivity extends Activity{

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Root view that holds the WebView; the keyboard and record popups are also anchored to it.
     */
    private LinearLayout contentLayout;

	private WebView webView;
	private JsBridge jsBridge;
	private JsFunction jsFunction;
	/**
	 * Raw order request from the caller, either JSON or XML. It is saved across recreation and
	 * sent again by every init and order-query request.
	 */
	private String upPayReq;
	/**
	 * Filled from upPayReq by checkRequestParams, or from saved state; stays null when the request
	 * cannot be parsed.
	 */
	private String merchOrderId;
	/**
	 * One of "00" to "03"; checkRequestParams turns "02" into "00" when no dev_ip/dev_port extras
	 * are given.
	 */
	private String environment;
	private String devIp;
	private String devPort;
	/**
	 * Action of the broadcast that notifyPayResult sends back with the payment result.
	 */
	private String broadcastAction;
	/**
	 * HTTP config of the latest init or order-query request. closeSession and upFile read its
	 * session id, and PluginInitCallBack.fail reads its status code; it is null until startPayment
	 * or queryOrder runs.
	 */
	private HttpRequestConfig paySession;
	/**
	 * Counts JSON replies to the init request. Because the check uses a post-increment against 3,
	 * replies 1 to 3 are accepted and the fourth fails with 2009.
	 */
	private int updateNumer = 0;

	/**
	 * Set in onPageFinished. The back key and SMS code filling do nothing until it is true.
	 */
	private boolean pageLoaded;
	/**
	 * Recreated on each onResume that registers it, and unregistered in onPause.
	 */
	private BroadcastReceiver smsReceiver;
	/**
	 * Assigned only when MMS can be read, so a non-null value also tells onPause and onDestroy
	 * that the observer is registered.
	 */
	private ContentResolver contentResolver;
	public static final String SMS_URI = "content://sms";
	public static final String MMS_URI = "content://mms-sms/";
	/**
	 * Built with a Handler created on the main thread during construction, so onChange runs on
	 * that thread.
	 */
	private ContentObserver smsObserver = new BrinetecSmsContentObserver(new Handler());
	
	private String orientationMode = "por";
	/**
	 * Callback ids are kept so that onActivityResult can answer the JS call that started the
	 * camera or the video.
	 */
	private String cameraCallBackId;
	private String videoCallBackId;
	/**
	 * openCamera starts its intents with the literal 0, which has to stay equal to this code.
	 */
	private static final int REQUEST_PHOTO = 0;
	private static final int REQUEST_VIDEO = 1;
	
	/**
	 * Request codes that onRequestPermissionsResult switches on.
	 */
	private final int PERMISSION_INIT = 101; //权限类型 - 号码权限
	private final int PERMISSION_CAMERA = 102; //权限类型 - 相机权限
	private final int PERMISSION_UPDATE = 103; //权限类型 - 更新版本

    
    /**
     * Set to true in onRequestPermissionsResult when READ_PHONE_STATE is denied, and passed to
     * every startPayment call.
     */
    public boolean hasPhonePermission = false; //读取手机信息权限被拒绝时为true
    /**
     * Set when RECEIVE_SMS is denied; on API 23 and above it makes onResume skip both SMS
     * listeners.
     */
    public boolean noSmsPermission = false;    //是否没有读取短信权限

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Log.i("brinetec", "BrinetecPluginLoadingActivity -onCreate ...");
		super.onCreate(savedInstanceState);
		//获取显示模式
		orientationMode = getIntent().getStringExtra("orientation_mode");
		// A missing or unknown orientation_mode extra falls back to portrait. requestWindowFeature
		// must run before setContentView, which initWebView calls later.
		if("land".equals(orientationMode)){
			//横屏显示
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			//竖屏显示
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		//不显示标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//恢复状态
		if(!restoreState(savedInstanceState)){
			// restoreState returns false both after it finishes the activity and after it switches
			// to the order query, whose callback builds the views itself.
			return;
		}
		
		//检查接收字符串
		if(!checkRequestParams()){
			// checkRequestParams has already shown an alert, and confirming it exits the plugin.
			return;
		}
		
		//显示进度条、禁用返回键
		PluginWaitDialog.showProgress(this, "正在初始化...", true);
		
		//初始化参数
		if(!initApp()){
			// From here on each failing step has shown its own alert, so onCreate only stops.
			return;
		}

		//初始化WebView和JsBridge
		if(!initViews()){
			return;
		}

		//检查权限
		checkPermissions();

		// startPayment runs either from checkPermissions or, after a permission dialog, from
		// onRequestPermissionsResult.
		Log.i("brinetec", "BrinetecPluginLoadingActivity -onCreate ok.");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Needs both a bridge and a finished page. goBack closes an open popup or sends pageBack
		// to the page, and returning true consumes the key; if the call throws, the default back
		// handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&(jsBridge!=null) && (pageLoaded)) {
			try {
				jsFunction.goBack();
				return true;
			} catch(Exception ex) {
				logError("1101", "back键回调js错误！", ex);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
        Log.i("brinetec", "BrinetecPluginLoadingActivity -onResume ...");
		super.onResume();

		// IsFetchSms is a server-delivered setting; only "1" turns SMS reading on.
		String isFetchSms = AppConfig2.getSetting("IsFetchSms");
		// On API 23+ a denied RECEIVE_SMS skips both the receiver and the observer, even though
		// the observer checks READ_SMS on its own.
		if(noSmsPermission && Build.VERSION.SDK_INT >= 23){
			//没有短信权限
			Log.i("brinetec", "BrinetecPluginLoadingActivity - No SMS Permission.");
			Log.i("brinetec", "BrinetecPluginLoadingActivity -onResume ok.");
			return ;
		} else {
			if("1".equals(isFetchSms)){
				//取短信
				if(DeviceUtil.canReceiveSms(this)){
					//获取短信广播
					IntentFilter filter = new IntentFilter();
					// A new receiver is created on each resume because onPause unregisters the
					// previous one.
					smsReceiver = new BrinetecSmsReceiver();
					filter.addAction("android.provider.Telephony.SMS_RECEIVED");
					filter.addAction("android.provider.Telephony.SMS_DELIVER");
					// Priority 1000 places this receiver early among ordered receivers of the SMS
					// broadcast.
					filter.setPriority(1000);
					registerReceiver(smsReceiver, filter);
				}
				if(DeviceUtil.canReadMms(this)){
					//监控短信库变化
					contentResolver = getContentResolver();
					contentResolver.registerContentObserver(Uri.parse(MMS_URI), true, smsObserver);
				}
			}
		}
        Log.i("brinetec", "BrinetecPluginLoadingActivity -onResume ok.");
	}

	@Override
	protected void onPause() {
        Log.i("brinetec", "BrinetecPluginLoadingActivity -onPause ...");
		try{
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, for example when onResume skipped registration; that case is ignored.
			if(smsReceiver!=null){
				unregisterReceiver(smsReceiver);
			}
		}catch(IllegalArgumentException ex){/*ignore*/}
		//暂停短信库监控，onResume时重新注册
		if(contentResolver!=null){
			contentResolver.unregisterContentObserver(smsObserver);
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
        Log.i("brinetec", "BrinetecPluginLoadingActivity -onDestroy ...");
		// Closes the progress dialog and the SMS observer, then resets the static TradeState that
		// onActivityResult and restoreState write into.
		super.onDestroy();
		//关闭对话框
		PluginWaitDialog.closeProgress();
		//关闭短信监控 
		if(contentResolver!=null){
			contentResolver.unregisterContentObserver(smsObserver);
		}
		//清空内存数据
		TradeState.clearAll();
        Log.i("brinetec", "BrinetecPluginLoadingActivity -onDestroy ok.");
	}

	/**
	 * 保存状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
        Log.i("brinetec", "BrinetecPluginLoadingActivity -onSaveInstanceState ...");
        // Every key written here is read back under the same name in restoreState; renaming one
        // side breaks recovery.
        super.onSaveInstanceState(outState);
        //保存参数
        outState.putLong("saveStateTime", new Date().getTime()); //保存时间戳
        // The timestamp lets restoreState reject state older than ClientErrOutTime; dumpSecret
        // carries the communication key into the bundle.
        outState.putString("commDesKey", TradeState.dumpSecret());  //通讯密钥
        outState.putString("merchOrderId", merchOrderId);  //上一个商户订单号
        outState.putString("upPayReq", upPayReq);  //上一个请求串
        outState.putString("broadcast", broadcastAction);   //广播
        outState.putString("env", environment);   //服务器环境
        outState.putString("dev_ip", devIp);   //测试服务器地址
        outState.putString("dev_port", devPort);   //测试服务器端口
		Log.i("brinetec", "BrinetecPluginLoadingActivity -onSaveInstanceState ok.");
	}

	/**
	 * 拍照、录像结果回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("brinetec", "BrinetecPluginLoadingActivity -onActivityResult ...");
		super.onActivityResult(requestCode, resultCode, data);
		// In the recreated path the bridge exists only after the order-query reply, so results
		// that arrive earlier are dropped without a JS callback.
		if (jsBridge == null) {
			return;
		}
		if (requestCode == REQUEST_PHOTO) {
			String fileData = null;
			if(resultCode == Activity.RESULT_OK){
				    // A "type" extra means the "data" extra already holds a base64 string;
				    // otherwise "data" is read as a Bitmap, which the system capture intent
				    // returns.
				    if(data.getStringExtra("type")!=null){
				    	fileData = data.getStringExtra("data");
					} else {
						// The bitmap is written as JPEG at quality 100, then passed to
						// ImageUtil2.scaleImage with 100 and 100 before base64 encoding.
						Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			            ByteArrayOutputStream baos = new ByteArrayOutputStream();
			            //压缩图片
			            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			            //压缩 
			            byte[] fileByte = ImageUtil2.scaleImage(baos.toByteArray(), 100, 100);
			            //文件数据转化成base64
			            fileData = ImageUtil2.encodeBase64(fileByte);
					}
				    //返回结果
				    if(fileData!=null){
				    	// The page gets a data URL, for example "data:image/jpg;base64,/9j/...",
				    	// as the fourth callback argument.
				    	String result = "data:image/jpg;base64,"+fileData; 
				    	jsBridge.execJsMethodFromFuncs(cameraCallBackId, 0, "", "brinetecPhoto.jpg", result);
				    	// The base64 photo is kept in TradeState; upFile later decodes it as the
				    	// bytes to upload.
				    	TradeState.setTradeId(fileData);
				    } else {
				    	jsBridge.execJsMethodFromFuncs(cameraCallBackId, 1, "拍照出错！", "", "");
				    }
			} else {
				jsBridge.execJsMethodFromFuncs(cameraCallBackId, 1, "拍照失败", "", "");
			}
		}
		// Only a file name is reported for video; a cancelled recording sends no callback at all,
		// so the page must not wait on it.
		if (requestCode == REQUEST_VIDEO) {
			if (resultCode == Activity.RESULT_OK) {
				String fileName = "brinetecVedio.mp4";
				jsBridge.execJsMethodFromFuncs(videoCallBackId, 0, "录像成功", fileName);
			} else if(resultCode == Activity.RESULT_CANCELED) {
				//用户取消，不回调
			} else {
				jsBridge.execJsMethodFromFuncs(videoCallBackId, 1, "录像失败", "");
			}
		}
		Log.i("brinetec", "BrinetecPluginLoadingActivity -onActivityResult ok.");
	}

	/**
	 * 重新调用支付
	 */
	private void reloadPayment() {
        Log.i("brinetec", "BrinetecPluginLoadingActivity -reload ...");
		// Repeats the init request with the same upPayReq and the phone-permission flag recorded
		// earlier.
		startPayment(hasPhonePermission);
        Log.i("brinetec", "BrinetecPluginLoadingActivity -reload ok.");
	}

	/**
	 * 初始化界面
	 * @return
	 */
	private boolean initViews() {
        Log.i("brinetec", "BrinetecPluginLoadingActivity -initViews ...");
		// The WebView must exist before the bridge, which is built around it; any exception is
		// reported as 1001.
		try{
			//初始化webView
			initWebView();
			//初始化jsBridge
			initJsBridge();
            Log.i("brinetec", "BrinetecPluginLoadingActivity -initViews ok.");
			return true;
		}catch(Exception ex){
			// The alert's button exits the plugin, so a failure here ends the session once the
			// user confirms.
			Log.e("brinetec", "BrinetecPluginLoadingActivity -initViews error.", ex);
			logError("1001", "初始化界面失败！", ex);
			showAlert("插件初始化失败[1001]！");
			return false;
		}
	}

	/**
	 * 初始化webview
	 */
	private void initWebView() {
		Log.i("brinetec", "BrinetecPluginLoadingActivity -initWebView ...");
		//设置布局
		contentLayout =  new LinearLayout(this);
		// The layout is created here on each call, and setContentView below replaces any earlier
		// content.
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		contentLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
		
		//初始化webview
		webView = new WebView(this);
		// setFitsSystemWindows needs API 14.
		if (Build.VERSION.SDK_INT >= 14) {
			webView.setFitsSystemWindows(true);
		}
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		webView.setHorizontalScrollBarEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webView.requestFocus(View.FOCUS_DOWN);
		// Asks for focus on touch down and touch up so that page inputs can take focus; returning
		// false leaves normal touch handling to the WebView.
		webView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
		contentLayout.addView(webView);
		// Called once per initViews, so this is the point where the progress-only screen is
		// replaced by the page host.
		this.setContentView(contentLayout);
		Log.i("brinetec", "BrinetecPluginLoadingActivity -initWebView ok.");
	}

	/**
	 * 初始化jsbridge
	 */
	private void initJsBridge() {
        Log.i("brinetec", "BrinetecPluginLoadingActivity -initJsBridge ...");
        // BrinetecJsFunction is an inner class, so its methods can reach this activity's fields
        // and the bridge created on the next line.
        jsFunction = new BrinetecJsFunction(this);
        jsBridge = new JsBridge(this, webView);
		jsBridge.setJsFunction(jsFunction);
        Log.i("brinetec", "BrinetecPluginLoadingActivity -initJsBridge ok.");
	}

	/**
	 * 初始化参数
	 */
	private boolean initApp() {
        Log.i("brinetec", "BrinetecPluginLoadingActivity -initApp ...");
		// Device, security and network are initialised before resetApp. Both onCreate and
		// restoreState call this, and any exception becomes error 1002.
		try{
			//初始化设备号
			AppConfig2.initDevice(this);
			//初始化密钥
			AppConfig2.initSecurity(this);
			//初始化网络
			AppConfig2.initNetwork(this);
			//重置参数
			AppConfig2.resetApp(this);
	        Log.i("brinetec", "BrinetecPluginLoadingActivity -initApp ok.");
			return true;
		}catch(Exception ex){
			Log.e("brinetec", "BrinetecPluginLoadingActivity -initApp error.", ex);
			logError("1002", "初始化参数失败！", ex);
			showAlert("插件初始化失败[1002]！");
			return false;
		}
	}
	
	/***
	 * 客户端设置
	 */
	private void configWebView(){
		//设置WebChromeClient
		webView.setWebChromeClient(new WebChromeClient(){
            // configWebView attaches the clients and the "mybridge" interface only after a server
            // reply arrives, just before the first loadDataWithBaseURL.
            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                    long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Each time a page's database quota runs out, the quota is set to 5 * 1024 * 1024
                // = 5,242,880 bytes.
                quotaUpdater.updateQuota(5 * 1024 * 1024);
            }
        });
		
		//设置WebViewClient拦截URL
		webView.setWebViewClient(new BrinetecWebViewClient());
		//支持javascript
		webView.getSettings().setJavaScriptEnabled(true);
		//添加js接口
		webView.addJavascriptInterface(jsBridge, "mybridge");
	}
	
	/**
	 * 恢复进程前状态
	 * 返回true表示无需恢复，可以继续执行
	 * 返回false表示已转入查单或恢复失败，退出当前方法。
	 */
	private boolean restoreState(Bundle savedInstanceState) {
        Log.i("brinetec", "BrinetecPluginLoadingActivity -checkError ...");
		// A null bundle means a fresh start, and onCreate continues normally.
		if (savedInstanceState == null) {
	        Log.i("brinetec", "BrinetecPluginLoadingActivity -checkError ok.");
			return true;
		}
		//获取状态
		String errouTimeStr = AppConfig2.getSetting("ClientErrOutTime");
		// A missing or non-numeric ClientErrOutTime keeps the default of 30 minutes.
		int errouTime = 30; //默认30分钟
		try{
			errouTime = Integer.parseInt(errouTimeStr);
		}catch(Exception ex){}
		// For example, 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms.
		int errouTimeMillis = errouTime * 60 * 1000; 
		//检测最近退出时长
		long currentTime =new Date().getTime();
		// getLong returns 0 when the key is missing, which makes the elapsed time huge and forces
		// the timeout branch.
		Long saveStateTime = savedInstanceState.getLong("saveStateTime");	
		// State saved 31 minutes ago gives 1,860,000 > 1,800,000, so the activity finishes and
		// reports 1201 instead of querying.
		if(currentTime - saveStateTime> errouTimeMillis){
			//超过N分钟，宣布提交失败
			reportError("1201", String.format("插件内存被销毁超过%d分钟！", Integer.valueOf(errouTime)));
			finish();
			return false; //提交失败，中断处理
		}
		
		//获取重要变量
		this.upPayReq =  savedInstanceState.getString("upPayReq");  //上一个请求串
		this.merchOrderId =  savedInstanceState.getString("merchOrderId"); 
		this.broadcastAction =  savedInstanceState.getString("broadcast"); //广播
		this.environment = savedInstanceState.getString("env");
		this.devIp = savedInstanceState.getString("dev_ip");
		this.devPort = savedInstanceState.getString("dev_port");
		// loadSecret puts back the key saved by dumpSecret, so requests after the restore use the
		// same communication secret.
		String commDesKey = savedInstanceState.getString("commDesKey");
		TradeState.loadSecret(commDesKey); //初始化密钥状态	

		//显示进度条
		PluginWaitDialog.showProgress(this, "正在查单...", true);
		//初始化服务器环境
        AppConfig2.setServerInfo(getApplicationContext(), environment, devIp, devPort);
		//初始化app状态
		boolean initRet = initApp();
		// setServerInfo has to run before initApp so that initialisation sees the restored
		// environment.
		if (!initRet){
			return false;
		}
		//查询订单
		queryOrder();
		// Returns false even on success, because the query callback builds the views and loads the
		// page; checkPermissions is never reached on this path.
		return false;
	}
	
	/**
	 * 检查应用启动参数
	 * @return - 验证是否通过
	 */
	private boolean checkRequestParams() {
        Log.i("brinetec", "BrinetecPluginLoadingActivity -checkReqString ...");
        //获取包信息
        Bundle bundle= getIntent().getExtras();
        // A missing extras bundle is the only check here that also writes to the error log.
        if(bundle == null ){
        	reportError("1202", "Intent.getExtras()为空！");
        	showAlert("插件初始化失败[1202]！");
        	return false;
        }
        //获取参数
		String upPayReq = bundle.getString("upPay.Req");
		String broadcast = bundle.getString("Broadcast");
		String environment = bundle.getString("Environment");
		
		if(upPayReq==null){
			//参数不存在
            Log.e("brinetec","checkReqString upPay.Req == null.");
			showAlert("未提交参数upPay.Req！");
			return false;
		} 
		// String.matches tests the whole string, so only "00", "01", "02" and "03" pass; "0" or
		// "001" fail.
		if(environment==null){
			//参数不存在
            Log.e("brinetec","checkReqString Environment == null.");
			showAlert("未提交参数Environment！");
			return false;
		} else if(!environment.matches("0[0123]")){
			//参数值不正确
            Log.e("brinetec","checkReqString Environment 不是 00,01,02,03");
			showAlert("提交参数Environment值不正确！");
			return false;
		}
		if(broadcast==null){
			//参数不存在
            Log.e("brinetec","checkReqString Broadcast == null.");
			showAlert("未提交参数Broadcast！");
			return false;
		}
		
		//模拟测试
		String devIp = null;
		String devPort = null;
		if("02".equals(environment)){
			// Both keys are required. With only one of them the environment drops to "00".
			if(bundle.containsKey("dev_ip") && bundle.containsKey("dev_port")){
				devIp = bundle.getString("dev_ip");
				devPort =  bundle.getString("dev_port");
			} else {
				//模拟测试，且未提交配置，设置为直连环境
				environment = "00";
			}
		}
        //设置服务器
        AppConfig2.setServerInfo(getApplicationContext(), environment, devIp, devPort);
		
		// Parse errors are swallowed, leaving merchOrderId null, while the request string itself
		// is still accepted.
		try{
			//解析商户订单号
			if(upPayReq.trim().startsWith("{")){
				//解析json
				JSONObject reqJson = new JSONObject(upPayReq);
				// JSON requests use the MerchOrderId key, XML requests the merchantOrderId tag;
				// leading whitespace is ignored through trim.
				this.merchOrderId = reqJson.getString("MerchOrderId");
			}else if(upPayReq.trim().startsWith("<")){
				// 解析请求串并获取商户订单号
				this.merchOrderId = XmlUtil.getTagValue(XmlUtil.parseXml(upPayReq), "merchantOrderId");
			}
		}catch(Exception ex){}
		
		//接收参数
		this.upPayReq =  upPayReq; 
		this.broadcastAction =  broadcast; //广播
		this.environment = environment;
		this.devIp = devIp;
		this.devPort = devPort;
        Log.i("brinetec", "BrinetecPluginLoadingActivity -checkReqString ok.");
		return true;
	}

	/**
	 * 支付初始化
	 * @param phonePermit 读取手机信息权限被拒绝时为true
	 */
	private void startPayment(boolean phonePermit) {
        //构造请求参数
        PluginInitRequest request = new PluginInitRequest();
        // Called from checkPermissions, onRequestPermissionsResult, reloadPayment and both
        // PluginInitCallBack paths that retry.
        request.setOrderInfo(upPayReq);
        request.setMerchOrderId(merchOrderId);
        request.setContext(this);
        //设置http-header 中的 useragent
        String userAgent= webView.getSettings().getUserAgentString();
        // The WebView's own user agent string is sent as the HTTP User-Agent, so the server sees
        // the same agent as the later page.
        request.getRequest().setUserAgent(userAgent);
        //设置请求串
        request.getRequest().setBody(request.buildParams(phonePermit));
        //保存
        this.paySession = request.getRequest();
        
        //执行请求
        RequestTask task = new RequestTask();
        // paySession now points at this request, so the callbacks and closeSession read the newest
        // session.
        task.setCallback(new PluginInitCallBack());
        task.setRequest(request);
        task.setParser(new ResponseParser());
        // Runs asynchronously; the result arrives in PluginInitCallBack.
        task.execute();
	}
	
	//查单
	private void queryOrder(){
        //构造请求参数
        CrashQueryRequest request = new CrashQueryRequest();
        //设置请求串
        request.setOrderInfo(upPayReq);
        // Unlike startPayment, no context or user agent is set on this request.
        request.setMerchOrderId(merchOrderId);
        
        //设置请求串
        request.getRequest().setBody(request.buildParams());
        //保存sessionid
        this.paySession = request.getRequest();
        
        //执行请求
        RequestTask task = new RequestTask();
        // The reply goes to PluginOrderQueryCallBack, which builds the views.
        task.setCallback(new PluginOrderQueryCallBack());
        task.setRequest(request);
        task.setParser(new ResponseParser());
        task.execute();
	}
	
	/**
	 * 用于退出服务器会话
	 */
	private void closeSession() {
        //构造请求参数
        ExitSessionRequest request = new ExitSessionRequest();
        //保存参数
        request.getRequest().setSessionId(paySession.getSessionId());
        //执行请求
        RequestTask task = new RequestTask();
        // The request object is also its own callback. An exception here, such as one from a null
        // paySession, reaches notifyPayResult, which logs it and still broadcasts.
        task.setCallback(request);
        task.setRequest(request);
        task.setParser(new ResponseParser());
        task.execute();
	}

	/**
	 * 短信处理
	 */ 
	private void handleSmsText(String address, String body){
		// SMS that arrive before the page has finished loading are ignored.
		if(!pageLoaded){
			return ;
		}
		// SmsPattern comes from the server config; without it no code is extracted.
		String smsPatten = AppConfig2.getSetting("SmsPattern");
		if(smsPatten==null){
			return ;
		}
		// A bad pattern throws here, outside the try; both callers catch and log it.
		Pattern pattern = Pattern.compile(smsPatten);
		Matcher matcher = pattern.matcher(body);
		try{
			if (matcher.find()) {
				// Group 1 is the code. For example, the pattern "(\d{6})" on "code 123456" yields
				// "123456"; a pattern without a group makes group(1) throw, and that is logged.
				String randomCode = matcher.group(1);
				jsBridge.execJsMethod("receiveSMS", randomCode, null);
			}
		}catch(Exception ex){
			Log.e("brinetec", "填充短信失败!");
		}
	}

	/**
	 * 短信库变化监控对象
	 */
	private class BrinetecSmsContentObserver extends ContentObserver {
		/**
		 * Called from onChange for every change under the observed URI, including the many that
		 * carry no new code.
		 */
		public BrinetecSmsContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// The READ_SMS check comes first so that the query below never runs without the
			// permission on API 23+.
			super.onChange(selfChange);
			//没有短信读取权限
			if(Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED){
				return ;
			}
			// The whole read is in a try, so a null cursor or a missing column only logs.
			try {
				//获取短信号码
				String smsNumber = AppConfig2.getSetting("SmsNumber");
				if(smsNumber==null){
					//号码未填入，放弃取短信
					return ;
				}
				//没有设置手机号码参数，放弃取短信
				String[] presetNum = smsNumber.split(",");
				// split never returns null or an empty array here, so this check does not end the
				// method; an empty SmsNumber yields one empty entry that matches every address.
				if(presetNum==null || presetNum.length==0){
					return ;
				}
				List<String> whereArgs = new ArrayList<String>();
				// For "111,222" the selection becomes "(address like ? or address like ?) and
				// type=?" with arguments "%111%", "%222%" and "1".
				String where = "address like ?";
				whereArgs.add("%"+presetNum[0]+"%");
				if(presetNum.length > 1){
					for (int i = 1; i < presetNum.length; i++) {
						where = where + " or address like ?"; 
						whereArgs.add("%"+presetNum[i]+"%");
					}
				}
				// Type 1 is the inbox type in the Android SMS provider, so only received messages
				// are selected.
				whereArgs.add("1");
				// 短信发送号码
				Cursor csr = contentResolver.query(Uri.parse(SMS_URI),
						new String[] { "_id", "address", "thread_id", "date",
								"protocol", "type", "body", "read" }, 
						"("+where+") and type=?", 
						whereArgs.toArray(new String[whereArgs.size()]), "date desc");
				// Sorted by date descending, only the newest matching message is handled.
				if (csr.moveToNext()) {
					String body = csr.getString(csr.getColumnIndex("body"));
					String address = csr.getString(csr.getColumnIndex("address"));
					handleSmsText(address, body);
				}
			} catch (Exception e) {
				Log.e("brinetec", "读取短信发生异常！", e);
			}
		};
	}

	/**
	 * Registered in onResume and given the raw SMS broadcast.
	 */
	private class BrinetecSmsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			//没有短信读取权限
			if(Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED){
				return ;
			}
			// The filter also delivers only these two actions; both carry the "pdus" extra.
			if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())
					||"android.provider.Telephony.SMS_DELIVER".equals(intent.getAction())) {
				try{
					SmsMessage[] messages = getMessagesFromIntent(intent);
					for (SmsMessage message : messages) {
						//如果是来自配置读取的手机号码
						if(AppConfig2.getSetting("SmsNumber").contains(message.getOriginatingAddress())){
							// The sender is matched by substring against the raw comma-separated
							// SmsNumber setting; a null setting throws and is logged.
							String body = message.getMessageBody();
							handleSmsText(message.getOriginatingAddress(),body);
						}
					}
				}catch(Exception ex){
					Log.e("brinetec", "监听到短信，处理失败！", ex);
				}
			}
		}
		/**
		 * Each "pdus" entry is cast to byte[] and turned into an SmsMessage, one per PDU in order.
		 */
		public final SmsMessage[] getMessagesFromIntent(Intent intent) {  
		    Object[] messages = (Object[]) intent.getSerializableExtra("pdus");  
		    byte[][] pduObjs = new byte[messages.length][];  
		  
		    for (int i = 0; i < messages.length; i++) {  
		        pduObjs[i] = (byte[]) messages[i];  
		    }  
		    // The second array holds the same byte arrays as pduObjs, copied reference by
		    // reference.
		    byte[][] pdus = new byte[pduObjs.length][];  
		    int pduCount = pdus.length;  
		    SmsMessage[] msgs = new SmsMessage[pduCount];  
		   
		    for (int i = 0; i < pduCount; i++) {  
		        pdus[i] = pduObjs[i];  
		        msgs[i] = SmsMessage.createFromPdu(pdus[i]);  
		    }  
		    return msgs;   
		}
	}

	/**
	 * 错误跟踪
	 * @param errorCode
	 * @param errorMsg
	 */
	private void reportError(String errorCode, String errorMsg){
		// Writes to the same log and stored error list as logError, without a stack trace.
		logError(errorCode, errorMsg, null);
	}

	/**
	 * 处理错误，记录日志。
	 * @param errorCode
	 * @param errorMsg
	 * @param throwable
	 */
	private void logError(String errorCode, String errorMsg, Throwable throwable){
		//写日志
		if(throwable!=null){
			// Lines go to Logcat under the tag "brinetec".
			Log.e("brinetec", String.format("错误码:%s,错误消息:%s", errorCode, errorMsg), throwable);
		}else{
			Log.e("brinetec", String.format("错误码:%s,错误消息:%s", errorCode, errorMsg));
		}
		//记录本地
		try{
			//初始化
			JSONObject errorJson = new JSONObject();
			// errTime uses the device's default time zone in yyyy-MM-dd HH:mm:ss format.
			errorJson.put("errCode", errorCode);
			errorJson.put("errMsg", errorMsg);
			errorJson.put("errTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			// Only the throwable's message is stored, not its stack trace.
			if(throwable != null){
				errorJson.put("errDetail", throwable.getMessage());
			}
			//获取上次记录
			String pref = PluginResources.readString(this.getApplicationContext(), AppConfig2.getAppTag(), "ErrorInfo", null);
			// The stored ErrorInfo array is read, appended to and written back, so it grows by one
			// entry on every call.
			JSONArray errArray = new JSONArray();
			if(pref!=null){
				errArray = new JSONArray(pref);
			}
			errArray.put(errorJson);
			//写入本地
			PluginResources.writeString(this.getApplicationContext(), AppConfig2.getAppTag(), "ErrorInfo", errArray.toString());
		}catch(JSONException ex){
			// A stored value that is not valid JSON lands here, and the alert ends the plugin when
			// confirmed.
			Log.e("brinetec", "记录错误信息出错！");
			//弹窗
			showAlert("记录错误信息出错！");
		}
	}
	
	/**
	 * 错误消息提示
	 * @param msg
	 */
	private void showAlert(String msg){
		//弹窗
		new AlertDialog.Builder(this)
        .setTitle("提示")
        .setMessage(msg)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
        	// Every alert from showAlert, including server info text, ends the plugin on OK; no
        	// alert lets the flow continue.
        	public void onClick(DialogInterface dialog, int whichButton) {
        		AppConfig2.exitPlugin(BrinetecPluginLoadingActivity.this);
        	}
        })
        .show();
	}

	//==========开始权限检查和处理
	/**
	 * 权限检查
	 */
	private void checkPermissions(){
		//没有权限检测处理这些方法
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// Below API 23 permissions are granted at install, so startPayment runs directly.
		if(currentapiVersion>=23){
		    List<String> failList = new ArrayList<String>();
		    List<String> dangerousPermissions = new ArrayList<String>();
		    // Each ungranted permission is collected for the request, whatever checkPermission
		    // returns.
		    if(!checkPermission(this, dangerousPermissions, Manifest.permission.READ_PHONE_STATE)){
		    	failList.add("获取手机信息");
		    }
		    if(!checkPermission(this, dangerousPermissions, Manifest.permission.RECEIVE_SMS)){
		    	failList.add("接收短信");
		    }
		    if(!checkPermission(this, dangerousPermissions, Manifest.permission.READ_SMS)){
		    	failList.add("读取短信");
		    }
		    
		    // When a request is sent, this method returns and startPayment runs later from
		    // onRequestPermissionsResult with PERMISSION_INIT.
		    if(dangerousPermissions.size()>0){
				String[] permissions = dangerousPermissions.toArray(new String[dangerousPermissions.size()]);
		        requestPermissions(permissions, PERMISSION_INIT);
		        return ;
		    }
		}
		//开始处理
		startPayment(hasPhonePermission);
	}

	/**
	 * 检查权限
	 * @param activity
	 * @param permissions
	 * @param name
	 * @return
	 */
	private boolean checkPermission(Context activity, List<String> permissions, String name) {
		// Adds the name to the list whenever it is not granted.
		if (checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED) {
		    permissions.add(name);
            // Returns false only when the permission is missing and the platform says a rationale
            // should be shown; a missing permission without that still returns true.
            if (shouldShowRequestPermissionRationale(name)) {
                return false;
            }
		}
		return true;
	}

	/**
	 * 在后台线程中启动定位
	 */
	private void checkUpdate() {
		// Starts LocationTracker on a new background thread with the application context. It runs
		// only when every permission of a PERMISSION_UPDATE request is granted.
		new Thread(new Runnable(){
			public void run() {
				LocationTracker cmpAgent = new LocationTracker(BrinetecPluginLoadingActivity.this.getApplicationContext());
				cmpAgent.startLocating();
			}
		}).start();
	}

	/**
	 * 打开相机
	 */
	private void openCamera(){
		try{
			// Build.VERSION.SDK is the API level as a string, parsed here to an int.
			int currentapiVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
			// On API 12 and above BrinetecCameraActivity is used, except on one device model at
			// API 15, which gets the system capture intent.
			if (currentapiVersion>11) {
				// 使用内置相机
				if (currentapiVersion == 15&& "HTC S710d".equals(Build.MODEL)) {
					// Request code 0 is REQUEST_PHOTO, so the result is handled by the photo
					// branch of onActivityResult.
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					startActivityForResult(intent, 0);
				} else {
					Intent intent = new Intent(this, BrinetecCameraActivity.class);
					startActivityForResult(intent, 0);
				}
			} else {
				//启动系统相机
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				startActivityForResult(intent, 0);
			}
		}catch(Exception ex){
            Log.e("brinetec", "无法开启相机！", ex);
            // Any failure to start an activity is reported to the saved camera callback with code
            // 1.
            jsBridge.execJsMethodFromFuncs(cameraCallBackId, 1, "无法开启相机！", "", "");
		}
	}
	
	/***
	 * 权限申请回调函数
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Each case relies on the request code sent with the matching requestPermissions call.
		switch(requestCode){
		// Payment continues whatever was granted; denials only set flags.
		case PERMISSION_INIT:
			//----处理权限申请
			for (int i = 0; i < permissions.length; i++) {
				// READ_SMS denial alone sets no flag, and only RECEIVE_SMS controls
				// noSmsPermission.
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					if(Manifest.permission.READ_PHONE_STATE.equals(permissions[i])){
						hasPhonePermission = true;
					}
					if(Manifest.permission.RECEIVE_SMS.equals(permissions[i])){
						Log.d("brinetec", "缺少短信权限！");
						noSmsPermission = true; //没有短信权限
					}
				}
			}
			//继续处理!
			startPayment(hasPhonePermission);
			// startPayment has just run with the flag updated above.
			break;
		case PERMISSION_CAMERA:
		    // Despite its name, hasCamera becomes true when any requested permission was denied.
		    boolean hasCamera = false;
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					hasCamera = true;
				}
			}
			// Empty result arrays, such as an interrupted request, leave the flag false, so the
			// camera opens.
			if(hasCamera){
				reportError("2100", "需要拍照权限！");
				showAlert("缺少相关权限，请在'设置' ->'应用'中开启拍照权限");
			} else {
				openCamera();
			}
			break;
		case PERMISSION_UPDATE:
		    // As with the camera case, true means something was denied; empty arrays lead to
		    // checkUpdate.
		    boolean hasLocation = false;
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					hasLocation = true;
				}
			}
			if(hasLocation){
				//暂时跳过
			} else {
				checkUpdate();
			}
			break;
		// Unknown codes go to the Activity default handling.
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	//==========结束权限检查和处理
		
	
	//==========开始定义JS回调对象
    /**
	 * 定义js回调函数,供客户使用
	 */
	private class BrinetecJsFunction extends JsFunction{
		/**
		 * Each public method answers a call from the page, either with a JSON result string or
		 * through execJsMethodFromFuncs with the callBackId the page supplied.
		 */
		public BrinetecJsFunction(Context context) {
			super(context);
		}

		/**
		 * Tracks the popup currently shown so that goBack can close it before navigating the page
		 * back.
		 */
		private PopupWindow curPopupWindow;

		@Override
		public String goBack() throws Exception {
			//关闭虚拟键盘
			if(curPopupWindow!=null && curPopupWindow.isShowing() ){
				// isShowing is checked, so a popup the user already closed falls through to
				// pageBack.
				curPopupWindow.dismiss();
				curPopupWindow=null;
				//成功
				return getResultJson(1, "退出PopupWindow!").toString();
			}
			// Code 0 means the back action went to the page; code 1 above means only a popup was
			// closed.
			jsBridge.execJsMethod("pageBack", "", null);
			return getResultJson(0, "").toString();
		}

		@Override
		public String repay() throws Exception {
			// Any exception from starting a new init request is turned into code 1 for the page.
			try {
				// 重新支付
				reloadPayment();
				return getResultJson(0, "").toString();
			} catch (Exception ex) {
				Log.e("brinetec", "repay错误！", ex);
				return getResultJson(1, "重新支付错误！").toString();
			}
		}

		@Override
		public String notifyPayResult(String ret) throws Exception {
			// Closing the session comes first; its failure is logged and does not stop the
			// broadcast.
			try{
				//关闭服务器会话
				closeSession();
			}catch(Exception ex){
				Log.e("brinetec", "退出服务器会话错误！", ex);
			}
			
			//广播通知
            Intent intent = new Intent();
            // The result string goes out unchanged under "upPay.Rsp".
            intent.putExtra("upPay.Rsp", ret);
            intent.setAction(BrinetecPluginLoadingActivity.this.broadcastAction);
            // setPackage limits delivery to receivers in this app's own package.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            
            //成功
			return getResultJson(0, "通知完毕！").toString();
		}
		

		@Override
		public void upFile(final JSONObject data, final String callBackId) throws Exception {
			//文件名
			final String fileName = data.getString("fileName");
			// url and fileName are read first and then removed, so every remaining key is sent as
			// a form parameter.
			final String url = data.getString("url");
			data.remove("url");
			data.remove("fileName");

			//构造请求参数
			UploadRequest request = new UploadRequest(url);
			request.getRequest().setSessionId(paySession.getSessionId());
			// The uploaded bytes are the base64 photo that onActivityResult stored in TradeState,
			// decoded back to binary; fileName serves as both field name and file name.
			request.putBytes(fileName, fileName, Base64.decode(TradeState.getTradeId(),Base64.DEFAULT));
			//初始化请求参数
			Iterator<?> it=data.keys();
			// Values are sent as strings through getString whatever their JSON type.
			while(it.hasNext()){
				String key = (String)it.next();
				request.addParam(key, data.getString(key));
			}
			//执行请求
	        RequestTask task = new RequestTask();
	        task.setRequest(request);
	        task.setParser(new ResponseParser());
	        // The callback runs when the RequestTask finishes, after upFile has returned.
	        task.setCallback(new ResponseCallback(){
				@Override
				public void success(String response) {
					try {
						// errCode is taken from the reply as a string and forwarded to the page as
						// is.
						JSONObject respJson = new JSONObject(response);
						String errCode = respJson.getString("errCode");
						String errMsg = respJson.getString("errMsg");
						String fileName = respJson.getString("fileName");
						jsBridge.execJsMethodFromFuncs(callBackId, 
								errCode, errMsg, fileName);
					} catch (JSONException ex) {
						// Replies that cannot be parsed are logged with their full text as 3011;
						// the page gets code 1.
						logError("3011", "上传文件解析通讯响应失败["+response+"]！", ex);
						jsBridge.execJsMethodFromFuncs(callBackId, 
								1, "上传文件失败！", "");
					}
				}
				@Override
				public void fail(Exception ex) {
					// Network failures are logged as 3012, with the same code-1 reply to the page.
					logError("3012", "上传文件通讯失败！", ex);
					jsBridge.execJsMethodFromFuncs(callBackId, 
							1, "上传文件失败！", "");
				}
	        });
	        task.execute();
		}

		@Override
		public void startCreditKeyboard(JSONObject data, final String callBackId)
				throws Exception {
			// minlen, maxlen and orderId are required; a missing key throws to the bridge before
			// any keyboard shows.
			int pwdLength = data.getInt("minlen");
			int maxlen = data.getInt("maxlen");
			int orientation = getResources().getConfiguration().orientation;
			final String orderId =data.getString("orderId");
			//加密算法
			curPopupWindow = CreditKeyboard.show2(BrinetecPluginLoadingActivity.this, contentLayout, 
					pwdLength, maxlen, orderId, orientation, new CreditKeyboard.CardInfoCallback(){
				@Override
				public void callBack(String year, String month,
						String cvv) {
					// The data is month, then year, then CVV: "08", "27", "123" gives "0827123".
					String sourceData = month + year + cvv;
					// The length is padded to two digits: 7 becomes "07", and 12 stays "12".
					String pwdLen = sourceData.length()<10? "0"+sourceData.length(): sourceData.length()+"";
					// 密码 = 密码长度+密码内容+交易流水号
					String encryptData = pwdLen+sourceData+ orderId;
					// For the example above, "070827123" followed by orderId is encrypted with the
					// PinPKey key value.
					String randomCode = PinEncryptor.encrypt(AppConfig2.getKeyValue("PinPKey"), encryptData);
					if (StringUtil.isBlank(randomCode)) {
						// A blank cipher reports failure with sourceData's length and leaves
						// curPopupWindow set.
						jsBridge.execJsMethodFromFuncs(callBackId, 1, "密码加密出错", sourceData.length(), "");
						return;
					} 
					// 成功返回
					jsBridge.execJsMethodFromFuncs(callBackId, 0, "", cvv.length(), randomCode);
					// Cleared only on success, so goBack no longer tries to close this keyboard.
					curPopupWindow = null; //及时清除对象
				}
			});
		}

		@Override
		public void startPasswordKeyBoard(JSONObject data, final String callBackId)
				throws Exception {
			// Same layout as the card keyboard, but the random keyboard returns a single password.
			int pwdLength = data.getInt("minlen");
		    int maxlen = data.getInt("maxlen");
			int orientation = getResources().getConfiguration().orientation;
			final String orderId =data.getString("orderId");
			//加密算法
			curPopupWindow = RandomKeyboardPopup.showRandomKeyboard(context, contentLayout, 
					pwdLength, maxlen,
					orientation, new RandomKeyboardPopup.RandomKeyboardCallback(){
						@Override
						public void callBack(String pwd) {
							// A six-character password "123456" gets the prefix "06" and becomes
							// "06123456" before orderId is appended.
							String pwdLen = pwd.length()<10? "0"+pwd.length(): pwd.length()+"";
							// 密码 = 密码长度+密码内容+交易流水号
							String sourceData = pwdLen+pwd+ orderId;
							// The same PinPKey key and layout are used as in startCreditKeyboard.
							String randomCode = PinEncryptor.encrypt(AppConfig2.getKeyValue("PinPKey"), sourceData);
							if (StringUtil.isBlank(randomCode)) {
								// On failure the reported length is that of the whole prefixed
								// string; on success it is the password length.
								jsBridge.execJsMethodFromFuncs(callBackId, 1, "密码加密出错", sourceData.length(), "");
								return;
							} 
							// 成功返回
							jsBridge.execJsMethodFromFuncs(callBackId, 0, "", pwd.length(), randomCode);
							// The cleared field stops goBack from treating this keyboard as open.
							curPopupWindow = null; //及时清除对象
						}
			});
		}

		@Override
		public void startNumberKeyboard(JSONObject data, final String callBackId)
				throws Exception {
			int minlen = data.getInt("minlen");
			int maxlen = data.getInt("maxlen");
			String title = data.getString("title");
			// xEnabled is passed negated to the keyboard.
			boolean xEnabled = data.getBoolean("xEnabled");
			boolean formatFlag = data.getBoolean("formatFlag");
			String defaultVal = data.getString("defaultVal");
			int orientation = getResources().getConfiguration().orientation;
			// The entered value goes back unencrypted; curPopupWindow is not cleared in this
			// callback, and goBack skips it once it is no longer showing.
			curPopupWindow = NumericKeyboardPopup.showNumericKeyboard(context, contentLayout, 
					title, minlen, maxlen, defaultVal, !xEnabled, formatFlag, orientation, new NumericKeyboardPopup.KeyboardCallback(){
						@Override
						public void callBack(String pwd) {
							// 成功返回
							jsBridge.execJsMethodFromFuncs(callBackId,0, "", pwd);
						}
			});
		}

		@Override 
		public void startCamera(JSONObject data, final String callBackId) throws Exception {
			// Without mounted external storage the page gets code 1 right away and nothing is
			// recorded.
			if (!DeviceUtil.isSdCardMounted()) {
				jsBridge.execJsMethodFromFuncs(callBackId, 1, "手机未使用SD卡，请插入后再试！", "", "");
				return;
			}
            //保存拍照回调接口
            cameraCallBackId = callBackId;
			//没有权限检测处理这些方法
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			// The callback id is saved before any permission request, because the camera may open
			// later from onRequestPermissionsResult.
			if(currentapiVersion>=23){
			    List<String> failList = new ArrayList<String>();
			    List<String> dangerousPermissions = new ArrayList<String>();
			    if(!checkPermission(BrinetecPluginLoadingActivity.this, dangerousPermissions, Manifest.permission.CAMERA)){
			    	failList.add("相机");
			    }
			    // A CAMERA request returns here; PERMISSION_CAMERA handling opens the camera or
			    // shows the 2100 alert.
			    if(dangerousPermissions.size()>0){
					String[] permissions = dangerousPermissions.toArray(new String[dangerousPermissions.size()]);
			        requestPermissions(permissions, PERMISSION_CAMERA);
			        return ;
			    }
			}
			// Reached below API 23, or when CAMERA is already granted.
			openCamera();
		}

		@Override
		public void startVedio(JSONObject data, final String callBackId) throws Exception {
			// This path also shows a toast besides the code-1 callback.
			if (!DeviceUtil.isSdCardMounted()) {
				String errMsg = "手机未使用SD卡，请插入后再试！";
				toast(errMsg);
				jsBridge.execJsMethodFromFuncs(callBackId, 1, errMsg, "", "");
				return;
			}
			// A missing vedioTime throws to the bridge, outside the try.
			int vedioTime = data.getInt("vedioTime");
			try {
				// The id is saved before the start, because the result arrives in onActivityResult
				// under REQUEST_VIDEO.
				videoCallBackId = callBackId;
				Intent intent = new Intent(BrinetecPluginLoadingActivity.this, BrinetecVedioActivity.class);
				intent.putExtra("vedioTime", vedioTime);
				BrinetecPluginLoadingActivity.this.startActivityForResult(intent, REQUEST_VIDEO);
			} catch (Exception ex) { 
				Log.e("brinetec", "BrinetecPluginLoadingActivity BrinetecJsFunction startVedio error.", ex);
				jsBridge.execJsMethodFromFuncs(callBackId, 1, "无法开启相机！", "", "");
			} 
		}

		@Override
		public void startRecord(JSONObject data, final String callBackId) throws Exception {
			// recordTime goes to the popup, which reports a download URL on success.
			int recordTime = data.getInt("recordTime");
			curPopupWindow = RecordPopup.showRecordPopup(context, contentLayout, 
					recordTime, new RecordPopup.RecordCallback(){
						@Override
						public void callBack(String downurl) {
							// Only success is reported, and this callback does not clear
							// curPopupWindow.
							jsBridge.execJsMethodFromFuncs(callBackId, 0, "录音成功", downurl);
						}
			});
		}
	}
	
	//==========结束定义JS回调对象
	
	//==========开始定义JS加载钩子对象
	/**
	 * 处理网页加载完成事件
	 */
	private class BrinetecWebViewClient extends WebViewClient {

		/**
		 * Runs after every page load: it injects the bridge script, marks the page loaded and
		 * closes the progress dialog.
		 */
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			//注册js回调函数
			StringBuffer sb = new StringBuffer();
			// The script keeps page callbacks in funcs, keyed by an increasing index that goes to
			// mybridge.callHandler as the callBackId string. syn makes a blocking call and parses
			// its JSON result; data is omitted when undefined and stringified when it is an
			// object. funcs["1000000"] is preset to set #previewPic's src, and onPluginStart runs
			// if it is a function.
			sb.append("var funcs=[]; \r\n")
					.append("var index=0;\r\n")
					.append("var WebViewJavascriptBridge={};\r\n")
					.append("WebViewJavascriptBridge.callHandler=function(handleName,data,callback){\r\n")
					.append("\tindex++; \r\n")
					.append("\tfuncs[index] = callback;\r\n")
					.append("\tmybridge.callHandler(handleName,JSON.stringify(data),index+'');\r\n")
					.append("}\r\n")
					.append("WebViewJavascriptBridge.syn=function(handleName,data){\r\n")
					.append("\tif(data==undefined){\r\n")
					.append("\t\treturn JSON.parse(mybridge.syn(handleName));\r\n")
					.append("\t}else if(typeof(data)=='object'){\r\n")
					.append("\t\treturn JSON.parse(mybridge.syn(handleName,JSON.stringify(data)));\r\n")
					.append("\t}else{\r\n")
					.append("\t\treturn JSON.parse(mybridge.syn(handleName,data));\r\n")
					.append("\t}\r\n")
					.append("}\r\n")
					.append("funcs[1000000+\"\"] = function(errCode, errMsg,fileName,data){\r\n")
					.append("\t$(\"#previewPic\").attr(\"src\",data);\r\n")
					.append("}\r\n")
					.append("if(onPluginStart && typeof(onPluginStart)=='function'){\r\n")
					.append("\tonPluginStart();\r\n")
					.append("}\r\n");
			// Each injection redefines funcs and index, so callbacks registered before a reload
			// are lost.
			String jsStr = sb.toString();
			// 兼容kitkat及以上
			if (Build.VERSION.SDK_INT >= 19) {
				// API 19+ uses evaluateJavascript, except one device model at API 19, which keeps
				// loadUrl; the leading "javascript:" parses as a statement label there.
				if(Build.VERSION.SDK_INT == 19 && Build.MODEL.equals("HUAWEI C8813")){
					view.loadUrl("javascript:" + jsStr);
				} else {
					view.evaluateJavascript("javascript:" + jsStr, new ValueCallback<String>() {
					    @Override
					    public void onReceiveValue(String value) {
					    }
					});
				}
			} else {
				view.loadUrl("javascript:" + jsStr);
			}
			
			// Set after the script is injected, so back-key and SMS handling start only once the
			// bridge is defined.
			pageLoaded = true;
			
			// Skipped while finishing so the dialog is not touched on a closing activity.
			if(!isFinishing()){
				PluginWaitDialog.closeProgress();
			}
		}
		
		/**
		 * Shows progress for every navigation, including reloads inside the page.
		 */
		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if(!isFinishing()){
				PluginWaitDialog.showProgress(BrinetecPluginLoadingActivity.this, "正在加载页面...", true);
			}
		}

        /**
         * Any certificate error cancels the load, so the page stays blank or stops at that
         * resource.
         */
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {  
        	// 证书校验失败时终止加载
        	handler.cancel();
        }  

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// On API 19+ a javascript: URL is evaluated, with the same device-model exception as
			// onPageFinished; other URLs are passed to loadUrl.
			if (Integer.valueOf(android.os.Build.VERSION.SDK)>18 && url.startsWith("javascript:")) {
				if(Build.VERSION.SDK_INT == 19 && Build.MODEL.equals("HUAWEI C8813")){
					view.loadUrl(url);
				} else {
					view.evaluateJavascript(url, new ValueCallback<String>() {
					    @Override
					    public void onReceiveValue(String value) {
					    }
					});
				}
			} else {
				view.loadUrl(url);
			}
			// Returning false lets the WebView continue its own handling of the URL as well.
			return false;
		}
	}
	//==========结束定义JS加载钩子对象
    
    /**
     * 查单通讯回调
     */
	private class PluginOrderQueryCallBack implements ResponseCallback{
		@Override
		public void success(String response) {
            // A null body is treated as a failed query and ends the plugin through the alert.
            if(response == null){
            	//通讯失败，宣布启动失败
            	reportError("2101", "查询订单失败返回内容空！");
            	showAlert("查询订单失败[2101]!");
            	return;
            }
            
    		//初始化界面
    		boolean initRet = initViews();
    		// This is where the recreated activity first gets its WebView and bridge.
    		if (!initRet){
    			return ;
    		}
    		
			//设置回调函数
			configWebView();
			// The HTML reply is loaded with AppConfig2's base URL as both base and history URL, so
			// relative links resolve against the server.
			webView.loadDataWithBaseURL(AppConfig2.getBaseUrl(), response, "text/html", "utf-8", AppConfig2.getBaseUrl());

			// The dialog shown by restoreState is closed here.
			PluginWaitDialog.closeProgress();
		}

		/**
		 * Any transport failure ends the plugin through the alert.
		 */
		@Override
		public void fail(Exception ex) {
        	//通讯失败，宣布启动失败
        	reportError("2102", "查询订单通讯异常！");
        	showAlert("查询订单失败[2102]!");
		}
	}

    
    
	/**
	 * 插件初始化通讯回调。
	 *
	 */
	private class PluginInitCallBack implements ResponseCallback{

		@Override
		public void success(String response) {
            // markInitDone runs on every reply, including null and error replies.
            Log.i("brinetec", "BrinetecPluginLoadingActivity -收到初始化回调 - success.");
            //标记初始化完成
            AppConfig2.markInitDone(getApplicationContext());
            
            // A null body ends the plugin with 2001.
            if(response == null){
            	//通讯失败，宣布启动失败
            	reportError("2001", "通讯失败响应为空！");
            	showAlert("插件初始化通讯失败[2001]！");
            	return;
            }
            
            //返回的不是json，直接作为网页加载
            if(!response.startsWith("{")){
            	// A reply not starting with "{" counts as the page itself; leading whitespace is
            	// not trimmed here.
            	paySession.bindActivity(BrinetecPluginLoadingActivity.this);
        		//设置回调函数
        		configWebView();
        		webView.loadDataWithBaseURL(AppConfig2.getBaseUrl(), response, "text/html", "utf-8", AppConfig2.getBaseUrl());
        		PluginWaitDialog.closeProgress();
        		return;
            }
            
            //限制重试次数
            if(updateNumer++ >= 3){
            	//尝试N次更新
            	reportError("2009", String.format("通讯失败连接更新三次无果[%s]！", response));
            	// The counter already stands at 4 after the fourth JSON reply, so further replies
            	// keep failing.
            	showAlert("插件初始化通讯失败[2009]！");
            	return;
            }

        	// Reached only while updateNumer was 0, 1 or 2 before its increment, so three update
        	// rounds can run.
        	JSONObject resJson = null;
            try {
            	//解析json
            	resJson = new JSONObject(response);
            } catch (Exception ex) {
                //解析返回错误
            	reportError("2002", String.format("通讯失败无法解析响应[%s]！", response));
            	showAlert("插件初始化通讯失败[2002]！");
            	return;
            }
            // Any errCode ends the flow: the server's info text is shown if present, otherwise the
            // errCode itself.
            if(resJson.has("errCode")){
            	//返回错误信息里面有"info"字段
            	if(resJson.has("info")){
            		// If info cannot be read as a string, 2003 is logged and a generic alert
            		// shown.
            		try {
                		//解析json
            			showAlert(resJson.getString("info"));
            		} catch (Exception ex) {
                        //解析返回错误
                    	reportError("2003", String.format("通讯失败无法读取错误信息[%s]！", response));
                    	showAlert("插件初始化通讯失败[2003]！");
            		}
            	} else {
                	//尝试读取错误码对应的消息
                    try {
                    	//记录错误信息
                    	reportError("2004", String.format("通讯失败无法读取错误信息[%s]！", response));
                		//解析json
                    	showAlert(String.format("插件初始化通讯失败，错误码:%s，[2004]", resJson.getString("errCode")));
                    } catch (JSONException ex) {
                        //解析返回错误
                    	reportError("2005", String.format("通讯失败无法读取错误信息[%s]！", response));
                    	showAlert("插件初始化通讯失败[2005]！");
                    }
            	}
            	return;
            }
            //解析json
            JSONObject packageJson = null;
            // A reply without errCode must carry a "package" object, or the plugin ends with 2006.
            try {
            	packageJson = resJson.getJSONObject("package");
            } catch (Exception ex) {
                //记录返回错误
            	reportError("2006", String.format("通讯失败无法获取package[%s]！", response));
            	showAlert("插件初始化通讯失败[2006]！");
            	return;
            }
            // 解析公共字段
            try {
            	//更新配置信息
            	AppConfig2.updateConfig(BrinetecPluginLoadingActivity.this, packageJson);
            } catch (Exception ex) {
                //记录返回错误
            	reportError("2007", String.format("通讯失败无法更新配置[%s]！", response));
            	showAlert("插件初始化通讯失败[2007]！");
            	return;
            }

            //更新密钥信息
            try {
            	// Config is updated before keys, and after both succeed startPayment sends the
            	// request again, which brings the next reply back to this callback.
            	AppConfig2.updateKey(packageJson, BrinetecPluginLoadingActivity.this); // 更新密钥
            } catch (Exception ex) {
                //记录返回错误
            	reportError("2008", String.format("通讯失败无法更新密钥[%s]！", response));
            	showAlert("插件初始化通讯失败[2008]！");
            	return;
            }

            //继续执行
            startPayment(hasPhonePermission);
		}

		@Override
		public void fail(Exception e) {
            // Also reached for a null exception, which then goes to the 2011 branch.
            Log.i("brinetec", "BrinetecPluginLoadingActivity -收到初始化回调 - success.");
            if(e!=null){
                Log.e("brinetec", "插件初始化通讯异常!", e);
            }else{
                Log.e("brinetec", "插件初始化通讯异常!");
            }
			//通讯失败，宣布启动失败
			if(e != null && paySession.getStatusCode() == 0){
				// Status code 0 with an exception means no HTTP status was received, so the next
				// domain is tried; true starts a new init request.
				boolean changeRet = AppConfig2.switchDomain();
				// When switchDomain returns false, the alert shows the exception text and ends the
				// plugin.
				if(changeRet){
					//重新尝试启动插件
					startPayment(hasPhonePermission);
					return;
				} else {
                	//记录错误信息
                	reportError("2010", "连接切换多次切换域名后仍无法通讯成功！");
                	//显示错误信息
                    showAlert("插件初始化通讯失败:"+e);
				}
			} else {
            	//通讯失败
            	reportError("2011", "请求服务失败，网络状态码："+paySession.getStatusCode()+"！");
            	// An HTTP error status is shown to the user with its number, for example
            	// "网络状态码：500".
            	showAlert("插件初始化通讯失败[2011]！网络状态码："+paySession.getStatusCode()+"！");
			}
		}
	}
    
}
