/*
 * Checks runtime permissions and, for any not yet held, requests them through a headless fragment
 * added to the nearest FragmentActivity. Already-held permissions get onAcceptPermissions at once,
 * in array order, before any request is made. The fragment reports the rest when the system
 * answers, then removes itself. Each path ends with one onDenyPermissions call, except a fragment
 * recreated without its request, which reports nothing.
 */
package com.eltetor.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限。每个已有或被授予的权限回调一次 onAcceptPermissions，最后回调 onDenyPermissions：
 * 全部授予时参数为null；否则为被拒绝的权限和对应的"可再次申请"标记（false 表示需要去设置里打开）。
 */
public class PermissionUtil {

    public interface OnPermissionActionListener {
        void onAcceptPermissions(String permission);

        void onDenyPermissions(String[] deniedPermissions, Boolean[] canAskAgain);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void needPermission(Context context, String permission, OnPermissionActionListener listener) {
        needPermissions(context, new String[]{permission}, listener);
    }

    public static void needPermissions(Context context, String[] permissions, OnPermissionActionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (hasPermission(context, permission)) {
                if (listener != null) listener.onAcceptPermissions(permission);
            } else {
                missing.add(permission);
            }
        }
        // Nothing is missing, so success is reported with null arrays and no request is made.
        if (missing.isEmpty()) {
            if (listener != null) listener.onDenyPermissions(null, null);
            return;
        }
        // Unwraps wrappers such as a themed context until an activity is reached; an application
        // context never reaches one, so it falls to the branch below.
        while (context instanceof ContextWrapper && !(context instanceof FragmentActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof FragmentActivity)) {
            // 没有可以发起申请的页面
            Boolean[] flags = new Boolean[missing.size()];
            // Every flag is false here, so callers treat these permissions as needing the settings
            // screen rather than asking again.
            java.util.Arrays.fill(flags, Boolean.FALSE);
            if (listener != null) listener.onDenyPermissions(missing.toArray(new String[0]), flags);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        // The fields are set directly, not through arguments, so they are lost if the fragment is
        // recreated; onCreate checks for that.
        fragment.permissions = missing.toArray(new String[0]);
        fragment.listener = listener;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, RequestFragment.class.getName()).commitAllowingStateLoss();
    }

    /**
     * 不显示界面的Fragment，用来发起申请并接收结果
     */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        OnPermissionActionListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // 重建后已没有申请
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // The result callback ignores the request code, since each fragment makes a single
            // request.
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            if (names.length == 0) {
                // 申请被中断，按全部拒绝处理
                names = permissions;
                // Example: two requested permissions with no answer become two denied entries,
                // each with its own rationale flag.
                results = new int[names.length];
                java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            List<String> denied = new ArrayList<>();
            List<Boolean> flags = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    if (listener != null) listener.onAcceptPermissions(names[i]);
                } else {
                    denied.add(names[i]);
                    flags.add(shouldShowRequestPermissionRationale(names[i]));
                }
            }
            if (listener != null) {
                if (denied.isEmpty()) {
                    listener.onDenyPermissions(null, null);
                } else {
                    listener.onDenyPermissions(denied.toArray(new String[0]), flags.toArray(new Boolean[0]));
                }
            }
            // Removing itself after reporting keeps these one-shot fragments from piling up in the
            // activity.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
