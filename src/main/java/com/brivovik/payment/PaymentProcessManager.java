/*
 * A single shared instance drives one payment at a time. init stores a BasePayment after releasing
 * the previous one. pay either asks the server for a new order id (the request-model overloads) or
 * reuses a given trade number; it then builds a strategy for the pay type and fetches payment
 * info, which the strategy uses to start the actual payment. The strategy's success callback, or
 * onResume, then queries the payment state, and finishPayment hands a GetPaymentStateModel to the
 * finish listener and drops the status listeners. The flags need2CheckState, useCallback and
 * resumeOnly decide what onResume does.
 */
package com.brivovik.payment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.eltetor.TITApplication;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.constants.PayStatus;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.interfaces.IPaymentProcess;
import com.brivovik.payment.interfaces.IPaymentStrategy;
import com.brivovik.payment.interfaces.OnPaymentFinishListener;
import com.brivovik.payment.interfaces.OnPaymentStatusChangeListener;
import com.brivovik.payment.model.BaseGetPaymentIdReqModel;
import com.brivovik.payment.model.BaseGetPaymentInfoModel;
import com.brivovik.payment.model.GetPaymentIdModel;
import com.brivovik.payment.model.GetPaymentStateModel;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.activity.FXBlankNotePaymentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaymentProcessManager implements IPaymentProcess{

    /**
     * Created eagerly, and every caller shares the same payment, strategy and listeners, so
     * starting a new payment through init discards the old one.
     */
    private static final PaymentProcessManager mInstance = new PaymentProcessManager();
    private BasePayment mPayment;
    private OnPaymentFinishListener onPaymentFinishListener;
    private IPaymentStrategy paymentStrategy;
    /**
     * Created on the first add and set back to null by finishPayment and releaseAll, so listeners
     * do not carry over from one payment to the next.
     */
    private ArrayList<OnPaymentStatusChangeListener> statusChangeListeners;
    private boolean useCallback = false;
    private boolean stayInPaymentAct = false;
    private boolean resumeOnly = false;
    /**
     * Becomes true only when getPaymentInfo is sent. onResume uses it to choose between querying
     * the state and finishing with a failed result.
     */
    private boolean need2CheckState;

    private PaymentProcessManager() {
    }

    public static PaymentProcessManager getInstance() {
        return mInstance;
    }

    public void init(BasePayment basePayment) {
        // releaseAll also clears the finish listener and the strategy, so setOnPaymentListener has
        // to be called after init, not before.
        releaseAll();
        mPayment = basePayment;
    }

    public void addOnPaymentStatusListener(OnPaymentStatusChangeListener listener) {
        if (statusChangeListeners == null) statusChangeListeners = new ArrayList<>();
        statusChangeListeners.add(listener);
    }

    public void notifyPaymentStatusChanged(Object payRs) {
        // The list is null after a payment has finished or been released, and in that case no one
        // is notified.
        if (statusChangeListeners != null) {
            for (OnPaymentStatusChangeListener listener : statusChangeListeners) {
                listener.onChanged(payRs);
            }
        }
    }

    /**
     * @param baseGetPaymentIdReqModel getPaymentIdParams
     * @param businessType businessType
     * @param paymentType paymentType
     */
    @Override
    public void pay(BaseGetPaymentIdReqModel baseGetPaymentIdReqModel, int businessType, PaymentType paymentType) {
        pay(baseGetPaymentIdReqModel , businessType, paymentType , null);
    }

    /**
     * @param baseGetPaymentIdReqModel getPaymentIdParams
     * @param businessType businessType
     * @param paymentType paymentType
     */
    public void pay(BaseGetPaymentIdReqModel baseGetPaymentIdReqModel, int businessType, PaymentType paymentType, Activity activity) {
        pay(baseGetPaymentIdReqModel , businessType, paymentType, activity, null);
    }

    /**
     * @param baseGetPaymentIdReqModel getPaymentIdParams
     * @param businessType businessType
     * @param paymentType paymentType
     * @param activity 用户指定的Activity
     */
    public void pay(BaseGetPaymentIdReqModel baseGetPaymentIdReqModel, int businessType, PaymentType paymentType , Activity activity , Object reqParam) {
        // The flags are reset for every new payment so that onResume decides afresh;
        // stayInPaymentAct is left as it was.
        need2CheckState = false;
        resumeOnly = false;
        useCallback = false;

        if (mPayment == null) {
            Log.e("ysbPayment", ">>> Payment Not Initialized!");
            return;
        }

        // A null reqParam keeps whatever value the payment already held.
        if(reqParam != null)setReqParam(reqParam);

        mPayment.setGetPaymentIdReqModel(baseGetPaymentIdReqModel)
                .setBusinessType(businessType)
                .startPay(paymentType);

        // The strategy is built for the given type, as on the tradeno path.
        initPaymentStrategy(paymentType);

        // The order id arrives asynchronously; its success handler stores it and continues to
        // getPaymentInfo. The map argument is not used by getPaymentId.
        getPaymentId(null,activity);
    }

    /**
     * @param tradeno tradeno
     * @param businessType businessType
     * @param paymentType paymentType
     */
    @Override
    public void pay(String tradeno, int businessType, PaymentType paymentType) {
        pay(tradeno,businessType,paymentType,null);
    }

    /**
     * @param tradeno tradeno
     * @param businessType businessType
     * @param paymentType paymentType
     * @param activity 用户指定的Activity，如果为null，则使用init时的Activity对象。
     */
    public void pay(String tradeno, int businessType, PaymentType paymentType , Activity activity) {
        pay(tradeno,businessType,paymentType,activity,null);
    }

    /**
     * @param tradeno tradeno
     * @param businessType businessType
     * @param paymentType paymentType
     * @param activity 用户指定的Activity，如果为null，则使用init时的Activity对象。
     */
    public void pay(String tradeno, int businessType, PaymentType paymentType , Activity activity , Object reqParam) {
        need2CheckState = false;
        resumeOnly = false;
        useCallback = false;

        if (mPayment == null) {
            Log.e("ysbPayment", ">>> Payment Not Initialized!");
            return;
        }

        if(reqParam != null)setReqParam(reqParam);

        // The trade number becomes the order id directly, so no getPaymentId request is made on
        // this path.
        mPayment.setBusinessType(businessType)
                .setOrderId(tradeno)
                .startPay(paymentType);

        initPaymentStrategy(paymentType);

        // onAfterGetPaymentId acts as a gate. When it returns true, payment info is fetched at
        // once; when it returns false, the strategy is left to carry the flow on.
        if (paymentStrategy == null || paymentStrategy.onAfterGetPaymentId(mPayment.getGetPaymentIdReqModel() , businessType,activity)) {
            getPaymentInfo(null,activity);
        }
    }

    /**
     * @param needPay needPay
     */
    public void setNeedPay(double needPay) {
        if (mPayment != null) mPayment.setNeedPay(needPay);
    }
    public Object getReqParam(){
        if(mPayment == null) return null;
        return mPayment.getReqParam();
    }

    public void setReqParam(Object reqParam){
        if(mPayment != null){
            mPayment.setReqParam(reqParam);
        }
    }

    /**
     * @return payment
     */
    public BasePayment getPayment() {
        return mPayment;
    }

    /**
     * @param paymentType paymentType
     */
    public void switchPayType(PaymentType paymentType) {

        if (mPayment == null) {
            Log.e("ysbPayment", ">>> Payment Not Initialized!");
            return;
        }

        // The id is rebuilt from the parsed int. For example, 57 becomes "57" and the order is
        // reused through the tradeno path, while 0 means there is no order yet, so a new one is
        // requested from the stored request model. A non-numeric stored id makes getOrderId throw.
        String orderId = "" + mPayment.getOrderId();
        if (orderId.length() > 0 && !orderId.equals("0")) {
            pay(orderId, mPayment.getBusinessType(), paymentType);
        } else {
            if (mPayment.getGetPaymentIdReqModel() != null) {
                pay(mPayment.getGetPaymentIdReqModel(), mPayment.getBusinessType(), paymentType);
            } else {
                Log.e("ysbPayment", ">>> 无法完成支付，参数不足！");
            }
        }
    }

    /**
     * @param paymentType paymentType
     */
    public void switchPayType(PaymentType paymentType,Activity activity) {
        // Unlike the other overload, this one keeps the current order id and reqParam and goes
        // straight to getPaymentInfo; resumeOnly is not reset.
        need2CheckState = false;
        useCallback = false;

        if (mPayment == null) {
            Log.e("ysbPayment", ">>> Payment Not Initialized!");
            return;
        }
        mPayment.startPay(paymentType);
        initPaymentStrategy(paymentType);
        getPaymentInfo(null,activity);
    }

    private void initPaymentStrategy(PaymentType paymentType) {

        // Replaces any previous strategy. setTracker runs before init so the strategy can reach
        // the payment once it starts.
        paymentStrategy = mPayment.getPaymentStrategyFactory().CreatePaymentStrategy(paymentType,mPayment.getInitActivity());
        paymentStrategy.setTracker(mPayment);
        paymentStrategy.init(mPayment.getInitActivity(), new IPaymentStrategy.CallBackListener() {
            @Override
            public void onSuccess(String message) {
                // A strategy success does not finish the payment on its own; the server state
                // query decides the result reported to the listener.
                getPaymentState();
            }

            @Override
            public void onFail(IPaymentStrategy.FailCode errCode, String msg) {
                if(mPayment != null) mPayment.showToast(msg);
                // A failure shows the strategy's message and reports state "0" without asking the
                // server. An exception does the same but shows no toast.
                finishPayment(null);
            }

            @Override
            public void onException(Throwable t, String msg) {
                finishPayment(null);
            }
        });
    }

    /**
     * 生成订单
     */
    @Override
    public void getPaymentId(Map map, final Activity activity) {
        mPayment.getPaymentId(new IModelResultListener<GetPaymentIdModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, GetPaymentIdModel data, List<GetPaymentIdModel> dataList, String message, String hint) {
                // The id is kept as the server's string; later reads go through getOrderId, which
                // parses it.
                if (mPayment != null) mPayment.setOrderId(data.orderId);

                // The same gate as the tradeno path, now applied once the order exists.
                if (paymentStrategy == null || paymentStrategy.onAfterGetPaymentId(mPayment.getGetPaymentIdReqModel() , mPayment.getBusinessType() , activity)) {
                    getPaymentInfo(null,activity);
                }
            }

            @Override
            public void onFail(String code, String message, String hint) {
                if (mPayment != null) {
                    mPayment.showToast(message);
                }
                finishPayment(null);
            }

            @Override
            public void onError(String errorMsg) {
                if (mPayment != null) {
                    mPayment.showToast("生成订单异常，请重新支付！");
                }
                finishPayment(null);
            }
        });
    }


    /**
     * 获取支付信息
     */
    @Override
    public void getPaymentInfo(Map<String, Object> paymentInfoParams , final Activity activity) {
        // With null params, the strategy builds them from the current reqParam. need2CheckState is
        // set before the request, so an onResume that happens while it is in flight queries the
        // state.
        if (paymentInfoParams == null) {
            //获取支付付参数
            paymentInfoParams = paymentStrategy.getPaymentInfoParams(getReqParam());
        }

        need2CheckState = true;
        mPayment.getPaymentInfo(paymentInfoParams,paymentStrategy, new IModelResultListener<BaseGetPaymentInfoModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, BaseGetPaymentInfoModel data, List<BaseGetPaymentInfoModel> dataList, String message, String hint) {
                Activity act = activity;

                if(mPayment!= null) {
                    //挂起订单参数
                    data.orderid = mPayment.getOrderId();
                    //隐藏loading
                    mPayment.hideLoading();
                }
                // The payment may have been released by init or onDestroy while the request was
                // running; in that case the result is dropped.
                if (mPayment == null || paymentStrategy == null) return;
                // Falls back to the activity the payment was created with when the caller gave
                // none.
                if(act == null) act = mPayment.getInitActivity();

                paymentStrategy.onAfterGetPaymentInfo(data,act);

                // The stay flag is used up by one successful info fetch.
                if (stayInPaymentAct) stayInPaymentAct = false;
            }

            @Override
            public void onFail(String code, String message, String hint) {
                if (mPayment != null) {
                    mPayment.showToast(message);
                    // Closes the payment's own activity if it is still open, then the blank-note
                    // payment activity. Status listeners get onFailed before finishPayment reports
                    // state "0".
                    if (!mPayment.activity.isFinishing()){
                        mPayment.activity.finish();
                    }
                }
                TITApplication.getInstance().finishParticularActivity(FXBlankNotePaymentActivity.class);
                if (statusChangeListeners != null)
                    for (OnPaymentStatusChangeListener listener : statusChangeListeners) {
                        listener.onFailed();
                    }
                finishPayment(null);
            }

            @Override
            public void onError(String errorMsg) {
                if (mPayment != null) {
                    mPayment.showToast("获取支付信息异常！");
                    mPayment.activity.finish();
                }
                TITApplication.getInstance().finishParticularActivity(FXBlankNotePaymentActivity.class);
                if (statusChangeListeners != null)
                    for (OnPaymentStatusChangeListener listener : statusChangeListeners) {
                        listener.onFailed();
                    }
                // Unlike onFail, this path does not finish directly. It queries the state, and
                // every branch of that query ends in finishPayment.
                if (mPayment != null) getPaymentState();
            }
        });
    }

    /**
     * @param stayInPaymentAct 是否停留在支付页面
     */
    public void setStayInPaymentAct(boolean stayInPaymentAct) {
        this.stayInPaymentAct = stayInPaymentAct;
    }

    /**
     * app 根据自己的逻辑确定是否需要使用paymentListener
     * @param useCallback true 需要手动调用getPaymentState ，false 在onResume中自动调用
     */
    public void setUseCallback(boolean useCallback) {
        this.useCallback = useCallback;
    }

    /**
     * 设置resumeOnly
     * @param resumeOnly true 时onResume不做处理
     */
    public void setResumeOnly(boolean resumeOnly) {
        this.resumeOnly = resumeOnly;
    }

    /**
     * 调用getPaymentState，获取支付状态.
     */
    @Override
    public void onResume() {
        Log.e("ysbPayment" , "onResume");
        // With resumeOnly set, nothing runs, including the strategy's own onResume.
        if (resumeOnly) return;

        if (mPayment == null) {
            finishPayment(null);
            return;
        }

        // Loading is shown for any payment that has started. Exceptions from it are printed and
        // ignored.
        if (PayStatus.NOSTART != mPayment.getPayStatus()) {
            try {
                //弹出圈圈的动画
                mPayment.showLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (paymentStrategy != null) paymentStrategy.onResume();

        // Only a payment still PAYING and not in callback mode is resolved here: if payment info
        // was already requested, the state is queried; otherwise the payment is finished with the
        // default failed result.
        if (PayStatus.PAYING == mPayment.getPayStatus() && !useCallback) {
            if (need2CheckState) {
                getPaymentState();
            } else {
                finishPayment(null);
            }
        }
    }

    /**
     * 注册OnPaymentListener
     *
     * @param onPaymentFinishListener onPaymentFinishListener
     */
    @Override
    public void setOnPaymentListener(OnPaymentFinishListener onPaymentFinishListener) {
        this.onPaymentFinishListener = onPaymentFinishListener;
    }


    /**
     * 获取支付状态.
     */
    @Override
    public void getPaymentState() {

        // Requires an initialized payment. Once the payment's status is FINISH, BasePayment
        // returns without calling this listener, so repeated calls report nothing.
        mPayment.getPaymentState(new IModelResultListener<GetPaymentStateModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, GetPaymentStateModel data, List<GetPaymentStateModel> dataList, String message, String hint) {
                if(mPayment != null) {
                    // The order id and business type in the result are overwritten with the local
                    // values before it is handed on.
                    data.orderid = mPayment.getOrderId();
                    data.businessType = mPayment.getBusinessType();
                }
                finishPayment(data);
            }

            @Override
            public void onFail(String code, String message, String hint) {
                finishPayment(null);
            }

            @Override
            public void onError(String errorMsg) {
                if (mPayment != null) {
                    mPayment.showToast("查看订单支付状态异常.");
                }
                finishPayment(null);
            }
        });
    }

    /**
     * 公共回调函数
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (paymentStrategy != null) {
            paymentStrategy.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 公共onDestroy
     */
    @Override
    public void onDestroy() {
        // The strategy gets its own onDestroy before it is dropped; releaseAll then clears the
        // payment and the listeners.
        if (paymentStrategy != null) {
            paymentStrategy.onDestroy();
            paymentStrategy = null;
        }
        releaseAll();
    }

    /**
     * 支付完成后执行
     */
    private void finishPayment(GetPaymentStateModel o) {
        // A null result is replaced by state "0" with the current business type. Exceptions here,
        // including any from the listener, are printed and swallowed so that the status listeners
        // are still cleared.
        try {
            if (onPaymentFinishListener != null) {
                if (o == null) {
                    o = new GetPaymentStateModel();
                    o.state = "0";
                    o.businessType = mPayment.getBusinessType();
                }
                onPaymentFinishListener.onPaymentFinish(o);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Status listeners are dropped after every finish, while the finish listener is kept until
        // releaseAll.
        if (statusChangeListeners != null) {
            statusChangeListeners.clear();
            statusChangeListeners = null;
        }
    }

    private void releaseAll() {
        // Loading is hidden on the old payment before it is dropped, so a spinner it showed does
        // not stay on screen.
        if (mPayment != null) mPayment.hideLoading();
        mPayment = null;
        paymentStrategy = null;
        onPaymentFinishListener = null;

        if (statusChangeListeners != null) {
            statusChangeListeners.clear();
            statusChangeListeners = null;
        }
    }

}
