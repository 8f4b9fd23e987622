/*
 * Shows the pharmacies the user belongs to and lets the user switch the current one or open the
 * join-store screen. The list reloads on every resume. A tap acts on the store's status: 1
 * switches store when canChangeStore is set, then refreshes user info and returns to HomeActivity;
 * 2 and 3 only show a toast when canGoToAuth is set. setViews must run before setListeners,
 * because the listeners use the views it finds.
 */
package cn.pelrino.sme.storemanager.joinstore.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.SMEApplication;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.utils.ToastUtils;
import cn.pelrino.sme.home.HomeActivity;
import cn.pelrino.sme.home.event.HomeEvent;
import cn.pelrino.sme.storemanager.joinstore.JoinStoreManager;
import cn.pelrino.sme.storemanager.joinstore.adapter.ChangeStoreAdapter;
import cn.pelrino.sme.storemanager.joinstore.model.DrugstoreListDTO;
import cn.pelrino.sme.storemanager.joinstore.net.JoinStoreWebHelper;

import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChangeStoreActivity extends BaseActivity{

    protected ChangeStoreAdapter storeAdapter;

    ListView lvStore;

    LinearLayout btnJoin;

    YSBNavigationBar navBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storemanager_joinstore_change_store_activity);
        setViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on each resume so that a store joined through JoinStoreActivity shows up on
        // return.
        getData();
    }

    private void getData() {
        showLoadingView();
        JoinStoreWebHelper.getMyDrugstoreList(new IModelResultListener<DrugstoreListDTO>() {
            @Override
            public void onSuccess(String code, DrugstoreListDTO data, List<DrugstoreListDTO> dataList, String message, String hint) {
                // A non-empty list replaces the adapter's data.
                if(data.myDrugstoreListDTOList != null && data.myDrugstoreListDTOList.size() > 0){
                    storeAdapter.setData(data.myDrugstoreListDTOList);
                }
                else {
                    // An empty or null list clears the adapter's existing list in place and
                    // refreshes it, so stale stores disappear instead of staying on screen.
                    if(storeAdapter.getData() != null){
                        storeAdapter.getData().clear();
                        storeAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onFail(String code, String message, String hint) {
                showToast(message);
            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                // The loading view is hidden here, when a result model arrives, not in onSuccess
                // or onFail.
                hideLoadingView();
                return true;
            }
        });
    }

    private void setViews() {
        lvStore = (ListView)findViewById(R.id.change_store_lv);
        btnJoin = (LinearLayout)findViewById(R.id.change_store_join_btn);
        navBar = (YSBNavigationBar)findViewById(R.id.change_store_nav);
        storeAdapter = new ChangeStoreAdapter(this);
        lvStore.setAdapter(storeAdapter);
    }

    private void setListeners() {
        navBar.setTitle(getString(R.string.change_store_title));
        navBar.setLeftListener(v -> finish());
        btnJoin.setOnClickListener(v->{
            JoinStoreManager.enterJoinStoreActivity(this);
        });
        lvStore.setOnItemClickListener((parent, view, position, id) -> {
            DrugstoreListDTO.DrugstoreModel store = storeAdapter.getItem(position);
            // Only status values 1 to 3 are handled; a tap on any other value does nothing.
            switch (store.status){
                case 1:
                    //只有canChangeStore为true表示当前门店可切换
                    if(store.canChangeStore){
                        // Sends the switch request for storeId without showing a loading view.
                        JoinStoreWebHelper.changeDrugstore(store.storeId, new IModelResultListener<NetResultModel>(){
                            @Override
                            public void onSuccess(String code, NetResultModel data, List<NetResultModel> dataList, String message, String hint) {

                                // Once the switch succeeds, user info is reloaded, and only inside
                                // its callback does the app finish back to HomeActivity.
                                AuthManager.updateUserInfo(v->{
                                    SMEApplication.getInstance().finishToActivity(HomeActivity.class);
                                });
                                /* 通知首页门店已切换 */
                                EventBus.getDefault().post(new HomeEvent(HomeEvent.TYPE_FRESH_ONLINE_STATUS, null));
                            }

                            @Override
                            public void onError(String errorMsg) {

                            }

                            @Override
                            public void onFail(String code, String message, String hint) {
                                showToast(message);
                            }

                            @Override
                            public boolean onGetResultModel(NetResultModel resultModel) {
                                return true;
                            }
                        });
                    }
                    break;
                //审核中
                case 2:
                    // The toast appears only when canGoToAuth is true; otherwise a tap on a store
                    // under review does nothing.
                    if(store.canGoToAuth){
                        ToastUtils.showShort("药店状态为审核中");
                    }
                    break;
                //审核未通过
                case 3:
                    // As with status 2, a rejected store gives feedback only when canGoToAuth is
                    // true.
                    if(store.canGoToAuth){
                        ToastUtils.showShort("药店状态为审核未通过");
                    }
                    break;
            }
        });
    }
}
