/*
 * Login screen using a phone number and an SMS verification code. The get-code button checks the
 * phone format, requests a code and disables itself during a 60-step countdown. Finishing the code
 * input calls AuthManager.login, and the result decides between the home screen and the user guide
 * based on storeStatus. Code entry is blocked by moving focus away until the agreement box is
 * ticked, and the protocol and policy links fetch their URLs from system config. Closing this
 * screen while still logged out finishes all activities.
 */
package cn.pelrino.sme.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.SMEApplication;
import cn.pelrino.sme.auth.net.AuthWebHelper;
import cn.pelrino.sme.autoupdate.UpdateHelper;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.VerifyCodeView;
import cn.pelrino.sme.base.baseviews.basewebview.WebViewManager;
import cn.pelrino.sme.base.utils.RegexUtils;
import cn.pelrino.sme.base.utils.StatusBarUtil;
import cn.pelrino.sme.component.personalcenter.activity.PersonalCenterActivity;
import cn.pelrino.sme.getsystemconfig.GetSysConfHelper;
import cn.pelrino.sme.home.HomeActivity;
import cn.pelrino.sme.home.HomeManager;
import cn.pelrino.sme.storemanager.joinstore.activity.UserGuideActivity;

import com.lihang.ShadowLayout;
import com.eltetor.common.ScreenUtil;
import com.eltetor.utils.FastClickDetectUtil;
import com.eltetor.web.serverselector.DevModeManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LoginActivity extends BaseActivity {
    private EditText edt_phone;

    private CheckBox mCbAgree;
    private TextView mTvProtocol;
    private TextView mTvPolicy;

    private TextView btn_getVerifyCode;
    private VerifyCodeView vcv_verifyCode;
    private TextView tv_hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        init();
        set();
        // The update check dialog runs every time this screen is created.
        UpdateHelper.showUpdateDialogAfterChecked(null, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the login screen without a session finishes every activity, not just this one.
        if (!AuthManager.isLogin()) {
            SMEApplication.getInstance().finishAllActivities();
        }
    }

    private void init() {
        edt_phone = findViewById(R.id.auth_edt_phone);
        mCbAgree = findViewById(R.id.cb_auth_agree);
        mTvProtocol = findViewById(R.id.tv_auth_agree_protocol);
        mTvPolicy = findViewById(R.id.tv_auth_agree_policy);
        btn_getVerifyCode = findViewById(R.id.auth_btn_get_verify_code);
        vcv_verifyCode = findViewById(R.id.auth_vcv_verify_code);
        tv_hint = findViewById(R.id.auth_tv_hint);

        vcv_verifyCode.setGap(ScreenUtil.dp5());
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.white), false);
    }

    private void set() {
        btn_getVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = edt_phone.getText().toString();
                // An invalid phone only shows a toast; no request is sent and the countdown does
                // not start.
                if (!RegexUtils.isPhoneNumber(phone)) {
                    showToast(getText(R.string.auth_input_phone_error).toString());
                } else {
                    // The request's result is not awaited, so the countdown starts right after
                    // sending. Focus then moves to the phone field's parent, and the keyboard is
                    // hidden in a task posted 10 ms later.
                    AuthWebHelper.getVerifyCode(phone);
                    countDown();
                    ((ViewGroup) edt_phone.getParent()).requestFocus();
                    edt_phone.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideInput();
                        }
                    }, 10);
                }
            }
        });

        mTvProtocol.setOnClickListener(view -> {
            // Rapid repeated taps are ignored through FastClickDetectUtil.
            if (FastClickDetectUtil.isFastClick()) {
                return;
            }
            // The URL comes from a server config key, and the result is passed to the web view
            // whether or not isSuccess is true.
            GetSysConfHelper.getSystemConfig(new String[]{"SE_APP_PROTOCOL_URL"}, new GetSysConfHelper.OnGetSystemConfigListener() {
                @Override
                public void onGetConfig(boolean isSuccess, String result, Map<String, String> settingsMap) {
                    WebViewManager.enterWebViewActivity(view.getContext(), result);
                }
            });
        });

        mTvPolicy.setOnClickListener(view -> {
            if (FastClickDetectUtil.isFastClick()) {
                return;
            }
            GetSysConfHelper.getSystemConfig(new String[]{"SE_APP_PRIVACY_POLICY_URL"}, new GetSysConfHelper.OnGetSystemConfigListener() {
                @Override
                public void onGetConfig(boolean isSuccess, String result, Map<String, String> settingsMap) {
                    WebViewManager.enterWebViewActivity(view.getContext(), result);
                }
            });
        });

        vcv_verifyCode.setOnVerifyCodeInputFinishListener(new VerifyCodeView.OnVerifyCodeInputFinishListener() {
            @Override
            public void onVerifyCodeInputted(String inputtedCode) {
                // The phone is checked again at code completion, since the field can be edited
                // after the code is sent.
                String phone = edt_phone.getText().toString();
                if (!RegexUtils.isPhoneNumber(phone)) {
                    showToast(getText(R.string.auth_input_phone_error).toString());
                } else {
                    login(phone);
                    hideInput();
                }
            }
        });

        vcv_verifyCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Without agreement, focus is pulled to the code view's parent, which is made
                // focusable first so it can take focus, and the keyboard is hidden so no code can
                // be typed. The toast is skipped on rapid repeats.
                if (hasFocus && !mCbAgree.isChecked()) {
                    if (!FastClickDetectUtil.isFastClick()) {
                        showToast(getText(R.string.text_read_protocol_and_policy).toString());
                    }
                    ((ViewGroup) vcv_verifyCode.getParent()).setFocusableInTouchMode(true);
                    ((ViewGroup) vcv_verifyCode.getParent()).setFocusable(true);
                    ((ViewGroup) vcv_verifyCode.getParent()).requestFocus();
                    vcv_verifyCode.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideInput();

                        }
                    }, 10);
                }
            }
        });

        // Any change to the box, ticked or unticked, moves focus off the code view and hides the
        // keyboard; the user must tap the code view again to type.
        mCbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ((ViewGroup) vcv_verifyCode.getParent()).setFocusableInTouchMode(true);
                ((ViewGroup) vcv_verifyCode.getParent()).setFocusable(true);
                ((ViewGroup) vcv_verifyCode.getParent()).requestFocus();
                hideInput();
            }
        });

        // 进入开发设置页
        try {
            // Developer entry points. Errors while wiring them are caught and printed, so the rest
            // of setup is not stopped.
            findViewById(R.id.auth_dev_activated).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DevModeManager.manyClicks(LoginActivity.this);
                }
            });

            findViewById(R.id.auth_welcome_to_sme_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DevModeManager.goToTargetActivity(LoginActivity.this, PersonalCenterActivity.class);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The server label appears only when DevModeManager is not in its default mode.
        if (!DevModeManager.isDefault()) {
            TextView tvServerType = findViewById(R.id.server_type);
            tvServerType.setText(Html.fromHtml("build : 1272<br/>"
                    + "掌店易:" + DevModeManager.getServerInfo()));
        }
    }

    private void login(String phone) {
        // Hides the hint from an earlier failure while the new attempt runs.
        tv_hint.setVisibility(View.GONE);
        AuthManager.login(phone, vcv_verifyCode.getVerifyCode(), (isSuccess, loginResultModel, message) -> {
            if (isSuccess) {
                if (AuthManager.getUserInfo() != null) {
                    // storeStatus 1 opens home, unless HomeActivity is already running, and closes
                    // this screen. Any other status finishes all activities and opens
                    // UserGuideActivity.
                    if (AuthManager.getUserInfo().storeStatus == 1) {
                        // 首页如果已启动，就不再启动
                        if (SMEApplication.getInstance().getActivity(HomeActivity.class) == null) {
                            HomeManager.enterHome(LoginActivity.this);
                        }
                        finish();
                    } else {
                        SMEApplication.getInstance().finishAllActivities();
                        startActivity(new Intent(LoginActivity.this, UserGuideActivity.class));
                    }
                } else {
                    // A successful result without user info only shows a toast and stays on this
                    // screen.
                    showToast("获取用户信息失败");
                }
            } else {
                // On failure the message is shown and the code boxes are cleared for another try.
                tv_hint.setVisibility(View.VISIBLE);
                tv_hint.setText(message);
                vcv_verifyCode.setText("");
            }
        });
    }

    private void countDown() {
        btn_getVerifyCode.setEnabled(false);
        // Trace: the first run shows 60 and leaves 59, then reposts itself every 1000 ms. The 60th
        // run shows 1 and leaves 0. The next run, about 60 s after the start, re-enables the
        // button and restores its text, background and shadow colour.
        final AtomicInteger count = new AtomicInteger(60);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (count.get() == 0) {
                    btn_getVerifyCode.setEnabled(true);
                    btn_getVerifyCode.setText(R.string.auth_get_verify_code);
                    btn_getVerifyCode.setBackgroundResource(R.drawable.bg_solid_0385e8_corner_30dp);
                    ((ShadowLayout) btn_getVerifyCode.getParent()).setmShadowColor(getResources().getColor(R.color._0385e8));
                } else {
                    btn_getVerifyCode.postDelayed(this, 1000);
                    btn_getVerifyCode.setText(String.format(getString(R.string.auth_get_verify_code_again), count.getAndAdd(-1)));
                    btn_getVerifyCode.setBackgroundResource(R.drawable.bg_solid_bebebe_corner_30dp);
                    ((ShadowLayout) btn_getVerifyCode.getParent()).setmShadowColor(getResources().getColor(R.color._666666));
                }
            }
        };
        // The first tick runs at once through post, so the countdown text replaces the label
        // immediately.
        btn_getVerifyCode.post(runnable);
    }

    private void hideInput() {
        // INPUT_METHOD_SERVICE is the Context constant, reached here through HomeActivity. The
        // code view's window token identifies this activity's window, so the keyboard is hidden
        // whichever field opened it.
        InputMethodManager imm = (InputMethodManager) getSystemService(HomeActivity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(vcv_verifyCode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


}
