/*
 * Shows the personal center screen: a navigation bar, rows for store assistant management,
 * changing store, the about page and the version, and a logout entry. initView sets the layout,
 * binds each row to this activity's onClick and fills the version label from AppUtils. onClick
 * then routes each row to the manager that opens the matching screen or dialog. The bar's right
 * and middle areas hand their clicks to DevModeManager, the middle one with a callback that logs
 * the user out.
 */
package cn.pelrino.sme.component.personalcenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.SMEApplication;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.autoupdate.UpdateHelper;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.utils.AppUtils;
import cn.pelrino.sme.component.personalcenter.PersonalCenterManager;
import cn.pelrino.sme.storemanager.joinstore.JoinStoreManager;
import cn.pelrino.sme.storemanager.userprivilege.UserPrivilegeManager;

import com.eltetor.web.serverselector.DevModeManager;

public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {

    private YSBNavigationBar mYSBNavigationBar;
    private ViewGroup        mStoreAssistantLayout;
    private ViewGroup        mStoreChangeLayout;
    private ViewGroup        mAboutSmeLayout;
    private ViewGroup        mVersionLayout;
    private View             mLogoutView;
    private TextView         mVersionNameTextView;

    /**
     * Starts the screen from any Context with no extras.
     */
    public static void newInstance(Context ctx) {
        ctx.startActivity(new Intent(ctx, PersonalCenterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.personalcenter_activity_home);
        mYSBNavigationBar = (YSBNavigationBar) findViewById(R.id.personalcenter_tool_bar);
        mYSBNavigationBar.setTitle("我的");

        mYSBNavigationBar.changeStyle(1);

        // The right-side listener passes each tap straight to DevModeManager.manyClicks; what
        // follows is decided there.
        mYSBNavigationBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DevModeManager.manyClicks(PersonalCenterActivity.this);
            }
        });
        mYSBNavigationBar.setMiddleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PersonalCenterActivity ctx = PersonalCenterActivity.this;
                // checkActivation receives the package name and a listener; AuthManager.logout
                // runs only if DevModeManager invokes that listener, and unlike the logout row it
                // neither closes activities nor opens the login screen.
                DevModeManager.checkActivation(ctx, ctx.getPackageName(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AuthManager.logout();
                    }
                });
            }
        });
        mStoreAssistantLayout = (ViewGroup) findViewById(R.id.personalcenter_cl_store_assistant_manage);
        mStoreChangeLayout = (ViewGroup) findViewById(R.id.personalcenter_cl_change_store);
        mAboutSmeLayout = (ViewGroup) findViewById(R.id.personalcenter_cl_about_sme);
        mVersionLayout = (ViewGroup) findViewById(R.id.personalcenter_cl_version);
        mLogoutView = findViewById(R.id.personalcenter_tv_logout);
        mVersionNameTextView = (TextView) findViewById(R.id.personalcenter_tv_version);

        // All five views share this activity as click listener, so onClick switches on their ids;
        // a new row needs both a setOnClickListener call here and a case there.
        mStoreAssistantLayout.setOnClickListener(this);
        mStoreChangeLayout.setOnClickListener(this);
        mAboutSmeLayout.setOnClickListener(this);
        mVersionLayout.setOnClickListener(this);
        mLogoutView.setOnClickListener(this);
        // The label is the formatted resource string with the current version name filled into its
        // placeholder.
        mVersionNameTextView.setText(getString(R.string.personalcenter_version_name, AppUtils.getAppVersionName()));
    }

    private void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personalcenter_cl_store_assistant_manage:
                UserPrivilegeManager.enterUserPrivilegeListActivity(this);
                break;
            case R.id.personalcenter_cl_change_store:
                JoinStoreManager.enterChangeStoreActivity(this);
                break;
            case R.id.personalcenter_cl_about_sme:
                PersonalCenterManager.enterAboutSme(this);
                break;
            case R.id.personalcenter_cl_version:
                // Passes the localized latest-version string to the update check; how and when it
                // is shown is up to UpdateHelper.
                UpdateHelper.showUpdateDialogAfterChecked(getString(R.string.personalcenter_is_latest_version));
                break;
            case R.id.personalcenter_tv_logout:
                // Order matters: the session is cleared first, then open activities are asked to
                // finish, and only then is the login screen started from this activity.
                AuthManager.logout();
                SMEApplication.getInstance().finishAllActivities();
                AuthManager.enterLogin(this);
                break;
            default:
                break;
        }
    }
}
