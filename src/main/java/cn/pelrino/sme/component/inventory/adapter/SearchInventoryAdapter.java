/*
 * Binds InventorySearchModel.SearchModel items to inventory_search_list_item rows. Each inflated
 * row keeps a ViewHolder in its tag, so the three TextView lookups run once per row view rather
 * than on every bind.
 */
package cn.pelrino.sme.component.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.component.inventory.model.InventorySearchModel;

/**
 * Shows one search result per row: drug name, approval number and factory.
 */
public class SearchInventoryAdapter extends ArrayAdapter<InventorySearchModel.SearchModel> {

    public SearchInventoryAdapter(Context context) {
        // The layout id given to the superclass is not what draws the rows, because the overridden
        // getView inflates the same layout itself.
        super(context, R.layout.inventory_search_list_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row; the new row stores its holder as its
        // tag so that the else branch can fetch it back when the row is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.inventory_search_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The three fields are copied as they are; a null string passed to setText shows as empty
        // text.
        InventorySearchModel.SearchModel model = getItem(position);
        viewHolder.drugName.setText(model.drugName);
        viewHolder.approval.setText(model.approval);
        viewHolder.factory.setText(model.factoryName);
        return convertView;
    }

    class ViewHolder {
        TextView drugName;
        TextView approval;
        TextView factory;

        ViewHolder(View v) {
            drugName = v.findViewById(R.id.inventory_search_drug_name);
            approval = v.findViewById(R.id.inventory_search_approval);
            factory = v.findViewById(R.id.inventory_search_factory);
        }
    }
}
