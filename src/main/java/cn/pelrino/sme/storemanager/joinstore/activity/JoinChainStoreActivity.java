/*
 * Lets the user find a chain store to join. Each resume reloads a quick-join list, and that
 * section shows only when the list has entries. Picking a location sets streetId and reveals the
 * search box; each non-empty edit calls searchStore, which fills the result list or shows an empty
 * view offering a new store. Tapping a searched or quick-join store runs checkAlreadyJoin, which
 * either shows the server's tips or calls jumpToAuthorizeActivity; that loads the store's details
 * and opens the authorize screen. A RESULT_OK result for REQUEST_CODE closes this screen.
 */
package cn.pelrino.sme.storemanager.joinstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.baseviews.locationselector.LocationSelectorView;
import cn.pelrino.sme.storemanager.joinstore.JoinStoreManager;
import cn.pelrino.sme.storemanager.joinstore.adapter.QuickJoinChainStoreAdapter;
import cn.pelrino.sme.storemanager.joinstore.adapter.StoreAdapter;
import cn.pelrino.sme.storemanager.joinstore.model.ChainStoreInfoModel;
import cn.pelrino.sme.storemanager.joinstore.model.CheckChainStoreAlreadyJoinModel;
import cn.pelrino.sme.storemanager.joinstore.model.QuickJoinChainStoreModel;
import cn.pelrino.sme.storemanager.joinstore.model.SearchDrugstoreOutModel;
import cn.pelrino.sme.storemanager.joinstore.net.JoinStoreWebHelper;

import com.eltetor.common.ViewBackgroundCreator;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

public class JoinChainStoreActivity extends BaseActivity {
    /**
     * Matched in onActivityResult: a result with this code and RESULT_OK finishes this screen as
     * well.
     */
    public static final int REQUEST_CODE = 6666;

    private YSBNavigationBar navigationBar;
    private TextView tvLocation;
    private EditText etSearch;
    private ListView lvStoreList;
    protected LinearLayout llQuickJoin;
    protected View emptyView;
    private View vNewStore;
    protected ListView lvQuickJoinStore;
    protected StoreAdapter storeAdapter;
    protected QuickJoinChainStoreAdapter quickJoinAdapter;
    /**
     * Stays 0, the int default, until the location selector reports a street; searchStore and both
     * new-store entries read it.
     */
    private int streetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storemanager_joinstore_activity);
        setViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched in onResume rather than onCreate, so the list is reloaded each time the user
        // comes back to this screen.
        JoinStoreWebHelper.getQuickJoinChainStoreList(new IModelResultListener<QuickJoinChainStoreModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, QuickJoinChainStoreModel data, List<QuickJoinChainStoreModel> dataList, String message, String hint) {
                // A null model, a null list and an empty list all hide the section; at least one
                // entry is needed to fill the adapter and show it.
                if (data != null && data.unJoinZbStoreDTOS != null && data.unJoinZbStoreDTOS.size() > 0){
                    quickJoinAdapter.setData(data.unJoinZbStoreDTOS);
                    llQuickJoin.setVisibility(View.VISIBLE);
                }else{
                    llQuickJoin.setVisibility(View.GONE);
                }
            }

            // On failure or error the section keeps whatever visibility it had from the last
            // successful load.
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
        // A cancelled or other result leaves the user here to pick another store.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }

    private void setViews() {
        navigationBar = findViewById(R.id.join_store_nav);
        tvLocation = findViewById(R.id.join_store_location_tv);
        etSearch = findViewById(R.id.join_store_search_et);
        lvStoreList = findViewById(R.id.join_store_list_lv);
        llQuickJoin = findViewById(R.id.join_store_quick_join_ll);
        lvQuickJoinStore = findViewById(R.id.join_store_quick_join_lv);

        storeAdapter = new StoreAdapter(this);
        lvStoreList.setAdapter(storeAdapter);

        quickJoinAdapter = new QuickJoinChainStoreAdapter();
        lvQuickJoinStore.setAdapter(quickJoinAdapter);

        emptyView = findViewById(R.id.join_store_new_store_layout);
        // The footer is inflated without a parent and attached to the result list, so the
        // new-store entry follows the results; emptyView is a separate layout with its own
        // new-store entry, shown when a search finds nothing.
        View footerView = LayoutInflater.from(this).inflate(R.layout.storemanager_joinstore_list_foot_view, null);
        vNewStore = footerView.findViewById(R.id.join_store_new_store);
        lvStoreList.addFooterView(footerView);
    }

    private void setListeners() {
        navigationBar.setTitle(getString(R.string.join_chain_store_title));
        navigationBar.setLeftListener(v -> finish());

        // Both new-store entries open the same authorize screen with the location text as
        // displayed and the current streetId, so the user can reach it whether results were found
        // or not.
        vNewStore.setOnClickListener(v -> {
            JoinStoreManager.enterChainStoreAuthorizeActivity(JoinChainStoreActivity.this, tvLocation.getText().toString(), streetId);
        });

        emptyView.findViewById(R.id.join_store_new_store).setOnClickListener(v -> {
            JoinStoreManager.enterChainStoreAuthorizeActivity(JoinChainStoreActivity.this, tvLocation.getText().toString(), streetId);
        });

        tvLocation.setOnClickListener(v -> {
            LocationSelectorView selectorView = LocationSelectorView.newInstance(4, false);
            selectorView.show(getSupportFragmentManager(), getString(R.string.join_store_location));
            // The lambda's streetId parameter shadows the field, which is why the next lines
            // assign through this.streetId.
            selectorView.setOnLocationSelectedListener((location, streetId, callbackLocationModel) -> {
                tvLocation.setText(location);
                this.streetId = streetId;
                // Clearing the text fires afterTextChanged with an empty value, which hides the
                // old results and empty view before the new location's search.
                etSearch.setText("");
                etSearch.setVisibility(View.VISIBLE);
                // Focus and the soft keyboard are requested 100 ms after the box is made visible,
                // through a Handler on the current thread.
                new Handler().postDelayed(() -> {
                    etSearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager) etSearch.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etSearch, 0);
                }, 100);
            });
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every non-empty edit sends its own search request; replies for text that has
                // since changed are dropped in searchStore.
                if (!TextUtils.isEmpty(s)) {
                    String query = s.toString();
                    searchStore(query);
                } else {
                    emptyView.setVisibility(View.GONE);
                    lvStoreList.setVisibility(View.GONE);
                    // Puts back the plain rounded background that searchStore swaps out when a
                    // reply arrives.
                    etSearch.setBackground(getResources().getDrawable(R.drawable.bg_solid_white_corner_5dp));
                }
            }
        });

        lvStoreList.setOnItemClickListener((parent, view, position, id) -> {
            // A null item is skipped, so a tap that yields no item does nothing.
            SearchDrugstoreOutModel.SearchDrugstoreDTO item = storeAdapter.getItem(position);
            if (item != null) {
                //先检查是否加入
                checkAlreadyJoin(item.storeId);
            }
        });

        lvQuickJoinStore.setOnItemClickListener((parent, view, position, id) -> {
            QuickJoinChainStoreModel.QuickJoinChainStore item = quickJoinAdapter.getItem(position);
            if (item != null) {
                checkAlreadyJoin(item.storeId);
            }
        });

        // While any view has focus, a touch hides the soft keyboard and calls performClick on the
        // touched view; returning false lets the touch continue to the view's normal handling.
        View.OnTouchListener onTouchListener = (v, event) -> {
            if (getCurrentFocus() != null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                v.performClick();
            }
            return false;
        };
        // Attached to the navigation bar, the result list and the bar's parent, so touches outside
        // the search box dismiss the keyboard.
        navigationBar.setOnTouchListener(onTouchListener);
        lvStoreList.setOnTouchListener(onTouchListener);
        ((ViewGroup) navigationBar.getParent()).setOnTouchListener(onTouchListener);
    }

    /**
     * 判断是否可以加入连锁店
     */
    private void checkAlreadyJoin(int storeId) {
        // The loading view is hidden in onGetResultModel and again in onError.
        showLoadingView();
        JoinStoreWebHelper.checkChainStoreAlreadyJoin(storeId, new IModelResultListener<CheckChainStoreAlreadyJoinModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                hideLoadingView();
                return true;
            }

            @Override
            public void onSuccess(String code, CheckChainStoreAlreadyJoinModel data, List<CheckChainStoreAlreadyJoinModel> dataList, String message, String hint) {
                // An already joined store only gets the server's tips; otherwise a second request
                // loads the store's details before the authorize screen opens.
                if (data.alreadyJoin) {
                    //已经关联该连锁总店
                    showToast(data.tips);
                } else {
                    //没有关联，跳转到授权页面
                    jumpToAuthorizeActivity(storeId);
                }
            }

            @Override
            public void onFail(String code, String message, String hint) {
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                hideLoadingView();
            }
        });
    }

    private void jumpToAuthorizeActivity(int storeId) {
        // A second loading view is shown for the details request and is hidden the same way as in
        // checkAlreadyJoin.
        showLoadingView();
        JoinStoreWebHelper.loadStoreInfoBeforeJoinChainStore(storeId, new IModelResultListener<ChainStoreInfoModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                hideLoadingView();
                return true;
            }

            @Override
            public void onSuccess(String code, ChainStoreInfoModel data, List<ChainStoreInfoModel> dataList, String message, String hint) {
                // Unlike the new-store entries, this opens the authorize screen with the server's
                // store id, title and the name of the manager already authorized.
                JoinStoreManager.enterChainStoreAuthorizeActivity(JoinChainStoreActivity.this, data.joinStoreId, data.joinStoreTitle, data.alreadyAuthStoreManagerName);
            }

            @Override
            public void onFail(String code, String message, String hint) {
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                hideLoadingView();
            }
        });
    }


    private void searchStore(String keyword) {
        // The search is scoped to the current streetId, so results change with the chosen
        // location.
        JoinStoreWebHelper.searchDrugStore(keyword, streetId, new IModelResultListener<SearchDrugstoreOutModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {

                return true;
            }

            @Override
            public void onSuccess(String code, SearchDrugstoreOutModel data, List<SearchDrugstoreOutModel> dataList, String message, String hint) {
                // A reply for text that is no longer in the box is ignored.
                if (!keyword.equals(etSearch.getText().toString())) {
                    return;
                }
                // A reply with at least one store shows the list and fills the adapter; a null or
                // empty reply hides the list and shows the new-store empty view.
                if (data != null && data.searchDrugstoreDTOList != null && data.searchDrugstoreDTOList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    lvStoreList.setVisibility(View.VISIBLE);
                    storeAdapter.setData(data.searchDrugstoreDTOList);
                } else {
                    lvStoreList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

                // Both backgrounds are replaced whether results or the empty view are shown;
                // clearing the search text restores only the search box's background.
                etSearch.setBackground(ViewBackgroundCreator.generalBackground(-1, -1, -1, -1, 0, 8, 8, 0, 0));
                lvStoreList.setBackground(ViewBackgroundCreator.generalBackground(-1, -1, -1, -1, 0, 0, 0, 8, 8));

            }

            // Failures and errors change nothing, so whatever was last shown for an earlier query
            // stays on screen.
            @Override
            public void onFail(String code, String message, String hint) {
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }
}
