/*
 * Pays through a JuHeAliPay task built from the token in the fetched payment info, shows any
 * retMsg in the returned JSON as a toast, and asks the task for the result on resume.
 * onAfterGetPaymentInfo must run before onResume, because onResume reads the task field it creates
 * and the field is null until then.
 */
package com.brivovik.payment.conponent.baofupay.strategy;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.juhe.juhesdk.JuHeAliPay;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.conponent.baofupay.model.BaoFuPayGetPaymentInfoModel;
import com.brivovik.payment.strategy.BasePaymentStrategy;

import org.json.JSONObject;

public class BaoFuPayStrategy extends BasePaymentStrategy<BaoFuPayGetPaymentInfoModel> {

    private JuHeAliPay baofooJuHeAliPayTask;

    @Override
    public Class getPaymentInfoClass() {
        return BaoFuPayGetPaymentInfoModel.class;
    }

    @Override
    public boolean onAfterGetPaymentInfo(BaoFuPayGetPaymentInfoModel paymentInfoModel, final Activity act) {
        // The anonymous subclass overrides ret to parse the result string as JSON; malformed text
        // or a missing retMsg key throws, and the exception is only printed, so no toast appears.
        baofooJuHeAliPayTask = new JuHeAliPay(act, paymentInfoModel.tokenId) {

            protected void ret(String jsonString) {

                try {
                    JSONObject json = new JSONObject(jsonString);
                    String retMsg = json.getString("retMsg");
                    Toast.makeText(act, retMsg, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        baofooJuHeAliPayTask.hide();
        baofooJuHeAliPayTask.show();

        // The no-argument Handler posts to the calling thread's looper, so dismiss runs there 1500
        // ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                baofooJuHeAliPayTask.dismiss();
            }
        }, 1500);


        return false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {
        // The resume-only flag is set just while the task still reports showing, and before the
        // base onResume runs.
        if (baofooJuHeAliPayTask.isShowing()) {
            PaymentProcessManager.getInstance().setResumeOnly(true);
        }
        super.onResume();
        baofooJuHeAliPayTask.toGetAliPayResult();
    }


}
