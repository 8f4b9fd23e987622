/*
 * Renders the single transactions inside one date group of the bill list.
 * Cashier_bill_Item_Adapter owns one instance per outer row, refills its public dataSet and calls
 * notifyDataSetChanged. Every row inflates a layout that holds both an income section and an
 * expense section. The type passed at construction decides which section is shown and filled: 1
 * means income, and any other value means expense.
 */
package cn.pelrino.sme.component.cashier.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.component.cashier.model.BillRecordModel;

import com.eltetor.common.DecimalUtil;

import java.util.ArrayList;
import java.util.List;

public class Cashier_bill_InnerItem_Adapter extends BaseAdapter{
    private LayoutInflater listContainer;
    private Context context;
    /**
     * The list created here is the one used throughout. The outer adapter clears and refills it in
     * place and never replaces it.
     */
    public List<BillRecordModel.ItemsBean> dataSet=new ArrayList<>();
    /**
     * Fixed for the adapter's lifetime; only the value 1 selects the income section.
     */
    public int type;
    public Cashier_bill_InnerItem_Adapter(Context context,int type) {
        super();
        this.context=context;
        listContainer=LayoutInflater.from(context);
        dataSet=dataSet;
        this.type=type;
    }


    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is cached in the view tag, so recycled rows skip the findViewById calls.
        ViewHolder holder=null;
        if(convertView==null){
            convertView=listContainer.inflate(R.layout.cashier_billl_inneritem, null);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        BillRecordModel.ItemsBean itemInfo = (BillRecordModel.ItemsBean) getItem(position);
        // Any value other than 1, including 0, renders the row as an expense.
        if(type==1){
            setIncomeViews(holder,itemInfo);
        }else{
            setOutviews(holder,itemInfo);
        }
        return convertView;
    }


    private void setIncomeViews(ViewHolder holder, BillRecordModel.ItemsBean itemInfo) {
        // Showing one section and hiding the other keeps the shared layout from showing both
        // sections at once.
        holder.rlIncome.setVisibility(View.VISIBLE);
        holder.rlOut.setVisibility(View.GONE);
        holder.tvIncomeTime.setText(itemInfo.ctime);
        holder.tv_income_charge.setText(DecimalUtil.FormatMoney(itemInfo.fee));
        // An empty or null customerUid writes "" explicitly, so a recycled row never keeps the
        // previous row's uid.
        if(!TextUtils.isEmpty(itemInfo.customerUid)){
            holder.tvIncomeIDTag.setText(itemInfo.customerUid);
        }else{
            holder.tvIncomeIDTag.setText("");
        }
        // Income amounts get a leading "+" and the RMB symbol; the fee is shown separately in
        // tv_income_charge.
        holder.tvIncomeMoney.setText("+"+context.getString(R.string.symbol_rmb)+ DecimalUtil.FormatMoney(itemInfo.cash));
        holder.tvIncomeStatusHint.setText(BillRecordModel.getIncomeStatusString(itemInfo.status));
    }


    private void setOutviews(ViewHolder holder, BillRecordModel.ItemsBean itemInfo) {
        holder.rlIncome.setVisibility(View.GONE);
        holder.rlOut.setVisibility(View.VISIBLE);
        holder.tv_time.setText(itemInfo.ctime);
        if(!TextUtils.isEmpty(itemInfo.customerUid)){
            holder.tv_ID_tag.setText(itemInfo.customerUid);
        }else{
            holder.tv_ID_tag.setText("");
        }
        // Expense amounts get a leading "-" instead of "+".
        holder.tv_money.setText("-"+context.getString(R.string.symbol_rmb)+DecimalUtil.FormatMoney(itemInfo.cash));
        // Unlike income, the expense status text depends on both status and operation.
        holder.tv_status_hint.setText(BillRecordModel.getCostStatusString(itemInfo.status,itemInfo.operation));
    }

    /**
     * Holds the views of both sections, because one inflated layout contains both.
     */
    public final class ViewHolder{

        private RelativeLayout rlIncome;
        private TextView tvIncomeIDTag;
        private TextView tv_income_charge;
        private TextView tvIncomeTime;
        private TextView tvIncomeMoney;
        private TextView tvIncomeStatusHint;
        private RelativeLayout rlOut;
        public TextView tv_ID_tag;
        public TextView tv_time;
        public TextView tv_money;
        public TextView tv_status_hint;
        public ViewHolder(View convertView) {

            rlIncome = (RelativeLayout) convertView.findViewById(R.id.rl_income);
            tvIncomeIDTag = (TextView) convertView.findViewById(R.id.tv_income_ID_tag);
            tv_income_charge = (TextView) convertView.findViewById(R.id.tv_income_charge);
            tvIncomeTime = (TextView) convertView.findViewById(R.id.tv_income_time);
            tvIncomeMoney = (TextView) convertView.findViewById(R.id.tv_income_money);
            tvIncomeStatusHint = (TextView) convertView.findViewById(R.id.tv_income_status_hint);

            rlOut= (RelativeLayout) convertView.findViewById(R.id.lr_out);
            tv_ID_tag= (TextView) convertView.findViewById(R.id.tv_ID_tag);
            tv_time= (TextView) convertView.findViewById(R.id.tv_time);
            tv_money= (TextView) convertView.findViewById(R.id.tv_money);
            tv_status_hint= (TextView)convertView.findViewById(R.id.tv_status_hint);
        }

    }
}
