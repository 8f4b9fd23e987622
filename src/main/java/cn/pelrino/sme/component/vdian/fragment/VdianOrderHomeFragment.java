/*
 * Shows a five-page ViewPager of order lists under a badge tab strip and polls the server every 30
 * seconds for new or cancelled orders while the fragment is visible. A java.util.Timer runs
 * MyTimerTask on its own thread, and that task posts QUERY_ORDER to MyHandler so queryOrder runs
 * on the main looper. queryOrder reads per-store timestamps from shared preferences, calls
 * VdianOrderWebHelper, stores the returned timestamps and shows a dialog. Polling stops while the
 * dialog is open, and when the fragment is hidden or destroyed; it resumes 30 seconds after the
 * dialog button is pressed, or at once when the fragment is shown again.
 */
package cn.pelrino.sme.component.vdian.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.component.vdian.model.QueryOrderResultModel;
import cn.pelrino.sme.component.vdian.net.VdianOrderWebHelper;
import cn.pelrino.sme.component.vdian.widget.BadgeTabLayout;
import cn.pelrino.sme.eventbus.EventBusHelper;
import cn.pelrino.sme.eventbus.model.BadgeEventBus;
import cn.pelrino.sme.eventbus.model.OrdersEventBus;

import com.eltetor.baseview.TITFragment;
import com.eltetor.baseview.widget.UniversalDialogV2;
import com.eltetor.cache.SharedPreferencesHelper;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 微店订单首页
 *
 */
public class VdianOrderHomeFragment extends TITFragment {

    /**
     * 比较最新服务器时间
     */
    public static final String LAST_SERVER_TIME = "last_server_time";
    /**
     * 比较最新订单时间
     */
    public static final String LAST_ORDER_TIME = "last_order_time";
    /**
     * 轮询订单
     */
    public static final int QUERY_ORDER = 1;
    private YSBNavigationBar navigationBar;
    private TextView tvStoreName;
    private BadgeTabLayout tabLayout;
    private ViewPager viewPager;
    private VdianNewOrderFragment vdianNewOrderFragment;//新订单
    private VdianComfirmOrderFragment vdianComfirmOrderFragment;//确认订单
    private VdianCompleteOrderFragment vdianCompleteOrderFragment;//已完成
    private VdianCancelOrderFragment vdianCancelOrderFragment;//已取消
    private VdianAllOrdersFragment vdianAllOrdersFragment;//全部订单

    /**
     * Both timestamps are reloaded from preferences at the start of every query and are only read
     * inside queryOrder.
     */
    private Long lastOrderTime;
    private Long lastServerTime;
    private Timer timer;
    private MyTimerTask myTimerTask;
    private MyHandler myHandler;
    /**
     * Set in onDestroy and checked by the delayed restart in queryOrder, so a restart scheduled
     * before destruction does not start a new timer.
     */
    private boolean destroyed;
    /**
     * List order fixes the page index: 0 new, 1 confirmed, 2 completed, 3 cancelled, 4 all. The
     * page jumps in queryOrder depend on this order.
     */
    private List<BaseOrderFragment> mFragmentList = new ArrayList<>();
    private FragmentPagerAdapter mPagerAdapter;
    /**
     * 当前选中页
     */
    private int currentItem=0;

    public static VdianOrderHomeFragment newInstance() {
        VdianOrderHomeFragment fragment = new VdianOrderHomeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.component_vdian_order_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        setListener();
        initPolling();
    }

    private void init(View view1) {
        navigationBar = view1.findViewById(R.id.vdian_order_navigation_bar);
        tvStoreName = view1.findViewById(R.id.vdian_order_store_name);
        tabLayout = view1.findViewById(R.id.vdian_order_tab_layout);
        viewPager = view1.findViewById(R.id.vdian_order_viewpager);

        navigationBar.setTitle("本店订单管理");
        tvStoreName.setText(AuthManager.getUserInfo().storeName);

        // The adapter reads mFragmentList directly, so initFragment must fill the list before
        // setAdapter is called below.
        mPagerAdapter=new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return mFragmentList.get(i);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return super.instantiateItem(container, position);
            }

            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE tells ViewPager that every item has changed on
                // notifyDataSetChanged, so it rebuilds the pages instead of keeping their old
                // positions.
                return POSITION_NONE;
            }
        };
        initFragment();
        viewPager.setAdapter(mPagerAdapter);
        // With five pages, a limit of 4 keeps every page attached from any selected page, so
        // refreshList reaches live views.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(currentItem);
    }

    private void setListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Swipes keep the tab style in step with the pager, and currentItem tracks the
                // page.
                tabLayout.chageStyle(i);
                currentItem=i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Tab taps drive the pager. Both this path and swiping update currentItem.
        tabLayout.setOnSelectTabListener(position -> {
            viewPager.setCurrentItem(position);
            currentItem=position;
        });
    }

    private void initFragment() {
        vdianNewOrderFragment=new VdianNewOrderFragment();
        vdianComfirmOrderFragment=new VdianComfirmOrderFragment();
        vdianCompleteOrderFragment=new VdianCompleteOrderFragment();
        vdianCancelOrderFragment=new VdianCancelOrderFragment();
        vdianAllOrdersFragment=new VdianAllOrdersFragment();
        mFragmentList.add(vdianNewOrderFragment);
        mFragmentList.add(vdianComfirmOrderFragment);
        mFragmentList.add(vdianCompleteOrderFragment);
        mFragmentList.add(vdianCancelOrderFragment);
        mFragmentList.add(vdianAllOrdersFragment);
    }


    private void initPolling() {
        // A cancelled Timer cannot be scheduled again, so any old one is stopped and a new Timer
        // and task are made. This keeps two timers from polling at once.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        myHandler = new MyHandler(this);
        // A delay of 0 runs the first query at once, then every 30000 ms.
        timer.schedule(myTimerTask, 0, 1000 * 30);
    }

    public static class MyHandler extends Handler {
        /**
         * A weak reference stops queued messages from keeping the fragment alive.
         */
        WeakReference<VdianOrderHomeFragment> fragmentWeakReference;

        MyHandler(VdianOrderHomeFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            VdianOrderHomeFragment fragment = fragmentWeakReference.get();
            switch (msg.what) {
                // Only QUERY_ORDER is handled; other message codes fall through to the base
                // handler.
                case QUERY_ORDER:
                    fragment.queryOrder();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to all five pages in list order, whatever its request code.
        for(int i=0;i<mFragmentList.size();i++){
            mFragmentList.get(i).onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy keeps events flowing for the
        // whole fragment life, including while its view is hidden.
        EventBusHelper.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        // The flag and the timer cancel together stop both the periodic ticks and any pending
        // delayed restart.
        destroyed = true;
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * MAIN thread mode runs tab and list updates on the UI thread. The method takes any event type
     * and filters with instanceof.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPage(Object object) {
        if (object instanceof OrdersEventBus) {
            // Only an OrdersEventBus whose tag equals QUERY_ORDER (1) refreshes the pages; other
            // tags are ignored.
            if (((OrdersEventBus) object).tag == QUERY_ORDER) {
                for(int i=0;i<mFragmentList.size();i++){
                    mFragmentList.get(i).refreshList();
                }
            }
        }else if(object instanceof BadgeEventBus){
            BadgeEventBus badgeEventBus = (BadgeEventBus)object;
            tabLayout.setBadgeNum(badgeEventBus.newOrderAmt);
        }
    }

    private void queryOrder() {
        // Keys are suffixed with storeId, so each store keeps its own pair of timestamps.
        lastServerTime = SharedPreferencesHelper.getUserDefault(LAST_SERVER_TIME + AuthManager.getUserInfo().storeId, Long.class);
        lastOrderTime = SharedPreferencesHelper.getUserDefault(LAST_ORDER_TIME + AuthManager.getUserInfo().storeId, Long.class);
        // A lastOrderTime of 0 falls back to the server time. For example, order time 0 and server
        // time 1700 sends 1700, while order time 1650 sends 1650.
        Long sendTime = lastOrderTime == 0 ? lastServerTime : lastOrderTime;
        VdianOrderWebHelper.queryNewOrder(AuthManager.getUserInfo().storeId, sendTime, new IModelResultListener<QueryOrderResultModel>() {
            @Override
            public void onSuccess(String code, QueryOrderResultModel data, List<QueryOrderResultModel> dataList, String message, String hint) {
                // Timestamps are saved before the queryType check, so the next poll starts from
                // the returned values even when no dialog is shown.
                SharedPreferencesHelper.setUserDefault(LAST_SERVER_TIME + AuthManager.getUserInfo().storeId, data.lastServerTime);
                SharedPreferencesHelper.setUserDefault(LAST_ORDER_TIME + AuthManager.getUserInfo().storeId, data.lastOrderTime);
                String content = "";
                // queryType 0 means a new order and 1 a cancellation, whose message includes
                // newCancelOrderSn. Any other value returns early with no dialog, and the timer
                // keeps running.
                if (data.queryType == 0) {
                    content = "您有新的订单了，请尽快接单~";
                } else if (data.queryType == 1) {
                    content = "客户已取消订单" + data.newCancelOrderSn + "了，为避免损失，请尽快关注，可在本店订单管理—已取消页查看~";
                } else {
                    return;
                }
                showOrderDialog(content,dialog -> {
                    if(data.queryType == 0){
                        // QUERY_ORDER - 1 is page 0 (new orders) and QUERY_ORDER + 2 is page 3
                        // (cancelled), matching the mFragmentList order.
                        viewPager.setCurrentItem(QUERY_ORDER - 1);
                    }else if(data.queryType == 1){
                        viewPager.setCurrentItem(QUERY_ORDER + 2);
                    }
                    refreshAllFragment();
                    // The restart is posted through tabLayout so it runs on the main thread 30
                    // seconds after the dialog is closed. It is skipped if the fragment was
                    // destroyed or hidden in the meantime.
                    tabLayout.postDelayed(() -> {
                        if (!destroyed && !isHidden()) {
                            initPolling();
                        }
                    },1000*30);
                });
                // Stops further ticks while the dialog waits; polling resumes only through the
                // dialog callback above or onHiddenChanged.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
            }

            // Errors and failures are ignored and the timer keeps running, so the next tick simply
            // queries again.
            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onFail(String code, String message, String hint) {

            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }
        });
    }

    /**
     * onDismiss may be null. It is called only from the button handler, not registered on the
     * dialog itself.
     */
    private void showOrderDialog(String content,DialogInterface.OnDismissListener onDismiss) {
        UniversalDialogV2 dialogV2 = new UniversalDialogV2(mActivity);
        dialogV2.setTitleVisible(false);
        dialogV2.setContentText(content);
        dialogV2.addButton("知道了", 1, v -> {
            dialogV2.dismiss();
            if(onDismiss != null){
                onDismiss.onDismiss(dialogV2);
            }

        });
        dialogV2.show();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing restarts polling with an immediate first query; hiding cancels the timer.
        if(!hidden){
            initPolling();
        }else {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
        }

    }

    /**
     * Calls refreshList on every page in list order, the same loop used by the QUERY_ORDER event.
     */
    protected void refreshAllFragment() {
        for(int i=0;i<mFragmentList.size();i++){
            mFragmentList.get(i).refreshList();
        }
    }

    /**
     * Runs on the Timer thread, so it only posts a message and leaves all UI work to MyHandler on
     * the main thread.
     */
    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            myHandler.sendEmptyMessage(QUERY_ORDER);
        }
    }
}
