/*
 * Base Service whose onBind returns null, so binding clients get no binder, with logging helpers
 * tagged by the concrete subclass.
 */
package com.eltetor.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.eltetor.common.logger.LogUtil;

/**
 * Service基类，默认不支持绑定。
 */
public class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void logMsg(String msg) {
        LogUtil.LogMsg(getClass(), msg);
    }

    protected void logErr(Exception ex) {
        LogUtil.LogErr(getClass(), ex);
    }
}
