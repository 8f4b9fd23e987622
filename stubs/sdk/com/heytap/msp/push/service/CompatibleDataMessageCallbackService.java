// Stand-in for the OPPO (heytap) push SDK 2.x CompatibleDataMessageCallbackService: the service
// older OPPO push clients hand pushed messages to. The stand-in pushes none.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

public class CompatibleDataMessageCallbackService extends Service {

    public void processMessage(Context context, DataMessage dataMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
