/*
 * Singleton facade that routes analytics calls to concrete trackers through the IYsbTracker
 * interface. init must run first: it creates the UMeng tracker on the first call and passes the
 * options to it on every call. screenTrack forwards to that tracker and silently does nothing
 * before init. eventTracker sends events only to trackerGA, and only when both tracker fields are
 * set.
 */
package cn.pelrino.sme.ysbanalytics;

import android.app.Activity;
import android.content.Context;

import cn.pelrino.sme.ysbanalytics.base.BaseYsbEvent;
import cn.pelrino.sme.ysbanalytics.base.BaseYsbTrackerOption;
import cn.pelrino.sme.ysbanalytics.core.IYsbTracker;
import cn.pelrino.sme.ysbanalytics.impl.UMengAnalyticsTracker;

/**
 *
 * 统计组件入口
 *
 */
public class  YsbTrackerManager implements IYsbTracker{
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static YsbTrackerManager mInstance = new YsbTrackerManager();

    private UMengAnalyticsTracker trackerUM;//友盟统计监听
    private IYsbTracker trackerGA;//谷歌统计监听  预留接口

    public static YsbTrackerManager getInstance() {
        return mInstance;
    }

    @Override
    public void init(Context context, BaseYsbTrackerOption options) {
        if (trackerUM == null) {
            trackerUM = new UMengAnalyticsTracker();
        }
        trackerUM.init(context, options);
    }

    @Override
    public void screenTrack(Activity activity, Object nameValue, String label) {
        if (trackerUM == null) {
            return;
        }
        trackerUM.screenTrack(activity,nameValue,label);
    }

    @Override
    public void eventTracker(BaseYsbEvent event) {
        // Both fields must be non-null; the event then reaches trackerGA alone, never trackerUM.
        if (trackerGA == null || trackerUM == null) {
            return;
        }
        trackerGA.eventTracker(event);
    }
}
