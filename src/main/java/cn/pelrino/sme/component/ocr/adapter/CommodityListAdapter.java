/*
 * Binds one CommodityListModel into each list row: it fills the row's text fields and logo, and
 * shows a page header above a row whose productPageNo differs from the previous item's. Its
 * quantity and total turn red when they are zero. It also registers three child views as click
 * targets, so the adapter's child-click listener handles delete and the two tap areas. The two
 * rounded backgrounds are built once, on first bind, and kept in fields for later rows.
 */
package cn.pelrino.sme.component.ocr.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.pageload.BaseListAdapter;
import cn.pelrino.sme.base.utils.ImageLoaderHelper;
import cn.pelrino.sme.component.ocr.model.CommodityListModel;

import com.chad.library.adapter.base.BaseViewHolder;
import com.eltetor.common.CommonUtil;
import com.eltetor.common.ScreenUtil;
import com.eltetor.common.ViewBackgroundCreator;

import java.math.BigDecimal;

public class CommodityListAdapter extends BaseListAdapter<CommodityListModel, BaseViewHolder> {

    private Drawable mGrayBG;
    private Drawable mBlueBG;

    public CommodityListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, CommodityListModel item) {

        // Built lazily here rather than in the constructor because they need mContext and the 10dp
        // corner size, and the null checks keep them from being rebuilt for every row.
        if (mGrayBG == null)
            mGrayBG = ViewBackgroundCreator.getCornerBackground(mContext.getResources().getColor(R.color._dedede, null), ScreenUtil.dp10());

        if (mBlueBG == null)
            mBlueBG = ViewBackgroundCreator.getCornerBackground(mContext.getResources().getColor(R.color._e4edff, null), ScreenUtil.dp10());

        // The first row (position 0) never shows a header. For items on pages 1, 1, 2, only the
        // third row shows one, reading "02页".
        if (holder.getLayoutPosition() > 0) {
            CommodityListModel lastModel = getItem(holder.getLayoutPosition() - 1);
            if (lastModel != null) {
                if (item.productPageNo != lastModel.productPageNo) {
                    holder.setGone(R.id.ll_component_ocr_adapter_commodity_list_logo_page_hint, true);
                    // Single-digit pages are zero-padded to two digits: page 3 becomes "03页",
                    // while page 12 stays "12页".
                    if (item.productPageNo < 10)
                        holder.setText(R.id.tv_component_ocr_adapter_commodity_list_logo_page_hint, "0" + item.productPageNo + "页");
                    else
                        holder.setText(R.id.tv_component_ocr_adapter_commodity_list_logo_page_hint, item.productPageNo + "页");
                } else {
                    holder.setGone(R.id.ll_component_ocr_adapter_commodity_list_logo_page_hint, false);
                }
            }
        } else {
            holder.setGone(R.id.ll_component_ocr_adapter_commodity_list_logo_page_hint, false);
        }

        // The layout position counts from 0, so the number shown counts from 1.
        holder.setText(R.id.tv_component_ocr_adapter_commodity_list_position, String.valueOf(holder.getLayoutPosition() + 1));

        ImageLoaderHelper.displayImage(item.logo, (ImageView) holder.getView(R.id.iv_component_ocr_adapter_commodity_list_logo), R.drawable.ic_default_drug);

        holder.setText(R.id.tv_component_ocr_adapter_commodity_list_name, item.productName);

        holder.setText(R.id.tv_component_ocr_adapter_commodity_list_pack, item.pack);

        holder.setText(R.id.tv_component_ocr_adapter_commodity_list_factory, item.factoryName);

        // A null date shows as an empty value after its label.
        holder.setText(R.id.tv_component_ocr_adapter_commodity_list_product, "生产: " + (item.produceDate == null ? "" : item.produceDate));

        holder.setText(R.id.tv_component_ocr_adapter_commodity_list_effect, "效期: " + (item.validDate == null ? "" : item.validDate));

        holder.setText(R.id.tv_component_ocr_adapter_commodity_list_batch, "批号: " + item.batchId);

        holder.setText(R.id.tv_component_ocr_adapter_commodity_list_unitPrice, "零售价: " + item.unitPrice + "元");

        holder.setText(R.id.tv_component_ocr_adapter_commodity_list_num, String.valueOf(item.num));

        // A quantity of 0 is shown in the red colour and any other quantity in the dark text
        // colour.
        if (item.num == 0) {
            holder.setTextColor(R.id.tv_component_ocr_adapter_commodity_list_num, mContext.getResources().getColor(R.color._f05e4e));
        } else {
            holder.setTextColor(R.id.tv_component_ocr_adapter_commodity_list_num, mContext.getResources().getColor(R.color._333333));
        }

        // new BigDecimal(String) throws NumberFormatException if price is null or not numeric, so
        // price must always hold a number. toString keeps its scale, so "12.50" is shown as
        // "12.50".
        BigDecimal decimal = new BigDecimal(item.price);
        holder.setText(R.id.tv_component_ocr_adapter_commodity_list_price, decimal.toString());

        // compareTo ignores scale, so "0.00" counts as zero here, whereas BigDecimal.equals would
        // not treat it as equal to ZERO.
        if (decimal.compareTo(BigDecimal.ZERO) == 0) {
            holder.setTextColor(R.id.tv_component_ocr_adapter_commodity_list_price, mContext.getResources().getColor(R.color._f05e4e));
        } else {
            holder.setTextColor(R.id.tv_component_ocr_adapter_commodity_list_price, mContext.getResources().getColor(R.color._333333));
        }

        // Amount is optional: a null or empty value shows a blank field instead of reaching the
        // BigDecimal parse.
        if (CommonUtil.isStringNotEmpty(item.amount)) {
            decimal = new BigDecimal(item.amount);
            holder.setText(R.id.tv_component_ocr_adapter_commodity_list_amount, decimal.toString());
        } else {
            holder.setText(R.id.tv_component_ocr_adapter_commodity_list_amount, "");
        }

        // Registering these IDs sends taps on them to the adapter's item-child-click listener
        // instead of the row's item click.
        holder.addOnClickListener(R.id.tv_component_ocr_adapter_commodity_list_delete);
        holder.addOnClickListener(R.id.view_component_ocr_adapter_commodity_list_click_top);
        holder.addOnClickListener(R.id.view_component_ocr_adapter_commodity_list_click_bottom);
    }
}
