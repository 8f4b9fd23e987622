/*
 * A payment strategy for a credit-style flow that runs in two stages. Once a payment id exists, it
 * opens a dedicated payment activity, passing the order id as a string, the business type, the
 * request model, the amount due and the available amount from the request parameter. Once payment
 * info arrives, it asks the web helper registered for the credit pay type to run a payment with
 * the info's fcr field. On a result it opens a web view at the returned URL. On a result, a
 * failure or an error, it finishes the given activity and asks the application to finish
 * FXBlankNotePaymentActivity.
 */
package com.brivovik.payment.conponent.blanknote_fx.strategy;

import android.app.Activity;

import com.eltetor.TITApplication;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.conponent.blanknote_fx.model.FXBlankNoteGetPaymentInfoModel;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.model.BaseGetPaymentIdReqModel;
import com.brivovik.payment.model.PayModeModel;
import com.brivovik.payment.more.ysb_bn.BlankNotePaymentHelper;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.activity.FXBlankNotePaymentActivity;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.net.IFXBlankNoteWebHelper;
import com.brivovik.payment.strategy.BasePaymentStrategy;

import java.util.HashMap;
import java.util.List;

public class FXBlankNoteStrategy extends BasePaymentStrategy<FXBlankNoteGetPaymentInfoModel>{


    @Override
    public boolean onAfterGetPaymentId(BaseGetPaymentIdReqModel baseGetPaymentIdReqModel, int businessType, Activity activity) {
        try {
            // The availAmount read casts the request parameter to PayModeModel. Any other type
            // throws, the exception is caught and logged, and the payment activity is never
            // opened.
            BlankNotePaymentHelper.enterFXBlankNotePaymentActivity(activity, PaymentProcessManager.getInstance().getPayment().getOrderId() + "", businessType, baseGetPaymentIdReqModel, PaymentProcessManager.getInstance().getPayment().getNeedPay(), ((PayModeModel)PaymentProcessManager.getInstance().getPayment().getReqParam()).availAmount);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public Class getPaymentInfoClass() {
        return FXBlankNoteGetPaymentInfoModel.class;
    }

    @Override
    public boolean onAfterGetPaymentInfo(FXBlankNoteGetPaymentInfoModel o, final Activity act) {

        // The cast assumes that the helper registered for PAY_TYPE_FX_CREDIT implements
        // IFXBlankNoteWebHelper.
        IFXBlankNoteWebHelper webHelper = (IFXBlankNoteWebHelper) BlankNotePaymentHelper.getInstance().getPaymentWebHelper(PaymentType.PAY_TYPE_FX_CREDIT);
        webHelper.useFosunCreditPay(o.fcr, new IModelResultListener() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                // The response data must be a map holding a returnUrl key. If that key is missing,
                // toString throws and the finishing steps below do not run.
                HashMap result = (HashMap) resultModel.data;
                // The web view is started from the inherited activity field, not from act, so it
                // can launch even though act is finished just after.
                BlankNotePaymentHelper.enterBlankNoteWebViewActivity(activity, result.get("returnUrl").toString());
                // The web view is opened before act is finished, so the new screen starts while
                // the old one is still alive.
                if(act!=null){
                    act.finish();
                }
                TITApplication.getInstance().finishParticularActivity(FXBlankNotePaymentActivity.class);
                return true;
            }

            @Override
            public void onFail(String code, String message, String hint) {
                if(act!=null){
                    act.finish();
                }
                TITApplication.getInstance().finishParticularActivity(FXBlankNotePaymentActivity.class);
            }

            @Override
            public void onError(String errorMsg) {
                if(act!=null){
                    act.finish();
                }
                TITApplication.getInstance().finishParticularActivity(FXBlankNotePaymentActivity.class);
            }

            @Override
            public void onSuccess(String code, Object data, List dataList, String message, String hint) {

            }
        });
        return false;
    }
}
