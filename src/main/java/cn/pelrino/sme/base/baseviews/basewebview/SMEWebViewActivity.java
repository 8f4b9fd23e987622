/*
 * Shows a web page in an activity: it reads a URL from the launching intent, appends a login token
 * as a query parameter when the user is signed in, loads the URL into an SMEWebView and exposes a
 * JavaScript bridge named "Android". Page events pass from the web view clients through a
 * WebEventBus to onNotified, which sets the title and shows or hides the close button. Back
 * presses ask the page through SMENativeCallJS what to do. File inputs in the page open a chooser
 * that offers camera capture and gallery picking, and onActivityResult hands the chosen or
 * captured image Uri back to the page's pending callback. A global EventBus subscription forwards
 * bar code results to the page as a JSON callback.
 */
package cn.pelrino.sme.base.baseviews.basewebview;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.baseviews.basewebview.event.WebBusinessEvent;
import cn.pelrino.sme.base.baseviews.basewebview.eventbus.IEventWatcher;
import cn.pelrino.sme.base.baseviews.basewebview.eventbus.WebEvent;
import cn.pelrino.sme.base.baseviews.basewebview.eventbus.WebEventBus;
import cn.pelrino.sme.base.baseviews.basewebview.utils.SMEJavaScriptInterface;
import cn.pelrino.sme.base.baseviews.basewebview.utils.SMENativeCallJS;
import cn.pelrino.sme.permissioncenter.PermissionDialogManager;

import com.eltetor.common.PermissionUtil;
import com.eltetor.common.logger.LogUtil;

import java.io.File;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SMEWebViewActivity extends BaseActivity implements IEventWatcher {

    /**
     * Intent extra key under which callers pass the page URL to load.
     */
    public static final String EXTRA_URL = "url";


    //region 业务数据变量
    protected YSBNavigationBar navigationBar;
    protected SMEWebView webView;
    protected SMEJavaScriptInterface smeJavaScriptInterface;
    /**
     * The web view and chrome clients post page events to this bus, with this activity as its
     * watcher; finish() releases it and sets it to null.
     */
    protected WebEventBus eventBus;
    /**
     * Calls page JavaScript and delivers the page's answer to a callback; it is bound to webView
     * in init().
     */
    protected SMENativeCallJS nativeCallJS;
    protected String url;
    //endregion 业务数据变量


    //region Android系统回调

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册eventBus
        EventBus.getDefault().register(this);
        setContentView(R.layout.sme_webview_activity);
        // Order matters: init() finds the views and builds nativeCallJS, and getIntentData() sets
        // url, before setViews() uses both to load the page.
        init();
        getIntentData();
        setViews();
    }

    private void init() {
        navigationBar = (YSBNavigationBar) findViewById(R.id.sme_webview_activity_navigation);
        webView = (SMEWebView) findViewById(R.id.sme_webview_activity_webview);

        eventBus = new WebEventBus();
        eventBus.addWatcher(this);
        nativeCallJS = new SMENativeCallJS(webView);
    }

    private void getIntentData() {
        try {
            url = getIntent().getStringExtra(EXTRA_URL);
            // The token is appended before setViews() runs, so the first load already carries it;
            // any exception here is printed and swallowed.
            addToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setViews() {
        navigationBar.setTitleMarqueeEnable(true);
        smeJavaScriptInterface = new SMEJavaScriptInterface(this, webView);
        // Page scripts reach smeJavaScriptInterface through the global object "Android"; onDestroy
        // removes the same name.
        webView.addJavascriptInterface(smeJavaScriptInterface, "Android");

        webView.setWebViewClient(new SMEWebViewClient().setEventBus(eventBus));
        webView.setWebChromeClient(new SMEChromeClient(this) {
            // For Android >= 5.0
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Both camera and write-storage permission are required, because the chooser also
                // offers a camera capture that writes into a file.
                boolean hasWritePermission = PermissionUtil.hasPermission(SMEWebViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                boolean hasCapturePermission = PermissionUtil.hasPermission(SMEWebViewActivity.this, Manifest.permission.CAMERA);
                // If either is missing, a request for both is started and this call returns false
                // below, so no chooser opens for this request.
                if (!hasWritePermission || !hasCapturePermission) {
                    PermissionUtil.needPermissions(SMEWebViewActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtil.OnPermissionActionListener() {
                        @Override
                        public void onAcceptPermissions(String permission) {

                        }

                        @Override
                        public void onDenyPermissions(String[] deniedPermissions, Boolean[] canAskAgain) {
                            if (deniedPermissions != null) {
                                // Only the first entry of canAskAgain is passed on, as the flag
                                // for whether the denial dialog can prompt again.
                                PermissionDialogManager.showDenyPermissionDialog(SMEWebViewActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, "相机以及读写外置存储权限", false, canAskAgain[0], new PermissionDialogManager.OnDialogDismissListener() {
                                    @Override
                                    public void onDialogDismiss(Dialog dialog) {

                                    }
                                });
                            }
                        }
                    });
                }
                if (hasWritePermission && hasCapturePermission) {
                    // Kept so onActivityResult can deliver the selected Uri array to the page,
                    // which waits on this callback until then.
                    mUploadMsgLollipop = filePathCallback;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    // The chooser has an empty title; chooserAddCapture adds the camera and
                    // gallery entries to it.
                    Intent chooserIntent = Intent.createChooser(i, "");
                    chooserAddCapture(chooserIntent);
                    SMEWebViewActivity.this.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Single-Uri entry point for older WebViews; it opens the same chooser without
                // checking permissions.
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                Intent chooserIntent = Intent.createChooser(i, "");
                chooserAddCapture(chooserIntent);
                SMEWebViewActivity.this.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
            }
        }.setEventBus(eventBus));
        webView.loadUrl(url);
        LogUtil.LogMsg(SMEWebViewActivity.class, url);

        // The left button and the hardware back key both go through checkBackAction, so the page
        // decides what back means.
        navigationBar.setLeftListener(v -> checkBackAction());

        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.nav_right_close));
        navigationBar.addViewToRightLayout(imageView);
        // The close icon finishes the activity directly, without asking the page; onNotified can
        // hide it.
        navigationBar.setRightListener(v -> SMEWebViewActivity.this.finish());

    }

    private void chooserAddCapture(Intent chooserIntent) {
        //获取file夹
        File file = getFilesDir();
        // The first external media directory is preferred; the internal files directory is used
        // when none is available.
        if (getExternalMediaDirs() != null) {
            if (getExternalMediaDirs().length > 0) {
                file = getExternalMediaDirs()[0];
            }
        }
        if (file != null && file.exists()) {
            // The name is IMG_ followed by System.currentTimeMillis() and .jpg, so each chooser
            // opening gets a new file; if the directory does not exist, mFile keeps its earlier
            // value.
            File imgFile = new File(file, "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
            mFile = imgFile;
        }
        mCapturedImageURI = Uri.fromFile(mFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mCapturedImageURI = FileProvider.getUriForFile(this, "cn.pelrino.sme.fileprovider", mFile);
            chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            chooserIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        }
        Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
        // EXTRA_INITIAL_INTENTS adds camera capture and gallery pick beside the GET_CONTENT
        // targets in the chooser.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent, galleryIntent});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Handler handler = new Handler();
        // The web view is torn down 1000 ms after onDestroy on this thread's looper, and the
        // bridge name is removed before destroy().
        handler.postDelayed(() -> {
            if (webView != null) {
                webView.removeJavascriptInterface("Android");
                webView.destroy();
            }
        }, 1000);
        //反注册eventBus
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void finish() {
        super.finish();
        // finish() can run more than once, for example from the close button and then a back
        // callback, so this guard skips release when the bus is already gone.
        if (eventBus == null) {
            return;
        }
        eventBus.releaseAll();
        eventBus = null;
    }

    private void addToken() {
        if (AuthManager.isLogin()) {
            // Example with token T: "page" becomes "page?token=T", and "page?a=1" becomes
            // "page?a=1&token=T".
            String token = "token=" + AuthManager.getToken();
            if (!url.contains("?")) {
                url += "?" + token;
            } else {
                url += "&" + token;
            }
        }
    }

    //region 文件选择
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callbacks for the page's file inputs; each is set when a chooser opens and cleared
     * after one delivery.
     */
    public ValueCallback<Uri[]> mUploadMsgLollipop;

    /**
     * Target of the camera capture, set by chooserAddCapture; it is the result when the chooser
     * returns OK with no data Uri, which is how a capture written to EXTRA_OUTPUT comes back.
     */
    private Uri mCapturedImageURI;
    private File mFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only requests started by the two file chooser methods are handled here.
        if (requestCode != SMEChromeClient.FILECHOOSER_RESULTCODE) {
            return;
        }

        try {
            // Below Lollipop the page waits on the single-Uri callback, otherwise on the array
            // callback.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                if (null == mUploadMessage) {
                    return;
                }

                Uri result = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();

                String intentStr = intent.getDataString();
                result = intentStr != null ? Uri.parse(intentStr) : null;

                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;

            } else {
                if (null == mUploadMsgLollipop) {
                    return;
                }
                // Cancel gives null, a picked item gives its data Uri, and otherwise the captured
                // image Uri is used, or null if there is none.
                Uri[] results = new Uri[1];

                if (resultCode != RESULT_OK) {
                    results = null;
                } else if (intent != null && intent.getData() != null) {
                    results[0] = intent.getData();
                } else {
                    if (mCapturedImageURI != null) {
                        results[0] = mCapturedImageURI;
                    } else {
                        results = null;
                    }
                }


                mUploadMsgLollipop.onReceiveValue(results);
                // Cleared so a later result cannot be delivered to a callback that already
                // received one.
                mUploadMsgLollipop = null;

                // The capture file is passed to the media scanner with a MIME type guessed from
                // its .jpg name, so it appears in galleries.
                String type = URLConnection.getFileNameMap().getContentTypeFor(mFile.getName());
                MediaScannerConnection.scanFile(this, new String[]{mFile.getAbsolutePath()}, new String[]{type}, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion 文件选择

    //endregion Android系统回调

    @Override
    public void onNotified(WebEvent webEvent) {
        if (webEvent == null) {
            return;
        }
        // Type 1 carries the page title; type 2 marks the end of page load, at which point the
        // page is asked whether to show the close button.
        switch (webEvent.eventType) {
            case 1:// 页面标题
                navigationBar.setTitle(webEvent.getTitle());
                break;
            case 2:// 页面加载完成
                nativeCallJS.AppCallJs_CloseButtonControl(data -> {
                    if (data.t == 1) {
                        // A reply with t == 1 hides the right layout with INVISIBLE, so it keeps
                        // its space in the bar.
                        navigationBar.getRightLayout().setVisibility(View.INVISIBLE);
                    } else {
                        navigationBar.getRightLayout().setVisibility(View.VISIBLE);
                    }
                });
                break;
        }
    }

    //region webview事件处理

    // 返回按钮控制
    private void checkBackAction() {
        nativeCallJS.AppCallJs_ReturnBackControl(data -> {
            // Page answer codes: 0 or any unknown code goes back in web history, or finishes when
            // there is none; 1 finishes; 2 loads data.url; 3 leaves everything as it is.
            switch (data.t) {
                case 0:
                default:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    break;
                case 1:// 关闭当前页面
                    finish();
                    break;
                case 2:// 加载新页
                    webView.loadUrl(data.url);
                    break;
                case 3:
                    break;
            }
        });
    }

    //endregion webview事件处理

    //region 处理用户点击

    @Override
    public void onBackPressed() {
        // Instead of the default finish on back, the page decides through checkBackAction.
        checkBackAction();
    }


    //endregion 处理用户点击

    //region EventBus 响应回调

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebBusinessEvent event) {
        if (event == null) {
            return;
        }
        // 11001: 扫码结果
        if (event.type == WebBusinessEvent.TYPE_BAR_CODE_RESULT) {
            // The map's "webParam" entry names the page callback and "barCode" holds the code,
            // e.g. code 123 is sent as {"barcode":"123"}.
            if (event.data instanceof Map) {
                HashMap<String, String> map = (HashMap<String, String>) event.data;
                String callback = map.get("webParam");
                String code = map.get("barCode");
                String result = new JSONObject(Collections.singletonMap("barcode", code)).toString();
                smeJavaScriptInterface.sendCallback(callback, result);
            }
        }
    }

    //endregion EventBus 响应回调
}
