/*
 * Shows the list of supported banks for one card type, fetched each time the fragment's view is
 * created. getInstance stores the type in the arguments, onCreate reads it back, and refreshPage
 * passes it to YSBQuickPassWebHelper.getSupportedBankCardLImitList and adds the returned items to
 * the adapter. When no rows arrive, empty_text is shown in place of the list.
 */
package com.brivovik.payment.more.ysb_quickpass.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.R;
import com.brivovik.payment.more.ysb_quickpass.adapter.BankLimitItemAdapter;
import com.brivovik.payment.more.ysb_quickpass.net.YSBQuickPassWebHelper;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BankCardListFragment#getInstance(int)} factory method to
 * create an instance of this fragment.
 */
public class BankCardListFragment extends Fragment {
    private static String CARD_Type = "card_type";
    private ListView listview_Bankcard;
    /**
     * Stays 0 when the fragment is created without arguments, so the request then asks for type 0.
     */
    private int cardtype = 0;
    private BankLimitItemAdapter adapter;
    private TextView empty_text;

    public BankCardListFragment() {
        // Required empty public constructor
    }

    public static BankCardListFragment getInstance(int ardType) {
        BankCardListFragment fragment = new BankCardListFragment();
        Bundle args = new Bundle();
        args.putInt(CARD_Type, ardType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cardtype = getArguments().getInt(CARD_Type);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment  fragment_bank_card_list
        View view = inflater.inflate(R.layout.fragment_bank_card_list, container, false);
        listview_Bankcard = (ListView) view.findViewById(R.id.lv_bank_list);
        empty_text = (TextView) view.findViewById(R.id.empty_text);
        // A new adapter is built for each inflated view, so a recreated view starts with no rows
        // and refreshPage fills it again.
        adapter = new BankLimitItemAdapter(getActivity());
        listview_Bankcard.setAdapter(adapter);
        listview_Bankcard.setEmptyView(empty_text);
        refreshPage();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 加载银行卡列表
     */
    private void refreshPage() {
        // The request starts from onCreateView, so its callbacks expect listview_Bankcard,
        // empty_text and adapter to be set already; onGetResultModel returns true for every
        // result.
        YSBQuickPassWebHelper.getSupportedBankCardLImitList(cardtype, new IModelResultListener<BankLimitItemAdapter.BankItemModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, BankLimitItemAdapter.BankItemModel data, List<BankLimitItemAdapter.BankItemModel> dataList, String message, String hint) {
                // A null list leaves the adapter untouched, and the list then shows empty_text.
                if (dataList != null) {
                    adapter.addAll(dataList);
                    adapter.notifyDataSetChanged();
                }
                // Each callback sets the empty view, so whether the request succeeds, fails or
                // errors, empty_text appears whenever the adapter holds no rows.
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
}
