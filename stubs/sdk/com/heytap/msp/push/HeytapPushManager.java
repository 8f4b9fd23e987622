// Stand-in for the OPPO (heytap) push SDK 2.x HeytapPushManager, not served by any registry.
// Registering answers onRegister(0, <newly generated registerID>) on the given callback.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    private static ICallBackResultService callback;

    public static void init(Context context, boolean needLog) {
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callBackResultService) {
        callback = callBackResultService;
        // Answers at once with a random ID; the real SDK replies later with a server-issued one.
        callback.onRegister(0, UUID.randomUUID().toString().replace("-", ""));
    }

    public static void requestNotificationPermission() {
        // Notifications are allowed; no prompt is shown.
    }

    public static void unRegister() {
        if (callback != null) {
            callback.onUnRegister(0);
            callback = null;
        }
    }
}
