/*
 * Binds PrivilegeModel rows to checkboxes and writes each change straight back into the model's
 * isSelect. The caller can therefore read selections from the same objects it passed to addAll. A
 * row whose model has sub-privileges also shows a CheckInventoryLayout bound to that list.
 * Checking or unchecking the parent passes the new state on through changeSelectStatus, and the
 * layout's own callback writes isSelect of the first sub-privilege. Every change is also reported
 * to an optional OnSelectListener.
 */
package cn.pelrino.sme.storemanager.userprivilege.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.storemanager.userprivilege.model.PrivilegeModel;
import cn.pelrino.sme.storemanager.userprivilege.widget.CheckInventoryLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限列表：每行一个权限和勾选框，勾选结果直接写回 isSelect。带子权限的行（盘点）在下方显示
 * CheckInventoryLayout，子权限（修改库存）只能在父权限选中时勾选。
 */
public class PrivilegesAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty and only grows through addAll; nothing here clears or replaces it.
     */
    private List<PrivilegeModel> list = new ArrayList<>();
    private OnSelectListener mOnSelectListener;

    public PrivilegesAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PrivilegeModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a fresh row gets its ViewHolder stored as the tag, and a reused row
        // reads it back instead of calling findViewById again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.storemanager_userprivilege_privilege_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PrivilegeModel item = getItem(position);
        // A null sub-privilege list and an empty one both count as having none, which hides the
        // inventory layout below.
        boolean hasSub = item.subPrivileges != null && item.subPrivileges.size() > 0;
        holder.tvName.setText(item.name);
        holder.tvRemark.setText(item.remark);

        // Listeners are cleared before the state is set, so a recycled row does not report it.
        holder.cbSelect.setOnCheckedChangeListener(null);
        // isSelect is an int, so any non-zero value shows as checked, while the listener below
        // only ever writes 1 or 0.
        holder.cbSelect.setChecked(item.isSelect != 0);
        holder.cbSelect.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The lambda captures this bind's item and position, so a change always lands on the
            // model the row is showing now, even after recycling.
            item.isSelect = isChecked ? 1 : 0;
            if (hasSub) {
                // For example, unchecking the stocktaking parent calls changeSelectStatus(false)
                // on the child layout; how that affects the sub-privilege row is decided inside
                // CheckInventoryLayout.
                holder.checkInventory.changeSelectStatus(isChecked);
            }
            if (mOnSelectListener != null) mOnSelectListener.onSelected(isChecked, position);
        });

        holder.checkInventory.setVisibility(hasSub ? View.VISIBLE : View.GONE);
        if (hasSub) {
            // The old listener is removed before setData, so no callback raised while the recycled
            // layout is rebound writes into this item.
            holder.checkInventory.setOnItemSelectListener(null);
            holder.checkInventory.setData(item.isSelect != 0, item.subPrivileges);
            holder.checkInventory.setOnItemSelectListener(modifyInventoryIsSelected -> {
                // Only index 0 of subPrivileges is written, because the layout reports a single
                // boolean for the modify-inventory choice.
                item.subPrivileges.get(0).isSelect = modifyInventoryIsSelected ? 1 : 0;
                if (mOnSelectListener != null) mOnSelectListener.onModifyInventorySelected(modifyInventoryIsSelected);
            });
        }
        return convertView;
    }

    /**
     * A null list adds nothing but still notifies the view. Rows are appended, so calling this
     * twice with the same data shows every row twice.
     */
    public void addAll(List<PrivilegeModel> data) {
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnSelectListener(OnSelectListener l) {
        this.mOnSelectListener = l;
    }

    /**
     * onSelected reports a top-level checkbox change with its row position;
     * onModifyInventorySelected reports the sub-privilege checkbox.
     */
    public interface OnSelectListener {
        void onSelected(boolean selected, int position);
        void onModifyInventorySelected(boolean modifyInventoryIsSelected);
    }

    class ViewHolder {
        TextView tvName;
        TextView tvRemark;
        CheckBox cbSelect;
        CheckInventoryLayout checkInventory;

        ViewHolder(View view) {
            tvName = view.findViewById(R.id.privilege_item_name_tv);
            tvRemark = view.findViewById(R.id.privilege_item_remark_tv);
            cbSelect = view.findViewById(R.id.privilege_item_cb);
            checkInventory = view.findViewById(R.id.privilege_item_check_inventory);
        }
    }
}
