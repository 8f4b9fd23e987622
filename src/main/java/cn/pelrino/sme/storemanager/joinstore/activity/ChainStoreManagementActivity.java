/*
 * Lists the user's branch stores for chain-store management, with a header of note rows and a
 * button that opens the join-chain-store flow. Data reloads in onResume, so returning from the
 * join or authorization screens refreshes the list. getData shows a loading view, builds header
 * rows from the returned note texts and hands the branch list to the adapter. Tapping a branch
 * opens its authorization application only for certification status 1 or 3.
 */
package cn.pelrino.sme.storemanager.joinstore.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.NoScrollListView;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.storemanager.joinstore.JoinStoreManager;
import cn.pelrino.sme.storemanager.joinstore.adapter.ChainStoreAdapter;
import cn.pelrino.sme.storemanager.joinstore.model.ListBranchManagementDTO;
import cn.pelrino.sme.storemanager.joinstore.net.JoinStoreWebHelper;

import com.eltetor.common.DensityUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

public class ChainStoreManagementActivity extends BaseActivity{
    private ChainStoreAdapter adapter;
    private LinearLayout llHead;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storemanager_chain_store_manage_activity);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, not only in onCreate, so the results of screens opened from
        // here appear on return.
        getData();
    }

    private void initViews() {
        YSBNavigationBar mNav = (YSBNavigationBar) findViewById(R.id.chain_store_manage_nav);
        mNav.setTitle(getString(R.string.chain_store_title));
        mNav.setDefaultColorBar();
        mNav.setLeftListener(v->{
            finish();
        });
        llHead = (LinearLayout) findViewById(R.id.chain_store_manage_head_ll);
        LinearLayout llNew = (LinearLayout) findViewById(R.id.chain_store_new_btn);
        llNew.setOnClickListener(v->{
            JoinStoreManager.enterJoinChainStoreActivity(this);
        });
        NoScrollListView mListView = (NoScrollListView) findViewById(R.id.chain_store_manage_lv);
        adapter = new ChainStoreAdapter(this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            ListBranchManagementDTO.ListBranchManagement data = adapter.getItem(position);
            // Only status 1 and 3 open the application in view mode by applyId; a tap on any other
            // status does nothing.
            switch (data.certStatus) {
                case 1:
                case 3:
                    JoinStoreManager.enterChainStoreAuthorizeActivity(this, data.applyId);
                    break;
            }
        });
    }

    private void getData() {
        showLoadingView();
        JoinStoreWebHelper.listBranchManagement(new IModelResultListener<ListBranchManagementDTO>(){

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                // Hides the loading view whenever a result model arrives; onError hides it
                // separately.
                hideLoadingView();
                return true;
            }

            @Override
            public void onSuccess(String code, ListBranchManagementDTO data, List<ListBranchManagementDTO> dataList, String message, String hint) {
                if (data != null){
                    // Header rows are rebuilt only when notes are present; an empty or null list
                    // leaves the earlier rows in place.
                    if (data.seChainstoreAdminNoteTextList != null && data.seChainstoreAdminNoteTextList.size() > 0){
                        // Clearing first keeps repeated resumes from stacking duplicate rows.
                        llHead.removeAllViews();
                        for (String txt : data.seChainstoreAdminNoteTextList){
                            llHead.addView(createTextView(txt));
                        }
                    }
                    // The branch list is handed to the adapter without a null check of its own.
                    adapter.setList(data.listBranchManagementDTO);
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

    /**
     * Builds one header row: 14sp bold text, 49dp tall, with an eye icon at the start and 15dp
     * left padding, followed by a 1px divider, all inside a vertical wrapper.
     */
    private LinearLayout createTextView(String txt) {
        LinearLayout llText = new LinearLayout(this);
        llText.setOrientation(LinearLayout.VERTICAL);
        llText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView tvText = new TextView(this);
        tvText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 49)));
        tvText.setTextColor(getResources().getColor(R.color._333333));
        tvText.setTextSize(14);
        tvText.setTypeface(null, Typeface.BOLD);
        tvText.setPadding(DensityUtil.dip2px(this, 15), 0, 0, 0);
        tvText.setGravity(Gravity.CENTER_VERTICAL);
        // A relative start drawable, so the icon sits on the left in LTR layouts and on the right
        // in RTL layouts.
        tvText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.chain_store_manage_eye, 0, 0, 0);
        // This padding is in raw pixels, unlike the dp-converted sizes around it.
        tvText.setCompoundDrawablePadding(20);
        tvText.setText(txt);
        View view = new View(this);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        view.setBackgroundColor(getResources().getColor(R.color._f0f0f0));
        llText.addView(tvText);
        llText.addView(view);
        return  llText;
    }
}
