// Stand-in for the UMeng analytics SDK's MobclickAgent (com.umeng.analytics), which no registry
// serves. Page events are not sent anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
