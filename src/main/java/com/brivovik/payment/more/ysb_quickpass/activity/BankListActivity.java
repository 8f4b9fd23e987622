/*
 * Shows the banks the server supports as a single-choice list and returns the picked one to the
 * caller. onCreate binds the views and adapter, starts the supported-bank request, then sets the
 * title and listeners, and the request callback fills the adapter. Clicking a row checks the
 * confirm view. The confirm click reads the checked row back from the ListView, copies its name
 * and logo into a BankCardModel and finishes with RESULT_OK and that model under EXTRA_BANK_MODEL.
 */
package com.brivovik.payment.more.ysb_quickpass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetor.baseview.TITActivity;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.R;
import com.brivovik.payment.more.ysb_quickpass.adapter.BankItemAdapter;
import com.brivovik.payment.more.ysb_quickpass.model.BankCardModel;
import com.brivovik.payment.more.ysb_quickpass.net.YSBQuickPassWebHelper;
import com.brivovik.payment.more.ysb_quickpass.widgets.NavigationBar;

import java.util.List;

public class BankListActivity extends TITActivity {
    private NavigationBar navigationBar;
    private ListView listview_Bankcard;
    private BankItemAdapter adapter;
    private CheckedTextView tv_select_bank_confirm;
    private TextView empty_text;
    /**
     * Intent extra key under which the chosen bank is returned; callers should read the result
     * through this constant, whose value differs from its name.
     */
    public final static String EXTRA_BANK_MODEL = "BANK_NAME";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banklist);
        // initViews must run first, because refreshPage's callback and the listeners use the
        // adapter, list and confirm view it assigns.
        initViews();
        refreshPage();
        setDatas();
        setLisener();
    }

    private void setDatas() {
        navigationBar.setTitle("选择银行卡");
    }

    private void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.quickpay_banklist_nav);
        listview_Bankcard = (ListView) findViewById(R.id.lv_bank_list);
        tv_select_bank_confirm = (CheckedTextView) findViewById(R.id.tv_select_bank_confirm);
        empty_text = (TextView) findViewById(R.id.empty_text);
        adapter = new BankItemAdapter(this);
        listview_Bankcard.setAdapter(adapter);

        // Single-choice mode makes the ListView track one checked row, which the confirm handler
        // reads back with getCheckedItemPosition.
        listview_Bankcard.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    }

    private void refreshPage() {
        YSBQuickPassWebHelper.getSupportedBankCardList(new IModelResultListener<BankItemAdapter.BankItemModel>() {

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, BankItemAdapter.BankItemModel data, List<BankItemAdapter.BankItemModel> dataList,
                                  String message, String hint) {

                // A null list adds nothing, so the adapter keeps whatever it held, which on this
                // first and only load is nothing.
                if (dataList != null) {
                    adapter.addAll(dataList);
                    adapter.notifyDataSetChanged();
                }

                // The empty view is attached only once the request has answered, whether by
                // success, failure or error, so the empty text takes over an empty list only after
                // the request has returned.
                listview_Bankcard.setEmptyView(empty_text);
            }

            @Override
            public void onFail(String code, String message, String hint) {
                listview_Bankcard.setEmptyView(empty_text);
            }

            @Override
            public void onError(String errorMsg) {
                listview_Bankcard.setEmptyView(empty_text);
            }
        });
    }

    private void setLisener() {
        navigationBar.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        tv_select_bank_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The confirm view's checked state stands for "a row has been chosen". It stays
                // unchecked until the first row click, so confirming before that only shows a
                // toast.
                if (!tv_select_bank_confirm.isChecked()) {
                    Toast.makeText(BankListActivity.this, "请选择一家银行", Toast.LENGTH_SHORT).show();
                    return;
                }

                BankItemAdapter.BankItemModel selectedBank = (BankItemAdapter.BankItemModel) listview_Bankcard.getItemAtPosition(listview_Bankcard
                        .getCheckedItemPosition());

                // Only bankname and banklogo are copied; all other BankCardModel fields stay at
                // their defaults.
                BankCardModel returningBankCardModel = new BankCardModel();
                returningBankCardModel.bankname = selectedBank.bankname;
                returningBankCardModel.banklogo = selectedBank.banklogo;

                Intent returningIntent = new Intent();
                returningIntent.putExtra(EXTRA_BANK_MODEL, returningBankCardModel);
                setResult(RESULT_OK, returningIntent);
                finish();
            }
        });
        listview_Bankcard.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Once any row is checked, the confirm view is checked, and nothing here unchecks
                // it again.
                if (listview_Bankcard.getCheckedItemCount() > 0) {
                    tv_select_bank_confirm.setChecked(true);
                }
            }
        });

    }

    private void synchornizeConfirmButtonCheckStatus() {
    }
}
