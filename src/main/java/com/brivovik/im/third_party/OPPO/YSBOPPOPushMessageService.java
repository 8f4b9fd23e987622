/*
 * Receives OPPO data messages. After the base service handles the message with the application
 * context, the message is serialized to JSON and read back into an OppoNotificationMessage, then
 * wrapped as a pass-through model and broadcast to the app.
 */
package com.brivovik.im.third_party.OPPO;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;
import com.eltetor.common.JsonHelper;
import com.brivovik.im.third_party.ThirdPartyMessageReceiveHandler;
import com.brivovik.im.third_party.util.ThirdPartyMessageTransferHelper;

public class YSBOPPOPushMessageService extends CompatibleDataMessageCallbackService {
    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context.getApplicationContext(), dataMessage);

        OppoNotificationMessage msg = new OppoNotificationMessage();
        msg.setModelByJson(JsonHelper.object2Json(dataMessage));
        ThirdPartyMessageTransferHelper.sendThirdPartyModelBroadcast(context, ThirdPartyMessageReceiveHandler.getPassThroughMessageModel(msg, null));
    }
}
