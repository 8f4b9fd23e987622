/*
 * Static entry point for quick-pass card payment: init stores the configuration, the two startPay
 * overloads launch the payment screen and remember the caller's finish listener, and
 * getQuickPayWebHelper builds the network helper from a class name set earlier with
 * setQuickPayWebHelperClass. All state lives in static fields, so it is shared process-wide, and
 * each new startPay replaces the previous listener. releaseAll clears the class name and the
 * configuration but leaves the listener, which only clearPayFinishListener resets.
 */
package com.brivovik.payment.more.ysb_quickpass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brivovik.payment.BasePayment;
import com.brivovik.payment.interfaces.OnPaymentFinishListener;
import com.brivovik.payment.more.ysb_quickpass.activity.QuickPayMyBoundCardsActivity;
import com.brivovik.payment.more.ysb_quickpass.activity.QuickPaymentActivity;
import com.brivovik.payment.more.ysb_quickpass.common.YSBQuickPassConfigs;
import com.brivovik.payment.more.ysb_quickpass.model.YCGGetPaymentIdReqModel;
import com.brivovik.payment.more.ysb_quickpass.net.IYSBQuickPayWebHelper;

import java.lang.reflect.Constructor;

public class YSBQuickPassManager {
    /**
     * Request code passed to startActivityForResult, so an activity caller can recognise this
     * result in onActivityResult.
     */
    public static final int QUICK_PAY = 0x1001;//跳转快速支付绑卡支付页进行支付时的请求code

    public static void init(YSBQuickPassConfigs config){
        mConfig = config;
    }
    /**
     * 外部要判断用户支付结果需要传入的listener
     */
    private static OnPaymentFinishListener _finishPayListener;

    public static OnPaymentFinishListener getPayFinishListener(){
        return _finishPayListener;
    }

    public static void clearPayFinishListener(){
        _finishPayListener = null;
    }

    public static void startPay(double realPayMoney, int businessType, YCGGetPaymentIdReqModel model, Context context, Class<? extends BasePayment> clazz, OnPaymentFinishListener finishListener){

        // The extras carry the business type, the payment request model, the amount and the
        // BasePayment subclass the payment screen is to use.
        Intent i = new Intent(context, QuickPaymentActivity.class);
        i.putExtra("param_businessType", businessType);
        i.putExtra("param_payment_req",model);
        i.putExtra("param_realPayMoney",realPayMoney);
        i.putExtra("payment_class",clazz);        //将具体的服务类传递过去
        _finishPayListener = finishListener;
        // An Activity caller gets a result back under QUICK_PAY. Any other Context has no task of
        // its own, so the intent needs FLAG_ACTIVITY_NEW_TASK and no result comes back.
        if(context instanceof Activity){
            ((Activity) context).startActivityForResult(i,QUICK_PAY);
        }else{
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

    }

    /**
     * 直接使用orderid进行支付
     * @param realPayMoney
     * @param businessType  业务类型
     * @param orderId
     * @param context
     * @param clazz         具体的实现业务的Payment
     * @param finishListener
     */
    public static void startPay(double realPayMoney, int businessType, String orderId, Context context,
                                Class<? extends BasePayment> clazz, OnPaymentFinishListener finishListener){

        Intent i = new Intent(context, QuickPaymentActivity.class);
        i.putExtra("param_businessType", businessType);
        // Same as the overload above, except that the order id is sent under param_orderid instead
        // of a request model.
        i.putExtra("param_orderid",orderId);
        i.putExtra("param_realPayMoney",realPayMoney);
        i.putExtra("payment_class",clazz);
        _finishPayListener = finishListener;
        if(context instanceof Activity){
            ((Activity) context).startActivityForResult(i,QUICK_PAY);
        }else{
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

    }


    public static void enterMyQuickPass(Context context){
        Intent i = new Intent(context, QuickPayMyBoundCardsActivity.class);
        // Only a non-Activity context needs the new-task flag to start the screen.
        if(!(context instanceof Activity)){
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    private static YSBQuickPassConfigs mConfig;

    public static YSBQuickPassConfigs getConfig() {
        // Without init, a default configuration is built from a fresh Builder on every call, so
        // changes made to it are not kept.
        return mConfig == null ? new YSBQuickPassConfigs.Builder().config() : mConfig;
    }

    private static String webHelperClassName;
    //设置net层webhelper
    public static void setQuickPayWebHelperClass(String name) {
        webHelperClassName = name;
    }

    public static IYSBQuickPayWebHelper getQuickPayWebHelper(Context context) {
        try {
            // The class needs a public no-argument constructor. A null or unknown class name, a
            // missing constructor, or a class that does not implement IYSBQuickPayWebHelper makes
            // this return null, and each successful call returns a new instance.
            Class<?> clazz = Class.forName(webHelperClassName);
            Class<?>[] partypes = new Class<?>[0];
            Constructor<?> ct = clazz.getConstructor(partypes);
            Object[] arglist = new Object[0];
            IYSBQuickPayWebHelper qrh = (IYSBQuickPayWebHelper) ct.newInstance(arglist);
            return qrh;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //释放所有可能存在的对象
    public static void releaseAll(){
        webHelperClassName = null;
        mConfig = null;
    }
}
