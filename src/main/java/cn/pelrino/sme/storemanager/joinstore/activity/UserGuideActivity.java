/*
 * Shows the signed-in user's name and, according to the store status in AuthManager's user info,
 * one of four states: a join button, a checking notice, a failure notice with a retry-labelled
 * button, or a jump to home. onCreate binds the views and the name-click listener, then fills them
 * from the user info AuthManager already holds. onRestart asks AuthManager to update the user info
 * and fills the views again once its callback arrives, so returning to this screen picks up status
 * changes.
 */
package cn.pelrino.sme.storemanager.joinstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.auth.model.UserInfoModel;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.utils.ToastUtils;
import cn.pelrino.sme.component.personalcenter.activity.PersonalCenterActivity;
import cn.pelrino.sme.home.HomeManager;
import cn.pelrino.sme.storemanager.joinstore.JoinStoreManager;

public class UserGuideActivity extends BaseActivity {
    private TextView tvUserName;
    private TextView tvIdentityTip;
    private Button btnIdentity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storemanager_joinstore_user_guide_activity);

        setViews();
        setListener();
        fillData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only onRestart refreshes; the callback runs fillData whether or not isUpdate is true.
        getData();

    }

    private void setViews(){
        tvUserName = findViewById(R.id.user_guide_name_tv);
        tvIdentityTip = findViewById(R.id.user_guide_identity_tv);
        btnIdentity = findViewById(R.id.user_guide_join_btn);
    }

    private void setListener(){
        // Tapping the user name opens the personal center.
        tvUserName.setOnClickListener(v -> {
            Intent intent = new Intent(this,PersonalCenterActivity.class);
            startActivity(intent);
        });

    }

    private void getData(){
        AuthManager.updateUserInfo(new AuthManager.OnGetUserInfoListener() {
            @Override
                public void onGetUserInfo(boolean isUpdate) {

                fillData();
            }
        });
    }

    private void fillData(){
        //用户信息
        UserInfoModel userInfoModel = AuthManager.getUserInfo();
        // With no user info, the name and status views keep their layout defaults.
        if (userInfoModel == null) {
            return;
        }

        if (!TextUtils.isEmpty(userInfoModel.uname)) {
            tvUserName.setText(userInfoModel.uname);
        }

        //审核状态
        int storeStatus = AuthManager.getUserInfo().storeStatus;
        // Status 0 shows the join button, 2 the checking tip, and 3 the failed tip plus the
        // upload-again button; 1 leaves for home. Any other value leaves the views as they are.
        switch (storeStatus){
            case 0:
                tvIdentityTip.setVisibility(View.GONE);
                btnIdentity.setVisibility(View.VISIBLE);
                // Each fillData sets this listener again, replacing the previous one on the same
                // button.
                btnIdentity.setOnClickListener(v -> {
                    JoinStoreManager.enterJoinStoreActivity(this);
                });
                break;
            case 2:
                btnIdentity.setVisibility(View.GONE);
                tvIdentityTip.setVisibility(View.VISIBLE);
                tvIdentityTip.setText(getResources().getString(R.string.user_guide_checking));
                tvIdentityTip.setTextColor(getResources().getColor(R.color._fcac29));
                break;
            case 3:
                tvIdentityTip.setVisibility(View.VISIBLE);
                tvIdentityTip.setTextColor(getResources().getColor(R.color._ef5d4d));
                tvIdentityTip.setText(getString(R.string.user_guide_failed));
                btnIdentity.setVisibility(View.VISIBLE);
                btnIdentity.setText(getString(R.string.user_guide_upload_again));
                // In the failed state the button's click only toasts and starts no new flow.
                btnIdentity.setOnClickListener(v -> {
                    ToastUtils.showShort("审核失败");
                });
                break;
            case 1:
                goHome();
                break;
        }

    }

    /**
     * 进入主页
     */
    private void goHome(){
        // Finishing after entering home keeps Back from returning to this guide.
        HomeManager.enterHome(this);
        finish();
    }





}
