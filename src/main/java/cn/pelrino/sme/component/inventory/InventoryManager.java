/*
 * Static entry points for the inventory screens. Each method builds an explicit intent for one
 * activity and starts it from the given context, without FLAG_ACTIVITY_NEW_TASK, which Android
 * requires when the context is not an activity. Only the apply-install entry passes data: it puts
 * the stock model as a Serializable extra under that activity's INTENT_MODEL key, where it is read
 * back with getSerializableExtra.
 */
package cn.pelrino.sme.component.inventory;

import android.content.Context;
import android.content.Intent;

import cn.pelrino.sme.component.inventory.activity.InventoryApplyInstallActivity;
import cn.pelrino.sme.component.inventory.activity.InventoryCheckRecordActivity;
import cn.pelrino.sme.component.inventory.activity.InventoryScanCheckActivity;
import cn.pelrino.sme.component.inventory.activity.InventorySearchActivity;
import cn.pelrino.sme.component.inventory.model.CheckStockModel;

public class InventoryManager {
    /*
    进入申请安装
     */
    public static void enterApplyInstallActivity(Context context, CheckStockModel model) {
        Intent intent = new Intent(context, InventoryApplyInstallActivity.class);
        // The model must be non-null: the target screen reads its fields during onCreate without a
        // null check.
        intent.putExtra(InventoryApplyInstallActivity.INTENT_MODEL, model);
        context.startActivity(intent);
    }

    /*
    进入盘点记录
     */
    public static void enterCheckRecordActivity(Context context) {
        Intent intent = new Intent(context, InventoryCheckRecordActivity.class);
        context.startActivity(intent);
    }

    /*
    进入扫码盘点
     */
    public static void enterScanCheckActivity(Context context) {
        Intent intent = new Intent(context, InventoryScanCheckActivity.class);
        context.startActivity(intent);
    }

    /*
    进入盘点管家搜索药品
     */
    public static void enterInventorySearchActivity(Context context) {
        Intent intent = new Intent(context, InventorySearchActivity.class);
        context.startActivity(intent);
    }
}
