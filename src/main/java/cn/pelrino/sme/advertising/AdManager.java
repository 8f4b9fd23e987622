/*
 * Opens an ad's redirect target in the app's web-view screen: a null model, redirect type 0 or a
 * null URL does nothing, while any other type starts the web-view activity from the current top
 * activity with the URL in the "url" extra.
 */
package cn.pelrino.sme.advertising;

import android.app.Activity;
import android.content.Intent;

import cn.pelrino.sme.SMEApplication;
import cn.pelrino.sme.advertising.model.AdvertisingModel;
import cn.pelrino.sme.base.baseviews.basewebview.SMEWebViewActivity;

/*
 广告管理器
 */
public class AdManager {

    /*
     如果广告有跳转，则进行相应工作
     */
    public static void handleAd(AdvertisingModel model) {
        if (model == null) {
            return;
        }
        try {
            if (model.redirectType == 0) {

            } else {
                if (model.redirectUrl == null) {
                    return;
                }
                Activity activity = SMEApplication.getInstance().getTheTopActivity();
                Intent intent = new Intent(activity, SMEWebViewActivity.class);
                intent.putExtra("url", model.redirectUrl);
                activity.startActivity(intent);
            }

        } catch (Exception e) {
            // Failures, such as there being no top activity, are only printed and never reach the
            // caller.
            e.printStackTrace();
        }
    }
}
