/*
 * Shows the LLPay checkout page. It reads a payment model from the launching intent, POSTs the
 * model's form data to its URL in a WebView, and mirrors the page title and load progress in its
 * own bar. Back steps through web history before closing, and links outside http and https never
 * load in the WebView. LLPayStrategy starts it for a result with INTENT_REQCODE.
 */
package com.brivovik.payment.conponent.llpay.activity;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetor.baseview.TITActivity;
import com.brivovik.payment.R;
import com.brivovik.payment.conponent.llpay.model.LLPayGetPaymentInfoModel;

import java.nio.charset.StandardCharsets;

public class LLPayWebViewActivity extends TITActivity{

    /**
     * LLPayStrategy passes this request code to startActivityForResult; the key below is used both
     * to put and to read the model extra.
     */
    public static final int INTENT_REQCODE = 0x9394;
    public static final String INTENT_KEY_LLPAYDATA = "llpay_model";

    private LinearLayout webview_navbar;
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_close;
    private WebView wv_payment;
    private ProgressBar progressBar;
    private LLPayGetPaymentInfoModel mModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysb_payment_webview_activity);
        // getIntentData leaves mModel null when the extra is missing or reading it throws, and
        // this check then finishes before init, so no views are looked up.
        getIntentData();
        if (mModel == null) {
            finish();
            return;
        }
        init();
        setViews();
    }

    /**
     * getExtras returns null when the intent has no extras, which throws here and is caught; a
     * missing key only yields null.
     */
    private void getIntentData(){
        try {
            mModel = (LLPayGetPaymentInfoModel) getIntent().getExtras().getSerializable(INTENT_KEY_LLPAYDATA);
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_OK);
            finish();
        }
    }

    private void init() {
        webview_navbar = (LinearLayout)findViewById(R.id.webview_navbar);
        iv_back = (ImageView)findViewById(R.id.iv_payment_web_back);
        tv_title = (TextView)findViewById(R.id.tv_payment_web_title);
        tv_close = (TextView)findViewById(R.id.tv_payment_web_close_text);
        wv_payment = (WebView)findViewById(R.id.wv_payment_web);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
    }

    private void setViews(){
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wv_payment.canGoBack()) {
                    wv_payment.goBack();
                } else {
                    finish();
                }
            }
        });

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        wv_payment.getSettings().setJavaScriptEnabled(true);
        wv_payment.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                if(title == null){
                    title = "";
                }
                tv_title.setText(title);
                super.onPageFinished(view, url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if(!url.startsWith("http:") && !url.startsWith("https:")){
                    //跳转app操作：
                    if (url.startsWith("websupport.pelrino://")) {
                        try {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        // The body is sent as form data, where a literal + reads as a space, so it is escaped
        // first: sign=a+b is posted as sign=a%2Bb. The bytes are UTF-8.
        wv_payment.postUrl(mModel.payUrl, mModel.postData.replace("+","%2B").getBytes(StandardCharsets.UTF_8));
        wv_payment.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                try {
                    if(progressBar==null){
                        return;
                    }
                    // The bar hides at 100 and shows again for any lower value, so it reappears
                    // while each new page loads.
                    if(newProgress == 100){
                        progressBar.setVisibility(View.GONE);
                    }else{
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }catch (Exception e){
                    e.printStackTrace();
                }
            };
        });

    }

    @Override
    protected void onDestroy() {
        setResult(RESULT_OK);
        super.onDestroy();
        // The WebView is destroyed one second later, on a Handler bound to the thread running
        // onDestroy. The null check covers the path where onCreate finished before init assigned
        // it.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(wv_payment != null){
                    wv_payment.destroy();
                }
            }
        }, 1000);
    }


}
