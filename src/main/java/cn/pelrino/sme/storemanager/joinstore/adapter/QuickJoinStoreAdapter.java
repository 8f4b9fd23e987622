/*
 * List adapter for stores the user can join. Each row shows the store's full name and, under it, a
 * tip when the store already has a manager. It uses the chain-store row layout and puts the tip in
 * that layout's address TextView.
 */
package cn.pelrino.sme.storemanager.joinstore.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.storemanager.joinstore.model.QuickJoinStoreModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 可快速加入的门店：门店全称，已有管理人时显示提示
 */
public class QuickJoinStoreAdapter extends BaseAdapter {
    private List<QuickJoinStoreModel.UserUnJoinInStoreEaseDTO> list = new ArrayList<>();

    @Override
    public int getCount() {
        // setData may store null, so the count then falls back to 0.
        return list == null ? 0 : list.size();
    }

    @Override
    public QuickJoinStoreModel.UserUnJoinInStoreEaseDTO getItem(int position) {
        // Returns null for a null or empty list; any other position outside the list throws from
        // List.get.
        return (list == null || list.size() == 0) ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.storemanager_joinstore_list_item, viewGroup, false);
        }
        QuickJoinStoreModel.UserUnJoinInStoreEaseDTO item = getItem(position);
        // The second TextView of the shared row layout holds the manager tip here, not an address.
        TextView tvTips = view.findViewById(R.id.join_store_list_item_address);
        ((TextView) view.findViewById(R.id.join_store_list_item_title)).setText(item.storeFullName);
        tvTips.setText(item.hadManagerTips);
        // The tip shows only when alreadyHadManager is true and the tip text is non-empty, so a
        // true flag with an empty tip hides the view. Visibility is set on every bind because a
        // recycled row still has the previous row's state.
        tvTips.setVisibility(item.alreadyHadManager && !TextUtils.isEmpty(item.hadManagerTips) ? View.VISIBLE : View.GONE);
        return view;
    }

    public void setData(List<QuickJoinStoreModel.UserUnJoinInStoreEaseDTO> list) {
        // The list is kept by reference, and null is allowed: it reads as an empty list.
        this.list = list;
        notifyDataSetChanged();
    }
}
