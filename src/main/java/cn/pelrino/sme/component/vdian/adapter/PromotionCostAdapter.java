/*
 * Shows promotions as rows of description and price, one per OrderItemModel.PromotionModel. Rows
 * are reused, with a ViewHolder kept in each row's tag so its two text views are found once.
 */
package cn.pelrino.sme.component.vdian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.component.vdian.model.OrderItemModel;

public class PromotionCostAdapter extends ArrayAdapter<OrderItemModel.PromotionModel> {
    public PromotionCostAdapter(Context context) {
        super(context, R.layout.vdian_promotion_cost_layout);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.vdian_promotion_cost_layout, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }
        // Read from the tag for both fresh and reused rows. Both texts are set on every call, so a
        // reused row shows only the current promotion.
        vh = (ViewHolder) convertView.getTag();
        vh.tvTitle.setText(getItem(position).promotionDesc);
        vh.tvCost.setText(getItem(position).promotionPrice);
        return convertView;
    }

    /**
     * Holds the title and price views of one inflated row.
     */
    public static class ViewHolder {
        TextView tvTitle;
        TextView tvCost;

        ViewHolder(View convertView) {
            this.tvTitle = (TextView) convertView.findViewById(R.id.tv_promotion_dialog_title);
            this.tvCost = (TextView) convertView.findViewById(R.id.tv_promotion_dialog_price);
        }
    }
}
