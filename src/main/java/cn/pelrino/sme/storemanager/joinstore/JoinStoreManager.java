/*
 * Gathers static helpers that open the join-store, change-store, chain-store and
 * store-authorization screens and pack each screen's inputs into Intent extras. Plain navigation
 * uses startActivity. The authorization entries use startActivityForResult, so the calling
 * Activity receives a result under a request code. Extra keys are either string literals or
 * constants on the target activity, so a key changed here must also change where the target
 * activity reads it.
 */
package cn.pelrino.sme.storemanager.joinstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.pelrino.sme.component.personalcenter.activity.MyIdentityInfoActivity;
import cn.pelrino.sme.storemanager.joinstore.activity.ChainStoreAuthorizeActivity;
import cn.pelrino.sme.storemanager.joinstore.activity.ChangeStoreActivity;
import cn.pelrino.sme.storemanager.joinstore.activity.JoinChainStoreActivity;
import cn.pelrino.sme.storemanager.joinstore.activity.JoinStoreActivity;
import cn.pelrino.sme.storemanager.joinstore.activity.JoinStoreCodeScanActivity;
import cn.pelrino.sme.storemanager.joinstore.activity.JoinStoreConfirmActivity;
import cn.pelrino.sme.storemanager.joinstore.activity.StoreAuthorizeActivity;
import cn.pelrino.sme.storemanager.joinstore.model.JoinOrChangeDrugstoreInModel;
import cn.pelrino.sme.storemanager.joinstore.model.LoadIdentifyAuthenticationInfo;

public class JoinStoreManager {

    public static void enterJoinStoreActivity(final Context context) {
        context.startActivity(new Intent(context, JoinStoreActivity.class));
    }

    public static void enterChangeStoreActivity(final Context context) {
        context.startActivity(new Intent(context, ChangeStoreActivity.class));
    }

    public static void enterJoinChainStoreActivity(final Context context) {
        context.startActivity(new Intent(context, JoinChainStoreActivity.class));
    }

    /**
     * @param activity    当前Activity
     * @param store_id    门店id
     * @param store_name  门店名称
     * @param admin_name  负责人姓名
     */
    public static void enterChainStoreAuthorizeActivity(final Activity activity, final int store_id, final String store_name, final String admin_name) {
        Intent intent = new Intent(activity, ChainStoreAuthorizeActivity.class);
        // Join mode for a known store: store id, name and admin name travel as extras, and the
        // result comes back under JoinChainStoreActivity.REQUEST_CODE, the same code the
        // area-based overload uses.
        intent.putExtra("page_type", ChainStoreAuthorizeActivity.PAGE_TYPE_JOIN);
        intent.putExtra("store_id", store_id);
        intent.putExtra("store_name", store_name);
        intent.putExtra("admin_name", admin_name);
        activity.startActivityForResult(intent, JoinChainStoreActivity.REQUEST_CODE);
    }

    /**
     * @param activity    当前Activity
     * @param store_area    门店地区
     * @param street_id  门店街道id
     */
    public static void enterChainStoreAuthorizeActivity(final Activity activity, final String store_area, final int street_id) {
        Intent intent = new Intent(activity, ChainStoreAuthorizeActivity.class);
        // Join mode keyed by area and street instead of a store. It shares its page type and
        // request code with the store-based overload, so a receiver has to tell them apart by
        // which extras are present.
        intent.putExtra("page_type", ChainStoreAuthorizeActivity.PAGE_TYPE_JOIN);
        intent.putExtra("store_area", store_area);
        intent.putExtra("street_id", street_id);
        activity.startActivityForResult(intent, JoinChainStoreActivity.REQUEST_CODE);
    }

    /**
     * @param activity    当前Activity
     * @param applyId    apply_id;由列表接口返回
     */
    public static void enterChainStoreAuthorizeActivity(final Activity activity, final int applyId) {
        Intent intent = new Intent(activity, ChainStoreAuthorizeActivity.class);
        // PAGE_TYPE_OTHERS with only the apply id. Unlike the join-mode overloads it returns under
        // the literal request code 6666, which the caller's onActivityResult must compare against.
        intent.putExtra("page_type", ChainStoreAuthorizeActivity.PAGE_TYPE_OTHERS);
        intent.putExtra("apply_id", applyId);

        activity.startActivityForResult(intent, 6666);
    }

    public static void enterJoinStoreCodeScanActivity(final Context context) {
        context.startActivity(new Intent(context, JoinStoreCodeScanActivity.class));
    }

    public static void enterJoinStoreConfirmActivity(final Context context, String qrCode, String storeName) {
        Intent intent = new Intent(context, JoinStoreConfirmActivity.class);
        // The QR code and store name are passed unchanged under the EXTRA_JOIN_STORE_* keys.
        intent.putExtra("EXTRA_JOIN_STORE_QR_CODE", qrCode);
        intent.putExtra("EXTRA_JOIN_STORE_NAME", storeName);
        context.startActivity(intent);
    }

    /**
     * 重新上传资质：以企业名称打开认证页（重新上传模式），结果返回给 activity（请求码 1001）
     */
    public static void enterReUploadActivityFromIdentity(final Activity activity, String storeName) {
        // Only the company full name is set on a fresh model. The nested submit model is
        // dereferenced directly, so its constructor must create it or this line throws
        // NullPointerException.
        JoinOrChangeDrugstoreInModel model = new JoinOrChangeDrugstoreInModel();
        model.submitIdentifyAuthenticationInfoCommonInModel.companyFullName = storeName;
        Intent intent = new Intent(activity, StoreAuthorizeActivity.class);
        intent.putExtra(StoreAuthorizeActivity.EXTRA_PAGE_TYPE, StoreAuthorizeActivity.PAGE_TYPE_RESET_UPLOAD);
        // The whole model object goes in as one extra, so it has to be Serializable or Parcelable
        // for a putExtra overload to accept it.
        intent.putExtra(StoreAuthorizeActivity.EXTRA_DATA_MODEL, model);
        activity.startActivityForResult(intent, MyIdentityInfoActivity.REQUEST_CODE);
    }

    /**
     * 查看已提交的认证申请（只读展示模式）
     * @param againApplyId  认证申请id
     * @param storeId  门店id
     * @param navigationType  1 显示重新上传标题
     */
    public static void enterAuthenticationActivity(final Activity activity, int againApplyId, int storeId, int navigationType) {
        LoadIdentifyAuthenticationInfo info = new LoadIdentifyAuthenticationInfo();
        // The apply id and target store id fill a LoadIdentifyAuthenticationInfo, which the
        // show-mode page receives as its data model.
        info.authId = againApplyId;
        info.targetStoreId = storeId;
        Intent intent = new Intent(activity, StoreAuthorizeActivity.class);
        intent.putExtra(StoreAuthorizeActivity.EXTRA_PAGE_TYPE, StoreAuthorizeActivity.PAGE_TYPE_SHOW);
        intent.putExtra(StoreAuthorizeActivity.EXTRA_DATA_MODEL, info);
        // navigationType travels as a separate int extra; going by the parameter note, 1 selects
        // the re-upload title.
        intent.putExtra("navigationType", navigationType);
        // Uses the same request code as enterReUploadActivityFromIdentity, so a caller that
        // launches both cannot tell their results apart by request code alone.
        activity.startActivityForResult(intent, MyIdentityInfoActivity.REQUEST_CODE);
    }
}
