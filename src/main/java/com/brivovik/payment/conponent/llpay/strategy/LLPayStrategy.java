/*
 * Opens LLPayWebViewActivity for a result with the fetched payment model, and when any result
 * comes back it reports success to the listener. onDestroy clears the listener held by the
 * LLPayManager singleton.
 */
package com.brivovik.payment.conponent.llpay.strategy;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.brivovik.payment.conponent.llpay.LLPayManager;
import com.brivovik.payment.conponent.llpay.activity.LLPayWebViewActivity;
import com.brivovik.payment.conponent.llpay.model.LLPayGetPaymentInfoModel;
import com.brivovik.payment.interfaces.IPaymentStrategy;
import com.brivovik.payment.strategy.BasePaymentStrategy;

import java.io.Serializable;

public class LLPayStrategy extends BasePaymentStrategy<LLPayGetPaymentInfoModel> implements Serializable {

    @Override
    public void init(Activity activity, IPaymentStrategy.CallBackListener listener) {
        super.init(activity, listener);
    }

    @Override
    public Class<LLPayGetPaymentInfoModel> getPaymentInfoClass() {
        return LLPayGetPaymentInfoModel.class;
    }

    @Override
    public boolean onAfterGetPaymentInfo(LLPayGetPaymentInfoModel resp, Activity activity) {
        Intent intent = new Intent(LLPayStrategy.this.activity, LLPayWebViewActivity.class);
        // The model goes in as a Serializable extra under the key that LLPayWebViewActivity reads
        // back.
        intent.putExtra(LLPayWebViewActivity.INTENT_KEY_LLPAYDATA, resp);
        LLPayStrategy.this.activity.startActivityForResult(intent, LLPayWebViewActivity.INTENT_REQCODE);
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("payment result",""+resultCode);
        listener.onSuccess("");
    }

    @Override
    public void onDestroy() {
        LLPayManager.getInstance().release();
    }
}
