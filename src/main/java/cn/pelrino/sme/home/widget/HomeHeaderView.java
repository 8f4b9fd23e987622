/*
 * Header view that shows the store name and the desktop client's connection status. resetServer
 * starts a Timer that posts refreshOnlineStatus to the UI thread. Each refresh stamps
 * currentFreshStatusTime and sends a status request whose StatusModelResultListener carries that
 * stamp. A reply is applied only while its stamp still matches: setPcStatusData handles success,
 * and setStatusFail handles failure or error. stopServer and detaching from the window cancel the
 * timer.
 */
package cn.pelrino.sme.home.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.net.AuthWebHelper;
import cn.pelrino.sme.base.baseviews.LKImageView;
import cn.pelrino.sme.base.baseviews.basewebview.WebViewManager;
import cn.pelrino.sme.home.model.DrugStoreOnlineInfoStatusModel;

import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeHeaderView extends FrameLayout {

    private boolean isRefreshLoadingStatus = true;
    /**
     * Stamp of the latest refresh, and replies that carry an older stamp are ignored.
     */
    private long currentFreshStatusTime;

    private Context mContext;
    private LKImageView iv_background;
    private TextView tv_storeName;

    private ViewGroup layout_pc_status;
    private TextView tv_pc_name;
    private TextView tv_pc_version;
    private TextView tv_pc_erp_name;

    private ImageView iv_pc_status_dot;
    private TextView tv_pc_status;

    /**
     * Last applied status, read by isOnlineStatus and set back to null after a failed refresh.
     */
    private DrugStoreOnlineInfoStatusModel drugStoreOnlineInfoStatusModel;
    /**
     * Null when polling is stopped; resetServer sets it, and stopServer or detaching clears it.
     */
    private Timer timer;

    public HomeHeaderView(Context context) {
        super(context);
        init();
        set();
    }

    public HomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        set();
    }

    public HomeHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        set();
    }

    public HomeHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        set();
    }

    private void set() {
    }

    private void init() {
        mContext = getContext();
        // Inflates into this FrameLayout itself, so the lookups below search the inflated
        // children.
        LayoutInflater.from(mContext).inflate(R.layout.home_header_view_layout, this);
        iv_background = findViewById(R.id.home_header_view_iv_background);
        tv_storeName = findViewById(R.id.home_header_view_tv_store_name);
        layout_pc_status = findViewById(R.id.home_header_view_status_rl);
        tv_pc_name = findViewById(R.id.home_header_view_status_tv_name);
        tv_pc_version = findViewById(R.id.home_header_view_status_tv_version);
        tv_pc_erp_name = findViewById(R.id.home_header_view_status_tv_erp_name);

        iv_pc_status_dot = findViewById(R.id.home_header_view_status_iv_dot);
        tv_pc_status = findViewById(R.id.home_header_view_status_tv_status);

    }


    /**
     * Cancels polling and nulls the timer, so a repeated call does nothing.
     */
    public void stopServer(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Starts polling on a Timer thread, with the first refresh 500 ms after the call and later
     * ones every 10000 ms.
     */
    public void resetServer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs off the UI thread, so the refresh is posted to this view to run
                // on the UI thread before any view is touched.
                HomeHeaderView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshOnlineStatus();
                    }
                });
            }
        }, 500, 10000);
    }

    public void refreshOnlineStatus() {
        // A new stamp is taken for each request. If two refreshes overlap, for example with stamps
        // 1000 and 11000, only the reply carrying 11000 matches and updates the views.
        isRefreshLoadingStatus = true;
        currentFreshStatusTime = System.currentTimeMillis();
        AuthWebHelper.drugStoreOnlineInfoStatus(new StatusModelResultListener(this, currentFreshStatusTime));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops polling when the view leaves the window, so the Timer no longer posts to a
        // detached view.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void setPcStatusData(DrugStoreOnlineInfoStatusModel drugStoreOnlineInfoStatusModel) {
        // A null model leaves both the previous display and the stored model unchanged.
        if (drugStoreOnlineInfoStatusModel == null) {
            return;
        }
        this.drugStoreOnlineInfoStatusModel = drugStoreOnlineInfoStatusModel;
        // The click handler is cleared and the dot hidden first. Only the not-installed branch
        // sets a handler again, and the other two branches show the dot again.
        layout_pc_status.setOnClickListener(null);

        iv_pc_status_dot.setVisibility(GONE);

        // There are three cases: status 1 shows online in green; otherwise a non-empty url shows
        // the install prompt with blank version fields and a clickable row; anything else shows
        // offline in red.
        if (drugStoreOnlineInfoStatusModel.status == 1) {
            tv_pc_name.setText("掌店易电脑版");
            tv_pc_version.setText(drugStoreOnlineInfoStatusModel.systemVersion);
            tv_pc_erp_name.setText(drugStoreOnlineInfoStatusModel.systemTypeName);

            tv_pc_status.setText("在线");
            tv_pc_status.setTextColor(getResources().getColor(R.color._2bbf7a));
            iv_pc_status_dot.setVisibility(VISIBLE);
            iv_pc_status_dot.setImageResource(R.drawable.bg_circle_solid_2bbf7a);

        } else if (!TextUtils.isEmpty(drugStoreOnlineInfoStatusModel.url)) {
            tv_pc_name.setText("掌店易电脑版：未安装，点击申请安装");
            tv_pc_version.setText("");
            tv_pc_erp_name.setText("");

            tv_pc_status.setText("");
            // The lambda reads the parameter captured at this call, so the url it opens stays
            // fixed until this handler is replaced.
            layout_pc_status.setOnClickListener(view -> {
                WebViewManager.enterWebViewActivity(getContext(), drugStoreOnlineInfoStatusModel.url);
            });

        } else {
            tv_pc_name.setText("掌店易电脑版");
            tv_pc_version.setText(drugStoreOnlineInfoStatusModel.systemVersion);
            tv_pc_erp_name.setText(drugStoreOnlineInfoStatusModel.systemTypeName);

            tv_pc_status.setText("离线");
            tv_pc_status.setTextColor(getResources().getColor(R.color._f05e4e));
            iv_pc_status_dot.setVisibility(VISIBLE);
            iv_pc_status_dot.setImageResource(R.drawable.bg_circle_solid_f05e4e);
        }
    }

    /**
     * Used when a request fails or errors. It clears the stored model, so isOnlineStatus returns
     * false, and shows offline in red with blank version fields.
     */
    private void setStatusFail() {
        drugStoreOnlineInfoStatusModel = null;
        tv_pc_name.setText("掌店易电脑版");
        tv_pc_version.setText("");
        tv_pc_erp_name.setText("");

        tv_pc_status.setText("离线");
        tv_pc_status.setTextColor(getResources().getColor(R.color._f05e4e));
        iv_pc_status_dot.setVisibility(VISIBLE);
        iv_pc_status_dot.setImageResource(R.drawable.bg_circle_solid_f05e4e);
    }

    /**
     * True only when the last applied reply had status 1, and false before any reply or after a
     * failure.
     */
    public boolean isOnlineStatus() {
        return drugStoreOnlineInfoStatusModel != null && drugStoreOnlineInfoStatusModel.status == 1;
    }


    public void setStoreName(CharSequence text) {
        tv_storeName.setText(text);
    }

    /**
     * Reply handler for one refresh. It holds the view weakly, so a pending request does not keep
     * the view alive, and it carries the refresh stamp so that stale replies are dropped.
     */
    public static class StatusModelResultListener implements IModelResultListener<DrugStoreOnlineInfoStatusModel> {

        private WeakReference<HomeHeaderView> weakReference;
        private long freshTime;

        public StatusModelResultListener(HomeHeaderView homeHeaderView, long freshTime) {
            weakReference = new WeakReference<>(homeHeaderView);
            this.freshTime = freshTime;
        }

        @Override
        public void onSuccess(String code, DrugStoreOnlineInfoStatusModel data, List<DrugStoreOnlineInfoStatusModel> dataList, String message, String hint) {
            if (weakReference != null) {
                HomeHeaderView homeHeaderView = weakReference.get();
                if (homeHeaderView != null) {
                    // Only the newest request updates the display, but any reply that arrives
                    // clears the loading flag.
                    if (homeHeaderView.currentFreshStatusTime == this.freshTime) {
                        homeHeaderView.setPcStatusData(data);
                    }
                    homeHeaderView.isRefreshLoadingStatus = false;
                }
            }
        }

        @Override
        public void onFail(String code, String message, String hint) {
            if (weakReference != null) {
                HomeHeaderView homeHeaderView = weakReference.get();
                if (homeHeaderView != null) {
                    // A failure carrying the current stamp shows the offline state, and stale
                    // failures are ignored.
                    if (homeHeaderView.currentFreshStatusTime == this.freshTime) {
                        homeHeaderView.setStatusFail();
                    }
                    homeHeaderView.isRefreshLoadingStatus = false;
                }
            }
        }

        @Override
        public boolean onGetResultModel(NetResultModel resultModel) {
            return true;
        }

        /**
         * Errors are handled the same way as failures.
         */
        @Override
        public void onError(String errorMsg) {
            if (weakReference != null) {
                HomeHeaderView homeHeaderView = weakReference.get();
                if (homeHeaderView != null) {
                    if (homeHeaderView.currentFreshStatusTime == this.freshTime) {
                        homeHeaderView.setStatusFail();
                    }
                    homeHeaderView.isRefreshLoadingStatus = false;
                }
            }
        }
    }

}
