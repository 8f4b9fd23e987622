/*
 * Displays the bank card chosen for a quick payment: logo, bank name with card type, the card
 * number or owner, and a quota note. It also opens a payment-method popup for switching cards.
 * setModel keeps the request model and its order amount and fills the views, and showPopwindow
 * later hands that same request model and amount to the popup's list. Bank picks in the popup and
 * taps on the change label go to listeners the caller sets. Those listeners can be set after
 * construction, because the inner handlers look them up on each event.
 */
package com.brivovik.payment.more.ysb_quickpass.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivovik.payment.R;
import com.brivovik.payment.model.GetPaySwitchConfigModel;
import com.brivovik.payment.more.ysb_quickpass.model.BankCardQueryResponseModel;
import com.brivovik.payment.more.ysb_quickpass.model.QuickPayReqModel;

public class BaseQuickpassBankCardInfoWidgets
        extends LinearLayout {
    protected PayApproachesWindow popwindow;
    protected PayApproachesWindow.OnBankSelectedListener onBankSelectedListener;

    protected ImageView quickpay_bank_logo;
    protected TextView  quickpay_bank_name;
    protected TextView  quickpay_bank_num;
    protected TextView  quickpay_limit_hint;

    /**
     * The order amount taken from the request model, later given to the popup list as its order
     * price.
     */
    protected double needpay;
    /**
     * Read only while setDatas runs, so it must be set before setModel to change how the card is
     * shown.
     */
    public    boolean isPaying      = false;
    public    BankCardQueryResponseModel model;
    public    OnClickListener showPaymenSwitchLisener;
    protected TextView      quickpay_bank_change;

    public BaseQuickpassBankCardInfoWidgets(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }


    public void setOnBankSelectedListener(PayApproachesWindow.OnBankSelectedListener onBankSelectedListener) {
        this.onBankSelectedListener = onBankSelectedListener;
    }

    public void setShowPaymenSwitchLisener(OnClickListener showPaymenSwitchLisener) {
        this.showPaymenSwitchLisener = showPaymenSwitchLisener;
    }

    private QuickPayReqModel quickPayReqModel;

    public void setModel(QuickPayReqModel quickPayReqModel) {
        this.quickPayReqModel = quickPayReqModel;
        // quickPayReqModel must be non-null. Its card model may be null, in which case setDatas
        // leaves the views as they were.
        model = quickPayReqModel.cardModel;
        needpay = quickPayReqModel.needPay;
        setDatas(model);
    }

    private void setDatas(BankCardQueryResponseModel model) {
        if (model == null) {
            return;
        }
        DisplayImageOptions options
                = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.default_logo_bank)
                .build();
        // The default logo is set first. The image loader replaces it when a logo URL is present,
        // and the options fall back to the same drawable if loading fails.
        quickpay_bank_logo.setImageResource(R.drawable.default_logo_bank);
        if (model != null) {
            if (!TextUtils.isEmpty(model.banklogo)) {
                ImageLoader.getInstance().displayImage(model.banklogo, quickpay_bank_logo, options);
            } else {
                quickpay_bank_logo.setImageResource(R.drawable.default_logo_bank);
            }

            quickpay_limit_hint.setText(model.quotaSpecification);

            if(isPaying){
                // Paying mode shows only the last four characters, so a number ending 5678 gives
                // "name  type(5678)", and the second line shows the card owner. The card number
                // must be non-null and at least four characters long.
                String bankname = model.bankname + "  " + model.cardType + "("+model.bankcardno.substring(model.bankcardno.length() - 4)+")";
                quickpay_bank_name.setText(bankname);
                quickpay_bank_num.setText(model.card_owner);
            }else {
                quickpay_bank_name.setText(model.bankname + "  " + model.cardType);

                // 卡号每4位加一个空格
                String a = model.bankcardno.trim();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < a.length(); i++) {
                    sb.append(a.charAt(i));
                    if ((i + 1) % 4 == 0) {
                        sb.append(" ");
                    }
                }
                quickpay_bank_num.setText(sb.toString());
            }
        }
    }


    public BaseQuickpassBankCardInfoWidgets(Context context) {
        super(context);
        initLayout();
    }

    protected void initLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.quickpass_bankcardinfo_layout, this);
        quickpay_bank_change = (TextView) findViewById(R.id.quickpay_bank_change);
        quickpay_bank_logo = (ImageView) findViewById(R.id.quickpay_bank_logo);
        quickpay_bank_name = (TextView) findViewById(R.id.quickpay_bank_name);
        quickpay_bank_num = (TextView) findViewById(R.id.quickpay_bank_num);
        quickpay_limit_hint = (TextView) findViewById(R.id.quickpay_limit_hint);


        // Created once per widget. The inner listener forwards each bank pick to whatever
        // onBankSelectedListener holds at that moment.
        popwindow = new PayApproachesWindow(getContext());
        popwindow.setOnBankSelectedListener(new PayApproachesWindow.OnBankSelectedListener() {
            @Override
            public void onSelected(GetPaySwitchConfigModel.BankModel bank) {
                if (onBankSelectedListener != null) {
                    onBankSelectedListener.onSelected(bank);
                }
            }
        });

        // Tapping the change label only forwards the click; opening the popup is left to the
        // caller's listener.
        quickpay_bank_change.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showPaymenSwitchLisener != null) {
                    showPaymenSwitchLisener.onClick(v);
                }
            }
        });


    }


    public void showPopwindow(GetPaySwitchConfigModel model, boolean isShowAddBankCardView, boolean isShowDefaultCard) {
        // The popup is normally created in initLayout, so this only rebuilds it if the field was
        // cleared.
        if (popwindow == null) {
            popwindow = new PayApproachesWindow(getContext());
        }
        // The two display flags and the order price are assigned before setViewDatas receives the
        // config. The request model from setModel is passed on with a null first argument.
        popwindow.paytype_list.isShowAddBankCardView = isShowAddBankCardView;
        popwindow.paytype_list.isShowDefaultCard = isShowDefaultCard;

        popwindow.paytype_list.setOrderPrice(needpay);
        popwindow.paytype_list.setViewDatas(model);
        popwindow.paytype_list.setLoadedSwithModel(null, quickPayReqModel);
        // Anchors the full-screen popup on the parent view with no gravity and zero offsets. The
        // widget must already be attached, so that getParent is non-null.
        popwindow.showAtLocation((View)getParent(), 0, 0, 0);
    }

    public void onDestroy() {
        // Should be called when the owning screen goes away, so the popup is not left showing.
        popwindow.dismiss();
    }
}
