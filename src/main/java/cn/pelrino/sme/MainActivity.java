/*
 * Launch screen that waits for privacy-policy consent, which is remembered in shared preferences,
 * and then routes the user. With no stored login it goes to the login screen. Otherwise an
 * automatic login chooses home, the user guide or login, and this activity finishes in every case.
 */
package cn.pelrino.sme;

import android.os.Bundle;

import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.auth.LoginActivity;
import cn.pelrino.sme.auth.model.LoginResultModel;
import cn.pelrino.sme.auth.model.STORE_STATE;
import cn.pelrino.sme.home.HomeManager;
import cn.pelrino.sme.privacy.PrivacyPolicyDialog;
import cn.pelrino.sme.storemanager.joinstore.activity.UserGuideActivity;

import com.eltetor.baseview.TITActivity;
import com.eltetor.cache.SharedPreferencesHelper;

/**
 * 启动页：首次启动先征得隐私政策同意，然后自动登录或进入登录界面
 */
public class MainActivity extends TITActivity {

    /** Set when the login screen is opened from here, also by a request's own 40020 handling. */
    private boolean loginOpened;

    @Override
    public void startActivity(android.content.Intent intent) {
        // Every startActivity from this activity passes through here; |= keeps the flag true once
        // any launch of LoginActivity has been seen.
        loginOpened |= intent.getComponent() != null && LoginActivity.class.getName().equals(intent.getComponent().getClassName());
        super.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When consent is already stored the dialog is skipped; otherwise start runs only from
        // onConfirm.
        if (SharedPreferencesHelper.getUserDefault(PrivacyPolicyDialog.KEY_IS_HAS_SHOW_AND_AGREE_PRIVACY_POLICY, Boolean.class, false)) {
            start();
            return;
        }
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this);
        dialog.setConfirmListener(new PrivacyPolicyDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                SharedPreferencesHelper.setUserDefault(PrivacyPolicyDialog.KEY_IS_HAS_SHOW_AND_AGREE_PRIVACY_POLICY, true);
                start();
            }
        });
        dialog.show();
    }

    private void start() {
        // With no stored login, the app goes straight to the login screen without an auto-login
        // call.
        if (!AuthManager.isLogin()) {
            AuthManager.enterLogin(this);
            finish();
            return;
        }
        AuthManager.autoLogin(new AuthManager.OnLoginResultListener() {
            @Override
            public void onLoginResult(boolean isSuccess, LoginResultModel model, String message) {
                if (!isSuccess) {
                    // A 40020 answer opens the login screen itself right after this; open it only if nothing did.
                    getWindow().getDecorView().post(() -> {
                        if (!loginOpened) AuthManager.enterLogin(MainActivity.this);
                        finish();
                    });
                    return;
                } else if (AuthManager.getUserInfo() != null && AuthManager.getUserInfo().storeStatus == STORE_STATE.CHECK_OUT) {
                    HomeManager.enterHome(MainActivity.this);
                } else {
                    startActivity(new android.content.Intent(MainActivity.this, UserGuideActivity.class));
                }
                finish();
            }
        });
    }
}
