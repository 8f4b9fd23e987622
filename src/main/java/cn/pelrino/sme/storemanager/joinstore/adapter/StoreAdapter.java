/*
 * Adapts store search results to rows that show a name and an address. setData replaces the list
 * and notifies observers. getView reuses a recycled row's tagged holder or inflates a new row,
 * then writes both fields on every call.
 */
package cn.pelrino.sme.storemanager.joinstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.storemanager.joinstore.model.SearchDrugstoreOutModel;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty so getCount is 0 before the first setData.
     */
    private List<SearchDrugstoreOutModel.SearchDrugstoreDTO> list = new ArrayList<>();

    public StoreAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return (list == null || list.size() == 0) ? 0 : list.size();
    }

    @Override
    public SearchDrugstoreOutModel.SearchDrugstoreDTO getItem(int position) {
        // Null for a null or empty list; getView reads fields from this item directly.
        return (list == null || list.size() == 0) ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final SearchDrugstoreOutModel.SearchDrugstoreDTO item = getItem(i);
        ViewHolder viewHolder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.storemanager_joinstore_list_item, null);
            // The row is inflated with no parent, so it is given AbsListView params explicitly:
            // full width and wrap-content height.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.tvTitle.setText(item.storeName);
        viewHolder.tvAddress.setText(item.storeAddr);

        return view;
    }

    /**
     * ListView填装数据
     * @param list :
     */
    public void setData(List<SearchDrugstoreOutModel.SearchDrugstoreDTO> list){
        // A null list is accepted and shows as empty.
        this.list = list;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvAddress;

        ViewHolder(View view) {
            tvTitle = view.findViewById(R.id.join_store_list_item_title);
            tvAddress = view.findViewById(R.id.join_store_list_item_address);
        }
    }


}
