/*
 * Binds order process steps into list rows that together look like one card. Each row shows a
 * step's status name and time. The first row gets top padding and a top-rounded background, the
 * last row a bottom-rounded background, and rows in between a plain white background. Rows are
 * recycled through a ViewHolder stored in each view's tag.
 */
package cn.pelrino.sme.component.vdian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.pelrino.sme.R;
import cn.pelrino.sme.component.vdian.model.OrderItemModel;

import com.eltetor.common.CommonUtil;

public class OrderDailyAapter extends ArrayAdapter<OrderItemModel.ProcessModel> {
    public OrderDailyAapter(Context context) {
        super(context, R.layout.component_vdian_order_daily_adapter_layout);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.component_vdian_order_daily_adapter_layout, null);
            // The holder is attached once per inflated view, so recycled views skip the
            // findViewById lookups on later binds.
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.tvTitle.setText(getItem(position).processStatusName);
        viewHolder.tvTime.setText(getItem(position).processTime);

        // Each branch sets both the padding and the background, so a recycled row never keeps the
        // shape of its previous position. With a single item, position 0 is also the last one, but
        // only this first branch runs, so that row gets top corners only.
        if (position == 0){
            viewHolder.clRoot.setPadding(CommonUtil.dp2px(getContext(), 15), CommonUtil.dp2px(getContext(), 15), CommonUtil.dp2px(getContext(), 15), 0);
            viewHolder.llBackGround.setBackgroundResource(R.drawable.bg_solid_white_top_corner_10dp);
        }else if (position == getCount() - 1){
            viewHolder.clRoot.setPadding(CommonUtil.dp2px(getContext(), 15), 0, CommonUtil.dp2px(getContext(), 15), 0);
            viewHolder.llBackGround.setBackgroundResource(R.drawable.bg_solid_white_bottom_corner_10dp);
        }else {
            viewHolder.clRoot.setPadding(CommonUtil.dp2px(getContext(), 15), 0, CommonUtil.dp2px(getContext(), 15), 0);
            viewHolder.llBackGround.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        }

        return convertView;
    }

    public static class ViewHolder{
        private ConstraintLayout clRoot;
        private LinearLayout llBackGround;
        private TextView tvTitle;
        private TextView tvTime;

        ViewHolder(View view){
            clRoot = view.findViewById(R.id.cl_vdian_order_daily_root);
            llBackGround = view.findViewById(R.id.ll_vdian_order_daily_bg);
            tvTitle = view.findViewById(R.id.tv_vdian_order_daily_title);
            tvTime = view.findViewById(R.id.tv_vdian_order_daily_time);
        }
    }
}
