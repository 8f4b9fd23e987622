/*
 * Shows the details of one bound bank card, identified by the int id passed under EXTRA_ID, and
 * lets the user delete it or change whether it is the default payment card. onCreate reads the id
 * first, because the detail, default-card and delete requests all send it. When the detail request
 * succeeds, setDatas fills the text views and the default checkbox. The checkbox flips only after
 * the server confirms, through a BindPayCardListener, and a confirmed deletion shows the server
 * message and closes the screen.
 */
package com.brivovik.payment.more.ysb_quickpass.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetor.baseview.TITActivity;
import com.eltetor.baseview.widget.UniversalDialog;
import com.eltetor.baseview.widget.drawable.ShapeDrawable;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.R;
import com.brivovik.payment.more.ysb_quickpass.fragments.QuickPayDeleteCardSMVerifyDialogFragment;
import com.brivovik.payment.more.ysb_quickpass.model.BankInfoModel;
import com.brivovik.payment.more.ysb_quickpass.net.YSBQuickPassWebHelper;
import com.brivovik.payment.more.ysb_quickpass.widgets.NavigationBar;

import java.util.List;

public class MyBankCardActivity extends TITActivity {
    public static final String EXTRA_ID = "EXTRA_ID";
    private NavigationBar quickpay_myBankcard_nav;
    private TextView tv_bankcardowner;
    private TextView ed_cardnum;
    private TextView ed_phone;
    private TextView ed_idcardnum;
    private CheckedTextView cb_checkedAs_defaultcard;
    private Button bt_mybankcard_deletebankcard;
    private QuickPayDeleteCardSMVerifyDialogFragment smDialogFragment;
    /**
     * Bound-card id from the launching intent. It stays 0 when the intent carries no extras or no
     * EXTRA_ID, since Bundle.getInt returns 0 for a missing key.
     */
    private int extra_bindcardID;
    private String confirm_dialog="confirm_dialog";
    /**
     * Last detail model received from the server, stored by refreshPage's success callback; it is
     * null until then.
     */
    private BankInfoModel bankInfoModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quickpay_activity_my_bank_card);
        // Must run before refreshPage, otherwise the detail request would be sent with the default
        // id 0.
        getIntentExtra();
        initViews();
        refreshPage();
        setListeners();
    }

    private void getIntentExtra() {
        if(getIntent()!=null){
            Bundle bundle = getIntent().getExtras();
            if(bundle!=null){
                extra_bindcardID=bundle.getInt(EXTRA_ID);
            }
        }
    }

    private void setDatas(BankInfoModel bankInfoModel) {
        // A null result leaves the layout as inflated. Each text field below is likewise
        // overwritten only when the server value is non-empty.
        if(bankInfoModel==null){
            return;
        }
        if(!TextUtils.isEmpty(bankInfoModel.bankcardname)){
            tv_bankcardowner.setText(bankInfoModel.bankcardname);
        }
        if(!TextUtils.isEmpty(bankInfoModel.bankcardno)){
            ed_cardnum.setText(bankInfoModel.bankcardno);
        }
        if(!TextUtils.isEmpty(bankInfoModel.identity)){
            ed_idcardnum.setText(bankInfoModel.identity);
        }
        if(!TextUtils.isEmpty(bankInfoModel.phone)){
            ed_phone.setText(bankInfoModel.phone);
        }
        // isDefault is treated as a flag: 0 unchecks the box and any other value, such as 1 or 2,
        // checks it.
        if(bankInfoModel.isDefault==0){
            cb_checkedAs_defaultcard.setChecked(false);
        }else{
            cb_checkedAs_defaultcard.setChecked(true);
        }
    }

    private void initViews() {
        quickpay_myBankcard_nav = (NavigationBar) findViewById(R.id.quickpay_myBankcard_nav);
        tv_bankcardowner = (TextView) findViewById(R.id.tv_bankcardowner);
        ed_cardnum = (TextView) findViewById(R.id.ed_cardnum);
        ed_idcardnum = (TextView) findViewById(R.id.ed_idcardnum);
        ed_phone = (TextView) findViewById(R.id.ed_phone);
        cb_checkedAs_defaultcard = (CheckedTextView) findViewById(R.id.cb_checkedAs_defaultcard);
        bt_mybankcard_deletebankcard = (Button) findViewById(R.id.bt_mybankcard_deletebankcard);

        // Builds the delete button background from the hex colour with a corner radius of 10.
        ShapeDrawable shapeDrawable = new ShapeDrawable.ShapeDrawableBuilder().setColor(Color.parseColor("#fd5c02")).setCornerRadius(10).build();
        bt_mybankcard_deletebankcard.setBackgroundDrawable(shapeDrawable);
        quickpay_myBankcard_nav.setTitle("我的银行卡");


    }

    private void setListeners() {
        quickpay_myBankcard_nav.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_mybankcard_deletebankcard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletion starts only from the dialog's confirm button. No listener is passed,
                // because deleteBoundCard checks for null and itself closes the screen on success.
                deleteDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteBoundCard(null);
                    }
                });
            }

        });

        cb_checkedAs_defaultcard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // CheckedTextView does not toggle itself on click, so the current state picks the
                // request: checked asks the server to clear the default, unchecked asks it to set
                // it. Only the success callback toggles the box, so after a failure or error the
                // box keeps its old state.
                if(cb_checkedAs_defaultcard.isChecked()){
                    // 取消当前卡的默认支付卡
                    setAsDefaultPayCard(false, new BindPayCardListener() {

                        @Override
                        public void onSuccess() {
                            cb_checkedAs_defaultcard.toggle();
                        }

                        @Override
                        public void onFailed() {
                        }
                    });

                }else{
                    //设置该卡为默认支付卡
                    setAsDefaultPayCard(true, new BindPayCardListener() {

                        @Override
                        public void onSuccess() {
                            cb_checkedAs_defaultcard.toggle();
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                }
            }
        });

    }

    //	绑定 或 取消绑定 默认支付
    private void setAsDefaultPayCard(boolean isDefault,final BindPayCardListener bindPayCardListener) {
        // Sends the card id and the requested default flag. Success runs the listener's onSuccess,
        // while failure and error both run onFailed. Any non-empty server or error message is
        // shown as a toast whose duration 0 equals Toast.LENGTH_SHORT.
        YSBQuickPassWebHelper.setDefaultPaymentBankCard(extra_bindcardID, isDefault, new IModelResultListener() {

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                if(bindPayCardListener!=null){
                    // The listener runs before the toast, so the checkbox has already been toggled
                    // when the message appears.
                    bindPayCardListener.onSuccess();
                }
                if(!TextUtils.isEmpty(message)){
                    Toast.makeText(MyBankCardActivity.this, message, 0).show();
                }
            }

            @Override
            public void onFail(String code, String message, String hint) {
                if(bindPayCardListener!=null){
                    bindPayCardListener.onFailed();
                }
                if(!TextUtils.isEmpty(message)){
                    Toast.makeText(MyBankCardActivity.this, message, 0).show();
                }
            }

            @Override
            public void onError(String errorMsg) {
                if(bindPayCardListener!=null){
                    bindPayCardListener.onFailed();
                }
                if(!TextUtils.isEmpty(errorMsg)){
                    Toast.makeText(MyBankCardActivity.this, errorMsg, 0).show();
                }
            }
        });
    }

    private void refreshPage() {
        //请求参数，card id
        YSBQuickPassWebHelper.getMyBankCardDetailInfo(extra_bindcardID, new  IModelResultListener<BankInfoModel>() {

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            // Keeps the model in the field as well as rendering it; a null data value is ignored
            // by setDatas.
            @Override
            public void onSuccess(String code, BankInfoModel data, List<BankInfoModel> dataList, String message, String hint) {
                bankInfoModel = data;
                setDatas(bankInfoModel);
            }

            // Failure and error are silent, so the screen keeps whatever the layout shows by
            // default.
            @Override
            public void onFail(String code, String message, String hint) {
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
    }

    /**
     * Callback for deleteBoundCard's outcome. deleteBoundCard only ever calls onSuccess, and
     * reports failures through a toast alone.
     */
    public interface DeletePaymentCardListener{
        void onSuccess();
        void onFailed();
    }

    /**
     * Callback that setAsDefaultPayCard uses to report whether the server accepted the
     * default-card change.
     */
    public interface BindPayCardListener{
        void onSuccess();
        void onFailed();
    }
    private void deleteBoundCard(final DeletePaymentCardListener listener){
        YSBQuickPassWebHelper.deleteCard(extra_bindcardID, "", "", new IModelResultListener() {

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                if(listener!=null)
                    listener.onSuccess();
                // Shows the server message and then finishes. When this screen was opened from
                // QuickPayMyBoundCardsActivity, that list reloads in its onResume, so the deleted
                // card disappears from it.
                Toast.makeText(MyBankCardActivity.this, message, 0).show();
                finish();
            }

            @Override
            public void onFail(String code, String message, String hint) {
                // Failure keeps the screen open, so the user can try again from the delete button.
                Toast.makeText(MyBankCardActivity.this, message, 0).show();
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(MyBankCardActivity.this, errorMsg, 0).show();
            }
        });
    }


    private void deleteDialog(final View.OnClickListener clickListener){

        final UniversalDialog dialog = new UniversalDialog(this);
        // Touching outside does not close the dialog; only its two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleBarVisibility(false);
        dialog.setContent("确定要删除此卡吗");
        dialog.addButton("取消", 2, new UniversalDialog.OnClickListener() {
            @Override
            public void onClick(UniversalDialog dialog, View v) {
                dialog.dismiss();
            }
        });
        dialog.addButton("确定", 1, new UniversalDialog.OnClickListener() {
            @Override
            public void onClick(UniversalDialog dialog, View v) {
                // Runs the delete callback before dismissing, so the request has already started
                // when the dialog closes.
                clickListener.onClick(v);
                dialog.dismiss();
            }
        });
        dialog.getCutLineContentView().setVisibility(View.VISIBLE);
        dialog.show();
    }

}
