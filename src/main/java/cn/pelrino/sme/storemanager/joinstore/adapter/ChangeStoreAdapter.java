/*
 * Adapts a store list for switching stores. Each row shows the store name, coloured _1ea9d1 when
 * currentStoreId equals storeId, and a status line whose text and colour depend on status. setData
 * replaces the list and notifies observers, and getData hands back that same list reference.
 * getView builds a holder only for new rows, then setViews repaints the name and status of each
 * row.
 */
package cn.pelrino.sme.storemanager.joinstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.storemanager.joinstore.model.DrugstoreListDTO;

import java.util.ArrayList;
import java.util.List;

public class ChangeStoreAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty so the list shows nothing before setData; a null list passed later is also
     * treated as empty.
     */
    private List<DrugstoreListDTO.DrugstoreModel> list = new ArrayList<>();

    public ChangeStoreAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return (list == null || list.size() == 0) ? 0 : list.size();
    }

    @Override
    public DrugstoreListDTO.DrugstoreModel getItem(int position) {
        return (list == null || list.size() == 0) ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent; the holder is stored as the tag so recycled rows skip the
            // findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.storemanager_joinstore_change_store_adapter_view, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        setViews((ViewHolder) convertView.getTag(),position);
        return convertView;
    }

    private void setViews(ViewHolder holder,int position){
        DrugstoreListDTO.DrugstoreModel item = getItem(position);

        holder.storeName.setText(item.storeName);
        // statusMsg is the default status text; status 1 replaces it with tips.
        holder.storeStatus.setText(item.statusMsg);

        // The name colour is set in both branches, so a recycled row never keeps the highlight of
        // a previous store.
        if(item.currentStoreId==item.storeId) {
            holder.storeName.setTextColor(context.getResources().getColor(R.color._1ea9d1));
        }else {
            holder.storeName.setTextColor(context.getResources().getColor(R.color._333333));
        }

        // Status 1 shows tips in _999999, while 2 and 3 keep statusMsg in _fcac29 and _ef5d4d. Any
        // other value sets no colour, so the row keeps whatever colour it already had.
        switch (item.status){
            case 1:
                holder.storeStatus.setText(item.tips);
                holder.storeStatus.setTextColor(context.getResources().getColor(R.color._999999));
                break;
            case 2:
                holder.storeStatus.setTextColor(context.getResources().getColor(R.color._fcac29));
                break;
            case 3:
                holder.storeStatus.setTextColor(context.getResources().getColor(R.color._ef5d4d));
                break;
        }

    }

    public void setData(List<DrugstoreListDTO.DrugstoreModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        TextView storeName;
        TextView storeStatus;

        ViewHolder(View view){
            storeName = view.findViewById(R.id.change_store_adapter_store_title_tv);
            storeStatus = view.findViewById(R.id.change_store_adapter_store_status_tv);
        }
    }

    /**
     * Returns the stored reference itself, not a copy.
     */
    public List<DrugstoreListDTO.DrugstoreModel> getData(){
        return list;
    }
}
