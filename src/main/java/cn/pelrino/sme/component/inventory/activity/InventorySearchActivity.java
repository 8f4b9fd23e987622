/*
 * Runs the drug search page: each edit of the input field either sends a search for the current
 * text or, when the text is blank, clears the results. A search reply fills the list adapter and
 * keeps a copy in mSearchList, and only when its key still equals the field's text. Tapping a row
 * reads mSearchList at that position, fetches the drug's details and shows them in a
 * CheckRecordScanDialog. The search box's background also changes with the outcome: one style when
 * results exist, another when the list is empty or cleared.
 */
package cn.pelrino.sme.component.inventory.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.component.inventory.adapter.SearchInventoryAdapter;
import cn.pelrino.sme.component.inventory.model.DrugInfoModel;
import cn.pelrino.sme.component.inventory.model.InventorySearchModel;
import cn.pelrino.sme.component.inventory.net.InventoryWebHelper;
import cn.pelrino.sme.component.inventory.widget.CheckRecordScanDialog;

import com.eltetor.common.CommonUtil;
import com.eltetor.common.ViewBackgroundCreator;
import com.eltetor.utils.FastClickDetectUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

// 药品搜索页
public class InventorySearchActivity extends BaseActivity {
    private YSBNavigationBar mYSBNavigationBar;
    private EditText mEditText;
    private ListView mListView;
    private SearchInventoryAdapter mSearchInventoryAdapter;
    private LinearLayout llSearchLayout;
    private ConstraintLayout mClEmptyView;
    /**
     * Holds the list from the last accepted search reply; the item click handler indexes it by
     * list position, so it has to stay in step with the adapter's rows.
     */
    private List<InventorySearchModel.SearchModel> mSearchList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compent_inventory_search_activity);
        // initView must run before setListener, because the listeners are attached to views that
        // initView looks up.
        initView();
        setListener();
    }

    private void initView() {
        mYSBNavigationBar = findViewById(R.id.inventory_search_navigation_bar);
        llSearchLayout = findViewById(R.id.ll_inventory_search);
        mEditText = findViewById(R.id.et_inventory_input);
        mListView = findViewById(R.id.lv_inventroy_list);
        mClEmptyView = findViewById(R.id.universal_empty_cl);

        mYSBNavigationBar.setDefaultColorBar();
        mYSBNavigationBar.setTitle("搜索药品");

        mSearchInventoryAdapter = new SearchInventoryAdapter(this);
        mListView.setAdapter(mSearchInventoryAdapter);
        // The list shows or hides this placeholder as the adapter fills or empties; it is hidden
        // at start so nothing appears before the first search.
        mListView.setEmptyView(mClEmptyView);
        // Passing false for selectable keeps taps on the footer away from the item click listener,
        // so a click position always falls inside mSearchList.
        mListView.addFooterView(createFooterView(), null, false);
        mClEmptyView.setVisibility(View.GONE);
    }

    private TextView createFooterView() {
        TextView tv = new TextView(this);
        tv.setTextColor(getResources().getColor(R.color._666666));
        tv.setTextSize(13);
        tv.setText("仅显示5条搜索结果");
        tv.setPadding(CommonUtil.dp2px(this, 15), CommonUtil.dp2px(this, 15), CommonUtil.dp2px(this, 15), CommonUtil.dp2px(this, 15));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        return tv;
    }

    /**
     * Every text change calls this, so several requests can be pending at once. Example: typing
     * "a" then "ab" sends two searches; if the "a" reply arrives last, the field reads "ab" and
     * that reply is dropped.
     */
    private void loadData(String key) {
        showLoadingView();
        InventoryWebHelper.searchPossibleDrugs(key, new IModelResultListener<InventorySearchModel>() {
            @Override
            public void onSuccess(String code, InventorySearchModel data, List<InventorySearchModel> dataList, String message, String hint) {
                // A reply for text that is no longer in the field is ignored.
                if (!key.equals(mEditText.getText().toString())) {
                    return;
                }
                // The adapter is cleared before the new rows are added, so its rows match
                // mSearchList one to one, which the item click lookup relies on.
                mSearchList = data.drugs;
                mSearchInventoryAdapter.clear();
                mSearchInventoryAdapter.addAll(mSearchList);
                if (!mSearchList.isEmpty()) {
                    // With results, the last two background arguments are 0 instead of the 4dp
                    // used when the list is empty.
                    llSearchLayout.setBackground(ViewBackgroundCreator.generalBackground(getResources().getColor(R.color.white), getResources().getColor(R.color.white), getResources().getColor(R.color.white),
                            getResources().getColor(R.color.white), 1, CommonUtil.dp2px(InventorySearchActivity.this, 4), CommonUtil.dp2px(InventorySearchActivity.this, 4), 0, 0));
                } else {
                    llSearchLayout.setBackground(ViewBackgroundCreator.generalBackground(getResources().getColor(R.color.white), getResources().getColor(R.color.white), getResources().getColor(R.color.white),
                            getResources().getColor(R.color.white), 1, CommonUtil.dp2px(InventorySearchActivity.this, 4), CommonUtil.dp2px(InventorySearchActivity.this, 4), CommonUtil.dp2px(InventorySearchActivity.this, 4), CommonUtil.dp2px(InventorySearchActivity.this, 4)));
                }
            }

            // The loading view is hidden here for onSuccess and onFail; a transport error skips
            // this and hides it in onError.
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                hideLoadingView();
                return true;
            }

            @Override
            public void onFail(String code, String message, String hint) {
                // The loading view has already been hidden by onGetResultModel; here only the
                // server's message is shown.
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                hideLoadingView();
            }
        });
    }

    private void setListener() {
        mListView.setOnItemClickListener((parent1, view, position, id) -> {
            // A tap that FastClickDetectUtil reports as a fast click returns before any detail
            // request is sent.
            if (FastClickDetectUtil.isFastClick()) {
                return;
            }

            // The position indexes mSearchList directly, which works because the adapter rows were
            // filled from that same list.
            InventoryWebHelper.getDrugInfoDetail(mSearchList.get(position).drugCode, new IModelResultListener<DrugInfoModel>() {
                @Override
                public void onSuccess(String code, DrugInfoModel data, List<DrugInfoModel> dataList, String message, String hint) {
                    // Each successful lookup builds a new dialog and fills it with the returned
                    // drug before showing it.
                    CheckRecordScanDialog checkRecordScanDialog = new CheckRecordScanDialog(InventorySearchActivity.this);
                    checkRecordScanDialog.set(data);
                    checkRecordScanDialog.show();
                }

                @Override
                public void onFail(String code, String message, String hint) {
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
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as blank, but non-blank text is sent untrimmed so
                // that the stale-reply check in loadData compares it with the exact field text.
                if (!s.toString().trim().isEmpty()) {
                    loadData(s.toString());
                } else {
                    mSearchInventoryAdapter.clear();
                    // Once the adapter is empty, the list would show its empty view, so it is
                    // hidden here to keep a blank field free of a "no results" placeholder.
                    mClEmptyView.setVisibility(View.GONE);
                    llSearchLayout.setBackground(ViewBackgroundCreator.generalBackground(getResources().getColor(R.color.white), getResources().getColor(R.color.white), getResources().getColor(R.color.white),
                            getResources().getColor(R.color.white), 1, CommonUtil.dp2px(InventorySearchActivity.this, 4), CommonUtil.dp2px(InventorySearchActivity.this, 4), CommonUtil.dp2px(InventorySearchActivity.this, 4), CommonUtil.dp2px(InventorySearchActivity.this, 4)));
                }
            }
        });
    }
}
