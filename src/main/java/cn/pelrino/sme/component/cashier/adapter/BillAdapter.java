/*
 * Lists today's bill items, one row each, with a 1-based sequence number, the item's timetour text
 * and a copy button. The copy button puts the item's url on the system clipboard. Rows are
 * recycled through a ViewHolder kept in each view's tag, and every bind resets the text, the click
 * listener and the button background. The list can be swapped with setObjects.
 */
package cn.pelrino.sme.component.cashier.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrino.sme.R;
import cn.pelrino.sme.component.cashier.model.TodayBillModel;

import com.eltetor.baseview.widget.drawable.ShapeDrawable;

import java.util.ArrayList;
import java.util.List;

public class BillAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Starts empty, so getCount is 0 until a list is supplied.
     */
    private List<TodayBillModel.Item> objects = new ArrayList<>();

    public List<TodayBillModel.Item> getObjects() {
        return objects;
    }

    public void setObjects(List<TodayBillModel.Item> objects) {
        // Stores the caller's list reference and does not refresh the view; the caller must call
        // notifyDataSetChanged afterwards.
        this.objects = objects;
    }

    public BillAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public TodayBillModel.Item getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation and view lookup happen only for new rows; recycled rows take their holder from
        // the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.bill_item, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        initializeViews((ViewHolder) convertView.getTag(), getItem(position), position);
        return convertView;
    }

    private void initializeViews(ViewHolder holder, TodayBillModel.Item model, int position) {
        // The two ints are added before the string is appended, so position 0 shows "1", not "01".
        holder.tvSn.setText(position + 1 + "");
        holder.tvScope.setText(model.timetour);
        // The listener is replaced on every bind, so a recycled row copies its current item's url,
        // not a previous one.
        holder.tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, model.url, Toast.LENGTH_SHORT).show();
                ClipboardManager cmb = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(model.url);
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });
        // Rebuilt on every bind: a rectangle filled with bg_1, corner radius 20 and a zero-width
        // transparent stroke.
        ShapeDrawable shapeDrawable = new ShapeDrawable.ShapeDrawableBuilder()
                .setShape(GradientDrawable.RECTANGLE)
                .setColor(context.getResources().getColor(R.color.bg_1))
                .setCornerRadius(20)
                .setStrokeWidth(0)
                .setStrokeColor(context.getResources().getColor(R.color.transparent))
                .build();
        holder.tvCopy.setBackground(shapeDrawable);
    }

    protected class ViewHolder {
        private TextView tvSn;
        private TextView tvScope;
        private TextView tvCopy;

        public ViewHolder(View item) {
            tvSn = (TextView) item.findViewById(R.id.tv_sn);
            tvScope = (TextView) item.findViewById(R.id.tv_scope);
            tvCopy = (TextView) item.findViewById(R.id.tv_copy);
        }
    }
}
