/*
 * Starts HomeActivity, brings an existing instance forward instead of stacking a new one, and
 * passes on two extras from the calling activity.
 */
package cn.pelrino.sme.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 首页入口
 */
public class HomeManager {

    /**
     * 进入首页；已有首页时回到它，调用方界面带来的 "url" / "order_sn" 参数一并转给首页
     *
     * @param context 上下文
     */
    public static void enterHome(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // CLEAR_TOP together with SINGLE_TOP removes the activities above an existing HomeActivity
        // and delivers this intent to it through onNewIntent, instead of creating a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (context instanceof Activity) {
            Bundle extras = ((Activity) context).getIntent().getExtras();
            if (extras != null) {
                // containsKey keeps absent extras from being copied; if a key holds a value that
                // is not a String, getString returns null for it.
                if (extras.containsKey("url")) {
                    intent.putExtra("url", extras.getString("url"));
                }
                if (extras.containsKey(HomeActivity.EXTRA_ORDER_SN)) {
                    intent.putExtra(HomeActivity.EXTRA_ORDER_SN, extras.getString(HomeActivity.EXTRA_ORDER_SN));
                }
            }
        } else {
            // A context that is not an activity has no task to start into, so NEW_TASK is needed
            // for startActivity to work.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
