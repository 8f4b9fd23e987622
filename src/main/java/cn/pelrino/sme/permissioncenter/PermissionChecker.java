/*
 * Checks Android runtime permissions for recording, storage, camera, location and phone calls, and
 * starts a system request when one is missing. Each kind has three overloads: the shorter ones
 * pass null for the description and the listener. The full version returns whether the permission
 * is held at call time and reports the outcome through OnRequestResultListener. A missing
 * permission goes through requestPermission and requestPermissions to PermissionUtil, and a
 * refusal opens PermissionDialogManager's deny dialog. requestFileProvider separately turns a file
 * path into a URI string that suits the running Android version.
 */
package cn.pelrino.sme.permissioncenter;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.eltetor.common.PermissionUtil;
import com.eltetor.core.BaseObject;

import java.io.File;

public class PermissionChecker extends BaseObject {
    /**
     * 检查是否有录音权限，没权限就发起请求，并返回是否有权限
     *
     * @param context 当前调用的类
     * @return
     */
    public static boolean checkRecordPermissionAndRequest(Context context) {
        return checkRecordPermissionAndRequest(context, null);
    }

    public static boolean checkRecordPermissionAndRequest(Context context, String description) {
        return checkRecordPermissionAndRequest(context, description, null);
    }

    /**
     * Below API 23, permissions are granted at install time, so the method returns true and tells
     * the listener true at once. From API 23 on, a held permission also gives true and an
     * immediate listener call. A missing one starts a request and returns false, and the listener
     * is then called only from the callback in requestPermissions.
     */
    public static boolean checkRecordPermissionAndRequest(Context context, String description, OnRequestResultListener resultListener) {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= 23) {
            hasPermission = PermissionUtil.hasPermission(context, Manifest.permission.RECORD_AUDIO);
            if (!hasPermission) {
                // Here the false return does not mean the user refused; the user's answer reaches
                // the caller only through resultListener.
                requestPermission(context, Manifest.permission.RECORD_AUDIO, description, resultListener);
            } else {
                if (resultListener != null) {
                    resultListener.onRequestResult(true);
                }
            }
        } else {
            hasPermission = true;
            if (resultListener != null) {
                resultListener.onRequestResult(true);
            }
        }

        return hasPermission;
    }

    /**
     * 检查是否有读写权限，没权限就发起请求，并返回是否有权限
     *
     * @param context 当前调用的类
     * @return
     */
    public static boolean checkStoragePermissionAndRequest(Context context) {
        return checkStoragePermissionAndRequest(context, null);
    }

    public static boolean checkStoragePermissionAndRequest(Context context, String description) {
        return checkStoragePermissionAndRequest(context, description, null);
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE decides the result. If it is held but READ_EXTERNAL_STORAGE is
     * not, READ is requested with no listener, and the method still returns true and notifies true
     * without waiting for that answer.
     */
    public static boolean checkStoragePermissionAndRequest(Context context, String description, OnRequestResultListener resultListener) {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                hasPermission = true;
                if (!PermissionUtil.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    PermissionUtil.needPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE, null);
                }
                if (resultListener != null) {
                    resultListener.onRequestResult(true);
                }
            } else {
                hasPermission = false;
                // Both storage permissions are requested together, so the deny dialog can list
                // whichever of the two is still missing.
                requestPermissions(context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        description,
                        resultListener
                );
            }
        } else {
            hasPermission = true;
            if (resultListener != null) {
                resultListener.onRequestResult(true);
            }
        }

        return hasPermission;
    }

    /**
     * 检查是否有摄像头权限，没权限就发起请求，并返回是否有权限
     *
     * @param context 当前调用的类
     * @return 是否拥有摄像头权限
     */
    public static boolean checkCameraPermissionAndRequest(Context context) {
        return checkCameraPermissionAndRequest(context, null);
    }

    public static boolean checkCameraPermissionAndRequest(Context context, String description) {
        return checkCameraPermissionAndRequest(context, description, null);
    }

    /**
     * Same flow as the recording check, applied to CAMERA.
     */
    public static boolean checkCameraPermissionAndRequest(Context context, String description, OnRequestResultListener resultListener) {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= 23) {
            hasPermission = PermissionUtil.hasPermission(context, Manifest.permission.CAMERA);
            if (!hasPermission) {
                requestPermission(context, Manifest.permission.CAMERA, description, resultListener);
            } else {
                if (resultListener != null) {
                    resultListener.onRequestResult(true);
                }
            }
        } else {
            hasPermission = true;
            if (resultListener != null) {
                resultListener.onRequestResult(true);
            }
        }

        return hasPermission;
    }

    /**
     * 检查是否有定位权限，没权限就发起请求，并返回是否有权限
     *
     * @param context 当前调用的类
     * @return 是否拥有定位权限
     */
    public static boolean checkLocationPermissionAndRequest(Context context) {
        return checkLocationPermissionAndRequest(context, null);
    }

    public static boolean checkLocationPermissionAndRequest(Context context, String description) {
        return checkLocationPermissionAndRequest(context, description, null);
    }

    /**
     * Same flow as the storage check. ACCESS_FINE_LOCATION alone decides the result, and a missing
     * ACCESS_COARSE_LOCATION is requested separately without changing the return value or the
     * listener call.
     */
    public static boolean checkLocationPermissionAndRequest(Context context, String description, OnRequestResultListener resultListener) {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                hasPermission = true;
                if (!PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    PermissionUtil.needPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION, null);
                }
                if (resultListener != null) {
                    resultListener.onRequestResult(true);
                }
            } else {
                hasPermission = false;
                requestPermissions(context,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        description,
                        resultListener
                );
            }
        } else {
            hasPermission = true;
            if (resultListener != null) {
                resultListener.onRequestResult(true);
            }
        }

        return hasPermission;
    }

    /**
     * 检查是否有拨打电话权限，没权限就发起请求，并返回是否有权限
     *
     * @param context 当前调用的类
     * @return
     */
    public static boolean checkCallPermissionAndRequest(Context context) {
        return checkCallPermissionAndRequest(context, null);
    }

    public static boolean checkCallPermissionAndRequest(Context context, String description) {
        return checkCallPermissionAndRequest(context, description, null);
    }

    /**
     * Same flow as the recording check, applied to CALL_PHONE.
     */
    public static boolean checkCallPermissionAndRequest(Context context, String description, OnRequestResultListener resultListener) {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= 23) {
            hasPermission = PermissionUtil.hasPermission(context, Manifest.permission.CALL_PHONE);
            if (!hasPermission) {
                requestPermission(context, Manifest.permission.CALL_PHONE, description, resultListener);
            } else {
                if (resultListener != null) {
                    resultListener.onRequestResult(true);
                }
            }
        } else {
            hasPermission = true;
            if (resultListener != null) {
                resultListener.onRequestResult(true);
            }
        }

        return hasPermission;
    }

    /**
     * Wraps a single permission in an array. If the context is null or the permission name is null
     * or empty, the call does nothing, and the listener is never called.
     */
    private static void requestPermission(Context context, String permission, String description, OnRequestResultListener resultListener) {
        if (context != null && permission != null && !permission.equals("")) {
            requestPermissions(context, new String[]{permission}, description, resultListener);
        }
    }

    /**
     * Passes the request to PermissionUtil and turns its callback into one boolean for the
     * listener. The listener is notified only from onDenyPermissions, because onAcceptPermissions
     * is empty. A null or empty array, or a null context, returns before any request, so the
     * listener is never called.
     */
    private static void requestPermissions(Context context, final String[] permissions, final String description, final OnRequestResultListener resultListener) {
        if (context == null || permissions == null || permissions.length == 0) {
            return;
        }

        PermissionUtil.needPermissions(context, permissions, new PermissionUtil.OnPermissionActionListener() {
            @Override
            public void onAcceptPermissions(String permissionName) {
            }

            @Override
            public void onDenyPermissions(String[] deniedPermissions, Boolean[] showRationaleFlags) {
                // A non-null denied array counts as a refusal: the listener gets false. A null
                // array counts as a grant: the listener gets true.
                if (deniedPermissions != null) {
                    // The dialog receives the whole requested array, and it filters that array to
                    // the permissions still missing. Only the first rationale flag is used, as
                    // requestAgain. When that flag is true, the dialog's settings button asks the
                    // system again; when it is false, the button opens the app's settings page.
                    // autoDismiss is false, so no option to stop future hints appears.
                    PermissionDialogManager.showDenyPermissionDialog(context, permissions, description, false, showRationaleFlags[0]);
                    if (resultListener != null) {
                        resultListener.onRequestResult(false);
                    }
                } else {
                    if (resultListener != null) {
                        resultListener.onRequestResult(true);
                    }
                }
            }
        });
    }

    /**
     * Receives true when the permission is already held or was granted, and false when a request
     * was refused.
     */
    public interface OnRequestResultListener {
        void onRequestResult(boolean state);
    }

    /**
     * 兼容FileProvider，请求File Uri的地址
     * @param context
     * @param filePath
     * @return
     */
    public static String requestFileProvider(Context context, String filePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = androidx.core.content.FileProvider.getUriForFile(context, "cn.pelrino.sme.fileprovider", new File(filePath));
            return contentUri.toString();
        } else {
            return "file://" + filePath;
        }
    }

}
