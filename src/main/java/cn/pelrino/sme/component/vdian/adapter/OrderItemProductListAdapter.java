/*
 * Binds one product per row for the nested list inside an order card. The info text joins drugName
 * and pack with a space, and the quantity text puts "*" before amount, so amount 2 shows "*2".
 * OrderItemAdapter fills it with at most two products per order. Rows are recycled through a
 * ViewHolder stored in the view's tag.
 */
package cn.pelrino.sme.component.vdian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.component.vdian.model.ProductInfoModel;

public class OrderItemProductListAdapter extends ArrayAdapter<ProductInfoModel> {

    public OrderItemProductListAdapter(Context context) {
        super(context, R.layout.component_vdian_order_item_product_list_layout);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.component_vdian_order_item_product_list_layout,null);
            // The tag holds the holder, so later binds of this view reuse the two looked-up
            // TextViews.
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.tv_order_product_info.setText(getItem(position).drugName +" "+ getItem(position).pack);
        viewHolder.tv_order_product_varity.setText("*"+ getItem(position).amount);

        return convertView;
    }

    public static class ViewHolder {
        private TextView tv_order_product_info;
        private TextView tv_order_product_varity;

        ViewHolder(View view){
            tv_order_product_info = view.findViewById(R.id.tv_order_product_info);
            tv_order_product_varity = view.findViewById(R.id.tv_order_product_varity);
        }
    }
}
