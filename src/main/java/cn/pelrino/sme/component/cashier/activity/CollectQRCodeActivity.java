/*
 * Shows the store's collection QR code and a switch for payment notifications, with links to the
 * user's QR page and to the cash-flow tabs. onCreate binds the views, wires the click and switch
 * listeners, then loads the collection settings from the server behind a loading dialog. The
 * loaded settings supply the QR image, the starting switch state and the data passed to the QR
 * page. Toggling the switch sends the new value to the server; the settings object keeps the last
 * confirmed value so that a failed request can put the switch back.
 */
package cn.pelrino.sme.component.cashier.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.utils.ImageLoaderHelper;
import cn.pelrino.sme.component.cashier.CashierManager;
import cn.pelrino.sme.component.cashier.model.SettingInfoModel;
import cn.pelrino.sme.component.cashier.net.CashierWebHelper;

import com.eltetor.common.LoadingDialogManager;
import com.eltetor.common.ScreenUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

public class CollectQRCodeActivity extends BaseActivity {
    private YSBNavigationBar navigationBar;
    private TextView tv_storeName;
    private ImageView iv_qrCode;
    private TextView tv_myQrcode;
    private TextView tv_cashFlow;
    private Switch sw_notification;
    private SettingInfoModel _settingInfoModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cashier_collect_qrcode_activity);
        // The gradient is set on the window and the status bar is made transparent, so the
        // background also shows behind the status bar.
        this.getWindow().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.scan4money_bg_solid_59d5e5_to_4abada));
        ScreenUtil.setStatusBarTransparentWithFitSystemWindows(this);
        init();
        set();
        refreshData();
    }

    private void init(){
        navigationBar = (YSBNavigationBar) findViewById(R.id.collect_qrcode_navigation_bar);
        tv_storeName = (TextView) findViewById(R.id.collect_qrcode_tv_store_name);
        iv_qrCode = (ImageView) findViewById(R.id.collect_qrcode_iv_qrcode);
        tv_myQrcode = (TextView) findViewById(R.id.collect_myqrcode_tv);
        tv_cashFlow = (TextView) findViewById(R.id.collect_qrcode_tv_cash_flow);
        sw_notification = (Switch) findViewById(R.id.collect_qrcode_sw_notification);
    }

    private void set(){
        if(AuthManager.getUserInfo() != null) {
            // The store name is shown only when user info exists; otherwise the layout text stays.
            final String storeName = AuthManager.getUserInfo().storeName;
            tv_storeName.setText(storeName);
        }
        tv_myQrcode.setOnClickListener(v -> {
            // settings not loaded yet
            if(_settingInfoModel == null) return;
            CashierManager.enterMyQRCode(this, _settingInfoModel.cashierUrl, _settingInfoModel.cashierQrcodeSend);
        });
        tv_cashFlow.setOnClickListener(v -> CashierManager.enterCashierTabPage(CollectQRCodeActivity.this));
        sw_notification.setOnCheckedChangeListener((buttonView, isChecked) -> toggleNotification(isChecked));
    }

    private void refreshData(){
        // The loading dialog is dismissed in each of the three callbacks below.
        LoadingDialogManager.getInstance().showLoadingDialog(this);
        CashierWebHelper.getCollectSettingInfo(new IModelResultListener<SettingInfoModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, SettingInfoModel data, List<SettingInfoModel> dataList, String message, String hint) {
                LoadingDialogManager.getInstance().dismissDialog();
                if(data != null) {
                    // Kept for the QR page link and as the revert value for the switch. The switch
                    // listener from set() is already registered, so setting the loaded value calls
                    // toggleNotification whenever it differs from the switch's current state.
                    _settingInfoModel = data;
                    // refresh notification switch
                    sw_notification.setChecked(data.im);
                    // refresh qrcode
                    ImageLoaderHelper.displayImage(data.cashierUrl, iv_qrCode);
                }else {
                    // A success reply without data is handled like a failure: only the message is
                    // shown.
                    showToast(message);
                }
            }

            @Override
            public void onFail(String code, String message, String hint) {
                LoadingDialogManager.getInstance().dismissDialog();
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                LoadingDialogManager.getInstance().dismissDialog();
                showToast(errorMsg);
            }
        });
    }

    private void toggleNotification(final boolean on){
        // Before the settings load there is no saved state, so a placeholder stores the value from
        // before this toggle (!on). For example, turning the switch on early stores false, and a
        // failed request then sets it back off. A later successful refreshData replaces this
        // placeholder.
        if(_settingInfoModel == null){
            _settingInfoModel = new SettingInfoModel();
            _settingInfoModel.im = !on;
        }
        CashierWebHelper.setNotificationSwitch(on, new IModelResultListener() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                // The saved state changes only after the server confirms the new value.
                _settingInfoModel.im = on;
            }

            @Override
            public void onFail(String code, String message, String hint) {
                showToast(message);
                // Puts the switch back to the last confirmed state after a rejected request.
                sw_notification.setChecked(_settingInfoModel.im);
            }

            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg);
                sw_notification.setChecked(_settingInfoModel.im);
            }
        });
    }
}
