/*
 * Shows a URL from the launching intent in a web view, with a title bar, a load progress bar and
 * back and close controls that both finish the screen. Setup in onCreate runs in a fixed order:
 * read the intent, inflate the layout, wire the views in initView, then load the page in fillData.
 * Subclasses can override those three steps and use the protected title, web view and URL fields.
 * Links that are not http(s) never load inside the page, and document links are also offered to
 * outside apps. The web view is destroyed one second after the activity.
 */
package com.brivovik.payment.baseviews;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetor.baseview.TITActivity;
import com.eltetor.baseview.widget.webview.BaseWebView;
import com.brivovik.payment.R;

/**
 * 基础WebView Activity
 */
public class BaseWebViewActivity extends TITActivity {

    /**
     * Intent extra key that callers must use for the URL to load.
     */
    public static final String INTENT_KEY_URL = "INTENT_KEY_URL";
    protected String payUrl = "";
    protected TextView tv_title;
    protected BaseWebView wv_payment;
    private ImageView iv_back;
    private TextView tv_close;
    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A false result finishes the screen before the layout is inflated, so initView and
        // fillData never run.
        if (!getIntentParam()){
            finish();
            return;
        }
        setContentView(R.layout.ysb_payment_webview_activity);

        initView();

        fillData();
    }

    /**
     * 获取参数
     * 若无法获取，直接关闭Activity
     * @return 是否可以继续后面的初始化
     */
    protected boolean getIntentParam() {
        try {
            // A missing extra does not throw, so this still returns true and leaves payUrl null.
            payUrl = getIntent().getStringExtra(INTENT_KEY_URL);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_payment_web_back);
        tv_title = (TextView) findViewById(R.id.tv_payment_web_title);
        wv_payment = (BaseWebView) findViewById(R.id.wv_payment_web);
        tv_close = (TextView) findViewById(R.id.tv_payment_web_close_text);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        wv_payment.getSettings().setJavaScriptEnabled(true);

        wv_payment.setWebViewClient(new PaymentWebViewClient());
        // Keeps the title bar and progress bar in step with the page while it loads.
        wv_payment.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tv_title.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                try {
                    if (progressBar == null) {
                        return;
                    }
                    // The bar hides only at exactly 100; at 40, for example, it is visible and set
                    // to 40.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);//加载完成
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    progressBar.setProgress(newProgress);//设置当前进度
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 填充UI
     */
    protected void fillData() {
        wv_payment.loadUrl(payUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //1秒后销毁WebView
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(wv_payment!=null) wv_payment.destroy();
            }
        }, 1000);
    }

    /**
     * 支付WebView客户端
     */
    public class PaymentWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //非http(s)链接不在WebView内加载
            if(!url.startsWith("http:") && !url.startsWith("https:")){
                if(url.startsWith("websupport.pelrino://")){
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        BaseWebViewActivity.this.setResult(Activity.RESULT_OK);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
            else {
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            String title = view.getTitle();
            // A null page title becomes an empty string so that the title bar is cleared.
            if(title==null){
                title = "";
            }
            tv_title.setText(title);

            //pdf或文档格式的链接交给外部应用打开
            if(url.endsWith(".pdf") || url.endsWith(".doc") || url.endsWith(".docx")){
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }

            super.onPageFinished(view, url);
        }
    }

}
