/*
 * Renders bill history grouped by date. Each outer row shows the date, the transaction count and
 * the total. It also embeds a NoScrollListView whose own Cashier_bill_InnerItem_Adapter lists that
 * day's items. The adapter's type selects the income or expense wording and colour, is passed to
 * each inner adapter, and decides the income flag sent to the detail screen. Tapping an inner row
 * opens CashierManager.enterCashierDetail with that item's id and status.
 */
package cn.pelrino.sme.component.cashier.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.NoScrollListView;
import cn.pelrino.sme.component.cashier.CashierManager;
import cn.pelrino.sme.component.cashier.model.BillRecordModel;

import com.eltetor.common.CommonUtil;
import com.eltetor.common.DecimalUtil;

import java.util.List;

public class Cashier_bill_Item_Adapter extends BaseAdapter{
    private LayoutInflater listContainer;
    private Context context;
    private static final int OUT = 0;
    /**
     * Income is 1, the same value the inner adapter checks when choosing its income layout.
     */
    private static final int INCOME = 1;
    /**
     * Stored by reference; the caller changes this list and notifies the adapter.
     */
    public List<BillRecordModel.DateHistoriesBean> listItems;
    public int type;
    public Cashier_bill_Item_Adapter(Context context,List<BillRecordModel.DateHistoriesBean> listItems,int type) {
        super();
        this.context=context;
        listContainer=LayoutInflater.from(context);
        this.listItems=listItems;
        this.type=type;
    }


    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public BillRecordModel.DateHistoriesBean getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.cashier_billl_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        final BillRecordModel.DateHistoriesBean itemInfo = getItem(position);

        holder.tv_time.setText(itemInfo.date);
        // Income rows say 收款, while expense rows say 支出, with a "-" sign and colour _3caf81; for
        // example, count 3 gives "收款3笔" and a "+" amount in _ef5d4d.
        if(type==INCOME){
            holder.tv_num.setText("收款"+itemInfo.count+"笔");
            holder.tv_money.setText("+"+context.getString(R.string.symbol_rmb)+ DecimalUtil.FormatMoney(itemInfo.totalCost));
            holder.tv_money.setTextColor(context.getResources().getColor(R.color._ef5d4d));
        }else{
            holder.tv_num.setText("支出"+itemInfo.count+"笔");
            holder.tv_money.setText("-"+context.getString(R.string.symbol_rmb)+DecimalUtil.FormatMoney(itemInfo.totalCost));
            holder.tv_money.setTextColor(context.getResources().getColor(R.color._3caf81));
        }
        if(itemInfo.items!=null){
            // Clearing before addAll replaces the inner rows in place, so the recycled inner
            // adapter shows only this date's items.
            holder.adapter.dataSet.clear();
            holder.adapter.dataSet.addAll(itemInfo.items);
            holder.adapter.notifyDataSetChanged();
        }
        // The anonymous listener needs a final variable, and holder is assigned twice, so it
        // cannot be captured directly.
        final ViewHolder finalHolder = holder;
        // Reset on every bind. The listener reads the holder's inner dataSet when the click
        // happens, so it sees the items of the date group shown at that moment. Its position is
        // the inner row index.
        holder.lv_billList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BillRecordModel.ItemsBean obj = finalHolder.adapter.dataSet.get(position);
                if (obj != null) {
                    // The income flag is derived from this adapter's type, not from the item.
                    CashierManager.enterCashierDetail(context,obj.id,type==INCOME, obj.status);
                }
            }
        });
        // Draws a 1-pixel line in color_line between inner rows.
        holder.lv_billList.setDivider(new ColorDrawable(context.getResources().getColor(R.color.color_line)));
        holder.lv_billList.setDividerHeight(1);
        return convertView;
    }

    /**
     * Builds a background whose top-left and top-right corners are rounded by 4dp, with square
     * bottom corners. The radii array takes x,y pairs per corner, and setCornerRadii replaces the
     * single radius set just before.
     */
    private GradientDrawable getDrawable(String color){
        int round = CommonUtil.dp2px(context,4);
        int backgroundColor= Color.parseColor(color);
        GradientDrawable gd=new GradientDrawable();
        gd.setColor(backgroundColor);
        gd.setCornerRadius(round);
        gd.setCornerRadii(new float[]{round,round,round,round, 0,0,0,0});
        return gd;
    }


    /**
     * Like getDrawable, but all four corners are rounded by 15dp.
     */
    private GradientDrawable getDrawableBottom(String color){
        int round = CommonUtil.dp2px(context,15);
        int backgroundColor= Color.parseColor(color);
        GradientDrawable gd=new GradientDrawable();
        gd.setColor(backgroundColor);
        gd.setCornerRadius(round);
        gd.setCornerRadii(new float[]{round,round,round,round,round,round,round,round});
        return gd;
    }


    public final class ViewHolder{

        public View root;
        public RelativeLayout rl_head;
        public TextView tv_time;
        public TextView tv_num;
        public TextView tv_money;
        public NoScrollListView lv_billList;
        public Cashier_bill_InnerItem_Adapter adapter;
        public ViewHolder(View convertView) {
            root  = convertView.findViewById(R.id.root);
            rl_head= (RelativeLayout) convertView.findViewById(R.id.rl_head);
            tv_time= (TextView) convertView.findViewById(R.id.tv_date);
            tv_num= (TextView) convertView.findViewById(R.id.tv_num);
            tv_money= (TextView) convertView.findViewById(R.id.tv_money);
            lv_billList= (NoScrollListView) convertView.findViewById(R.id.lv_billList);
            // Each inflated outer row gets its own inner adapter, created once with this adapter's
            // type and reused whenever the row is recycled.
            adapter=new Cashier_bill_InnerItem_Adapter(context,type);
            lv_billList.setAdapter(adapter);
        }

    }
}
