/*
 * Application subclass that publishes itself as a static instance when created, initialises shared
 * helpers, and keeps an ordered list of live activities that callers register and unregister. The
 * list's last entry is treated as the top, and lookups walk it from the end. The finish methods
 * iterate over a snapshot copy, so removals made while activities finish cannot disturb the loop.
 */
package com.eltetor;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.eltetor.cache.SharedPreferencesHelper;
import com.eltetor.common.ScreenUtil;
import com.eltetor.common.logger.LogUtil;
import com.eltetor.core.ElteTorConst;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用基类：保存实例，维护打开着的Activity列表（最后一个在最上层）。
 */
public class TITApplication extends Application {

    /**
     * Set in onCreate; null until the application has been created.
     */
    private static TITApplication instance;

    private final List<Activity> activityList = new ArrayList<>();

    public static TITApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Done here because Application.onCreate runs before any activity is created, so the
        // helpers are ready for them.
        SharedPreferencesHelper.init(this, ElteTorConst.cache_flag);
        ScreenUtil.init(this);
        // 可调试的包才输出日志
        LogUtil.isLog = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void addActivityIntoTask(Activity activity) {
        // A second registration is ignored, so an activity appears at most once.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void removeActivityFromTask(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 最上层的Activity，没有时为null
     */
    public Activity getTheTopActivity() {
        return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
    }

    /**
     * 下面一层Activity的类名，没有时为""
     */
    public String getSecondTopActivityName() {
        // Index size-2 is the entry just below the top; with [A, B, C] the class name of B is
        // returned.
        return activityList.size() < 2 ? "" : activityList.get(activityList.size() - 2).getClass().getName();
    }

    /**
     * 该类最上层的实例，没有时为null
     */
    public Activity getActivity(Class<?> cls) {
        for (int i = activityList.size() - 1; i >= 0; i--) {
            // Exact class match: instances of subclasses of cls do not count.
            if (activityList.get(i).getClass() == cls) {
                return activityList.get(i);
            }
        }
        return null;
    }

    /**
     * 关闭该类的所有实例
     */
    public void finishParticularActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityList)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭该类最上层实例之上的所有Activity；没有该类时不关闭
     */
    public void finishToActivity(Class<?> cls) {
        Activity target = getActivity(cls);
        if (target == null) {
            return;
        }
        List<Activity> list = new ArrayList<>(activityList);
        // Walks down from the top and finishes each activity until the target is reached; the
        // target itself stays open.
        for (int i = list.size() - 1; i >= 0 && list.get(i) != target; i--) {
            list.get(i).finish();
        }
    }

    public void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
    }
}
