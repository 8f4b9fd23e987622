/*
 * Acts as a trampoline for notification clicks. It reads the class name that the
 * ThirdPartyPushManager constructor saved under "thirdPartyPushIntentActivity", starts that class
 * with this intent's extras and then finishes itself. Any failure in the lookup or launch is
 * ignored, and the activity still closes.
 */
package com.brivovik.im.third_party;

import android.content.Intent;
import android.os.Bundle;

import com.eltetor.baseview.TITActivity;
import com.eltetor.common.FileUtil;
import com.eltetor.common.logger.LogUtil;

/**
 * 用于存放第三方推送通知点击跳转动作
 */
public final class ThirdPartyNotifyActivity extends TITActivity {
    /**
     * 点击广播通知，广播消息对象
     */
    public static final String EXTRA_MESSAGE = "from_self_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each lifecycle step is logged through LogErr with a new Exception, so it is recorded
        // with a stack trace.
        LogUtil.LogErr(getClass(), new Exception("中转页面创建"));
        try {
            String className = FileUtil.readContextFile(this, "thirdPartyPushIntentActivity");
            Class<?> clazz = Class.forName(className);
            Intent intent = new Intent(this, clazz);
            intent.putExtras(getIntent().getExtras());
            startActivity(intent);
            LogUtil.LogErr(getClass(), new Exception("跳转到处理页面->" + className));
        } catch (Exception e) {
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.LogErr(getClass(), new Exception("中转页面再度"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.LogErr(getClass(), new Exception("中转页面销毁"));
    }
}
