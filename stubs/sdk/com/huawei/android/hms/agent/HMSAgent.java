// Stand-in for the Huawei HMS 2.x agent (HMSAgent), not served by any registry. Connecting always
// succeeds; getToken hands a newly generated token to the app's PushReceiver through the
// broadcast action the receiver declares in the manifest.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.UUID;

public final class HMSAgent {
    private static Context appContext;

    public static boolean init(Application application) {
        appContext = application;
        return true;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(0);
    }

    public static final class Push {

        public static void getToken(GetTokenHandler handler) {
            Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION);
            intent.setPackage(appContext.getPackageName());
            // A new random token each call, where HMS issues one from its servers; it arrives
            // after onResult, as sendBroadcast is asynchronous.
            intent.putExtra(PushReceiver.EXTRA_TOKEN, UUID.randomUUID().toString().replace("-", ""));
            appContext.sendBroadcast(intent);
            handler.onResult(0);
        }

        public static void deleteToken(String token, DeleteTokenHandler handler) {
            handler.onResult(0);
        }
    }
}
