/*
 * String constants shared by the trackers: channel names, plus the two screen labels that
 * UMengAnalyticsTracker.screenTrack switches on.
 */
package cn.pelrino.sme.ysbanalytics;

public class YsbTrackerConst {

    public static final String TRACKER_CHANNEL_GA = "GoogleAnalytics";
    public static final String TRACKER_CHANNEL_UMENG = "UMeng";

    //common
    public static final String TRACKER_SCREEN_ONRESUME = "onResume";
    public static final String TRACKER_SCREEN_ONPAUSE = "onPause";

}
