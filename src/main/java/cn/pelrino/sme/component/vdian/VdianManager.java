/*
 * Gives static entry points that open the shop's screens through Intents, so callers never build
 * those Intents themselves. Most methods just start an activity with its extras. The scan and
 * product-detail methods use startActivityForResult with the request codes declared here, so the
 * caller's onActivityResult must match on those codes. The application-page method checks the URL
 * scheme before opening the web view, and the order-manager method adds a new-task flag when
 * called without an Activity.
 */
package cn.pelrino.sme.component.vdian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import cn.pelrino.sme.base.baseviews.basewebview.SMEWebViewActivity;
import cn.pelrino.sme.base.utils.ToastUtils;
import cn.pelrino.sme.component.vdian.activity.ModifyProductImageActivity;
import cn.pelrino.sme.component.vdian.activity.ProductScanCheckActivity;
import cn.pelrino.sme.component.vdian.activity.VDianMyContactPhoneActivity;
import cn.pelrino.sme.component.vdian.activity.VDianMyDeliveryChargeSettingActivity;
import cn.pelrino.sme.component.vdian.activity.VDianMyOrderChargeSettingActivity;
import cn.pelrino.sme.component.vdian.activity.VDianMyShoppingListActivity;
import cn.pelrino.sme.component.vdian.activity.VDianMyVoiceRemindActivity;
import cn.pelrino.sme.component.vdian.activity.VdianHomeManagerActivity;
import cn.pelrino.sme.component.vdian.activity.VdianOrderDailyActivity;
import cn.pelrino.sme.component.vdian.activity.VdianOrderDetailActivity;
import cn.pelrino.sme.component.vdian.activity.VdianProductDetailActivity;
import cn.pelrino.sme.component.vdian.model.OrderItemModel;

public class VdianManager {

    /**
     * Request codes shared with callers' onActivityResult: REQUEST_FOR_SCAN pairs with the scan
     * screen, which returns its text under SCAN_RESULT, and REQUEST_FOR_DETAIL pairs with both
     * product-detail starters.
     */
    public static final int REQUEST_FOR_SCAN = 1200;
    public static final int REQUEST_FOR_DETAIL = 1201;
    public static final int REQUEST_FOR_SEARCH = 1202;


    //进入微店开店申请
    public static void enterVdianSupplicationWebview(Context context,String url) {
        // A null or empty URL shows the error toast and opens nothing.
        if (null == url || url.equals("")) {
            ToastUtils.showShort("微店申请地址不正确");
            return;
        } else {
            // substring(0, 5) below would throw on a string under five characters, so the length
            // is checked first.
            if (url.length() < 5) {
                ToastUtils.showShort("微店申请地址不正确");
                return;
            }
            String str = url.substring(0, 5);
            if (str.equals("http:") || str.equals("https")) {
                Intent intent = new Intent(context, SMEWebViewActivity.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        }
    }


    /**
     * From an Activity the flag value is 0, so the screen joins the caller's task as usual.
     */
    public static void enterVdianOrderManagerActivity(Context context) {
        // From a service (the new-order prompt) the screen needs a task of its own.
        context.startActivity(new Intent(context, VdianHomeManagerActivity.class)
                .addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
    }
    public static void enterVdianOrderDetailActivity(Context context, String orderSn) {
        Intent intent = new Intent(context, VdianOrderDetailActivity.class);
        intent.putExtra("ORDER_SN",orderSn);
        context.startActivity(intent);
    }
    /**
     * The result comes back to this activity's onActivityResult with REQUEST_FOR_SCAN.
     */
    public static void enterProductScanActivity(Activity activity) {
        Intent intent = new Intent(activity, ProductScanCheckActivity.class);
        activity.startActivityForResult(intent,REQUEST_FOR_SCAN);
    }

    /**
     * Starting through the fragment routes the result to the fragment's own onActivityResult
     * rather than the host activity's; both overloads send the same id and a false EXTRA_FOR_LOCAL
     * flag.
     */
    public static void enterProductDetailActivity(Fragment fragment, int pid) {
        Intent intent = new Intent(fragment.getActivity(),VdianProductDetailActivity.class);
        intent.putExtra("EXTRA_FOR_ID",pid);
        intent.putExtra("EXTRA_FOR_LOCAL",false);
        fragment.startActivityForResult(intent,REQUEST_FOR_DETAIL);
    }
    public static void enterProductDetailActivity(Activity activity, int pid) {
        Intent intent = new Intent(activity,VdianProductDetailActivity.class);
        intent.putExtra("EXTRA_FOR_ID",pid);
        intent.putExtra("EXTRA_FOR_LOCAL",false);
        activity.startActivityForResult(intent,REQUEST_FOR_DETAIL);
    }


    public static void enterVDianOrderChargeSettingActivity(Context context) {
        context.startActivity(new Intent(context, VDianMyOrderChargeSettingActivity.class));
    }
    public static void enterVDianDeliveryChargeSettingActivity(Context context) {
        // Launching is left to the activity's static newInstance method instead of an Intent built
        // here.
        VDianMyDeliveryChargeSettingActivity.newInstance(context);
    }

    public static void enterVdianOrderDailyActivity(Context context, OrderItemModel mOrderItemModel) {
        Intent intent = new Intent(context,VdianOrderDailyActivity.class);
        // putExtra accepts the model only because OrderItemModel is Parcelable or Serializable;
        // the receiving screen has to read it under the same process_model key.
        intent.putExtra("process_model",mOrderItemModel);
        context.startActivity(intent);
    }

    /**
     * 修改商品图片
     */
    public static void enterModifyProductImageActivity(Context context, int id) {
        Intent intent = new Intent(context,ModifyProductImageActivity.class);
        // The key is the target activity's own constant, so sender and receiver cannot drift
        // apart.
        intent.putExtra(ModifyProductImageActivity.INTENT_PRODUCT_ID,id);
        context.startActivity(intent);
    }
    /**
     * 购物列表设置
     */
    public static void enterVDianShoppingListActivity(Context context) {
        context.startActivity(new Intent(context, VDianMyShoppingListActivity.class));
    }

    /**
     * 购物设置联系人
     */
    public static void enterVDianContactPhoneActivity(Context context) {
        context.startActivity(new Intent(context, VDianMyContactPhoneActivity.class));
    }

    /**
     * 购物语音提醒
     */
    public static void enterVDianVoiceRemindActivity(Context context) {
        context.startActivity(new Intent(context, VDianMyVoiceRemindActivity.class));
    }
}
