/*
 * Runs the home screen shown after login. It lists the user's privileges as a two-column grid of
 * entries, shows a welcome line, the store name and rotating ads, and sends each tapped entry to
 * its own screen or web check. Each time the screen resumes, the user info is reloaded, which then
 * rebuilds the grid and fetches the ads. The header view's server is started in onResume and
 * stopped in onPause. An order number or URL passed in the launching intent opens the matching
 * screen right away.
 */
package cn.pelrino.sme.home;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.advertising.AdManager;
import cn.pelrino.sme.advertising.model.AdsModel;
import cn.pelrino.sme.advertising.model.AdvertisingModel;
import cn.pelrino.sme.advertising.net.AdWebHelper;
import cn.pelrino.sme.advertising.widget.AdPollingView;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.auth.model.Privilege;
import cn.pelrino.sme.auth.model.UserInfoModel;
import cn.pelrino.sme.autoupdate.UpdateHelper;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.basewebview.WebViewManager;
import cn.pelrino.sme.base.utils.StatusBarUtil;
import cn.pelrino.sme.base.utils.ToastUtils;
import cn.pelrino.sme.component.first_manager.FirstManagerScanCheckManager;
import cn.pelrino.sme.component.inventory.InventoryManager;
import cn.pelrino.sme.component.inventory.model.CheckStockModel;
import cn.pelrino.sme.component.inventory.net.InventoryWebHelper;
import cn.pelrino.sme.component.ocr.OcrManager;
import cn.pelrino.sme.component.onlineinquiry.OnlineInquiryManager;
import cn.pelrino.sme.component.personalcenter.activity.PersonalCenterActivity;
import cn.pelrino.sme.component.vdian.VdianManager;
import cn.pelrino.sme.component.vdian.model.EntranceJudgmentModel;
import cn.pelrino.sme.component.vdian.net.VdianEntranceWebHelper;
import cn.pelrino.sme.component.vdian.polling.PollingService;
import cn.pelrino.sme.component.vdian.polling.PollingUtils;
import cn.pelrino.sme.home.adapter.HomeItemOptionsAdapter;
import cn.pelrino.sme.home.event.HomeEvent;
import cn.pelrino.sme.home.widget.HomeHeaderView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eltetor.common.CommonUtil;
import com.eltetor.common.ScreenUtil;
import com.eltetor.utils.FastClickDetectUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.eltetor.web.serverselector.DevModeManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A home screen that doesn't close while a user is logged in: finish only sends its task to the
 * back.
 */
public class HomeActivity extends BaseActivity {
    /**
     * The intent extra key read by getIntentParam; when it is present, the order detail screen
     * opens instead of any URL extra.
     */
    public static final String EXTRA_ORDER_SN = "order_sn";

    private final String LAST_TIME = String.format("flag_receipt_last_time_user_%d", AuthManager.getUserId());
    private ImageView iv_header;
    private TextView tv_welcome;
    private HomeHeaderView hv_headerView;
    private RecyclerView gv_options;
    private AdPollingView<AdvertisingModel> adPollingView;

    /**
     * Set only by a successful refreshData; stays null until the first refresh returns.
     */
    private UserInfoModel _userInfoModel;
    /**
     * The first privilege whose pid is 1, or null if the user has none. It is cleared before every
     * search so a privilege that was removed does not stay.
     */
    private Privilege cashierModel;

    private HomeItemOptionsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, because init looks up views with findViewById. init
        // must run before set, because set uses those views and mAdapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        // Registered here and unregistered in onDestroy, so HomeEvent posts reach this instance
        // only while it exists.
        EventBus.getDefault().register(this);
        init();
        set();
        UpdateHelper.showUpdateDialogAfterChecked(null, false);
        getIntentParam();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Checks the order number first. An intent that carries both extras opens only the order
     * detail screen, and the URL is ignored.
     */
    private void getIntentParam(){
        String order_sn = this.getIntent().getStringExtra(EXTRA_ORDER_SN);
        String url = this.getIntent().getStringExtra("url");
        if(!CommonUtil.isStringEmpty(order_sn)){
            VdianManager.enterVdianOrderDetailActivity(this, order_sn);
        } else if(!CommonUtil.isStringEmpty(url)){
            WebViewManager.enterWebViewActivity(this, url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the grid, the welcome text and the ads reflect changes made on
        // other screens.
        refreshData();
        // Paired with stopServer in onPause, so the header's server runs only while this screen is
        // in the foreground.
        hv_headerView.resetServer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hv_headerView.stopServer();
    }

    @Override
    public void finish() {
        // A logged-in user who leaves this screen keeps the activity alive in the background. Only
        // after logout does it really finish.
        if (AuthManager.isLogin()) {
            moveTaskToBack(true);
        } else {
            super.finish();
        }
        // Runs in both branches, so the polling service is stopped whether the activity finishes
        // or only moves to the back.
        PollingUtils.stopPollingService(this, PollingService.class,
        "cn.pelrino.sme.component.vdian.polling.PollingService");
    }

    private void init() {
        iv_header = this.findViewById(R.id.home_iv_head);
        tv_welcome = this.findViewById(R.id.home_tv_welcome);
        hv_headerView = this.findViewById(R.id.home_hv_header);
        gv_options = this.findViewById(R.id.home_gv_options);
        adPollingView = this.findViewById(R.id.home_ad_ad);
        // Two spans, which is why the spacing decoration in set splits items by even and odd
        // position.
        gv_options.setLayoutManager(new GridLayoutManager(this, 2));
        // Starts empty; refreshData fills it with the user's privileges once the user info has
        // been updated.
        mAdapter = new HomeItemOptionsAdapter(new ArrayList<>());
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.white), false);
    }


    private void set() {
        gv_options.addItemDecoration(new RecyclerView.ItemDecoration() {

            private int distance = ScreenUtil.dp2px(HomeActivity.this, 10);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Subtracts the adapter's header views so that position counts data items only.
                // Positions below zero (headers) or past the data (footers) get no offsets.
                int position = parent.getChildAdapterPosition(view)
                        - mAdapter.getHeaderLayoutCount();
                if (position >= mAdapter.getData().size() || position < 0) {
                    return;
                }
                // Example with distance 10dp: item 4 is in the left column and gets bottom 10dp,
                // right 5dp; item 5 gets bottom 10dp, left 5dp. The two halves meet to form a 10dp
                // gap between columns.
                outRect.bottom = distance;
                if (position % 2 == 0) {
                    outRect.right = distance / 2;
                } else {
                    outRect.left = distance / 2;
                }
            }
        });
        iv_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalCenterActivity.newInstance(HomeActivity.this);
            }
        });
        gv_options.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Items that are not a Privilege are ignored, so the cast below cannot fail.
                if (!(mAdapter.getItem(position) instanceof Privilege)) {
                    return;
                }
                Privilege privilege = (Privilege) mAdapter.getItem(position);
                switch (privilege.pid) {
                    case 2:
                        // Only this entry guards against repeated taps. A double tap would
                        // otherwise send two stock-check requests.
                        if (FastClickDetectUtil.isFastClick()) {
                            return;
                        }
                        // This entry and the pid 9 and 8 entries require the header to report
                        // online status. Without it they show a toast and open nothing.
                        if (!hv_headerView.isOnlineStatus()) {
                            ToastUtils.showShort(getString(R.string.please_run_pc_sme));
                            return;
                        }
                        getEnterCheckStock();
                        break;
                    case 3:
                        OnlineInquiryManager.enterOnlineInquiry(HomeActivity.this, privilege.url);
                        break;
                    case 7:
                        //微店进货
                        showLoadingView();
                        VdianEntranceWebHelper.EntranceJudgment(new IModelResultListener<EntranceJudgmentModel>() {
                            @Override
                            public boolean onGetResultModel(NetResultModel resultModel) {
                                hideLoadingView();
                                return true;
                            }

                            @Override
                            public void onSuccess(String code, EntranceJudgmentModel data, List<EntranceJudgmentModel> dataList, String message, String hint) {
                                // Status 0 opens a web view at the URL the server returned; status
                                // 1 opens the order manager. Any other status leaves the user on
                                // this screen.
                                switch (data.status) {
                                    case 0:
                                        //跳转到开通页
                                        VdianManager.enterVdianSupplicationWebview(HomeActivity.this, data.url);
                                        break;
                                    case 1:
                                        //跳转到订单管理页面
                                        VdianManager.enterVdianOrderManagerActivity(HomeActivity.this);
                                        break;
                                    default:
                                        break;
                                }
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
                        break;
                    case 9:
                        if (!hv_headerView.isOnlineStatus()) {
                            ToastUtils.showShort(getString(R.string.please_run_pc_sme));
                            return;
                        }
                        FirstManagerScanCheckManager.enterFirstManagerScanCheckActivity(HomeActivity.this, null);
                        break;
                    case 8:
                        if (!hv_headerView.isOnlineStatus()) {
                            ToastUtils.showShort(getString(R.string.please_run_pc_sme));
                            return;
                        }
                        OcrManager.enterTakePhotoGuideActivity(HomeActivity.this);
                        break;
                    default:
                        break;
                }
            }
        });
        // show build and server info when not on the default server
        if (!DevModeManager.isDefault()) {
            TextView tvServerType = findViewById(R.id.server_type);
            // Html.fromHtml is used so the br tag becomes a line break between the two lines of
            // text.
            String txt = "build : 1272<br/>掌店易:" + DevModeManager.getServerInfo();
            tvServerType.setText(Html.fromHtml(txt));
        }
    }

    private void refreshData() {
        // When the update fails, nothing on screen changes and the ads are not fetched.
        AuthManager.updateUserInfo(isSuccess -> {
            if (isSuccess) {
                _userInfoModel = AuthManager.getUserInfo();
                // A successful update can still leave no stored user info. In that case the grid,
                // the welcome text and the ads all stay as they were.
                if (_userInfoModel == null) {
                    return;
                }
                cashierModel = null;
                for (Privilege item : _userInfoModel.privileges) {
                    if (item.pid == 1) {
                        cashierModel = item;
                        break;
                    }
                }
                if (TextUtils.isEmpty(_userInfoModel.uname)) {
                    // When uname is empty, a fixed greeting is shown instead of the format string,
                    // which would leave a blank where the name goes.
                    tv_welcome.setText("欢迎您");
                } else {
                    tv_welcome.setText(String.format(getString(R.string.home_welcome_format),
                            _userInfoModel.uname));
                }
                hv_headerView.setStoreName(_userInfoModel.storeName);

                // The grid gets the same privilege list that was searched for cashierModel, so the
                // pid 1 entry also appears as an item.
                mAdapter.setDataList(_userInfoModel.privileges);
                mAdapter.notifyDataSetChanged();
                // Called only after a successful user refresh, so a new ads request goes out on
                // every resume.
                getAds();
            }
        });
    }

    private void getEnterCheckStock() {
        InventoryWebHelper.enterCheckStock(new IModelResultListener<CheckStockModel>() {
            @Override
            public void onSuccess(String code, CheckStockModel data, List<CheckStockModel> dataList, String message, String hint) {
                // States 0 and 1 both open the install screen, and that screen is given the
                // returned model. State 2 opens the scan check directly. Any other state opens
                // nothing.
                switch (data.state) {
                    case 0:
                    case 1:
                        // 应用安装页
                        InventoryManager.enterApplyInstallActivity(HomeActivity.this, data);
                        break;
                    case 2:
                        // enter scan check
                        InventoryManager.enterScanCheckActivity(HomeActivity.this);
                        break;
                }
            }

            @Override
            public void onFail(String code, String message, String hint) {
                // A server-side failure shows its message as a toast.
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }
        });
    }

    private void getAds() {
        AdWebHelper.getAds(new IModelResultListener<AdsModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, AdsModel data, List<AdsModel> dataList, String message, String hint) {
                // A null or empty ad list returns early, so the ad view's visibility and its
                // earlier data are left unchanged.
                if (data.ads == null || data.ads.size() <= 0) {
                    return;
                }
                adPollingView.setVisibility(View.VISIBLE);
                // The view takes an array, so the list is copied into one. The click listener is
                // set again on every successful fetch.
                adPollingView.setData(data.ads.toArray(new AdvertisingModel[0]));
                adPollingView.setOnAdClickListener(model -> AdManager.handleAd(model));
            }

            @Override
            public void onFail(String code, String message, String hint) {
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
    }

    private void checkExtras() {
        Bundle d = this.getIntent().getExtras();
        if (d == null) {
            return;
        }
        if (d.containsKey("url")) {
            WebViewManager.enterWebViewActivity(this, d.getString("url"));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HomeEvent homeEvent) {
        if (homeEvent != null && homeEvent.type == HomeEvent.TYPE_FRESH_ONLINE_STATUS) {
        }
    }
}
