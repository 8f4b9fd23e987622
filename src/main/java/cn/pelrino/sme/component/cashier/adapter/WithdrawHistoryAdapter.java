/*
 * Lists withdrawal summaries by date, showing the count, the total and the received amount. Each
 * row holds a LinearLayout with one child line per withdrawal item. Before binding, the number of
 * child lines is grown or shrunk to equal the number of items. The ViewHolder inflates the cell
 * itself and stores itself in the tag, and getView returns holder.convertView. The data list is
 * shared by reference with the owning activity.
 */
package cn.pelrino.sme.component.cashier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.component.cashier.model.WithdrawHistoryModel;

import com.eltetor.common.DecimalUtil;

import java.util.List;

public class WithdrawHistoryAdapter extends BaseAdapter{
    private Context mContext;
    private List<WithdrawHistoryModel> dataList;

    public WithdrawHistoryAdapter(Context context, List<WithdrawHistoryModel> list){
        this.mContext = context;
        this.dataList = list;
    }

    @Override
    public int getCount(){
        // A null list yields zero rows instead of throwing.
        return dataList != null? dataList.size():0;
    }

    @Override
    public Object getItem(int position){
        return dataList != null? dataList.get(position):null;
    }

    @Override
    public long getItemId(int position){
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            // The holder's constructor inflates the cell and stores itself as the tag, so the
            // getTag call on reuse finds it.
            holder = new ViewHolder();
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.setData((WithdrawHistoryModel) getItem(position));
        return holder.convertView;
    }

    class ViewHolder{
        View convertView;
        TextView tv_date;
        TextView tv_countOfWithdraw;
        TextView tv_total;
        TextView tv_receive;
        LinearLayout ll_historyList;

        ViewHolder(){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cashier_withdraw_history_list_cell,null);
            tv_date = (TextView) convertView.findViewById(R.id.withdraw_history_list_cell_tv_date);
            tv_countOfWithdraw = (TextView) convertView.findViewById(R.id.withdraw_history_list_cell_tv_count);
            tv_total = (TextView) convertView.findViewById(R.id.withdraw_history_list_cell_tv_total);
            tv_receive = (TextView) convertView.findViewById(R.id.withdraw_history_list_cell_tv_receive);
            ll_historyList = (LinearLayout) convertView.findViewById(R.id.withdraw_history_list_cell_ll_list);
            convertView.setTag(this);
        }

        void setData(WithdrawHistoryModel model){
            tv_date.setText(model.date);
            tv_countOfWithdraw.setText(String.valueOf(model.count));
            // Money is shown as the RMB symbol, a space, then the formatted amount.
            tv_total.setText(DecimalUtil.getRmbSymbol(mContext) + " " + DecimalUtil.FormatMoney(model.totalCost));
            tv_receive.setText(DecimalUtil.getRmbSymbol(mContext) + " " + DecimalUtil.FormatMoney(model.cash));
            setHistoryList(model.items);
        }

        void setHistoryList(List<WithdrawHistoryModel.Item> list){
            // Matches the child line count to the item count. For example, 5 lines and 2 items
            // remove indices 4, 3 and 2, while 1 line and 3 items add 2 lines.
            int childCount = ll_historyList.getChildCount();
            if (childCount > list.size()){
                int intdex = childCount -1;
                // Removing from the last index downward keeps the indices of the lines still to be
                // removed valid.
                for(;intdex >list.size()-1;intdex--){
                    ll_historyList.removeViewAt(intdex);
                }
            } else {
                for(int i=0;i<list.size()-childCount;i++){
                    addLineToHistoryList();
                }
            }

            // After the adjustment the child count equals list.size(), so getChildAt(i) finds a
            // line for every item.
            for (int i = 0; i < list.size();i++){
                WithdrawHistoryModel.Item item = list.get(i);
                setHistoryLineData(ll_historyList.getChildAt(i),item);
            }
        }

        void addLineToHistoryList(){
            // Because attachToRoot is true, the inflated line is appended as the last child of
            // ll_historyList.
            LayoutInflater.from(mContext).inflate(R.layout.cashier_withdraw_history_list_cell_item,ll_historyList,true);
        }

        /**
         * The parameter is one child line, not the cell. Its views are looked up on every bind
         * because the lines have no holder of their own.
         */
        void setHistoryLineData(View convertView, WithdrawHistoryModel.Item item){
            TextView tv_date_item = (TextView) convertView.findViewById(R.id.withdraw_history_list_cell_item_tv_date);
            TextView tv_total_item = (TextView) convertView.findViewById(R.id.withdraw_history_list_cell_item_tv_total);
            TextView tv_receive_item = (TextView) convertView.findViewById(R.id.withdraw_history_list_cell_item_tv_receive);
            TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);

            tv_date_item.setText(item.time);
            tv_total_item.setText(DecimalUtil.getRmbSymbol(mContext) + " " + DecimalUtil.FormatMoney(item.totalCost));
            tv_receive_item.setText(DecimalUtil.getRmbSymbol(mContext) + " " + DecimalUtil.FormatMoney(item.cash));
            tv_status.setText(WithdrawHistoryModel.getCustomerType(item.status));
        }

    }
}
