/*
 * Binds each ProductDetailModel into a product row, filling code, name with pack, image, maker,
 * approval, price, stock and sales, then choosing the shelf button and drug-type badge from the
 * item's status and otc codes. Each branch sets visibility again because row views are reused for
 * other items.
 */
package cn.pelrino.sme.component.vdian.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.pageload.BaseListAdapter;
import cn.pelrino.sme.base.utils.ImageLoaderHelper;
import cn.pelrino.sme.component.vdian.model.ProductDetailModel;

import com.chad.library.adapter.base.BaseViewHolder;
import com.eltetor.common.DecimalUtil;

import java.util.List;

public class ProductItemAdapter extends BaseListAdapter<ProductDetailModel, BaseViewHolder>{
    public ProductItemAdapter(List<ProductDetailModel> data) {
        super(R.layout.vdian_product_item_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductDetailModel item) {
        // Null text fields become empty strings so a reused row never keeps the previous item's
        // text.
        helper.setText(R.id.tv_vdian_product_item_id, item.drugCode == null ? "" : item.drugCode);
        // The pack is added after one space only when present. For example, name "A" with pack
        // "10g" gives "A 10g", and a null pack gives just "A".
        helper.setText(R.id.tv_vdian_product_item_name, (item.drugName == null ? "" : item.drugName) + (item.pack == null ? "" : (" " + item.pack)));
        // The default drawable is passed for use when the logo cannot be shown.
        ImageLoaderHelper.displayImage(item.logo, (ImageView) helper.getView(R.id.iv_vdian_product_item_img), R.drawable.vdian_product_default);
        helper.setText(R.id.tv_vdian_product_item_factory, item.factoryName == null ? "" : item.factoryName);
        helper.setText(R.id.tv_vdian_product_item_approval, item.approval != null ? item.approval : "");
        helper.setText(R.id.tv_vdian_product_item_price, mContext.getString(R.string.symbol_rmb) + DecimalUtil.FormatMoney(item.price));
        helper.setText(R.id.tv_vdian_product_item_stock, "库存" + item.stock );
        helper.setText(R.id.tv_vdian_product_item_sale_num, "销量" + item.amount);

        // Status 0 shows the shelf button labelled 下架 and hides the image status view. Status 1
        // labels it 上架 and shows that view. Any other status hides the button.
        if (item.status == 0){
            helper.setGone(R.id.tv_vdian_product_item_opShelf,true);
            helper.setText(R.id.tv_vdian_product_item_opShelf,"下架");
            helper.setGone(R.id.tv_vdian_product_item_img_status,false);
        }else if (item.status == 1){
            helper.setGone(R.id.tv_vdian_product_item_opShelf,true);
            helper.setText(R.id.tv_vdian_product_item_opShelf,"上架");
            helper.setGone(R.id.tv_vdian_product_item_img_status,true);
        }else{
            helper.setGone(R.id.tv_vdian_product_item_opShelf,false);
        }
        // Registered on every bind so taps on the shelf button reach the adapter's child-click
        // listener whatever its label.
        helper.addOnClickListener(R.id.tv_vdian_product_item_opShelf);
        // otc 1 shows a 处方药 badge and 2 an OTC badge, each with its own background colour; other
        // values hide the badge.
        switch (item.otc){
            case 1:
                helper.setGone(R.id.iv_vdian_product_item_mark,true);
                helper.setText(R.id.iv_vdian_product_item_mark,"处方药");
                helper.setBackgroundColor(R.id.iv_vdian_product_item_mark, Color.parseColor("#f7506c"));
                break;
            case 2:
                helper.setGone(R.id.iv_vdian_product_item_mark,true);
                helper.setText(R.id.iv_vdian_product_item_mark,"OTC");
                helper.setBackgroundColor(R.id.iv_vdian_product_item_mark, Color.parseColor("#08d3c7"));
                break;
            default :
                helper.setGone(R.id.iv_vdian_product_item_mark,false);
        }
    }
}
