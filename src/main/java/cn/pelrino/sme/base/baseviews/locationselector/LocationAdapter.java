/*
 * Backs the area ListView, showing each AreaModel's name in one inflated row. setData replaces the
 * rows and refreshes the list.
 */
package cn.pelrino.sme.base.baseviews.locationselector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelrino.sme.R;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends BaseAdapter {

    private Context context;
    private List<AreaModel> data = new ArrayList<>();

    LocationAdapter(Context ctx) {
        this.context = ctx;
    }

    /**
     * Clears before copying, so each response replaces the previous level rather than appending to
     * it. newData must not be null, or addAll throws.
     */
    void setData(List<AreaModel> newData) {
        data.clear();
        data.addAll(newData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (data == null || data.size() == 0)
            return 0;
        else
            return data.size();
    }

    @Override
    public AreaModel getItem(int i) {
        if (data == null || data.size() == 0)
            return null;
        else
            return data.get(i);
    }

    /**
     * The item id is simply the row position, so ids are not stable across setData calls.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View newView = view;
        ViewHolder viewHolder;
        // Row views are recycled. A new view gets a ViewHolder stored in its tag, and a reused
        // view reads that holder back instead of calling findViewById again.
        if (newView == null) {
            newView = LayoutInflater.from(context).inflate(R.layout.location_selector_list_item, null);
            viewHolder = new ViewHolder(newView);
            newView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) newView.getTag();
        }

        AreaModel item = getItem(i);
        viewHolder.tvLocation.setText(item.name);
        return newView;
    }

    class ViewHolder {
        TextView tvLocation;

        ViewHolder(View view) {
            tvLocation = (TextView) view.findViewById(R.id.location_selector_list_item_tv);
        }
    }
}
