// Stand-in for the Xiaomi MiPush SDK's MiPushClient (not served by any registry).
// Registering hands a newly generated regId to the app's PushMessageReceiver as a "register"
// command result, through the broadcast action the receiver declares in the manifest.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    /**
     * appId, appKey and configuration are ignored here; MiPush registers the app with them.
     */
    public static void registerPush(Context context, String appId, String appKey, PushConfiguration configuration) {
        String regId = UUID.randomUUID().toString().replace("-", "");
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND,
                new MiPushCommandMessage("register", 0L, Collections.singletonList(regId)));
        context.sendBroadcast(intent);
    }

    public static void unregisterPush(Context context) {
        // Nothing is kept per registration, so there is nothing to undo.
    }
}
