/*
 * Drives the BQ blank-note payment in two phases. Once a payment id exists, it opens the BQ
 * blank-note screen with the order id, business type, amount due and available credit from the
 * payment manager's current payment. Once payment info arrives, it shows a loading dialog and
 * sends the info's fcr value through the BQ web helper. On a result model or a network error, the
 * payment state is fetched again and the calling activity is finished.
 */
package com.brivovik.payment.conponent.blanknot_bq.strategy;

import android.app.Activity;

import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.conponent.blanknot_bq.model.BQBNGetPyamentInfoModel;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.model.BaseGetPaymentIdReqModel;
import com.brivovik.payment.model.PayModeModel;
import com.brivovik.payment.more.ysb_bn.BlankNotePaymentHelper;
import com.brivovik.payment.more.ysb_bn.ysb_bqbn.net.IBQPaymentWebHelper;
import com.brivovik.payment.strategy.BasePaymentStrategy;

import java.util.List;

public class BQBlankNoteStrategy extends BasePaymentStrategy<BQBNGetPyamentInfoModel>{
    @Override
    public boolean onAfterGetPaymentId(BaseGetPaymentIdReqModel model, int businessType, Activity activity) {
        // Any exception from reading the current payment or opening the screen is only printed,
        // and the method still returns false. One example is a ClassCastException when reqParam is
        // not a PayModeModel.
        try{
            BlankNotePaymentHelper.enterBQBlankNotePaymentActivity(activity,
                    PaymentProcessManager.getInstance().getPayment().getOrderId()+"",
                    businessType,model,PaymentProcessManager.getInstance().getPayment().getNeedPay(),
                    ((PayModeModel)PaymentProcessManager.getInstance().getPayment().getReqParam()).availAmount);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public Class getPaymentInfoClass() {
        return BQBNGetPyamentInfoModel.class;
    }

    @Override
    public boolean onAfterGetPaymentInfo(BQBNGetPyamentInfoModel result, Activity act) {
        // act may be null; the loading dialog and the finish calls are then skipped, but the web
        // request is still sent.
        if(act!=null){
            BlankNotePaymentHelper.getInstance().getLoadingDialogManager().showLoadingDialog(act);
        }
        // The helper registered for PAY_TYPE_BQ_BN_PAY is cast to the BQ interface, so it must
        // implement IBQPaymentWebHelper.
        IBQPaymentWebHelper webHelper = (IBQPaymentWebHelper) BlankNotePaymentHelper.getInstance().getPaymentWebHelper(PaymentType.PAY_TYPE_BQ_BN_PAY);
        webHelper.useBaoqianCreditpay(result.fcr, new IModelResultListener() {
            @Override
            public void onSuccess(String code, Object data, List dataList, String message, String hint) {

            }

            @Override
            public void onError(String errorMsg) {
                // No reply: the loading dialog closes and the order's state tells the result, as
                // after a reply.
                BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
                PaymentProcessManager.getInstance().getPaymentState();
                if(act!=null){
                    act.finish();
                }
            }

            @Override
            public void onFail(String code, String message, String hint) {

            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                // Any result model ends the flow here. The order state is fetched again instead of
                // being read from resultModel.
                PaymentProcessManager.getInstance().getPaymentState();
                if(act!=null){
                    act.finish();
                }
                return false;
            }
        });

        return false;
    }

    @Override
    public void onDestroy() {

    }
}
