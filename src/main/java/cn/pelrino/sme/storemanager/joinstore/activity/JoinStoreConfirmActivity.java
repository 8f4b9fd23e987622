/*
 * Shows the confirmation screen reached after a store QR code is scanned. onCreate reads the store
 * name and QR string from the launching intent, inflates and binds the views, then wires the click
 * handlers. The protocol and policy links each fetch one system-config entry and open the string
 * it returns in a web view. The join button sends the QR string to the join request, but only
 * while the agreement box is checked. On success all activities are finished, home is entered and
 * a HomeEvent is posted; on failure this screen closes and toasts the server message.
 */
package cn.pelrino.sme.storemanager.joinstore.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.SMEApplication;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.baseviews.basewebview.WebViewManager;
import cn.pelrino.sme.base.utils.ToastUtils;
import cn.pelrino.sme.getsystemconfig.GetSysConfHelper;
import cn.pelrino.sme.home.HomeManager;
import cn.pelrino.sme.home.event.HomeEvent;
import cn.pelrino.sme.storemanager.joinstore.net.JoinStoreWebHelper;

import com.eltetor.utils.FastClickDetectUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/***
 * 扫码完成,审核确认
 *
 */
public class JoinStoreConfirmActivity extends BaseActivity {

    /**
     * Intent extra keys the launching screen must use; getParentIntent reads both values as
     * strings.
     */
    public static final String EXTRA_JOIN_STORE_NAME = "EXTRA_JOIN_STORE_NAME";
    public static final String EXTRA_JOIN_STORE_QR_CODE = "EXTRA_JOIN_STORE_QR_CODE";

    /**
     * These empty defaults are replaced by whatever getStringExtra returns, which is null when an
     * extra is absent; a null name then prints as "null" after the prefix in setStoreName.
     */
    private String mQRCodeStr = "";
    private String mStoreName = "";

    private YSBNavigationBar mNav;
    private TextView mTvStoreName;
    private CheckBox mCbAgree;
    private TextView mTvProtocol;
    private TextView mTvPolicy;
    private TextView mTvJoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read first because set() fills the name label, and the join handler reads
        // mQRCodeStr when it is clicked.
        getParentIntent();
        // init() must precede set(): it calls setContentView and looks up the views that set()
        // attaches listeners to, which would otherwise still be null.
        init();
        set();
    }

    /**
     * 获取外层传递参数
     */
    private void getParentIntent() {
        try {
            mQRCodeStr = getIntent().getStringExtra(EXTRA_JOIN_STORE_QR_CODE);
            mStoreName = getIntent().getStringExtra(EXTRA_JOIN_STORE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 填充店铺名称
     */
    private void setStoreName(){
        // For example, a store name of "A" is shown as 您即将加入A.
        mTvStoreName.setText("您即将加入"+mStoreName);
    }

    /**
     * 设置数据
     */
    private void set() {
        mTvProtocol.setOnClickListener(v -> {
            // A tap that follows the previous one too quickly is dropped, so a burst of taps
            // starts only one config request.
            if (FastClickDetectUtil.isFastClick()) {
                return;
            }

            // Requests the single key SE_APP_PROTOCOL_URL; the callback opens the string it
            // receives as its second argument, using the tapped view's context.
            GetSysConfHelper.getSystemConfig(new String[]{
                            "SE_APP_PROTOCOL_URL" },
                    new GetSysConfHelper.OnGetSystemConfigListener() {
                        @Override
                        public void onGetConfig(boolean isSuc, String userRejectProtol, Map<String, String> configs) {

                            WebViewManager.enterWebViewActivity(v.getContext(), userRejectProtol);
                        }
                    });
        });
        mTvPolicy.setOnClickListener(v -> {
            if (FastClickDetectUtil.isFastClick()) {
                return;
            }

            // Same flow as the protocol link, but with the key SE_APP_PRIVACY_POLICY_URL.
            GetSysConfHelper.getSystemConfig(new String[]{
                            "SE_APP_PRIVACY_POLICY_URL" },
                    new GetSysConfHelper.OnGetSystemConfigListener() {
                        @Override
                        public void onGetConfig(boolean isSuc, String privacyPolicy, Map<String, String> configs) {

                            WebViewManager.enterWebViewActivity(v.getContext(), privacyPolicy);
                        }
                    });
        });

        mTvJoin.setOnClickListener(v -> {
            // Joining is blocked until the agreement box is checked; the toast asks the user to
            // read the protocol and policy, and no request is sent.
            if(!mCbAgree.isChecked()){
                showToast(getString(R.string.text_read_protocol_and_policy));
                return;
            }
            // The loading view shown here is hidden again in each of onError, onSuccess and onFail
            // below.
            showLoadingView();
            JoinStoreWebHelper.scanQrCodeJoinStore(mQRCodeStr, new IModelResultListener<NetResultModel>() {
                @Override
                public boolean onGetResultModel(NetResultModel resultModel) {
                    return true;
                }

                @Override
                public void onError(String errorMsg) {
                    hideLoadingView();

                    ToastUtils.showShort(errorMsg);
                }

                @Override
                public void onSuccess(String code, NetResultModel data, List<NetResultModel> dataList, String message, String hint) {
                    hideLoadingView();
                    // All activities are finished through the application before home is opened
                    // from this activity's context.
                    SMEApplication.getInstance().finishAllActivities();
                    HomeManager.enterHome(JoinStoreConfirmActivity.this);

                    // Posted after home is entered, so that home listeners can reload the online
                    // status now that the store has been joined.
                    EventBus.getDefault().post(new HomeEvent(HomeEvent.TYPE_FRESH_ONLINE_STATUS, null));
                }

                @Override
                public void onFail(String code, String message, String hint) {
                    hideLoadingView();
                    // A failed join closes this screen rather than leaving it open for another
                    // try; the server message is then toasted.
                    JoinStoreConfirmActivity.this.finish();

                    ToastUtils.showShort(message);
                }
            });
        });

        setStoreName();
    }

    /**
     * 初始化
     */
    private void init() {
        // The IDs looked up below must exist in this layout, because findViewById returns null
        // otherwise and set() would then fail on its first listener call.
        setContentView(R.layout.storemanager_joinstore_confirm_activity);

        mNav = findViewById(R.id.nav_store_manager_join_store_confirm);
        mTvStoreName = findViewById(R.id.tv_store_manager_join_store_confirm_store_name);
        mCbAgree = findViewById(R.id.cb_store_manager_join_store_confirm_agree);
        mTvProtocol = findViewById(R.id.tv_store_manager_join_store_confirm_agree_protocol);
        mTvPolicy = findViewById(R.id.tv_store_manager_join_store_confirm_agree_policy);
        mTvJoin = findViewById(R.id.tv_store_manager_join_store_confirm_join);

    }
}
