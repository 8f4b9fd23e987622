/*
 * Contract shared by the manager and each concrete tracker: init with options first, then report
 * screen lifecycle labels and events.
 */
package cn.pelrino.sme.ysbanalytics.core;

import android.app.Activity;
import android.content.Context;

import cn.pelrino.sme.ysbanalytics.base.BaseYsbEvent;
import cn.pelrino.sme.ysbanalytics.base.BaseYsbTrackerOption;

public interface IYsbTracker {

    void init(Context context, BaseYsbTrackerOption options);

    void screenTrack(Activity activity, Object nameValue, String label);

    void eventTracker(BaseYsbEvent event);

}
