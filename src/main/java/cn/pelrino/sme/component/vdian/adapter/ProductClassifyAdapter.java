/*
 * Lists product categories and highlights the single selected row. The selected adapter position
 * gets its own background colour, bold text and a darker text colour. Every other row gets a
 * lighter background with normal-weight text. setSelectPosition stores the index and rebinds all
 * rows, so the previous highlight is cleared in the same pass.
 */
package cn.pelrino.sme.component.vdian.adapter;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.pageload.BaseListAdapter;
import cn.pelrino.sme.component.vdian.model.ProductClassifyModel;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ProductClassifyAdapter extends BaseListAdapter<ProductClassifyModel, BaseViewHolder> {
    /**
     * -1 matches no adapter position, so no row is highlighted until setSelectPosition is called.
     */
    private int mSelectPosition = -1;
    public ProductClassifyAdapter(List list) {
        super(R.layout.vdian_product_classify_item_layout, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductClassifyModel item) {
        TextView nameTv = helper.getView(R.id.vdian_item_product_type_tv_name);
        nameTv.setText(item.productTypeName);

        // For example, after setSelectPosition(2), only the row at adapter position 2 takes this
        // branch. All others fall to the else branch, which resets the styling on recycled rows.
        if (mSelectPosition == helper.getAdapterPosition()){
            helper.setBackgroundColor(R.id.vdian_item_product_type_rl, ContextCompat.getColor(mContext, R.color._ffffff));
            nameTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            nameTv.setTextColor(ContextCompat.getColor(mContext, R.color._333333));
        }else {
            helper.setBackgroundColor(R.id.vdian_item_product_type_rl, ContextCompat.getColor(mContext, R.color._f5f5f5));
            nameTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            nameTv.setTextColor(ContextCompat.getColor(mContext, R.color._666666));
        }
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        mSelectPosition = selectPosition;
        notifyDataSetChanged();
    }
}
