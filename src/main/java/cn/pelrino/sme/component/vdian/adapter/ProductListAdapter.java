/*
 * Lays out the products of an order detail as rows of an ArrayAdapter: image, name with pack,
 * maker, unit price, an optional struck-through old price, an optional prescription marker and the
 * quantity. Rows are reused, with a ViewHolder kept in each row's tag so child views are looked up
 * once per inflated row.
 */
package cn.pelrino.sme.component.vdian.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.utils.ImageLoaderHelper;
import cn.pelrino.sme.component.vdian.model.ProductInfoModel;

import com.eltetor.common.DecimalUtil;

public class ProductListAdapter extends ArrayAdapter<ProductInfoModel> {

    public ProductListAdapter(Context context) {
        super(context, R.layout.component_vdian_order_detail_product_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            // The new holder goes into the tag, and the line after the branch reads it back for
            // both new and reused rows.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.component_vdian_order_detail_product_item, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }
        vh = (ViewHolder) convertView.getTag();
        ProductInfoModel infoModel = getItem(position);
        ImageLoaderHelper.displayImage(infoModel.logo,vh.ivProduct, R.drawable.vdian_product_default);
        // Two spaces separate name and pack; a null field shows as the text "null" through string
        // concatenation.
        vh.tvProductName.setText(infoModel.drugName + "  " + infoModel.pack);
        vh.tvFactoryName.setText(infoModel.factoryName);
        vh.tvCost.setText(getContext().getResources().getString(R.string.symbol_of_RMB) + " " + DecimalUtil.FormatMoney(infoModel.unitPrice));
        // The old price shows only when above zero. setFlags replaces the paint flags with
        // strike-through plus anti-alias, so it is drawn crossed out.
        if (infoModel.oldPrice > 0){
            vh.tvOldPrice.setText(getContext().getResources().getString(R.string.symbol_of_RMB) + " " + DecimalUtil.FormatMoney(infoModel.oldPrice));
            vh.tvOldPrice.setVisibility(View.VISIBLE);
            vh.tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            vh.tvOldPrice.getPaint().setAntiAlias(true);
        }else{
            vh.tvOldPrice.setVisibility(View.GONE);
        }
        // Only an isRxDrug value of 1 shows the marker.
        if (infoModel.isRxDrug == 1){
            vh.tvRxDrug.setVisibility(View.VISIBLE);
        }else {
            vh.tvRxDrug.setVisibility(View.GONE);
        }
        // The quantity gets an asterisk prefix, so amount 3 shows as "*3".
        vh.tvAmount.setText("*" + infoModel.amount);
        return convertView;
    }


    /**
     * Caches one inflated row's child views, found by id in the constructor.
     */
    public static class ViewHolder {
        private ImageView ivProduct;
        private TextView tvProductName;
        private TextView tvFactoryName;
        private TextView tvCost;
        private TextView tvAmount;
        private TextView tvOldPrice;
        private TextView tvRxDrug;

        ViewHolder(View convertView) {
            this.ivProduct = (ImageView) convertView.findViewById(R.id.iv_vdian_order_detail_product);
            this.tvProductName = (TextView) convertView.findViewById(R.id.tv_vdian_order_detail_product_name);
            this.tvFactoryName = (TextView) convertView.findViewById(R.id.tv_vdian_order_detail_factory_name);
            this.tvCost = (TextView) convertView.findViewById(R.id.tv_vdian_order_detail_product_cost);
            this.tvAmount = (TextView) convertView.findViewById(R.id.tv_vdian_order_detail_product_amount);
            this.tvOldPrice = (TextView) convertView.findViewById(R.id.tv_vdian_order_detail_product_old_price);
            this.tvRxDrug = (TextView)convertView.findViewById(R.id.tv_vdian_order_detail_rx_drug);
        }
    }
}
