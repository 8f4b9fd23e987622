/*
 * An installment payment strategy built on the Alipay SDK. getPaymentInfoParams sends the chosen
 * period count as hbFqNum. After payment info arrives, it sets the manager's use-callback flag and
 * runs PayTask.payV2 with orderString on a new thread, because that call blocks. The SDK result
 * map is wrapped in a PayResult and posted to a Handler, which maps resultStatus to success,
 * cancel or failure on the listener. The handler holds the strategy weakly, so a pending message
 * does not keep it alive.
 */
package com.brivovik.payment.conponent.huabei.strategy;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.conponent.alipay.model.PayResult;
import com.brivovik.payment.conponent.huabei.model.AntCreditInstallmentPayGetPaymentInfoModel;
import com.brivovik.payment.interfaces.IPaymentStrategy;
import com.brivovik.payment.model.AntCreditInstallmentPayPeriodModel;
import com.brivovik.payment.strategy.BasePaymentStrategy;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AntCreditInstallmentPayStrategy extends BasePaymentStrategy<AntCreditInstallmentPayGetPaymentInfoModel>{
    private static final int MSG_KEY_PAY_RESULT = 1001;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * strategy. That thread must have one, and results are then delivered on it.
     */
    private MyHandler myHandler = new MyHandler(this);
    private static final String RESULT_STATUS_SUCCESS = "9000";
    private static final String RESULT_STATUS_CANCEL = "6001";

    @Override
    public HashMap<String, Object> getPaymentInfoParams(Object reqParam) {
        HashMap<String, Object> reqMap = new HashMap<>();
        try {
            // If reqParam is null or not the period model, the exception is caught and an empty
            // map is returned, so the request goes out without hbFqNum.
            reqMap.put("hbFqNum",((AntCreditInstallmentPayPeriodModel)reqParam).period);
        }catch (Exception e){
            e.printStackTrace();
        }
        return reqMap;
    }

    @Override
    public Class<AntCreditInstallmentPayGetPaymentInfoModel> getPaymentInfoClass() {
        return AntCreditInstallmentPayGetPaymentInfoModel.class;
    }


    @Override
    public boolean onAfterGetPaymentInfo(final AntCreditInstallmentPayGetPaymentInfoModel getPaymentInfoModel, final Activity act) {
        try {
            PaymentProcessManager.getInstance().setUseCallback(true);
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    try{
                        // With a null act, the thread ends without any listener call.
                        if(act==null)return;
                        // 支付宝支付
                        PayTask alipay = new PayTask(act);
                        // payV2 blocks until the Alipay screen returns, which is why it runs on
                        // the worker thread and not on the Handler's thread.
                        Map<String, String> result = alipay.payV2(getPaymentInfoModel.orderString, true);
                        final PayResult payResult = new PayResult(result);
                        Log.e("ysbPayment",act.getClass().getName()+" | "+result.toString());
                        // The result is posted rather than reported here, so the normal callbacks
                        // run on the Handler's thread. The exception path below calls the listener
                        // directly on the worker thread.
                        sendMsg(MSG_KEY_PAY_RESULT, payResult);
                    }catch(Exception e){
                        e.printStackTrace();
                        listener.onException(e,"支付宝支付异常");
                    }

                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }catch (Exception e){
            e.printStackTrace();
            listener.onException(e,"支付宝支付异常");
        }
        return false;
    }

    private void sendMsg(int what,Object obj){
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        myHandler.sendMessage(msg);
    }


    @Override
    public void onDestroy() {

    }

    private static class MyHandler extends Handler {
        private WeakReference<AntCreditInstallmentPayStrategy> mAlipayStrategy;
        public MyHandler(AntCreditInstallmentPayStrategy payStrategy) {
            mAlipayStrategy = new WeakReference<>(payStrategy);
        }
        @Override
        public void handleMessage(Message msg) {
            AntCreditInstallmentPayStrategy strategyWeakReference = mAlipayStrategy.get();
            // If the strategy has already been collected, the result is dropped silently.
            if(strategyWeakReference==null)return;
            switch (msg.what) {
                case MSG_KEY_PAY_RESULT:
                    // 支付宝支付结果，异步通知
                    PayResult mPayResult = (PayResult) msg.obj;

                    if(mPayResult == null){
                        strategyWeakReference.listener.onFail(IPaymentStrategy.FailCode.FAIL,"支付宝支付失败");
                        return;
                    }

                    // "9000" leads to onSuccess and "6001" leads to onFail with CANCEL. Any other
                    // status, including null, leads to onFail with FAIL, since equals is called on
                    // the constant.
                    if (RESULT_STATUS_SUCCESS.equals(mPayResult.resultStatus)) {
                        strategyWeakReference.listener.onSuccess("支付宝支付成功");
                    } else if (RESULT_STATUS_CANCEL.equals(mPayResult.resultStatus)) {
                        strategyWeakReference.listener.onFail(IPaymentStrategy.FailCode.CANCEL,"用户取消");
                    }else{
                        strategyWeakReference.listener.onFail(IPaymentStrategy.FailCode.FAIL,"支付宝支付失败");
                    }
                    break;
            }

        }
    }
}
