/*
 * Backs the provider subsidy list. Row 0 is a header that only gets a background color, and each
 * row from 1 on shows the provider name, amount, paid date and paid total of its model. Rows reuse
 * their view and a ViewHolder stored as the view's tag.
 */
package com.brivovik.payment.more.ysb_bn.base.baseview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltetor.common.DecimalUtil;
import com.brivovik.payment.R;
import com.brivovik.payment.more.ysb_bn.base.model.BNProviderSubsidyModel;

import java.util.ArrayList;

public class ProviderSubsidyAdapter extends BaseAdapter {

    private ArrayList<BNProviderSubsidyModel> data;

    private Context context;

    public ProviderSubsidyAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only stores the list; callers must call notifyDataSetChanged afterwards for the list to
     * redraw.
     */
    public void setData(ArrayList<BNProviderSubsidyModel> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be shown before any data is set.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view already carries its ViewHolder as tag. A new view is inflated and its
        // text views are looked up once and stored in the tag.
        if (null != convertView) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.blanknote_provider_subsidy_item, null);

            holder.providerTv = (TextView) convertView.findViewById(R.id.blank_note_provider_subsidy_provider_tv);
            holder.totalAmountTv = (TextView) convertView.findViewById(R.id.blank_note_provider_subsidy_total_amount_tv);
            holder.daysTv = (TextView) convertView.findViewById(R.id.blank_note_provider_subsidy_days_tv);
            holder.interestTv = (TextView) convertView.findViewById(R.id.blank_note_provider_subsidy_total_interest_tv);

            convertView.setTag(holder);
        }

        // Position 0 holds the blank header model inserted by the activity, so its fields are
        // never read.
        if (position == 0) {
            convertView.setBackgroundColor(Color.parseColor("#f5f5f5f5"));
        } else {
            BNProviderSubsidyModel pModel = data.get(position);
            holder.providerTv.setText(pModel.name);
            holder.totalAmountTv.setText(DecimalUtil.FormatMoney(pModel.amount));
            // paidDate is turned into text by string concatenation rather than formatted as money.
            holder.daysTv.setText(pModel.paidDate+"");
            holder.interestTv.setText(DecimalUtil.FormatMoney(pModel.paidTotal));
        }

        return convertView;
    }

    class ViewHolder {

        /**
         * 药品供应商
         */
        TextView providerTv;
        /**
         * 总额
         */
        TextView totalAmountTv;
        /**
         *  当前还款日
         */
        TextView daysTv;
        /**
         * 总返息
         */
        TextView interestTv;

    }

}
