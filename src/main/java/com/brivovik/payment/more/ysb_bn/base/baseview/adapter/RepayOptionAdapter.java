/*
 * Renders each repayment option as a card showing its period, due date, interest and interest
 * returned. checkSelection switches the card between the selected orange style and the unselected
 * gray style based on the model's isSelected flag. An option whose isTick is false has its icon
 * hidden and its day label replaced by the vertical "账单制" text. Selection and tick flags live on
 * the models and are set by the activity; this adapter only reads them.
 */
package com.brivovik.payment.more.ysb_bn.base.baseview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetor.common.DecimalUtil;
import com.brivovik.payment.R;
import com.brivovik.payment.more.ysb_bn.base.model.BNRepayOptionModel;

import java.util.ArrayList;

public class RepayOptionAdapter extends BaseAdapter {


    private ArrayList<BNRepayOptionModel> data;
    private Context context;

    public RepayOptionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so nothing is drawn until setData is called.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Only stores the list; callers must call notifyDataSetChanged to redraw.
     */
    public void setData(ArrayList<BNRepayOptionModel> data) {
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view carries its ViewHolder as tag. A new view is inflated and all six child
        // views are looked up once.
        if (null != convertView) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.blanknote_repayoption_item, null);
            holder.planDaysTv = (TextView) convertView.findViewById(R.id.blanknote_repayoption_days_tv);
            holder.dueDateTv = (TextView) convertView.findViewById(R.id.blanknote_repayoption_diudate_tv);
            holder.interestTv = (TextView) convertView.findViewById(R.id.blanknote_repayoption_interest_tv);
            holder.interestbackTv = (TextView) convertView.findViewById(R.id.blanknote_repayoption_interestback_tv);
            holder.icon = (ImageView) convertView.findViewById(R.id.blanknote_repayoption_icon_iv);
            holder.sep = convertView.findViewById(R.id.blanknote_repayoption_sep_v);
            convertView.setTag(holder);
        }
        BNRepayOptionModel option = data.get(position);

        StringBuilder daysSb = new StringBuilder();
        // Newlines put one token per line for a vertical label; for period 30 the text is "30",
        // "天", "后", "还" on four lines.
        daysSb.append(option.period).append("\n天\n后\n还");
        holder.planDaysTv.setText(daysSb.toString());

        StringBuilder dueDateSb = new StringBuilder();
        dueDateSb.append("还款日\n").append(option.dueDate);
        holder.dueDateTv.setText(dueDateSb.toString());

        StringBuilder interestSb = new StringBuilder();
        // Interest and interest returned are shown as money through DecimalUtil, each under its
        // label on the line above.
        interestSb.append("利息\n").append(DecimalUtil.FormatMoney(option.loanInterest));
        holder.interestTv.setText(interestSb.toString());

        StringBuilder interestbackSb = new StringBuilder();
        interestbackSb.append("返息\n").append(DecimalUtil.FormatMoney(option.ysbInterest));
        holder.interestbackTv.setText(interestbackSb.toString());

        // Styling is applied before the isTick check, so a non-tick option still gets its selected
        // or unselected colors while its icon and day label are overridden afterwards.
        checkSelection(position, holder, convertView);

        // For an option with isTick false, this replaces the day text set above with the bill
        // label and hides the selection icon.
        if (!option.isTick) {
            holder.icon.setVisibility(View.GONE);
            holder.planDaysTv.setText("账\n单\n制");
        }
        return convertView;
    }

    /**
     * Both branches set the same eight properties: the card background, icon, separator, day label
     * background and four text colors. Because of that, a recycled row never keeps styling from
     * the item it showed before.
     */
    private void checkSelection(int position, ViewHolder holder, View convertView) {
        if (data.get(position).isSelected) {
            // The selected card uses the orange stroke, a filled orange day label with white text
            // and orange text elsewhere.
            convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_fc5d05_stroke_corner));
            holder.icon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bn_plan_selected));
            holder.sep.setBackgroundColor(Color.parseColor("#fc5d05"));
            holder.planDaysTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_fc5d05_solid_leftcorner));
            holder.planDaysTv.setTextColor(Color.parseColor("#ffffff"));
            holder.dueDateTv.setTextColor(Color.parseColor("#fc5d05"));
            holder.interestTv.setTextColor(Color.parseColor("#fc5d05"));
            holder.interestbackTv.setTextColor(Color.parseColor("#fc5d05"));
        } else {
            convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_d1d1d1_stroke_corner));
            holder.icon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bn_plan_unselected));
            holder.sep.setBackgroundColor(Color.parseColor("#d1d1d1"));
            // The unselected day label gets a fully transparent background, dropping the orange
            // fill a recycled selected row may still have.
            holder.planDaysTv.setBackgroundColor(Color.parseColor("#00ffffff"));
            holder.planDaysTv.setTextColor(Color.parseColor("#333333"));
            holder.dueDateTv.setTextColor(Color.parseColor("#999999"));
            holder.interestTv.setTextColor(Color.parseColor("#999999"));
            holder.interestbackTv.setTextColor(Color.parseColor("#999999"));
        }
    }

    class ViewHolder {

        /**
         * 方案日期
         */
        TextView planDaysTv;
        /**
         * 本次还款日
         */
        TextView dueDateTv;
        /**
         * 利息
         */
        TextView interestTv;
        /**
         * 返息
         */
        TextView interestbackTv;
        /**
         * 图标
         */
        ImageView icon;
        /**
         * 分隔线
         */
        View sep;

    }

}
