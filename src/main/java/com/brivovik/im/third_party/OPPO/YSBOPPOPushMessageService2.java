/*
 * Same steps as YSBOPPOPushMessageService, but built on the Heytap DataMessageCallbackService base
 * instead of the compatible one: the data message goes through JSON into an
 * OppoNotificationMessage, is wrapped as a pass-through model and is broadcast.
 */
package com.brivovik.im.third_party.OPPO;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;
import com.eltetor.common.JsonHelper;
import com.brivovik.im.third_party.ThirdPartyMessageReceiveHandler;
import com.brivovik.im.third_party.util.ThirdPartyMessageTransferHelper;

public class YSBOPPOPushMessageService2 extends DataMessageCallbackService {
    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context.getApplicationContext(), dataMessage);

        OppoNotificationMessage msg = new OppoNotificationMessage();
        msg.setModelByJson(JsonHelper.object2Json(dataMessage));
        ThirdPartyMessageTransferHelper.sendThirdPartyModelBroadcast(context, ThirdPartyMessageReceiveHandler.getPassThroughMessageModel(msg, null));
    }
}
