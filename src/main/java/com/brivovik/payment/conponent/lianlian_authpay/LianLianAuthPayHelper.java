/*
 * Holds the LianLian auth-pay web helper in a singleton and offers static launchers for the two
 * screens of the flow. The bank card screen is opened with the payment model, and it later opens
 * the web view screen with the returned HTML. setWebHelper must be called before the bank card
 * form is submitted, because that screen fetches the helper through getInstance().getWelHelper().
 */
package com.brivovik.payment.conponent.lianlian_authpay;

import android.content.Context;
import android.content.Intent;

import com.brivovik.payment.conponent.lianlian_authpay.activity.LLAuthPayBankCardActivity;
import com.brivovik.payment.conponent.lianlian_authpay.activity.LLAuthPayWebViewActivity;
import com.brivovik.payment.conponent.lianlian_authpay.model.LLAuthPayGetPaymentInfoModel;
import com.brivovik.payment.conponent.lianlian_authpay.net.ILLAuthPayWebHelper;

public class LianLianAuthPayHelper {
    /**
     * Created eagerly when the class loads, so getInstance always returns this one object and its
     * web helper.
     */
    private static LianLianAuthPayHelper mInstance = new LianLianAuthPayHelper();
    private ILLAuthPayWebHelper mWebHelper;

    private LianLianAuthPayHelper() {

    }

    public static LianLianAuthPayHelper getInstance() {
        if (mInstance == null) {
            return new LianLianAuthPayHelper();
        }

        return mInstance;
    }

    /**
     * Stores the helper used by LLAuthPayBankCardActivity.goNext to submit the authorisation
     * request. Whatever is set last applies to later submissions.
     */
    public void setWebHelper(ILLAuthPayWebHelper webHelper) {
        mWebHelper = webHelper;
    }

    public ILLAuthPayWebHelper getWelHelper() {
        return mWebHelper;
    }

    public static void enterBankCardActivity(Context context, LLAuthPayGetPaymentInfoModel paymentInfoModel) {
        Intent intent = new Intent(context, LLAuthPayBankCardActivity.class);
        intent.putExtra(LLAuthPayBankCardActivity.INTENT_PAYMENT_INFO, paymentInfoModel);
        // Starts the activity with the given context as is, without adding intent flags.
        context.startActivity(intent);
    }

    public static void goToLianLianPay(Context context, String html) {
        Intent intent = new Intent(context, LLAuthPayWebViewActivity.class);
        intent.putExtra(LLAuthPayWebViewActivity.INTENT_WEBVIEW_HTML, html);
        context.startActivity(intent);
    }

}
