/*
 * Renders the quick-pay panel, which is either an entry area where the user types or scans a bank
 * card number or a pay area that shows a saved card. A TextWatcher groups typed card digits. Next
 * checks the number's length and sends it to YSBQuickPassWebHelper.queryBankCard, and the result
 * goes to the OnQuickpayCallback. Pay reads the card id from cardInfoWidgets and hands it to
 * PaymentProcessManager. initLayout hides both areas, so the host must call setIsFisrtBindCard to
 * show one, and setCardData to supply the models used by the card widget and the bank selection
 * listener.
 */
package com.brivovik.payment.more.ysb_quickpass.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.core.ORCInitUtils;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.ui.DispatchManager;
import com.eltetor.common.LoadingDialogManager;
import com.eltetor.utils.FastClickDetectUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.R;
import com.brivovik.payment.model.GetPaySwitchConfigModel;
import com.brivovik.payment.model.GetPaySwitchConfigModelV4;
import com.brivovik.payment.more.ysb_quickpass.YSBQuickPassManager;
import com.brivovik.payment.more.ysb_quickpass.activity.BankCardTrasferLimitationActivity;
import com.brivovik.payment.more.ysb_quickpass.model.BankCardQueryResponseModel;
import com.brivovik.payment.more.ysb_quickpass.model.QuickPayReqModel;
import com.brivovik.payment.more.ysb_quickpass.net.YSBQuickPassWebHelper;
import com.brivovik.payment.util.StringFormatUtils;

import java.util.HashMap;
import java.util.List;

public class QuickPayLayout extends LinearLayout {
    private TextView ycg_payment_activity_pay_tips_tv;
    private LinearLayout ycg_payment_activity_pay_tips_content_ll;
    private ImageView imgv_addCardNumBy_camera;
    private EditText addBankCardNumEt;
    private QuickpassBankCardInfoWidgets cardInfoWidgets;
    public QuickPayLayout(Context context) {
        super(context);
        initLayout();
    }

    public QuickPayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public QuickPayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    /**
     * Inflates the layout into this view and looks up the children. It hides the entry area, the
     * pay area and the tips row, which setIsFisrtBindCard and setDatas reveal later. Listeners are
     * attached here, so every looked-up id must exist in the layout, or setListener throws on a
     * null view.
     */
    private void initLayout() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.libs_payment_quickpay_layout,this);
        new_quickpay_area = (LinearLayout) view.findViewById(R.id.new_quickpay_area);
        ll_help = (LinearLayout) view.findViewById(R.id.ll_help);
        ll_quickpay_layou = (LinearLayout)view.findViewById(R.id.ll_quickpay_layou);
        ycg_payment_activity_pay_tips_content_ll = (LinearLayout) view.findViewById(R.id.ycg_payment_activity_pay_tips_content_ll);
        ycg_payment_activity_pay_tips_tv= (TextView) view.findViewById(R.id.ycg_payment_activity_pay_tips_tv);
        imgv_addCardNumBy_camera = (ImageView)view.findViewById(R.id.imgv_addCardNumBy_camera);
        addBankCardNumEt = (EditText)view.findViewById(R.id.yct_payment_add_bankcard_num_et);
        cardInfoWidgets = (QuickpassBankCardInfoWidgets)view.findViewById(R.id.cardInfoWidgets);
        btn_next = (Button) view.findViewById(R.id.btn_next);
        btn_pay = (Button) view.findViewById(R.id.btn_pay);
        new_quickpay_area.setVisibility(GONE);
        ll_quickpay_layou.setVisibility(GONE);
        ycg_payment_activity_pay_tips_content_ll.setVisibility(GONE);
        setListener();
        fillData();
    }

    /**
     * True shows the entry area for adding a card and hides the saved-card pay area. False does
     * the reverse, so after any call exactly one of the two is visible.
     */
    public void setIsFisrtBindCard(boolean isFisrtBindCard) {
        if (isFisrtBindCard){
            new_quickpay_area.setVisibility(VISIBLE);
            ll_quickpay_layou.setVisibility(GONE);
        } else {
            new_quickpay_area.setVisibility(GONE);
            ll_quickpay_layou.setVisibility(VISIBLE);
        }

    }

    private LinearLayout new_quickpay_area;
    private LinearLayout ll_help;
    private LinearLayout ll_quickpay_layou;
    private Button btn_next;
    private Button btn_pay;

    private OnQuickpayCallback onQuickpayCallback;

    public void setOnQuickpayCallback(OnQuickpayCallback onQuickpayCallback) {
        this.onQuickpayCallback = onQuickpayCallback;
    }
    /**
     * A null or empty caption hides the whole tips row instead of showing a blank line.
     */
    public void setDatas(String caption){
       if(!TextUtils.isEmpty(caption)){
           ycg_payment_activity_pay_tips_content_ll.setVisibility(View.VISIBLE);
           ycg_payment_activity_pay_tips_tv.setText(caption);
       }else{
           ycg_payment_activity_pay_tips_content_ll.setVisibility(View.GONE);
       }
}
    /**
     * Fills the field with a number already grouped by splitBankCardString. The watcher is
     * detached during setText so it does not reformat this text. It is reattached afterwards so
     * later typing is grouped again.
     */
    public void setSN(String sn) {
        addBankCardNumEt.removeTextChangedListener(textWatcher);
        String string = StringFormatUtils.splitBankCardString(sn);
        addBankCardNumEt.setText(string);
        addBankCardNumEt.setSelection(string.length());
        addBankCardNumEt.requestFocus();
        addBankCardNumEt.addTextChangedListener(textWatcher);
    }

    // Groups the typed card number into blocks of four digits separated by spaces
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only insertions are reformatted, meaning more characters were added than removed;
            // deletions leave the text alone, so deleting a space is not undone. Spaces are
            // stripped, except the one at index 4. A space is then placed before the character
            // that makes the builder 5, 10, 15 or 20 long. Example: typing 12345 gives 1234 5.
            // After 16 digits no more separators are added.
            if (before < count){
                if (s == null || s.length() == 0) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    // A space at index 4 is kept, and the length check below then skips adding a
                    // second one. Spaces anywhere else are dropped and rebuilt.
                    if (i != 4 && s.charAt(i) == ' ') {
                        continue;
                    } else {
                        sb.append(s.charAt(i));
                        if ((sb.length() == 5 || sb.length() == 10 || sb.length() == 15
                                || sb.length() == 20)) {
                            // Only the space kept from index 4 can be appended, so this is the one
                            // case where no extra separator is inserted.
                            if (sb.charAt(sb.length() - 1) == ' ') {
                                continue;
                            }
                            sb.insert(sb.length() - 1, ' ');
                        }
                    }
                }
                // setText fires this watcher again with the new text, and that pass rebuilds the
                // same string. This equality check is what stops the recursion. Example: 1234 5
                // rebuilds to 1234 5, so nothing is set.
                if (!sb.toString().equals(s.toString())) {
                    if (start < sb.length()) sb.charAt(start);
                    addBankCardNumEt.setText(sb.toString());
                    // The cursor always goes to the end, so an insertion in the middle of the
                    // number moves the cursor past the edit.
                    addBankCardNumEt.setSelection(sb.toString().length());
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void fillData() {
    }

    private void setListener() {
        imgv_addCardNumBy_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OCR is initialized on every tap, and the card-scanning screen opens only after
                // initialization succeeds.
                DispatchManager.initOCR(
                        QuickPayLayout.this.getContext(),
                        new ORCInitUtils.OnOCRInitListener() {
                            @Override
                            public void onSuccess() {
                                DispatchManager.enterBankCardActivity(getContext());
                            }

                            @Override
                            public void onError(final OCRError error) {
                                // Errors without a message are dropped without any feedback.
                                if (error == null || error.getMessage() == null) {
                                    return;
                                }
                                // post runs the toast on the UI thread, so it works even if the
                                // SDK reports the error from another thread.
                                QuickPayLayout.this.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
            }
        });
        // The watcher is attached once here; setSN removes and re-adds this same instance.
        addBankCardNumEt.addTextChangedListener(textWatcher);
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 1500 ms of the previous one, as judged by FastClickDetectUtil, are
                // dropped, so one press cannot start two payments.
                if (FastClickDetectUtil.isFastClick(1500)) {
                    return;
                }
                LoadingDialogManager dialogManager = YSBQuickPassManager.getConfig().getLoadingDialogManager();
                if (dialogManager != null)
                    dialogManager.showLoadingDialog(getContext());
                // The card id comes from the model held by cardInfoWidgets, which setCardData and
                // the bank selection listener supply.
                bankcardPay(cardInfoWidgets.model.cardId);
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strBankCard = addBankCardNumEt.getText().toString().trim();
                if (strBankCard.isEmpty()) {
                    Toast.makeText(getContext(), "请输入银行卡信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                // All spaces are removed, and only 8 to 30 remaining characters pass. Example:
                // 1111 2222 3333 4444 becomes 16 characters and is queried. 1234 567 has 7
                // characters and gets the wrong-number toast.
                final String finalStr = strBankCard.replaceAll(" ", "");
                if(!TextUtils.isEmpty(finalStr)&&finalStr.length()>=8&&finalStr.length()<=30) {
                    YSBQuickPassWebHelper.queryBankCard(finalStr.replace(" ", ""), new IModelResultListener<BankCardQueryResponseModel>() {
                        @Override
                        public boolean onGetResultModel(NetResultModel resultModel) {
                            // Only result code 40001 returns true. Any other code shows the server
                            // message and returns false.
                            if (!resultModel.code.equals("40001")) {
                                Toast.makeText(getContext(), resultModel.message, Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            return true;
                        }

                        @Override
                        public void onSuccess(String code, BankCardQueryResponseModel data, List<BankCardQueryResponseModel> dataList, String message, String hint) {
                            // The callback receives the number without spaces, not the grouped
                            // text shown in the field. Nothing happens if no callback is set.
                            if (onQuickpayCallback != null) {
                                onQuickpayCallback.onBankResult(data, finalStr);
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {

                        }

                        @Override
                        public void onFail(String code, String message, String hint) {

                        }
                    });
                }else {
                    Toast.makeText(getContext(), "请输入正确卡号", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ll_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), BankCardTrasferLimitationActivity.class);
                getContext().startActivity(intent);
            }
        });
    }
    protected GetPaySwitchConfigModelV4 loadedSwithModel;
    protected QuickPayReqModel quickPayReqModel;
    /**
     * Both models are stored even when the switch model is null. The card widget is marked as
     * paying and given its model and listeners only when that model is non-null. The bank
     * selection listener later changes this same quickPayReqModel in place.
     */
    public void setCardData(GetPaySwitchConfigModelV4 loadedSwithModel, QuickPayReqModel quickPayReqModel) {
        this.quickPayReqModel = quickPayReqModel;
        this.loadedSwithModel = loadedSwithModel;
        if (loadedSwithModel == null)
            return;
        cardInfoWidgets.isPaying = true;
        cardInfoWidgets.setModel(this.quickPayReqModel);
        initQuickPayView();
    }

    /**
     * Builds the request from the JSON format flag, the user token and the card id. If a loading
     * dialog is configured, it is shown and a touch outside does not close it. getContext() is
     * cast to Activity, so this layout must be inflated with an Activity context or the cast
     * throws.
     */
    protected void bankcardPay(  int bankCardId) {
        HashMap<String, Object> parmas = new HashMap<>();
        parmas.put("format", "json");
        parmas.put("usertoken", YSBQuickPassManager.getConfig().getUsertoken());
        parmas.put("bankCardId", bankCardId);
        LoadingDialogManager dialogManager = YSBQuickPassManager.getConfig().getLoadingDialogManager();
        if (dialogManager != null) {
            dialogManager.showLoadingDialog(getContext());
            dialogManager.getDialog().setCanceledOnTouchOutside(false);
        }
        PaymentProcessManager.getInstance().getPaymentInfo(parmas, (Activity) getContext());

    }
    private void initQuickPayView() {
        // Copies every field of the chosen bank into quickPayReqModel.cardModel in place, then
        // passes the model to the widget again so it shows the new card. cardModel must be
        // non-null when a bank is chosen.
        cardInfoWidgets.setOnBankSelectedListener(new PayApproachesWindow.OnBankSelectedListener() {
            @Override
            public void onSelected(GetPaySwitchConfigModel.BankModel selectedBankModel) {
                quickPayReqModel.cardModel.cardId = selectedBankModel.cardId;
                quickPayReqModel.cardModel.banklogo = selectedBankModel.bankLogo;
                quickPayReqModel.cardModel.bankname = selectedBankModel.bankName;
                quickPayReqModel.cardModel.bankcardno = selectedBankModel.bankCardNo;
                quickPayReqModel.cardModel.cardType = selectedBankModel.backCardWord;
                quickPayReqModel.cardModel.card_owner = selectedBankModel.bankCardName;
                quickPayReqModel.cardModel.quotaSpecification = selectedBankModel.quotaSpecification;
                quickPayReqModel.cardModel.hasBindBaoFoo = selectedBankModel.hasBindBaoFoo;
                quickPayReqModel.cardModel.phone = selectedBankModel.phone;
                quickPayReqModel.cardModel.cardTypeInt = selectedBankModel.bankCardType;
                cardInfoWidgets.setModel(quickPayReqModel);
            }
        });
        // loadedSwithModel is read at tap time, so a later setCardData call changes what this
        // popup is built from.
        cardInfoWidgets.setShowPaymenSwitchLisener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardInfoWidgets.showPopwindow(loadedSwithModel, false, true);
            }
        });
    }

    /**
     * Receives the bank query result together with the card number stripped of spaces.
     */
    public interface OnQuickpayCallback {
        void onBankResult(BankCardQueryResponseModel data, String strBankCard);
    }
}
