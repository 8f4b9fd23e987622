/*
 * Lists the user's bound bank cards, with a footer that opens AddBankCardActivity and rows that
 * open MyBankCardActivity for the tapped card. onCreate only builds the views and listeners; the
 * list request runs in onResume. The list therefore reloads on first display and each time the
 * user returns from adding or deleting a card. Each load shows the configured loading dialog, if
 * there is one, and dismisses it in every callback.
 */
package com.brivovik.payment.more.ysb_quickpass.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetor.baseview.TITActivity;
import com.eltetor.baseview.widget.drawable.ShapeDrawable;
import com.eltetor.common.LoadingDialogManager;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.R;
import com.brivovik.payment.more.ysb_quickpass.YSBQuickPassManager;
import com.brivovik.payment.more.ysb_quickpass.adapter.BankCardListAdapter;
import com.brivovik.payment.more.ysb_quickpass.model.BankCardModel;
import com.brivovik.payment.more.ysb_quickpass.net.YSBQuickPassWebHelper;
import com.brivovik.payment.more.ysb_quickpass.widgets.NavigationBar;

import java.util.List;

public class QuickPayMyBoundCardsActivity extends TITActivity {
    protected NavigationBar navigationBar;
    protected ListView listview_Bankcard;
    protected BankCardListAdapter adapter;
    protected View rlAddbackcard;
    private TextView tv_mybankcard_note;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_pay);
        initViews();
        setDatas();
        setLisener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this single call covers both the first load
        // and every later return to the screen.
        refreshPage();
    }

    private void setDatas() {
        navigationBar.setTitle("我的银行卡");
    }

    private void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.quickpay_nav);
        listview_Bankcard = (ListView) findViewById(R.id.lv_bankcard);
        adapter = new BankCardListAdapter(this);
        listview_Bankcard.setAdapter(adapter);

        // The footer is inflated without a parent and added as a ListView footer, so it scrolls
        // below the last card and is handled by its own click listener below.
        rlAddbackcard = getLayoutInflater().inflate(R.layout.footer_addbankcard, null);
        listview_Bankcard.addFooterView(rlAddbackcard);

        tv_mybankcard_note = (TextView) findViewById(R.id.my_bank_card_note_tv);
        ShapeDrawable shapeDrawable = new ShapeDrawable.ShapeDrawableBuilder().setShape(GradientDrawable.RECTANGLE).setColor(Color.parseColor("#fd5c02")).setCornerRadius(10).build();
        rlAddbackcard.findViewById(R.id.tv_quickpass_addcard).setBackgroundDrawable(shapeDrawable);
        // fromHtml renders the bold label and the two non-breaking spaces before the note text.
        tv_mybankcard_note.setText(Html.fromHtml("<b>注:</b>&nbsp;&nbsp;此处银行卡仅用于快捷支付，白条还款银行卡请在我的白条-绑定或更换还款银行卡入口更换。"));
    }

    private void refreshPage() {
        // The loading dialog manager comes from the shared YSBQuickPassManager config and may be
        // null, in which case the request runs without a dialog.
        final LoadingDialogManager loadingDialogManager = YSBQuickPassManager.getConfig()
                .getLoadingDialogManager();
        if (loadingDialogManager != null) {
            loadingDialogManager.showLoadingDialog(this);
        }
        YSBQuickPassWebHelper.getBoundBankCardList(new IModelResultListener<BankCardModel>() {

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, BankCardModel data,
                                  List<BankCardModel> dataList, String message, String hint) {
                if (dataList != null) {
                    // Clearing first keeps repeated onResume loads from duplicating rows, and a
                    // null list leaves the previous rows in place.
                    adapter.clear();
                    adapter.addAll(dataList);
                    adapter.notifyDataSetChanged();
                }
                if (loadingDialogManager != null) {
                    loadingDialogManager.dismissDialog();
                }
            }

            @Override
            public void onFail(String code, String message, String hint) {
                if (loadingDialogManager != null) {
                    loadingDialogManager.dismissDialog();
                }
                // String concatenation makes a null message display as the word null rather than
                // passing null to makeText.
                Toast.makeText(QuickPayMyBoundCardsActivity.this, "" + message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String errorMsg) {
                if (loadingDialogManager != null) {
                    loadingDialogManager.dismissDialog();
                }
                Toast.makeText(QuickPayMyBoundCardsActivity.this, "" + errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setLisener() {
        navigationBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports result code 67 to a caller that started this screen for a result, then
                // closes.
                setResult(67);
                finish();
            }
        });
        rlAddbackcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuickPayMyBoundCardsActivity.this, AddBankCardActivity.class);
                startActivity(intent);
            }
        });

        listview_Bankcard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
//				点击列表项 进入单卡详情页面
                BankCardModel bankCardModel = (BankCardModel) listview_Bankcard.getItemAtPosition(position);

                // Passes the tapped card's id under EXTRA_ID. MyBankCardActivity reads it with
                // getInt and falls back to 0 if it is missing.
                Intent intent = new Intent(QuickPayMyBoundCardsActivity.this, MyBankCardActivity.class);
                intent.putExtra(MyBankCardActivity.EXTRA_ID, bankCardModel.id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 8009, both RESULT_OK and RESULT_CANCELED close this screen; any other
        // request or result code leaves it open.
        if (requestCode == 8009) {
            if (resultCode == RESULT_OK) {
                // 绑定成功
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }
}
