/*
 * Bridge object whose @JavascriptInterface methods page script calls with one JSON string. Each
 * method reads fields with JsonHelper.getValueByName, then shows a toast, opens or finishes
 * activities, posts app events, or starts scan and payment screens. Every bridged body sits in
 * try/catch, so bad JSON, a wrong field type or an unexpected context class only prints a stack
 * trace and the call does nothing. sendCallback goes the other way, invoking a named page function
 * with a result.
 */
package cn.pelrino.sme.base.baseviews.basewebview.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import cn.pelrino.sme.SMEApplication;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.component.first_manager.FirstManagerScanCheckManager;
import cn.pelrino.sme.component.ocr.activity.TakePhotoGuideActivity;
import cn.pelrino.sme.component.payment.PaymentManager;
import cn.pelrino.sme.component.payment.model.RechargeOrderReqModel;
import cn.pelrino.sme.eventbus.EventBusHelper;
import cn.pelrino.sme.eventbus.model.CommodityRefreshEvent;
import cn.pelrino.sme.eventbus.model.ImportResultSuccessEvent;

import com.eltetor.common.JsonHelper;

public class SMEJavaScriptInterface {
    /**
     * Raw JSON of the last importPay or inquiryPay call, stored before parsing so it is kept even
     * if parsing fails.
     */
    public String webParam = "";
    protected WebView mWebView;
    protected Context mContext;

    public SMEJavaScriptInterface(Context mContext, WebView mWebView) {
        this.mWebView = mWebView;
        this.mContext = mContext;
    }

    // 直接使用，弹出Toast提示
    @JavascriptInterface
    public void showToast(String data) {
          // Concatenating with "" turns a missing text field into the literal text "null" instead
          // of throwing.
          Toast.makeText(mContext,""+ JsonHelper.getValueByName(data,"text"), Toast.LENGTH_SHORT).show();
    }

    // 打开新的页面
    @JavascriptInterface
    public void openNewWebView(String data) {
        try {
            // Starts another instance of whatever activity class mContext is, carrying the given
            // url.
            Intent intent = new Intent(mContext, mContext.getClass());
            intent.putExtra("url", ""+JsonHelper.getValueByName(data,"url"));
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 关闭当前页面
    @JavascriptInterface
    public void closeWebview(String data) {
        // Finishes the activity hosting the WebView; a non-Activity context throws
        // ClassCastException, which is caught.
        try {
            ((Activity)mWebView.getContext()).finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 刷新导入
    @JavascriptInterface
    public void refreshImportData(String data) {
        try {
            ((Activity)mWebView.getContext()).finish();
            // finish only schedules the close, so the refresh event is still posted.
            EventBusHelper.post(new CommodityRefreshEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 导入OCR结果页，常规导入列表页
    @JavascriptInterface
    public void importResult(String data) {
        try {
            // The cast unboxes an Integer, so a missing or non-integer type throws and the call is
            // skipped; {"type":1} takes the OCR branch, {"type":2} just closes this page.
            int type = (int)JsonHelper.getValueByName(data,"type");
            if(type == 1){//导入OCR结果页
                // Asks the application to finish back to TakePhotoGuideActivity, then posts
                // ImportResultSuccessEvent.
                SMEApplication.getInstance().finishToActivity(TakePhotoGuideActivity.class);
                EventBusHelper.post(new ImportResultSuccessEvent());
            }else {//导入列表页
                ((Activity)mWebView.getContext()).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 识别结果页再次开单
    @JavascriptInterface
    public void createFirstSaleDone(String data) {
        try {
            ((Activity)mWebView.getContext()).finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 扫码
    @JavascriptInterface
    public void scanBarcode(String data) {
        try {
            FirstManagerScanCheckManager.FirstManagerScanEnterParam fistManagerParam = new FirstManagerScanCheckManager.FirstManagerScanEnterParam();
            // The whole JSON string is forwarded unparsed to the scan screen.
            fistManagerParam. webParam = data;
            FirstManagerScanCheckManager.enterFirstManagerScanCheckActivity(mContext,fistManagerParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 充值支付方法
    @JavascriptInterface
    public void importPay(String data) {
        try {
            webParam = data;
            //将参数传到支付
            Integer priceConfigId = Integer.valueOf((Integer)JsonHelper.getValueByName(data,"priceConfigId"));
            // String.valueOf followed by parsing accepts a field given as a number or as text:
            // {"businessType":2,"rechargeAmount":"9.9","payType":1} gives "2", 9.9f and 1.
            // priceConfigId above must already be an Integer.
            String businessType = String.valueOf(JsonHelper.getValueByName(data,"businessType"));
            float price = Float.parseFloat(String.valueOf(JsonHelper.getValueByName(data,"rechargeAmount")));
            int wayType = Integer.parseInt(String.valueOf(JsonHelper.getValueByName(data,"payType")));

            RechargeOrderReqModel rechargeOrderReqModel = new RechargeOrderReqModel();
            rechargeOrderReqModel.rechargeTimeParam.priceConfigId = priceConfigId;
            rechargeOrderReqModel.rechargeOrderParam.rechargeAmount = price;
            rechargeOrderReqModel.businessType = Integer.parseInt(businessType);

            // mContext must be a BaseActivity; businessType goes in as text here and as an int in
            // the model.
            PaymentManager.enterChargePaymentActivity((BaseActivity) mContext,businessType,rechargeOrderReqModel.rechargeOrderParam.rechargeAmount,wayType,rechargeOrderReqModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 问诊付款
    @JavascriptInterface
    public void inquiryPay(String data) {
        try {
            // Same flow as importPay without priceConfigId, so rechargeTimeParam is left as the
            // model creates it.
            webParam = data;
            //将参数传到支付
            String businessType = String.valueOf(JsonHelper.getValueByName(data,"businessType"));
            float price = Float.parseFloat(String.valueOf(JsonHelper.getValueByName(data,"rechargeAmount")));
            int wayType = Integer.parseInt(String.valueOf(JsonHelper.getValueByName(data,"payType")));

            RechargeOrderReqModel rechargeOrderReqModel = new RechargeOrderReqModel();
            rechargeOrderReqModel.rechargeOrderParam.rechargeAmount = price;
            rechargeOrderReqModel.businessType = Integer.parseInt(businessType);

            PaymentManager.enterChargePaymentActivity((BaseActivity) mContext,businessType,rechargeOrderReqModel.rechargeOrderParam.rechargeAmount,wayType,rechargeOrderReqModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 通过 WebView 触发Js的回调函数，同时将需要回传的数据封装为 Json 格式*/
    public void sendCallback(String dataString, final String cbValue) {
        // The function name comes from the JSON's _callFuncName field; if that field is missing,
        // the name becomes "null".
        final String _callFuncName = "" + JsonHelper.getValueByName(dataString,"_callFuncName");
        // Posting runs loadUrl on the WebView's UI thread, since bridge methods run on a
        // background thread. For example, "onScan" with cbValue {"code":0} loads javascript:
        // onScan({"code":0}); cbValue is inserted verbatim, so it must be a valid script
        // expression.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript: " + _callFuncName + "(" + cbValue + ")");
            }
        });
    }
}
