/*
 * Shows the quick-pay card entry screen for a user with no bound card. It uses a payment-switch
 * model passed in its arguments to decide which parts of the inherited layout are visible, then
 * turns the card number typed into the quick-add field into a bank card lookup. A successful
 * lookup is stored in the inherited request model and handed to the host activity, which is
 * reached only if it implements OnCardInputListener. Failures are shown as toasts.
 */
package com.brivovik.payment.more.ysb_quickpass.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.model.GetPaySwitchConfigModelV4;
import com.brivovik.payment.more.ysb_quickpass.YSBQuickPassManager;
import com.brivovik.payment.more.ysb_quickpass.model.BankCardQueryResponseModel;
import com.brivovik.payment.more.ysb_quickpass.model.QuickPayReqModel;

import java.util.List;

/**
 * 还没有绑定过任何银行卡的快捷支付银行卡录入界面
 */

public class NoDefaultCardFragment extends BankcardPayBaseFragment {
    /**
     * newInstance and setData use this same argument key; if they differed, setData would read
     * null.
     */
    static final String EXTRA_PAY_SWITCH_MODEL = "paySwitchModel";
    /**
     * 收款管理-支付开关接口返回的模型
     */
    GetPaySwitchConfigModelV4 _paySwitchConfigModelV4;

    /**
     * Both models go into the fragment arguments as Serializable values, so the framework keeps
     * them when it recreates the fragment. The pay switch model must be non-null, because setData
     * reads its ylApiPayStatus without a check.
     */
    public static NoDefaultCardFragment newInstance(QuickPayReqModel cardModel, GetPaySwitchConfigModelV4 paySwitchModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("cardmodel", cardModel);
        bundle.putSerializable(EXTRA_PAY_SWITCH_MODEL, paySwitchModel);
        NoDefaultCardFragment fragment = new NoDefaultCardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void setData() {
        super.setData();
        _paySwitchConfigModelV4 = (GetPaySwitchConfigModelV4) getArguments().getSerializable(EXTRA_PAY_SWITCH_MODEL);

        //标题栏
        quickpay_addnewBankcard_nav.setTitle("支付方式");

        cardInfoWidgets.setVisibility(View.GONE);
        // A ylApiPayStatus of 0 hides the card number entry and leaves only the opened payment
        // types and the extra switches shown below. Any other value shows the entry.
        if(_paySwitchConfigModelV4.ylApiPayStatus == 0){ //未开通银联快捷支付
            fl_quickAddCard.setVisibility(View.GONE);//隐藏银行卡号输入框
        }else { //已开通银联快捷支付
            fl_quickAddCard.setVisibility(View.VISIBLE);//显示银行卡号输入框
        }

        // This screen hides the detail row, the whole parent row that holds the agreement
        // checkbox, and the add-card pay button. The quick-add field's next button then becomes
        // its way forward.
        rl_detail.setVisibility(View.GONE);
        ((View)pay_agreementCheck.getParent()).setVisibility(View.GONE);
        bt_addbankcard_pay.setVisibility(View.GONE);

        ll_payment_Paytype_opened.setVisibility(View.VISIBLE);
        ll_morePayswithes.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        super.setListener();

        // The null check means a missing switch model only hides the recommendation line. The line
        // is shown only when payChooseTips is non-empty.
        if(_paySwitchConfigModelV4 != null && _paySwitchConfigModelV4.payChooseTips != null &&
                _paySwitchConfigModelV4.payChooseTips.length() > 0){
            //显示推荐语
            fl_quickAddCard.setRecommendText(_paySwitchConfigModelV4.payChooseTips);
            fl_quickAddCard.setRecommendVisibility(View.VISIBLE);
        }else {
            fl_quickAddCard.setRecommendVisibility(View.GONE);
        }

        // The next button looks up whatever the field holds. Nothing here checks it first, so an
        // empty or partial number goes straight to the lookup.
        fl_quickAddCard.setOnNextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到信息录入界面
                queryBankCard(fl_quickAddCard.getCardNumberInput());
            }
        });
    }

    /**
     * Asks the server, through the quick-pay web helper, for the card behind cardNum. The outcome
     * arrives on the anonymous listener below.
     */
    private void queryBankCard(String cardNum){
        YSBQuickPassManager.getQuickPayWebHelper(getActivity()).queryBankCard(cardNum, new IModelResultListener<BankCardQueryResponseModel>() {
            @Override
            public void onSuccess(String code, BankCardQueryResponseModel data, List<BankCardQueryResponseModel> dataList, String message, String hint) {
                // The input field is read again instead of reusing cardNum, so the stored number
                // is whatever the field holds when the reply arrives.
                quickPayReqModel.cardModel = data;
                quickPayReqModel.inputted_cardNum = fl_quickAddCard.getCardNumberInput();
                // _listener is null when the host doesn't implement OnCardInputListener, or after
                // onDetach. In either case the looked-up card is kept in quickPayReqModel but goes
                // no further.
                if(_listener != null){
                    _listener.onCardInput(quickPayReqModel);
                }
            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            // Transport errors and server-side failures only show a toast and leave the request
            // model unchanged.
            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onFail(String code, String message, String hint) {
                showToast(message);
            }
        });
    }

    /******************************************接口回调*******************************************************/

    public interface OnCardInputListener{
        void onCardInput(QuickPayReqModel payReqModel);
    }

    private OnCardInputListener _listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the interface gets wired up. Any other activity can still
        // show this fragment but never receives card results.
        if(context instanceof OnCardInputListener){
            _listener = (OnCardInputListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops a lookup reply that lands after detach from reaching the
        // old activity.
        _listener = null;
    }

}
