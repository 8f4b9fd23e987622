/*
 * Holds the state of one payment attempt (amount, order id, business type, chosen pay type,
 * request models and a PayStatus) and passes each network step to the helper returned by
 * getPaymentWebHelper. startPay moves the status to PAYING and records the pay type that
 * getPaymentId and getPaymentInfo then send. getPaymentState reads the status once, marks it
 * FINISH and ignores every later call. Subclasses set themselves up in initPayment, which the
 * constructor runs before paymentVerifyId is stamped.
 */
package com.brivovik.payment;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.eltetor.TITApplication;
import com.eltetor.web.IModelResultListener;
import com.brivovik.payment.constants.PayStatus;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.interfaces.IPayment;
import com.brivovik.payment.interfaces.IPaymentStrategy;
import com.brivovik.payment.interfaces.IPaymentTracker;
import com.brivovik.payment.interfaces.OnPaymentFinishListener;
import com.brivovik.payment.model.BaseGetPaymentIdReqModel;
import com.brivovik.payment.model.BaseGetPaymentInfoModel;
import com.brivovik.payment.model.GetPaymentIdModel;
import com.brivovik.payment.model.GetPaymentStateModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class BasePayment implements IPayment,IPaymentTracker,Serializable {

    protected OnPaymentFinishListener onPaymentFinishListener;
    protected Activity activity;
    private double needPay;
    private String isYZBNContract;
    private String orderId = "";
    private int businessType = -1;

    private Object reqParam;
    private BaseGetPaymentIdReqModel getPaymentIdReqModel = new BaseGetPaymentIdReqModel();
    /**
     * Starts at NOSTART. startPay sets PAYING and getPaymentState sets FINISH, after which
     * getPaymentState returns without sending a request.
     */
    private PayStatus payStatus = PayStatus.NOSTART;
    private PaymentType selsectPayType;
    private GetPaymentStateModel paymentResultModel = new GetPaymentStateModel();
    /**
     * Set to the creation time in milliseconds, so two payments built in the same millisecond get
     * the same value.
     */
    private long paymentVerifyId;

    public long getPaymentVerifyId() {
        return paymentVerifyId;
    }

    public OnPaymentFinishListener getOnPaymentFinishListener() {
        return this.onPaymentFinishListener;
    }

    public Object getReqParam(){
        return reqParam;
    }
    public void setReqParam(Object reqParam){
        this.reqParam = reqParam;
    }

    /**
     * Must run before getPaymentId or getPaymentInfo, because both read selsectPayType.payType and
     * would throw NullPointerException while the type is still null.
     */
    public void startPay(PaymentType paymentType) {
        payStatus = PayStatus.PAYING;
        selsectPayType = paymentType;
    }

    public PaymentType getSelsectPayType() {
        return selsectPayType;
    }

    public BasePayment(Activity activity) {
        this.activity = activity;
        // Runs inside the superclass constructor, so subclass fields that have initializers are
        // not yet assigned when initPayment executes.
        initPayment();
        paymentVerifyId = System.currentTimeMillis();
    }

    protected abstract void initPayment();

    public double getNeedPay() {
        return needPay;
    }

    public void setNeedPay(double needPay) {
        this.needPay = needPay;
    }

    public PayStatus getPayStatus() {
        return payStatus;
    }

    public void getPaymentId(final IModelResultListener<GetPaymentIdModel> listener) {
        Log.v("ysbPayment", ">>>payment getPaymentId >>> state : " + payStatus);
        getPaymentWebHelper().getPaymentId(businessType , selsectPayType.payType , getPaymentIdReqModel , listener);
    }

    public BaseGetPaymentIdReqModel getGetPaymentIdReqModel() {
        return getPaymentIdReqModel;
    }

    public BasePayment setGetPaymentIdReqModel(BaseGetPaymentIdReqModel getPaymentIdReqModel) {
        this.getPaymentIdReqModel = getPaymentIdReqModel;
        return this;
    }

    public int getBusinessType() {
        return businessType;
    }

    public BasePayment setBusinessType(int businessType) {
        this.businessType = businessType;
        return this;
    }

    public Activity getInitActivity() {
        return activity;
    }

    /**
     * A null or empty id is stored as "0" and 0 is returned. Any other text goes straight to
     * Integer.parseInt, so "123" returns 123 and "A12" throws NumberFormatException.
     */
    public int getOrderId() {
        if(orderId == null || orderId.equals("")) orderId = "0" ;
        return Integer.parseInt(orderId) ;
    }

    public BasePayment setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    /**
     * Keys the caller supplies win, and only missing keys are filled in. For example, a map
     * holding only payType "2" gains orderId, businessType, isUseBalance "false" and bankCardId 0
     * but keeps its own payType. A null map is replaced by a new HashMap, and a map that is passed
     * in is changed in place.
     */
    public void getPaymentInfo(Map<String,Object> getPaymentInfoParams, IPaymentStrategy paymentStrategy, IModelResultListener<BaseGetPaymentInfoModel> listener) {
        Log.v("ysbPayment" , ">>>payment getPaymentInfo >>> state : " + payStatus);
        if(getPaymentInfoParams == null) {
            getPaymentInfoParams = new HashMap<>() ;
        }

        if(!getPaymentInfoParams.containsKey("orderId")) {
            // The raw order id string is sent here, not the int that getOrderId parses.
            getPaymentInfoParams.put("orderId", orderId);
        }
        if(!getPaymentInfoParams.containsKey("businessType")) {
            getPaymentInfoParams.put("businessType", businessType);
        }
        if(!getPaymentInfoParams.containsKey("payType")) {
            getPaymentInfoParams.put("payType", selsectPayType.payType);
        }
        if(!getPaymentInfoParams.containsKey("isUseBalance")) {
            getPaymentInfoParams.put("isUseBalance", "false");
        }
        if(!getPaymentInfoParams.containsKey("bankCardId")) {
            getPaymentInfoParams.put("bankCardId", 0);
        }
        getPaymentWebHelper().getPaymentInfo(getPaymentInfoParams,paymentStrategy.getPaymentInfoClass(),listener);
    }

    public void getPaymentState(final IModelResultListener<GetPaymentStateModel> listener) {
        Log.e("ysbPayment" , ">>>payment getPaymentState >>> state : " + payStatus);
        if(PayStatus.FINISH == payStatus) return;

        // The state string is taken before the status is overwritten: "1" only if the status was
        // SUCCESS, otherwise "0".
        final String orderStateStr = PayStatus.SUCCESS == payStatus ? "1" : "0" ;
        // The status is FINISH from this point even when the id check below fails, so a second
        // call after that failure does nothing.
        payStatus = PayStatus.FINISH;

        // A null, empty or "0" id skips the request and reports onFail with three empty strings.
        if(orderId == null || orderId.equals("") || orderId.equals("0")){
            listener.onFail("","","");
            return;
        }

        getPaymentWebHelper().getPaymentState(orderId,businessType,orderStateStr,listener);

    }

    public void showToast(String message) {
        if(message == null || message.isEmpty()) return;

        try {
            // The toast goes to the application's top activity rather than this.activity. Any
            // exception from showing it is printed and swallowed.
            Toast.makeText(TITApplication.getInstance().getTheTopActivity(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public String getIsYZBNContract() {
        return isYZBNContract;
    }

    public void setIsYZBNContract(String isYZBNContract) {
        this.isYZBNContract = isYZBNContract;
    }

}
