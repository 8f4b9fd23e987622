/*
 * Entry points from the personal center: the feedback screen, and a shared web screen opened with
 * a page key.
 */
package cn.pelrino.sme.component.personalcenter;

import android.content.Context;

import cn.pelrino.sme.component.personalcenter.activity.FeedbackActivity;
import cn.pelrino.sme.component.personalcenter.activity.PersonalCenterWebActivity;

public class PersonalCenterManager {

    @Deprecated
    public static void enterFeedbackActivity(Context context) {
        FeedbackActivity.newInstance(context);
    }

    /**
     * Both web entries open PersonalCenterWebActivity and differ only in the key string they pass.
     */
    public static void enterAboutSme(Context context) {
        PersonalCenterWebActivity.newInstance(context, "SE_INTRODUCTION");
    }

    public static void enterOnlineCustomerService(Context context) {
        PersonalCenterWebActivity.newInstance(context, "SE_ONLINE_CUSTOM_SERVICE");
    }

}
