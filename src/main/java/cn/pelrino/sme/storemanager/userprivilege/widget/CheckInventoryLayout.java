/*
 * Two-row checkbox panel for inventory privileges, where the modify-inventory option depends on
 * the scan-stock option. The constructor inflates the layout, finds its views, and wires the
 * modify checkbox so each check change swaps its icon and reports to an optional listener. setData
 * fills the modify row from the first privilege and sets the scan-stock state; changeSelectStatus
 * later follows scan-stock changes. While scan stock is off, modify inventory is disabled, and
 * changeSelectStatus also clears it, so it can never stay selected without scan stock.
 */
package cn.pelrino.sme.storemanager.userprivilege.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.storemanager.userprivilege.model.PrivilegeModel;

import java.util.List;

public class CheckInventoryLayout extends LinearLayout {

    public CheckInventoryLayout(Context context) {
        this(context, null);
    }

    public CheckInventoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Views must be bound before set wires listeners on them.
        init();
        set();
    }

    /**
     * view init
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.storemanager_userprivilege_check_layout, this);
        tvScanStock = findViewById(R.id.tv_scan_stock);
        tvScanStockDesc = findViewById(R.id.tv_scan_stock_desc);
        tvModifyInventory = findViewById(R.id.tv_modify_inventory);
        tvModifyInventoryDesc = findViewById(R.id.tv_modify_inventory_desc);
        scanStockButton = findViewById(R.id.privileges_scan_stock_button);
        modifyInventoryButton = findViewById(R.id.privileges_modify_inventory_button);
    }

    private void set() {
        // The scan-stock checkbox never takes touches; only setData and changeSelectStatus change
        // how it looks.
        scanStockButton.setEnabled(false);
        modifyInventoryButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The icon follows the checked state, so programmatic setChecked calls from setData
            // and changeSelectStatus update it too.
            modifyInventoryButton.setButtonDrawable(isChecked ?
                    R.drawable.privilege_has_selected_icon : R.drawable.privilege_not_selected_icon
            );
            // Null until setOnItemSelectListener is called; changes before then only swap the
            // icon.
            if (mOnItemSelectListener != null) {
                mOnItemSelectListener.onItemSelected(isChecked);
            }
        });
    }

    TextView tvScanStock;
    TextView tvScanStockDesc;
    TextView tvModifyInventory;
    TextView tvModifyInventoryDesc;

    CheckBox scanStockButton;
    CheckBox modifyInventoryButton;

    /**
     * Needs at least one privilege, since only element 0 is read and an empty list throws. If
     * setChecked changes the state it also fires the item listener.
     */
    public void setData(boolean scanStockSelected, List<PrivilegeModel> privileges) {
        tvModifyInventory.setText(privileges.get(0).name);
        tvModifyInventoryDesc.setText(privileges.get(0).remark);
        // Any nonzero isSelect checks the box; 0 leaves it unchecked.
        modifyInventoryButton.setChecked(privileges.get(0).isSelect != 0);
        scanStockButton.setButtonDrawable(scanStockSelected?
                R.drawable.scan_stock_selected : R.drawable.privilege_not_selected_icon);
        if (scanStockSelected) {
            scanStockButton.setButtonDrawable(R.drawable.scan_stock_selected);
            modifyInventoryButton.setEnabled(true);
        }else {
            scanStockButton.setButtonDrawable(R.drawable.privilege_not_selected_icon);
            modifyInventoryButton.setEnabled(false);
        }
    }

    /**
     * Unchecking scan stock first clears modify inventory, which reports false to the listener if
     * it was checked, and then disables it; checking scan stock only enables it and keeps its
     * current state.
     */
    public void changeSelectStatus(boolean scanStockSelected) {
        if (scanStockSelected) {
            scanStockButton.setButtonDrawable(R.drawable.scan_stock_selected);
            modifyInventoryButton.setEnabled(true);
        }else {
            scanStockButton.setButtonDrawable(R.drawable.privilege_not_selected_icon);
            modifyInventoryButton.setChecked(false);
            modifyInventoryButton.setEnabled(false);
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener l) {
        this.mOnItemSelectListener = l;
    }
    private OnItemSelectListener mOnItemSelectListener;

    /**
     * Receives the new checked state of modify inventory after each change, whether the user or
     * code made it.
     */
    public interface OnItemSelectListener {
        void onItemSelected(boolean modifyInventoryIsSelected);
    }
}
