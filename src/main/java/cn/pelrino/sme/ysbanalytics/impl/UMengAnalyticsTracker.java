/*
 * Adapter that turns screen lifecycle labels into UMeng MobclickAgent session calls. init and
 * eventTracker have empty bodies, so screenTrack is the only method with an effect.
 */
package cn.pelrino.sme.ysbanalytics.impl;

import android.app.Activity;
import android.content.Context;

import cn.pelrino.sme.ysbanalytics.YsbTrackerConst;
import cn.pelrino.sme.ysbanalytics.base.BaseYsbEvent;
import cn.pelrino.sme.ysbanalytics.base.BaseYsbTrackerOption;
import cn.pelrino.sme.ysbanalytics.core.IYsbTracker;

import com.umeng.analytics.MobclickAgent;

/**
 *
 * 友盟统计impl
 *
 */
public class UMengAnalyticsTracker implements IYsbTracker{

    /**
     * The options passed here are not read, so no channel key from BaseYsbTrackerOption reaches
     * UMeng.
     */
    @Override
    public void init(Context context, BaseYsbTrackerOption options) {
    }

    @Override
    public void screenTrack(Activity activity, Object nameValue, String label) {
        // Returning early matters because a switch on a null String throws NullPointerException.
        if (label == null) {
            return;
        }

        // Only the onResume and onPause labels reach MobclickAgent; other labels and nameValue
        // are ignored.
        switch (label) {
            case YsbTrackerConst.TRACKER_SCREEN_ONRESUME:
                MobclickAgent.onResume(activity);
                break;
            case YsbTrackerConst.TRACKER_SCREEN_ONPAUSE:
                MobclickAgent.onPause(activity);
                break;
        }
    }


    @Override
    public void eventTracker(BaseYsbEvent event) {

    }

}
