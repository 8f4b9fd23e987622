/*
 * Balance payment strategy. It adds no extra request parameters and names BalancePaymentInfoModel
 * as its payment info type. When that info arrives, it passes the info to YSBBalancePayActivity,
 * which carries on the payment.
 */
package com.brivovik.payment.conponent.ysb_balancepay.strategy;

import android.app.Activity;
import android.content.Intent;

import com.brivovik.payment.conponent.ysb_balancepay.activity.YSBBalancePayActivity;
import com.brivovik.payment.conponent.ysb_balancepay.model.BalancePaymentInfoModel;
import com.brivovik.payment.strategy.BasePaymentStrategy;

import java.util.HashMap;

public class YSBBalancePayStrategy extends BasePaymentStrategy<BalancePaymentInfoModel> {


    @Override
    public HashMap<String, Object> getPaymentInfoParams(Object buniessInfo) {
        return new HashMap<String, Object>();
    }

    @Override
    public Class getPaymentInfoClass() {
        return BalancePaymentInfoModel.class;
    }

    /**
     * Starts the balance screen from the strategy's activity field, not the activity parameter,
     * with the model under the extra key "balancePaymentInfoModel"; always returns false.
     */
    @Override
    public boolean onAfterGetPaymentInfo(BalancePaymentInfoModel infoModel, Activity activity) {
        Intent intent = new Intent(this.activity, YSBBalancePayActivity.class);
        intent.putExtra("balancePaymentInfoModel",infoModel);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        this.activity.startActivity(intent);
        return false;
    }

    @Override
    public void onDestroy() {

    }
}
