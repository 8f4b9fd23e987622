/*
 * Shows the signed-in user's identity, store and payout details fetched from the server, and links
 * to the bank protocol page and the qualification re-upload flow. onCreate inflates and binds the
 * views first, then initData requests the identity info. The callback passes the result to
 * setModel, which stores it in mMyIdentityInfoModel and fills in or hides each section. onClick
 * later reads that stored model to pick a destination. onActivityResult repeats the request when a
 * result arrives with REQUEST_CODE and RESULT_OK.
 */
package cn.pelrino.sme.component.personalcenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.auth.model.UserInfoModel;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.baseviews.basewebview.SMEWebViewActivity;
import cn.pelrino.sme.component.personalcenter.model.MyIdentityInfoModel;
import cn.pelrino.sme.component.personalcenter.net.PersonalCenterWebHelper;
import cn.pelrino.sme.storemanager.joinstore.JoinStoreManager;

import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

/**
 * @Description: 我的身份信息
 */
public class MyIdentityInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Checked in onActivityResult: a result with this code and RESULT_OK reloads the identity
     * info.
     */
    public static final int REQUEST_CODE = 1001;


    /**
     * Launches the screen with a plain startActivity from any Context, so no request code is
     * attached here.
     */
    public static void newInstance(@NonNull Context context) {
        Intent intent = new Intent(context, MyIdentityInfoActivity.class);
        context.startActivity(intent);
    }

    private YSBNavigationBar mNavigationBar;

    private TextView mNameTextView;
    private View mAdminTipsView;

    private TextView mStoreNameTextView;
    private TextView mStoreTypeTextView;
    private TextView mStoreAddressTextView;
    private TextView mUserPhoneTextView;

    private ViewGroup mReceiptInfoLayout;
    private TextView mReceiptNameTextView;
    private TextView mReceiptIdentityNumberTextView;
    private TextView mReceiptPhoneNumberTextView;
    private TextView mReceiptCardNumberTextView;

    private ViewGroup mNetBankInfoLayout;
    private TextView mNetBankNumberTextView;
    private TextView mNetBankRatioTextView;
    private TextView mNetBankProtocolTextView;

    private TextView mReUploadIndentityInfo;

    /**
     * Last model passed to setModel, possibly null; both click actions in onClick do nothing while
     * it is null.
     */
    private MyIdentityInfoModel mMyIdentityInfoModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    /**
     * Must run before initData, because setModel writes into every view bound here and onClick
     * depends on the two listeners set at the end.
     */
    private void initView() {
        setContentView(R.layout.personalcenter_activity_my_indentity_info);
        mNavigationBar = findViewById(R.id.my_indentity_info_tool_bar);
        mNavigationBar.setTitle("我的身份信息");
        mNameTextView = findViewById(R.id.my_indentity_info_tv_name);
        mAdminTipsView = findViewById(R.id.my_indentity_info_fl_admin);
        mUserPhoneTextView = findViewById(R.id.my_indentity_info_tv_phone_number);
        mStoreAddressTextView = findViewById(R.id.my_indentity_info_tv_store_address);
        mStoreTypeTextView = findViewById(R.id.my_indentity_info_tv_store_type);
        mStoreNameTextView = findViewById(R.id.my_indentity_info_tv_store_name);

        mReceiptInfoLayout = findViewById(R.id.my_indentity_info_cl_receipt);
        mReceiptNameTextView = findViewById(R.id.my_indentity_info_tv_receipt_name);
        mReceiptIdentityNumberTextView = findViewById(R.id.my_indentity_info_tv_receipt_indentity_number);
        mReceiptPhoneNumberTextView = findViewById(R.id.my_indentity_info_tv_receipt_phone_number);
        mReceiptCardNumberTextView = findViewById(R.id.my_indentity_info_tv_receipt_card_number);

        mNetBankInfoLayout = findViewById(R.id.my_indentity_info_cl_net_business_bank);
        mNetBankNumberTextView = findViewById(R.id.my_indentity_info_tv_net_business_bank_number);
        mNetBankRatioTextView = findViewById(R.id.my_indentity_info_tv_cash_rate);
        mNetBankProtocolTextView = findViewById(R.id.my_indentity_info_tv_net_business_bank_protocol);


        mReUploadIndentityInfo = findViewById(R.id.my_indentity_info_tv_reset_upload_info);

        mNetBankProtocolTextView.setOnClickListener(this);
        mReUploadIndentityInfo.setOnClickListener(this);
    }

    /**
     * The loading view shown here is hidden in onGetResultModel. A failure or error only shows a
     * toast and leaves the views as they were.
     */
    private void initData() {
        showLoadingView();
        PersonalCenterWebHelper.getIdentityInfo(new IModelResultListener<MyIdentityInfoModel>() {
            @Override
            public void onSuccess(String code, MyIdentityInfoModel data, List<MyIdentityInfoModel> dataList, String message, String hint) {
                setModel(data);
            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                hideLoadingView();
                return true;
            }

            @Override
            public void onFail(String code, String message, String hint) {
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg);
            }
        });
    }

    /**
     * The field is assigned before the null check, so a null result clears any earlier model and
     * disables the click actions. The views keep whatever they showed before.
     */
    private void setModel(MyIdentityInfoModel myIdentityInfoModel) {
        mMyIdentityInfoModel = myIdentityInfoModel;
        if (mMyIdentityInfoModel == null) {
            return;
        }
        //用户信息
        mNameTextView.setText(mMyIdentityInfoModel.userName);
        // Position 1 is the store manager, and the admin tip appears only for that value.
        mAdminTipsView.setVisibility(mMyIdentityInfoModel.position == 1 ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(mMyIdentityInfoModel.phone)) {
            mUserPhoneTextView.setVisibility(View.GONE);
        } else {
            mUserPhoneTextView.setVisibility(View.VISIBLE);
            mUserPhoneTextView.setText(mMyIdentityInfoModel.phone);
        }
        //店铺信息
        if (TextUtils.isEmpty(mMyIdentityInfoModel.storeName)) {
            mStoreNameTextView.setVisibility(View.GONE);
            mStoreTypeTextView.setVisibility(View.GONE);
        } else {
            mStoreNameTextView.setVisibility(View.VISIBLE);
            mStoreNameTextView.setText(mMyIdentityInfoModel.storeName);
        }

        if (TextUtils.isEmpty(mMyIdentityInfoModel.address)) {
            mStoreAddressTextView.setVisibility(View.GONE);
        } else {
            mStoreAddressTextView.setVisibility(View.VISIBLE);
            mStoreAddressTextView.setText(mMyIdentityInfoModel.address);
        }
        // Receipt and net-bank sections appear only for position 1 with status 4. For example,
        // position 1 with status 3 hides both, and any other position hides both whatever its
        // status.
        if (1 == mMyIdentityInfoModel.position) {
            // 店长

            if (mMyIdentityInfoModel.status != 4) {
                // 未审核通过的不显示
                mReceiptInfoLayout.setVisibility(View.GONE);
                mNetBankInfoLayout.setVisibility(View.GONE);
            } else {
                mReceiptInfoLayout.setVisibility(View.VISIBLE);
                mNetBankInfoLayout.setVisibility(View.VISIBLE);
                mReceiptNameTextView.setText(mMyIdentityInfoModel.opername);
                mReceiptIdentityNumberTextView.setText(mMyIdentityInfoModel.identityNo);
                mReceiptCardNumberTextView.setText(mMyIdentityInfoModel.bankcardNo);
                mReceiptPhoneNumberTextView.setText(mMyIdentityInfoModel.bankcardTel);

                mNetBankNumberTextView.setText(mMyIdentityInfoModel.mybankAcct);
                mNetBankRatioTextView.setText(mMyIdentityInfoModel.ratio);
            }
        } else {
            // 员工
            mReceiptInfoLayout.setVisibility(View.GONE);
            mNetBankInfoLayout.setVisibility(View.GONE);
        }

        // The re-upload entry follows the server flag directly, so a later reload can hide it
        // again.
        if (mMyIdentityInfoModel.hasLoadIdentifyAuthEntrance) {
            mReUploadIndentityInfo.setVisibility(View.VISIBLE);
        } else {
            mReUploadIndentityInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the protocol link and the re-upload entry register this listener in initView; any
        // other id falls through to default.
        switch (v.getId()) {
            case R.id.my_indentity_info_tv_net_business_bank_protocol:
                //点击查看网商银行协议
                if (mMyIdentityInfoModel != null) {
                    String aimUrl = mMyIdentityInfoModel.protocol;
                    if (TextUtils.isEmpty(aimUrl) || !(aimUrl.startsWith("http://") || aimUrl.startsWith("https://"))) {
                        return;
                    }
                    Intent intent = new Intent(this, SMEWebViewActivity.class);
                    intent.putExtra("url", aimUrl);
                    startActivity(intent);
                }
                break;
            case R.id.my_indentity_info_tv_reset_upload_info:
                //重新上传资质
                UserInfoModel userInfo = AuthManager.getUserInfo();
                if (mMyIdentityInfoModel == null) {
                    break;
                }
                // againApplyId -1 opens the re-upload screen with the cached store name. Any other
                // value opens the authentication screen with that id, the cached store id and the
                // constant 1.
                if (mMyIdentityInfoModel.againApplyId == -1) {
                    JoinStoreManager.enterReUploadActivityFromIdentity(this, userInfo.storeName);
                } else {
                    //用是否有重新上传  申请入驻 这个接口来判断 没有就是-1  有就是真实Id
                    JoinStoreManager.enterAuthenticationActivity(this, mMyIdentityInfoModel.againApplyId, userInfo.storeId, 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            //修改资质成功
            initData();
        }
    }
}
