/*
 * Shows the JD payment page in a WebView and reports a boolean result to the activity that started
 * it. onCreate first reads the payment model from the intent. If the model is missing, the
 * activity records a false result and finishes. Otherwise it builds the page and posts the model's
 * fields as a form. The back icon and the close text only finish the activity, so the result set
 * when the form was posted is what the caller receives under INTENT_KEY_PAY_RESULT.
 */
package com.brivovik.payment.conponent.jdpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetor.exception.TITException;
import com.brivovik.payment.R;
import com.brivovik.payment.conponent.jdpay.JdpayHelper;
import com.brivovik.payment.conponent.jdpay.model.JdpayGetPaymentInfoModel;

/**
 * 京东支付流程处理界面
 */
public class JdpayActivity extends Activity{
    /**
     * intent的key,存放Model
     */
    public final static String INTENT_KEY_PARAMMODEL = "INTENT_KEY_PRARM_MODEL";
    /**
     * intent返回参数的key，支付结果
     */
    public final static String INTENT_KEY_PAY_RESULT = JdpayActivity.class.getSimpleName() + "INTENT_KEY_PAY_RESULT";
    //从上个界面获取的支付参数Model
    private JdpayGetPaymentInfoModel paymentInfoNetModel;
    private ImageView iv_back;
    private TextView tv_title;
    private WebView wv_payment;
    private TextView tv_close;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Sets paymentInfoNetModel, or records a false result and calls finish(). finish() does
        // not end onCreate, so the null check below is still needed.
        getIntentParam();
        // 参数缺失时已返回支付失败，不再继续，避免覆盖结果
        if (paymentInfoNetModel == null) {
            return;
        }
        setContentView(R.layout.ysb_payment_webview_activity);
        initView();
        fillData();
    }

    /**
     * 向服务器提交表单信息进行支付
     */
    private void fillData() {
        try {
            // JdpayHelper builds the form body from the model, leaving out the fields named by
            // getHttpExcludeFields(). The body is sent with the platform default charset, and any
            // failure while building or posting is only printed.
            wv_payment.postUrl("https://m.jdpay.com/wepay/web/pay", JdpayHelper.joinHttpParam(paymentInfoNetModel, paymentInfoNetModel.getHttpExcludeFields()).getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The true result is stored as soon as the post has been attempted. Leaving by the back
        // icon or the close text therefore reports true to JdpayStrategy.onActivityResult.
        setResult(RESULT_OK, new Intent().putExtra(INTENT_KEY_PAY_RESULT, true));
    }

    /**
     * 初始化界面上的元素
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_payment_web_back);
        tv_title = (TextView) findViewById(R.id.tv_payment_web_title);
		wv_payment = (WebView) findViewById(R.id.wv_payment_web);
		tv_close = (TextView) findViewById(R.id.tv_payment_web_close_text);
		// 关闭
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                finish();
			}
		});
		tv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 设置js数据可用
		WebSettings ws = wv_payment.getSettings();
		// The payment page relies on JavaScript, so it is switched on before any page is loaded.
		ws.setJavaScriptEnabled(true);
        // 页面加载完成后获取界面title
        wv_payment.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                // getTitle() can be null before the page sets a title. An empty string is used
                // instead so the header shows blank text.
                if(title == null){
                    title = "";
                }
                tv_title.setText(title);

                super.onPageFinished(view, url);
            }
        });
	}

    /**
     * 获取从上一个界面传过来的参数
     */
    private void getIntentParam() {
        try {
            paymentInfoNetModel = (JdpayGetPaymentInfoModel) getIntent().getSerializableExtra(INTENT_KEY_PARAMMODEL);
            if(paymentInfoNetModel == null){
                // A missing model is raised as an exception so that it reaches the same catch
                // block as a bad cast or a missing intent extra.
                throw new TITException();
            }
        } catch (Exception e) {
            e.printStackTrace();
            //获取参数异常，直接返回支付失败
            setResult(RESULT_OK, new Intent().putExtra(INTENT_KEY_PAY_RESULT, false));
            finish();
        }
    }

}
