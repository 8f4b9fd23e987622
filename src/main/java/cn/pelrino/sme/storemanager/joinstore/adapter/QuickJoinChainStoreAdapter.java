/*
 * List adapter that shows each chain store's full name and address in
 * storemanager_joinstore_list_item rows. Its list is replaced as a whole through setData.
 */
package cn.pelrino.sme.storemanager.joinstore.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.storemanager.joinstore.model.QuickJoinChainStoreModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 可快速加入总部的门店：门店全称和地址
 */
public class QuickJoinChainStoreAdapter extends BaseAdapter {
    private List<QuickJoinChainStoreModel.QuickJoinChainStore> list = new ArrayList<>();

    @Override
    public int getCount() {
        // setData may store null, so the count then falls back to 0.
        return list == null ? 0 : list.size();
    }

    @Override
    public QuickJoinChainStoreModel.QuickJoinChainStore getItem(int position) {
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
            // No holder is kept, so both findViewById lookups run on every bind.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.storemanager_joinstore_list_item, viewGroup, false);
        }
        QuickJoinChainStoreModel.QuickJoinChainStore item = getItem(position);
        ((TextView) view.findViewById(R.id.join_store_list_item_title)).setText(item.storeFullName);
        ((TextView) view.findViewById(R.id.join_store_list_item_address)).setText(item.storeAddr);
        return view;
    }

    public void setData(List<QuickJoinChainStoreModel.QuickJoinChainStore> list) {
        // The caller's list is kept by reference, not copied; if it changes later, the view is not
        // notified unless setData is called again.
        this.list = list;
        notifyDataSetChanged();
    }
}
