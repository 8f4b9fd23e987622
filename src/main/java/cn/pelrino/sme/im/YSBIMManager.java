/*
 * Links the device's third-party push service to the app. start launches the manager chosen by
 * YSBIMOption and attaches one receive handler to it. That handler uploads each new push token to
 * the server and plays a per-message sound for pass-through messages. The static field handled
 * records which manager already carries the handler, so a repeated start only restarts the push
 * service. stop clears that record and the manager's listeners, so the next start registers the
 * handler again. Message extras are parsed from JSON into ExtraModel, and its defaults stand in
 * for keys the message lacks.
 */
package cn.pelrino.sme.im;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import cn.pelrino.sme.SMEApplication;
import cn.pelrino.sme.auth.model.LoginResultModel;
import cn.pelrino.sme.im.net.IMWebHelper;

import com.eltetor.common.CommonUtil;
import com.eltetor.common.JsonHelper;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.im.third_party.ThirdPartyMessageReceiveHandler;
import com.brivovik.im.third_party.ThirdPartyPushManager;
import com.brivovik.im.third_party.model.ThirdPartyPushModel;

import java.util.List;
import java.util.Map;

public class YSBIMManager {

    /*定义扩展属性的模型*/
    private static class ExtraModel {
        public int msgtype = -1;
        public String linkurl = "";
        public String orderSn = "";
        public String sound = "";
    }

    public static final int THIRD_PARTY_MSG_TYPE_COLLECTS = 0;   //消息类型 - 收款到账
    public static final int THIRD_PARTY_MSG_TYPE_PAGE = 1;       //消息类型 - 页面

    /** The push manager that holds this class's handler: each start after the first keeps it. */
    private static ThirdPartyPushManager handled;

    public static void start() {
        ThirdPartyPushManager thirdPartyPushManager = YSBIMOption.getInstance().getThirdPartyPushManager();
        thirdPartyPushManager.start();
        // YSBIMOption caches its manager, so a second start gets the same instance and skips
        // adding another handler, which would upload tokens and play sounds twice.
        if (handled == thirdPartyPushManager) return;
        handled = thirdPartyPushManager;
        thirdPartyPushManager.addReceiverListener(new ThirdPartyMessageReceiveHandler() {
            @Override
            public void onReceiveToken(final String Token) {
                super.onReceiveToken(Token);
                // The token is sent together with the manager's getType value; every result
                // callback is empty, so success and failure are both ignored here.
                IMWebHelper.uploadThirdPartyPushToken(Token, thirdPartyPushManager.getType(), new IModelResultListener<LoginResultModel>() {
                    @Override
                    public void onError(String errorMsg) {

                    }

                    @Override
                    public boolean onGetResultModel(NetResultModel resultModel) {
                        return true;
                    }

                    @Override
                    public void onSuccess(String code, LoginResultModel data, List<LoginResultModel> dataList, String message, String hint) {

                    }

                    @Override
                    public void onFail(String code, String message, String hint) {

                    }
                });
            }

            @Override
            public void onReceivePassThroughMessage(ThirdPartyPushModel thirdPartyPushModel) {
                super.onReceivePassThroughMessage(thirdPartyPushModel);
                // The sound is played only when the manufacturer check matches; on other devices a
                // pass-through message goes only to the super handler.
                if (Build.MANUFACTURER.toLowerCase().contains("huawei") && thirdPartyPushModel != null) {
                    ExtraModel extraModel = getExtraModel(thirdPartyPushModel);
                    playVoice(extraModel.sound);
                }
            }

            @Override
            public void onReceiveNotificationMessage(ThirdPartyPushModel thirdPartyPushModel) {
                super.onReceiveNotificationMessage(thirdPartyPushModel);
            }
        });
    }

    public static void stop() {
        // Cleared first so that a later start treats the manager as unhandled and registers its
        // handler again, since clearReceiverListener has removed it.
        handled = null;
        YSBIMOption.getInstance().getThirdPartyPushManager().clearReceiverListener();
        YSBIMOption.getInstance().getThirdPartyPushManager().stop();
    }


    private static void playVoice(String sound) {
        if (CommonUtil.isStringNotEmpty(sound)) {
            try {
                Uri uri = Uri.parse("android.resource://" + SMEApplication.getInstance().getPackageName() + "/raw/" + sound);
                MediaPlayer player = MediaPlayer.create(SMEApplication.getInstance().getApplicationContext(), uri);
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private static ExtraModel getExtraModel(ThirdPartyPushModel thirdPartyPushModel) {
        ExtraModel extraModel = new ExtraModel();
        // The extra is read as JSON through toString. For example, {"msgtype":1,"sound":"ding"}
        // gives msgtype 1 and sound "ding", while linkurl and orderSn keep their empty defaults.
        // The key "ordersn" fills orderSn.
        Object object = thirdPartyPushModel.serializableExtra;
        if (object != null) {
            Map map = JsonHelper.json2Map(object.toString());
            if (map.containsKey("msgtype"))
                extraModel.msgtype = Integer.parseInt(String.valueOf(map.get("msgtype")));
            if (map.containsKey("linkurl"))
                extraModel.linkurl = (String) map.get("linkurl");
            if (map.containsKey("ordersn"))
                extraModel.orderSn = (String) map.get("ordersn");
            if (map.containsKey("sound"))
                extraModel.sound = (String) map.get("sound");
        }
        return extraModel;
    }


}
