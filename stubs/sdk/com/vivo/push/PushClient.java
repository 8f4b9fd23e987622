// Stand-in for the vivo push SDK 2.x PushClient, not served by any registry. Turning push on
// succeeds (state 0) and hands a newly generated regId to the app's OpenClientPushMessageReceiver
// through the broadcast action the receiver declares in the manifest.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.UUID;

public class PushClient {
    private static PushClient instance;
    private final Context context;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(0);
        Intent intent = new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, UUID.randomUUID().toString().replace("-", ""));
        context.sendBroadcast(intent);
    }

    public void turnOffPush(IPushActionListener listener) {
        listener.onStateChanged(0);
    }
}
