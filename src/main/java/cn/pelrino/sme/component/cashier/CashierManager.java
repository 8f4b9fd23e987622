/*
 * Static launchers that open each cashier screen from any Context by building an explicit Intent
 * for the target activity and starting it. Where a screen needs input, it is passed as Intent
 * extras. The extra keys written here must stay in step with the keys each target activity reads.
 * No state is kept between calls.
 */
package cn.pelrino.sme.component.cashier;

import android.content.Context;
import android.content.Intent;

import cn.pelrino.sme.component.cashier.activity.ApplyWebViewActivity;
import cn.pelrino.sme.component.cashier.activity.BillDetailActivity;
import cn.pelrino.sme.component.cashier.activity.CashierDashboardActivity;
import cn.pelrino.sme.component.cashier.activity.CashierDetailActivity;
import cn.pelrino.sme.component.cashier.activity.CashierRecordListActivity;
import cn.pelrino.sme.component.cashier.activity.CollectQRCodeActivity;
import cn.pelrino.sme.component.cashier.activity.MyQRCodeActivity;
import cn.pelrino.sme.component.cashier.activity.WithdrawActivity;
import cn.pelrino.sme.component.cashier.activity.WithdrawHistoryActivity;

import com.eltetor.core.BaseModel;

public class CashierManager {
    public static void enterApply(Context context, String url) {
        // Null, empty or shorter-than-five URLs are dropped with no screen opened, because the
        // scheme check below always reads exactly five characters.
        if (url == null || url.equals("") || url.length() < 5) {
            return;
        }
        String head = url.substring(0, 5);
        if (head.equals("http:") || head.equals("https")) {
            Intent i = new Intent(context, ApplyWebViewActivity.class);
            i.putExtra("url", url);
            context.startActivity(i);
        }
    }

    public static void enterCollectQRCode(Context context) {
        Intent i = new Intent(context, CollectQRCodeActivity.class);
        context.startActivity(i);
    }

    public static void enterApplyBillDeatil(Context context) {
        Intent i = new Intent(context, BillDetailActivity.class);
        context.startActivity(i);
    }

    public static void enterWithdraw(Context context) {
        Intent i = new Intent(context, WithdrawActivity.class);
        context.startActivity(i);
    }

    public static void enterWithdrawHistory(Context context) {
        Intent i = new Intent(context, WithdrawHistoryActivity.class);
        context.startActivity(i);
    }

    public static void enterCashierTabPage(Context context) {
        Intent i = new Intent(context, CashierRecordListActivity.class);
        context.startActivity(i);
    }

    /**
     * The record id travels under the key "EXTRA_MODEL", and isOperation is sent as an int extra
     * rather than a boolean.
     */
    public static void enterCashierDetail(Context context, int id, boolean isIncome, int isOperation) {
        Intent i = new Intent(context, CashierDetailActivity.class);
        i.putExtra("EXTRA_MODEL", id);
        i.putExtra("EXTRA_IS_OPERATION", isOperation);
        i.putExtra("EXTRA_IS_INCOME", isIncome);
        context.startActivity(i);
    }

    public static void enterDataTablesPage(Context context, BaseModel model) {
        Intent i = new Intent(context, CashierDashboardActivity.class);
        context.startActivity(i);
    }

    /**
     * These extra keys are upper-case "URL" and "IS_SEND", unlike the lower-case "url" key used by
     * enterApply.
     */
    public static void enterMyQRCode(Context context, String url, boolean isSend) {
        Intent i = new Intent(context, MyQRCodeActivity.class);
        i.putExtra("URL", url);
        i.putExtra("IS_SEND", isSend);
        context.startActivity(i);
    }
}
