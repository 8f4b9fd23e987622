/*
 * Draws stock-check record rows from RecordDetailModel items, reusing row views through a
 * ViewHolder kept in the view's tag. Each row shows the drug name, the checker and time, the
 * counted stock and the book stock. The counted stock is colored by comparing it with the book
 * stock. The note appears only when present, and the background is chosen from updateStockFlag.
 */
package cn.pelrino.sme.component.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.pelrino.sme.R;
import cn.pelrino.sme.component.inventory.model.RecordDetailModel;

import com.eltetor.common.CommonUtil;

public class CheckRecordListAdapter extends ArrayAdapter<RecordDetailModel> {

    public CheckRecordListAdapter(Context context) {
        super(context, R.layout.inventory_check_record_list_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view; otherwise the holder saved in
        // the tag is reused, so findViewById runs once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.inventory_check_record_list_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        RecordDetailModel model = getItem(position);
        viewHolder.storeName.setText(model.drugName);
        viewHolder.checkNameTime.setText(model.uname + "  " + model.ctime);
        // The int is turned into a String because setText with an int would treat it as a string
        // resource id.
        viewHolder.realStock.setText(model.realStock + "");
        viewHolder.recordStock.setText("账面库存：" + model.recordStock);
        // Example: realStock 12 against recordStock 10 takes _ef5d4d, 8 against 10 takes _3caf81,
        // and 10 against 10 takes _333333. Every branch sets a color, so a recycled row never
        // keeps the previous item's color.
        if (model.realStock > model.recordStock) {
            viewHolder.realStock.setTextColor(getContext().getResources().getColor(R.color._ef5d4d));
        } else if (model.realStock < model.recordStock) {
            viewHolder.realStock.setTextColor(getContext().getResources().getColor(R.color._3caf81));
        } else {
            viewHolder.realStock.setTextColor(getContext().getResources().getColor(R.color._333333));
        }

        // Both branches set visibility, so a recycled row that showed a note is hidden again for
        // an item without one.
        if (CommonUtil.isStringNotEmpty(model.note)) {
            viewHolder.recordRemark.setText("备注：" + model.note);
            viewHolder.recordRemark.setVisibility(View.VISIBLE);
        } else {
            viewHolder.recordRemark.setVisibility(View.GONE);
        }

        // A flag of 0 gives the white background; any other value gives the f7f7f7 one.
        if (model.updateStockFlag == 0) {
            viewHolder.clContainer.setBackgroundResource(R.drawable.bg_solid_white_corner_4dp);
        } else {
            viewHolder.clContainer.setBackgroundResource(R.drawable.bg_solid_f7f7f7_corner_4dp);
        }

        return convertView;
    }

    /**
     * Caches the row's child views, looked up once when the row is inflated.
     */
    class ViewHolder {
        TextView storeName;
        TextView checkNameTime;
        TextView realStock;
        TextView recordStock;
        TextView recordRemark;
        ConstraintLayout clContainer;

        ViewHolder(View v) {
            storeName = v.findViewById(R.id.inventory_check_record_store_name);
            realStock = v.findViewById(R.id.inventory_check_record_real_stock);
            checkNameTime = v.findViewById(R.id.inventory_check_record_name_time);
            recordStock = v.findViewById(R.id.inventory_check_record_record_stock);
            recordRemark = v.findViewById(R.id.inventory_check_record_remark);
            clContainer = v.findViewById(R.id.inventory_check_record_container);
        }
    }
}
