/*
 * Adapts a list of branch entries to rows showing a name and a certification status. setList swaps
 * in a new list and notifies observers. getView inflates a row and tags it with a ViewHolder only
 * when no recycled row is passed in; setViews then fills either a fresh or a recycled row through
 * that tag.
 */
package cn.pelrino.sme.storemanager.joinstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.storemanager.joinstore.model.ListBranchManagementDTO;

import java.util.ArrayList;
import java.util.List;

public class ChainStoreAdapter extends BaseAdapter {

    private Context context;

    public ChainStoreAdapter(Context context) {
        this.context = context;
    }

    /**
     * Starts empty, so getCount is 0 before setList is called; setList may also store null, which
     * getCount and getItem treat as empty.
     */
    private List<ListBranchManagementDTO.ListBranchManagement> list = new ArrayList<>();

    public void setList(List<ListBranchManagementDTO.ListBranchManagement> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (list == null || list.size()==0 )? 0 : list.size();
    }

    @Override
    public ListBranchManagementDTO.ListBranchManagement getItem(int i) {
        // Returns null for a null or empty list; otherwise List.get throws for an index out of
        // range.
        return (list == null || list.size() == 0)? null : list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated without a parent, so the layout params of the item XML's root are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.storemanager_chain_store_list_item,
                    null);

            ViewHolder viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }

        setViews((ViewHolder) view.getTag(), i);


        return view;
    }

    class ViewHolder {
        TextView tvName;
        TextView tvState;

        ViewHolder(View view) {
            tvName = view.findViewById(R.id.chain_store_item_name);
            tvState = view.findViewById(R.id.chain_store_item_state);
        }
    }

    private void setViews(ViewHolder holder, int i) {
        ListBranchManagementDTO.ListBranchManagement item = getItem(i);

        holder.tvName.setText(item.fullName);
        holder.tvState.setText(item.certStatusDescription);
        // Only statuses 2 and 3 show the status text, in _666666 and _f05e4e; any other value
        // hides it. Every branch sets visibility because rows are recycled.
        switch (item.certStatus) {
            case 2:
                holder.tvState.setVisibility(View.VISIBLE);
                holder.tvState.setTextColor(context.getResources().getColor(R.color._666666));
                break;
            case 3:
                holder.tvState.setVisibility(View.VISIBLE);
                holder.tvState.setTextColor(context.getResources().getColor(R.color._f05e4e));
                break;
            default:
                holder.tvState.setVisibility(View.GONE);
                break;
        }
    }
}
