/*
 * Shows a payment screen for the card request passed in through the arguments. The card widgets
 * and the pay button stay hidden until the switch configuration loads, and then `ylApiPayStatus`
 * decides whether they appear. `setData` loads that configuration asynchronously and caches it in
 * `switchmodel`. The payment-switch listener reuses that cached value, or fetches it again if it
 * has not arrived yet. The pay button debounces taps, shows the configured loading dialog if there
 * is one, and pays with the card the widgets currently hold.
 */
package com.brivovik.payment.more.ysb_quickpass.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltetor.common.LoadingDialogManager;
import com.eltetor.utils.FastClickDetectUtil;
import com.brivovik.payment.model.GetPaySwitchConfigModelV4;
import com.brivovik.payment.more.ysb_quickpass.YSBQuickPassManager;
import com.brivovik.payment.more.ysb_quickpass.model.QuickPayReqModel;

/**
 * 银联
 */
public class BankcardPayFragment extends BankcardPayBaseFragment {

    public BankcardPayFragment() {
    }

    /**
     * The model is stored in the arguments under "cardmodel", so the framework keeps it when it
     * recreates the fragment.
     */
    public static BankcardPayBaseFragment newInstance(QuickPayReqModel model) {
        BankcardPayFragment fragment = new BankcardPayFragment();
        Bundle args = new Bundle();
        args.putSerializable("cardmodel", model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Both views start hidden, so nothing can be paid before `setYLPayLayout` has seen the
        // loaded switch configuration.
        cardInfoWidgets.setVisibility(View.GONE);
        bt_addbankcard_pay.setVisibility(View.GONE);
        return view;
    }
    @Override
    protected void setData() {
        cardInfoWidgets.isPaying = true;
        quickpay_addnewBankcard_nav.setTitle("支付方式");
        cardInfoWidgets.setModel(quickPayReqModel);
        py_hint_order_info.setOrderMoney(quickPayReqModel.needPay);
        getPaymentSwitchInfo(new OnSwitchLoadListener() {
            @Override
            public void onSuccess(GetPaySwitchConfigModelV4 switchmodel) {
                BankcardPayFragment.this.switchmodel = switchmodel;
                if (!TextUtils.isEmpty(switchmodel.orderMessageV4100))
                    py_hint_order_info.setOrderDeadLine(switchmodel.orderMessageV4100);
                setYLPayLayout(switchmodel);
            }
        });

        rl_detail.setVisibility(View.GONE);
        ((View) pay_agreementCheck.getParent()).setVisibility(View.GONE);
    }
    /**
     * Status 4 shows the card widgets and the pay button, and status 5 hides them. Any other
     * value, or a null model, leaves their current visibility unchanged.
     */
    private void setYLPayLayout(GetPaySwitchConfigModelV4 switchModel) {
        if (null == switchModel) return;
        if (switchModel.ylApiPayStatus == 4) {
            cardInfoWidgets.setVisibility(View.VISIBLE);
            bt_addbankcard_pay.setVisibility(View.VISIBLE);
        } else if (switchModel.ylApiPayStatus == 5) {
            cardInfoWidgets.setVisibility(View.GONE);
            bt_addbankcard_pay.setVisibility(View.GONE);
        }

    }

    @Override
    protected void setListener() {
        super.setListener();
        bt_addbankcard_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler returns early when the detector reports a tap inside its 1500 ms
                // window, so a double tap cannot start two payments.
                if (FastClickDetectUtil.isFastClick(1500)) {
                    // 防止快速点击
                    return;
                }
                LoadingDialogManager manager = YSBQuickPassManager.getConfig().getLoadingDialogManager();
                if (manager != null) {
                    manager.showLoadingDialog(getActivity());
                }
                // The card id comes from `cardInfoWidgets.model`, which is the card currently
                // shown rather than necessarily the one in the original request.
                bankcardPay(cardInfoWidgets.model.cardId);
            }
        });
        cardInfoWidgets.setShowPaymenSwitchLisener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value cached by `setData` is reused when present. Otherwise the
                // configuration is fetched again, but this branch only shows the popup and does
                // not store the result in `switchmodel`.
                if (switchmodel!=null)
                    cardInfoWidgets.showPopwindow(switchmodel,true,false);
                else {
                    getPaymentSwitchInfo(new OnSwitchLoadListener() {
                        @Override
                        public void onSuccess(GetPaySwitchConfigModelV4 switchmodel) {
                            cardInfoWidgets.showPopwindow(switchmodel,true,false);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference once the fragment no longer has an activity.
        mListener = null;
    }

}
