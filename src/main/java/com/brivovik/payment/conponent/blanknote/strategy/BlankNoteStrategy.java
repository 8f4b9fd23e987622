/*
 * Runs the blank-note loan payment. After a payment id, it opens the blank-note payment screen
 * with order data from the payment manager. After payment info, it builds a BlankNoteConfirmDialog
 * that either shows a failure or asks the user to confirm the loan, with a contract to sign when
 * the contract flag is "1". Every button ends in pay, which posts the choice (1 to confirm, 2 to
 * cancel) with the YzResult and any sign result, then finishes the activity and closes the dialog
 * kept in the dialog field.
 */
package com.brivovik.payment.conponent.blanknote.strategy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.eltetor.baseview.widget.UniversalDialog;
import com.eltetor.core.BaseModel;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.conponent.blanknote.model.BlankNoteGetPaymentInfoModel;
import com.brivovik.payment.conponent.blanknote.widget.BlankNoteConfirmDialog;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.interfaces.IPaymentStrategy;
import com.brivovik.payment.model.BaseGetPaymentIdReqModel;
import com.brivovik.payment.more.ysb_bn.BlankNotePaymentHelper;
import com.brivovik.payment.more.ysb_bn.ysb_yzbn.activity.YZBlankNoteWebViewActivity;
import com.brivovik.payment.more.ysb_bn.ysb_yzbn.net.IBlankNotePaymentWebHelper;
import com.brivovik.payment.more.ysb_bn.ysb_yzbn.net.SignResult;
import com.brivovik.payment.strategy.BasePaymentStrategy;

import java.util.List;

public class BlankNoteStrategy extends BasePaymentStrategy<BlankNoteGetPaymentInfoModel> {
    /**
     * Set on each onAfterGetPaymentInfo call and dismissed in pay's result callback, so a second
     * call replaces the dialog that this callback will close.
     */
    private BlankNoteConfirmDialog dialog;
    @Override
    public boolean onAfterGetPaymentId(BaseGetPaymentIdReqModel model, int businessType, Activity activity) {
        // Here reqParam is cast directly to Double, unlike the BQ flow's PayModeModel, so any
        // other type throws a ClassCastException out of this method.
        BlankNotePaymentHelper.enterBlankNotePaymentActivity(
                activity,
                PaymentProcessManager.getInstance().getPayment().getOrderId()+"",
                businessType,
                model,
                PaymentProcessManager.getInstance().getPayment().getNeedPay(),
                (Double)PaymentProcessManager.getInstance().getPayment().getReqParam());
        return false;
    }

    @Override
    public Class getPaymentInfoClass() {
        return BlankNoteGetPaymentInfoModel.class;
    }

    @Override
    public boolean onAfterGetPaymentInfo(final BlankNoteGetPaymentInfoModel paymentInfo, final Activity act) {
        dialog = new BlankNoteConfirmDialog(act);
        // With the flag at "1", the dialog gets a contract link that opens the web view with the
        // loan's signContractUrl and loan_id, using activity as the context instead of act.
        boolean isContract = PaymentProcessManager.getInstance().getPayment().getIsYZBNContract().equals("1");
        if(isContract)
        {
            dialog.setContractOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, YZBlankNoteWebViewActivity.class);
                    intent.putExtra("INTENT_KEY_URL", paymentInfo.yzResult.signContractUrl);
                    intent.putExtra("loan_id",paymentInfo.yzResult.loanId);
                    activity.startActivity(intent);
                }
            });
        }
        // A loanId of "-1" takes the failure branch. The message joins wordShowUp and wordShowDown
        // on two lines, and its only button still sends confirm 2.
        if(paymentInfo.yzResult.loanId.equals("-1")){

            dialog.setTitle("支付失败");
            dialog.setContent(paymentInfo.wordShowUp + "\n" + paymentInfo.wordShowDown );
            dialog.addButton("我知道了", 1, new UniversalDialog.OnClickListener() {
                @Override
                public void onClick(UniversalDialog dialog, View view) {
                    dialog.dismiss();
                    pay(paymentInfo.yzResult,null, 2,act);
                }
            });
            dialog.show();
        }else{
            dialog.setTitle("贷款确认");


            // Contract mode shows the split up and down texts and enables the contract area;
            // otherwise only wordShow is shown, with the contract area disabled.
            if(PaymentProcessManager.getInstance().getPayment().getIsYZBNContract().equals("1")){
                dialog.setTextUp(paymentInfo.wordShowUp);
                dialog.setTextDown(paymentInfo.wordShowDown);
                dialog.setContractEnable(true);
            }else{
                dialog.setTextUp(paymentInfo.wordShow);
                dialog.setContractEnable(false);
            }

            dialog.addButton("取消", 2, new UniversalDialog.OnClickListener() {
                @Override
                public void onClick(UniversalDialog dialog, View view) {
                    // Cancel posts confirm 2 before dismissing. The result callback in pay also
                    // dismisses the dialog field and reports a user cancel.
                    pay(paymentInfo.yzResult,null, 2,act);
                    dialog.dismiss();
                }
            });
            dialog.addButton("确定并支付", 1, new UniversalDialog.OnClickListener() {
                @Override
                public void onClick(UniversalDialog dialog, View view) {
                    // Disabled immediately so a second tap cannot send a second confirm while the
                    // request is running.
                    view.setEnabled(false);
                    BlankNoteConfirmDialog confirmDialog = (BlankNoteConfirmDialog)dialog;
                    SignResult signResult  = confirmDialog.getSignResult();
                    // 需要签合同时，未签约成功不能支付
                    if(PaymentProcessManager.getInstance().getPayment().getIsYZBNContract().equals("1") && ( signResult == null ||signResult.signResult != 1)){
                        // Re-enabled and nothing is sent, so the user can sign on the contract
                        // page and tap again.
                        view.setEnabled(true);
                        return;
                    }
                    pay(paymentInfo.yzResult,signResult,1,act);
                }
            });
            dialog.setContentVisibility(false);
            dialog.show();
        }
        return false;
    }
    private void pay(final BlankNoteGetPaymentInfoModel.YzResult result,SignResult signResult,final int confirm,final Activity act){
        // Made non-cancelable so the loading dialog stays up until one of the callbacks dismisses
        // it.
        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().showLoadingDialog(act);
        BlankNotePaymentHelper.getInstance().getLoadingDialogManager().getDialog().setCancelable(false);
        IBlankNotePaymentWebHelper webHelper = (IBlankNotePaymentWebHelper) BlankNotePaymentHelper.getInstance().getPaymentWebHelper(PaymentType.PAY_TYPE_BLANK_NOTE);

        // onError closes the loading dialog and finishes act; onFail also shows message in a
        // toast. Neither one dismisses the confirm dialog or calls listener.
        webHelper.YanzhenLoanOptionConfirm(result,signResult, confirm, new IModelResultListener<BaseModel>() {
            @Override
            public void onSuccess(String code, BaseModel data, List<BaseModel> dataList, String message, String hint) {

            }

            @Override
            public void onError(String errorMsg) {
                BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
                act.finish();
            }

            @Override
            public void onFail(String code, String message, String hint) {
                BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
                Toast.makeText(act,message,Toast.LENGTH_SHORT).show();
                act.finish();
            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                // finish is wrapped so that an exception there still lets the cancel report and
                // both dismissals below run.
                try{
                    act.finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Only confirm 2 is reported to listener, as FAIL with the user-cancel text; a
                // confirm of 1 only closes the dialogs here.
                if(confirm == 2){
                    listener.onFail(IPaymentStrategy.FailCode.FAIL,"用户取消");
                }
                BlankNotePaymentHelper.getInstance().getLoadingDialogManager().dismissDialog();
                // This is the confirm dialog field set in onAfterGetPaymentInfo.
                dialog.dismiss();
                return true;
            }
        });

    }

    @Override
    public void onDestroy() {

    }
}
