/*
 * Lists name and info pairs, one row per RxInfoModel, reusing rows through a ViewHolder kept in
 * each row's tag.
 */
package cn.pelrino.sme.component.vdian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.component.vdian.model.RxInfoModel;

public class RxInfoAdapter extends ArrayAdapter<RxInfoModel> {
    public RxInfoAdapter(Context context) {
        super(context, R.layout.vdian_rx_info_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.vdian_rx_info_item, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }
        // The holder comes from the tag whether the row was just inflated or reused. Both fields
        // are overwritten so no earlier text remains.
        vh = (ViewHolder) convertView.getTag();
        vh.tvName.setText(getItem(position).name);
        vh.tvInfo.setText(getItem(position).info);
        return convertView;
    }

    /**
     * Holds the name and info views, found once per inflated row.
     */
    public static class ViewHolder {
        TextView tvName;
        TextView tvInfo;

        ViewHolder(View convertView) {
            this.tvName = (TextView) convertView.findViewById(R.id.tv_rx_name);
            this.tvInfo = (TextView) convertView.findViewById(R.id.tv_rx_info);
        }
    }
}
