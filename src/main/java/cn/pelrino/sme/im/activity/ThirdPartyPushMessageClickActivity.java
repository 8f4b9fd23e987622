/*
 * Opens the right screen when the user taps a push notification, then finishes at once. Tap data
 * arrives in one of three ways. The library may call onNotificationClicked with a push model
 * during super.onCreate; otherwise onCreate reads the intent's extras and then its data URI. Each
 * source fills the shared fields linkUrl, msgType and orderSn before startPage routes on them. A
 * link opens a web page; otherwise msgType 2 with an order number opens that order's details,
 * going through MainActivity when HomeActivity is not registered with the application.
 */
package cn.pelrino.sme.im.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.pelrino.sme.MainActivity;
import cn.pelrino.sme.SMEApplication;
import cn.pelrino.sme.base.baseviews.basewebview.WebViewManager;
import cn.pelrino.sme.component.vdian.VdianManager;
import cn.pelrino.sme.home.HomeActivity;

import com.eltetor.common.CommonUtil;
import com.eltetor.common.JsonHelper;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.brivovik.im.third_party.ThirdPartyMessageClickIntentActivity;
import com.brivovik.im.third_party.model.ThirdPartyPushModel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class ThirdPartyPushMessageClickActivity extends ThirdPartyMessageClickIntentActivity {

    /**
     * msgType stays 0 and orderSn null when no source sets them; startPage then opens only a bare
     * MainActivity, or nothing at all.
     */
    int msgType;
    String linkUrl = null;
    String orderSn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A click already handled by onNotificationClicked (during super.onCreate) has finished
        // this screen and is not routed twice.
        if (Build.MANUFACTURER.toLowerCase().contains("xiaomi") || isFinishing())
            return;

        Uri data = getIntent().getData();
        Log.e("intent", getIntent().toUri(Intent.URI_INTENT_SCHEME));
        Bundle extral = getIntent().getExtras();

        if (extral != null) {
            getDataFromBundle(extral);
        }

        // Read after the extras, so a linkurl found in the URI replaces one taken from the extras.
        if (data != null) {
            getDataFromUri(data);
        }

        startPage();
        finish();
    }

    @Override
    protected void onNotificationClicked(ThirdPartyPushModel thirdPartyPushModel) {
        // With a null model the screen is not finished, which leaves it for the intent path in
        // onCreate to handle.
        if (thirdPartyPushModel != null) {
            getDataFromThirdPartyPushModel(thirdPartyPushModel);

            startPage();
            finish();
        }
    }

    private void getDataFromBundle(Bundle extral) {

        if (extral.containsKey("linkurl")) {
            linkUrl = extral.getString("linkurl", "");
        }
        if (extral.containsKey("msgtype")) {
            try {
                // The extra may hold the type as a number or as text, so it is turned into a
                // string and trimmed first; a non-numeric value leaves msgType as it was.
                msgType = Integer.parseInt(String.valueOf(extral.get("msgtype")).trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (extral.containsKey("ordersn")) {
            orderSn = extral.getString("ordersn", "");
        }
    }

    private void getDataFromUri(Uri data) {
        try {
            String msg = URLDecoder.decode(data.toString(), "utf-8");
            if (msg != null) {
                int indexOfStart = msg.indexOf("{");
                if (indexOfStart > 0) {
                    msg = msg.substring(indexOfStart);
                }
            } else {
                msg = null;
            }
            linkUrl = String.valueOf(JsonHelper.getValueByName(msg, "linkurl"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void getDataFromThirdPartyPushModel(ThirdPartyPushModel thirdPartyPushModel) {

        // Only MiPushMessage extras are read; any other model type leaves all three fields
        // unchanged.
        if (thirdPartyPushModel.serializableExtra instanceof MiPushMessage) {
            if (((MiPushMessage) thirdPartyPushModel.serializableExtra).getExtra() != null) {
                Map<String, String> map = ((MiPushMessage) thirdPartyPushModel.serializableExtra).getExtra();
                if (map.containsKey("linkurl")) {
                    linkUrl = String.valueOf(map.get("linkurl"));
                }
                if (map.containsKey("msgtype")) {
                    msgType = Integer.valueOf(String.valueOf(map.get("msgtype")));
                }
                if (map.containsKey("ordersn")) {
                    orderSn = String.valueOf(map.get("ordersn"));
                }
            }
        }
    }

    private void startPage() {
        // When HomeActivity is registered with the application, the target opens directly from
        // here. Otherwise MainActivity is started, carrying the target as its url or order_sn
        // extra.
        HomeActivity homeActivity = (HomeActivity) SMEApplication.getInstance().getActivity(HomeActivity.class);

        if (homeActivity == null) {
            Intent intent = new Intent(this, MainActivity.class);
            // The comparison with "null" catches the text String.valueOf produces from a missing
            // value; when both are present, a link wins over an order number.
            if (CommonUtil.isStringNotEmpty(linkUrl) && !linkUrl.equals("null")) {
                intent.putExtra("url", linkUrl);
            } else if (msgType == 2) {
                if (orderSn != null) {
                    intent.putExtra("order_sn", orderSn);
                }
            }
            startActivity(intent);
        } else {
            if (CommonUtil.isStringNotEmpty(linkUrl) && !linkUrl.equals("null")) {
                WebViewManager.enterWebViewActivity(this, linkUrl);
            } else if (msgType == 2) {
                if (orderSn != null) {
                    VdianManager.enterVdianOrderDetailActivity(this, orderSn);
                }
            }
        }
    }
}
