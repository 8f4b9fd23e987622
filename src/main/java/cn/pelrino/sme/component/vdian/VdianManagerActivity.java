/*
 * Provides static launchers for the Vdian screens: each builds an explicit Intent, adds the extras
 * the target reads and starts it. The scan and product detail screens are started for a result
 * with the public request codes, so the caller can tell the replies apart in onActivityResult; the
 * other screens are plain starts. The application page opens in the app's web view only for
 * addresses beginning with http: or https.
 */
package cn.pelrino.sme.component.vdian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.Fragment;

import cn.pelrino.sme.base.baseviews.basewebview.SMEWebViewActivity;
import cn.pelrino.sme.base.utils.ToastUtils;
import cn.pelrino.sme.component.vdian.activity.ProductScanCheckActivity;
import cn.pelrino.sme.component.vdian.activity.VdianHomeManagerActivity;
import cn.pelrino.sme.component.vdian.activity.VdianOrderChargeSettingActivity;
import cn.pelrino.sme.component.vdian.activity.VdianOrderDailyActivity;
import cn.pelrino.sme.component.vdian.activity.VdianOrderDetailActivity;
import cn.pelrino.sme.component.vdian.activity.VdianProductDetailActivity;
import cn.pelrino.sme.component.vdian.model.OrderItemModel;

public class VdianManagerActivity {
    /**
     * These are the request codes the launchers below return to onActivityResult; they must stay
     * distinct from other codes the same caller uses.
     */
    public static final int REQUEST_FOR_SCAN = 1200;
    public static final int REQUEST_FOR_DETAIL = 1201;
    public static final int REQUEST_FOR_SEARCH = 1202;

    public static void enterVdianSupplicationWebview(Context context, String url) {
        // Rejects null, empty and shorter-than-five-character strings with a toast; the length
        // check also keeps substring(0, 5) below in range.
        if (null == url || url.equals("") || url.length() < 5) {
            ToastUtils.showShort("微店申请地址不正确");
            return;
        }
        // 只打开 http/https 地址
        String head = url.substring(0, 5);
        if (head.equals("http:") || head.equals("https")) {
            Intent intent = new Intent(context, SMEWebViewActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }


    public static void enterVdianOrderManagerActivity(Context context) {
        context.startActivity(new Intent(context, VdianHomeManagerActivity.class));
    }

    public static void enterVdianOrderDetailActivity(Context context, String orderSn) {
        Intent intent = new Intent(context, VdianOrderDetailActivity.class);
        intent.putExtra("ORDER_SN", orderSn);
        context.startActivity(intent);
    }

    public static void enterProductScanActivity(Activity context) {
        Intent intent = new Intent(context, ProductScanCheckActivity.class);
        context.startActivityForResult(intent, REQUEST_FOR_SCAN);
    }

    /**
     * In this Fragment overload the Intent uses the host Activity, but the result is delivered to
     * the fragment's onActivityResult.
     */
    public static void enterProductDetailActivity(Fragment context, int goodId) {
        Intent intent = new Intent(context.getActivity(), VdianProductDetailActivity.class);
        intent.putExtra("EXTRA_FOR_ID", goodId);
        // Both overloads send the same two extras, with EXTRA_FOR_LOCAL fixed at false.
        intent.putExtra("EXTRA_FOR_LOCAL", false);
        context.startActivityForResult(intent, REQUEST_FOR_DETAIL);
    }

    public static void enterProductDetailActivity(Activity context, int goodId) {
        Intent intent = new Intent(context, VdianProductDetailActivity.class);
        intent.putExtra("EXTRA_FOR_ID", goodId);
        intent.putExtra("EXTRA_FOR_LOCAL", false);
        context.startActivityForResult(intent, REQUEST_FOR_DETAIL);
    }

    public static void enterVDianOrderChargeSettingActivity(Context context) {
        context.startActivity(new Intent(context, VdianOrderChargeSettingActivity.class));
    }

    public static void enterVdianOrderDailyActivity(Context context, OrderItemModel model) {
        Intent intent = new Intent(context, VdianOrderDailyActivity.class);
        intent.putExtra("process_model", model);
        context.startActivity(intent);
    }

}
