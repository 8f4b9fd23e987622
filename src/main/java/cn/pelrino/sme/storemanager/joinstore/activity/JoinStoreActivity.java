/*
 * Entry screen for joining a store, either by opening the code scanner or by tapping a store in a
 * quick-join list that is reloaded on every resume. A tapped quick-join store is joined at once
 * through joinStore, with no confirmation step. On success it shows the server message, opens the
 * home screen and posts a HomeEvent so subscribers refresh the online status. A RESULT_OK result
 * for REQUEST_CODE finishes this screen.
 */
package cn.pelrino.sme.storemanager.joinstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.utils.ToastUtils;
import cn.pelrino.sme.home.HomeManager;
import cn.pelrino.sme.home.event.HomeEvent;
import cn.pelrino.sme.storemanager.joinstore.JoinStoreManager;
import cn.pelrino.sme.storemanager.joinstore.adapter.QuickJoinStoreAdapter;
import cn.pelrino.sme.storemanager.joinstore.model.QuickJoinStoreModel;
import cn.pelrino.sme.storemanager.joinstore.net.JoinStoreWebHelper;

import com.eltetor.utils.FastClickDetectUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class JoinStoreActivity extends BaseActivity {

    /**
     * Compared in onActivityResult; a launched screen that returns RESULT_OK under this code also
     * closes this one.
     */
    public static final int REQUEST_CODE = 6666;

    private YSBNavigationBar navigationBar;
    private ViewGroup goToScanCodeJoinStoreLayout;
    protected LinearLayout llQuickJoin;
    protected ListView lvQuickJoinStore;
    protected QuickJoinStoreAdapter quickJoinAdapter;
    private int streetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storemanager_joinstore_activity_v2);
        setViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested in onResume, so the list is reloaded each time the user comes back here, for
        // example from the scanner.
        JoinStoreWebHelper.getQuickJoinStoreList(new IModelResultListener<QuickJoinStoreModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, QuickJoinStoreModel data, List<QuickJoinStoreModel> dataList, String message, String hint) {
                // The section shows only when the reply has at least one store; a null model, a
                // null list or an empty list hides it.
                if (data != null && data.userUnJoinInStoreEaseDTOList != null && data.userUnJoinInStoreEaseDTOList.size() > 0){
                    quickJoinAdapter.setData(data.userUnJoinInStoreEaseDTOList);
                    llQuickJoin.setVisibility(View.VISIBLE);
                }else{
                    llQuickJoin.setVisibility(View.GONE);
                }
            }

            // Failures and errors leave the section as it was.
            @Override
            public void onFail(String code, String message, String hint) {

            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }

    private void setViews() {
        navigationBar = findViewById(R.id.join_store_nav);
        goToScanCodeJoinStoreLayout = findViewById(R.id.join_store_rl);
        llQuickJoin = findViewById(R.id.join_store_quick_join_ll);
        lvQuickJoinStore = findViewById(R.id.join_store_quick_join_lv);

        quickJoinAdapter = new QuickJoinStoreAdapter();
        lvQuickJoinStore.setAdapter(quickJoinAdapter);

    }

    private void setListeners() {
        navigationBar.setTitle(getString(R.string.join_store_nav_title));
        navigationBar.setLeftListener(v -> finish());
        // When FastClickDetectUtil reports a fast repeat tap, the tap is dropped, so a quick
        // double tap opens the scanner only once.
        goToScanCodeJoinStoreLayout.setOnClickListener(v -> {
            if (FastClickDetectUtil.isFastClick()) {
                return;
            }
            JoinStoreManager.enterJoinStoreCodeScanActivity(JoinStoreActivity.this);
        });

        lvQuickJoinStore.setOnItemClickListener((parent, view, position, id) -> {
            QuickJoinStoreModel.UserUnJoinInStoreEaseDTO item = quickJoinAdapter.getItem(position);
            if (item != null) {
                // A null item is ignored; otherwise the join request goes out straight away.
                joinStore(item.storeId);
            }
        });

        // Hides the soft keyboard and calls performClick only while some view has focus; returning
        // false lets the touch continue to its normal handling.
        View.OnTouchListener onTouchListener = (v, event) -> {
            if (getCurrentFocus() != null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                v.performClick();
            }
            return false;
        };
        navigationBar.setOnTouchListener(onTouchListener);
        ((ViewGroup) navigationBar.getParent()).setOnTouchListener(onTouchListener);
    }

    private void joinStore(int storeId) {
        // Sends the store id with 0 as the second argument; no loading view is shown while the
        // request runs.
        JoinStoreWebHelper.joinOrChangeStore(storeId, 0, new IModelResultListener<NetResultModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, NetResultModel data, List<NetResultModel> dataList, String message, String hint) {
                // Success shows the server message, opens home, then posts a HomeEvent of type
                // TYPE_FRESH_ONLINE_STATUS with a null payload on the default EventBus.
                ToastUtils.showShort(message);
                //跳转到首页
                HomeManager.enterHome(JoinStoreActivity.this);
                EventBus.getDefault().post(new HomeEvent(HomeEvent.TYPE_FRESH_ONLINE_STATUS, null));
            }

            @Override
            public void onFail(String code, String message, String hint) {
                // Both failure and error only show a short toast, leaving the user on this screen
                // to try again.
                ToastUtils.showShort(message);
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.showShort(errorMsg);
            }
        });
    }

}
