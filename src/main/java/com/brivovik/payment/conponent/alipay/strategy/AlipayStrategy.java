/*
 * Runs an Alipay payment for the order string fetched by the base strategy. The SDK call runs on a
 * new thread, and its result comes back to this object through a Handler. The status is then
 * mapped: "9000" reports success, "6001" reports a user cancel, and any other status or a null
 * result reports failure. Exceptions during launch or the SDK call go to listener.onException.
 */
package com.brivovik.payment.conponent.alipay.strategy;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.conponent.alipay.model.AlipayGetPaymentInfoModel;
import com.brivovik.payment.conponent.alipay.model.PayResult;
import com.brivovik.payment.interfaces.IPaymentStrategy;
import com.brivovik.payment.strategy.BasePaymentStrategy;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 支付宝支付策略
 */
public class AlipayStrategy extends BasePaymentStrategy<AlipayGetPaymentInfoModel> {

    private static final int MSG_KEY_PAY_RESULT = 1001;
    private static final String RESULT_STATUS_SUCCESS = "9000";
    private static final String RESULT_STATUS_CANCEL = "6001";

    //Handler宜定义为private static，避免内存泄露
    private MyHandler myHandler = new MyHandler(this);

    @Override
    public Class getPaymentInfoClass() {
        return AlipayGetPaymentInfoModel.class;
    }

    @Override
    public boolean onAfterGetPaymentInfo(final AlipayGetPaymentInfoModel alipayPaymentInfo, final Activity act) {

        try {
            // Both manager flags are set before the payment thread starts.
            PaymentProcessManager.getInstance().setResumeOnly(true);
            PaymentProcessManager.getInstance().setUseCallback(true);

            //在子线程中调起支付宝支付
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {

                    try {
                        if(act==null){
                            return;
                        }

                        // The SDK's payV2 blocks until the Alipay flow ends, which is why it runs
                        // on this worker thread.
                        Map<String, String> result = new PayTask(act).payV2(alipayPaymentInfo.orderString, true);

                        PayResult payResult = new PayResult(result);

                        Log.e("ysbPayment", ""+act.getClass().getName()+" | "+result.toString());
                        sendMsg(MSG_KEY_PAY_RESULT, payResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // This exception callback runs on the worker thread, not through the
                        // Handler.
                        listener.onException(e, "支付宝支付异常");
                    }


                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            listener.onException(e, "支付宝支付异常");
        }

        // The method always returns false; the outcome arrives later through the listener.
        return false;
    }

    /**
     * 发送消息给主线程
     */
    private void sendMsg(int what, Object bundle) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = bundle;
        myHandler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Handler宜定义为private static，避免内存泄露
     */
    private static class MyHandler extends Handler {
        private WeakReference<AlipayStrategy> mAlipayStrategy;

        public MyHandler(AlipayStrategy t) {
            this.mAlipayStrategy = new WeakReference<AlipayStrategy>(t);
        }

        @Override
        public void handleMessage(Message msg) {

            // If the strategy has already been garbage-collected, the result is dropped and no
            // listener is called.
            AlipayStrategy ali = mAlipayStrategy.get();

            if(ali!=null) {
                switch (msg.what) {
                    case MSG_KEY_PAY_RESULT:

                        PayResult payResult = (PayResult) msg.obj;

                        if(payResult==null){
                            ali.listener.onFail(IPaymentStrategy.FailCode.FAIL, "支付宝支付失败");
                            break;
                        }

                        // resultStatus is compared as a string, so only the exact codes count as
                        // success or cancel.
                        if (RESULT_STATUS_SUCCESS.equals(payResult.resultStatus)) {
                            ali.listener.onSuccess("支付宝支付成功");
                        } else if (RESULT_STATUS_CANCEL.equals(payResult.resultStatus)) {
                            ali.listener.onFail(IPaymentStrategy.FailCode.CANCEL, "用户取消");
                        } else {
                            ali.listener.onFail(IPaymentStrategy.FailCode.FAIL, "支付宝支付失败");
                        }
                        break;
                }
            }
        }
    }

}
