/*
 * Static helpers that start the OCR screens with the intents and extras they expect. Most of them
 * build an Intent and start it directly, some for a result with the caller's request code. The
 * camera entry first checks runtime permissions and launches the camera only once they are held.
 * Extra keys such as EXTRA_SCAN_ORDER_INFO_MODEL, url and extra_uri must match what the target
 * activities read.
 */
package cn.pelrino.sme.component.ocr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import cn.pelrino.sme.component.ocr.activity.CameraActivity;
import cn.pelrino.sme.component.ocr.activity.CameraCropActivity;
import cn.pelrino.sme.component.ocr.activity.CommodityListActivity;
import cn.pelrino.sme.component.ocr.activity.RenewWebViewActivity;
import cn.pelrino.sme.component.ocr.activity.TakePhotoGuideActivity;
import cn.pelrino.sme.component.ocr.model.ScanOrderInfoModel;
import cn.pelrino.sme.permissioncenter.PermissionDialogManager;

import com.eltetor.common.PermissionUtil;

public class OcrManager {

    public static void enterTakePhotoGuideActivity(Context context) {
        Intent intent = new Intent(context, TakePhotoGuideActivity.class);
        context.startActivity(intent);
    }

    public static void enterCommodityListActivity(Activity activity, ScanOrderInfoModel scanOrderInfoModel, int requestCode) {
        Intent intent = new Intent(activity, CommodityListActivity.class);
        // ScanOrderInfoModel must be Serializable or Parcelable, or putExtra would not accept it.
        intent.putExtra("EXTRA_SCAN_ORDER_INFO_MODEL", scanOrderInfoModel);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Branches by API level. From Q, only CAMERA is requested. From M up to before Q, CAMERA and
     * WRITE_EXTERNAL_STORAGE are both needed. Below M, or when the needed permissions are already
     * held, the else branch starts the camera at once.
     */
    public static void enterCameraActivity(final Activity activity, final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
            PermissionUtil.needPermissions(activity, new String[]{Manifest.permission.CAMERA}, new PermissionUtil.OnPermissionActionListener() {
                @Override
                public void onDenyPermissions(String[] deniedPermissions, Boolean[] canAskAgain) {
                    // Any non-null denial shows the deny dialog; canAskAgain is not consulted.
                    if (deniedPermissions != null) {
                        PermissionDialogManager.showDenyPermissionDialog(activity, "相机权限", "", false);
                    }
                }

                @Override
                public void onAcceptPermissions(String permission) {
                    // Checks the permission again because this callback receives a single
                    // permission name, so the camera starts only once CAMERA is actually granted.
                    if (PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                        Intent intent = new Intent(activity, CameraActivity.class);
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (!PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA) || !PermissionUtil.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            PermissionUtil.needPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtil.OnPermissionActionListener() {
                @Override
                public void onDenyPermissions(String[] deniedPermissions, Boolean[] canAskAgain) {
                    if (deniedPermissions != null) {
                        PermissionDialogManager.showDenyPermissionDialog(activity, "相机权限和读写外部存储权限", "", false);
                    }
                }

                @Override
                public void onAcceptPermissions(String permission) {
                    // Starts the camera only when both permissions are held, whichever permission
                    // this callback reports.
                    if (PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA) && PermissionUtil.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Intent intent = new Intent(activity, CameraActivity.class);
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            });
        } else {
            Intent intent = new Intent(activity, CameraActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void enterRenewActivity(Context context, String url) {
        Intent intent = new Intent(context, RenewWebViewActivity.class);
        // Passes the URL under the key url without checking it.
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void enterCameraCropActivity(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(activity, CameraCropActivity.class);
        // The Uri goes under extra_uri, and the crop result comes back to the caller's
        // onActivityResult with requestCode.
        intent.putExtra("extra_uri", uri);
        activity.startActivityForResult(intent, requestCode);
    }
}
