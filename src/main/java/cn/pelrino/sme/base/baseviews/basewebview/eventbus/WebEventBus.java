/*
 * Minimal observer list: addWatcher creates the list lazily and allows duplicates,
 * notify2AllWatchers calls each watcher synchronously in insertion order and does nothing before
 * the first addWatcher, and releaseAll drops everything.
 */
package cn.pelrino.sme.base.baseviews.basewebview.eventbus;

import java.util.ArrayList;

/**
 * 业务设计模式-webview界面监听者模式Pattern
 * 用法：
 *  WebEventBus eventbus = new WebEventBus();
 *  eventbus.addWatcher(watcher);//添加观察者
 *  eventbus.notify2AllWatchers(event);//通知订阅者
 */
public class WebEventBus {
    private ArrayList<IEventWatcher> watchers;
    private WebEvent mEvent;

    public void addWatcher(IEventWatcher watcher) {
        if (watchers == null) {
            watchers = new ArrayList<IEventWatcher>();
        }
        watchers.add(watcher);
    }

    public void notify2AllWatchers(WebEvent event) {
        if (watchers == null) {
            return;
        }
        // Keeps the last published event until releaseAll clears it.
        mEvent = event;
        for (IEventWatcher watcher : watchers) {
            watcher.onNotified(event);
        }
    }

    public void releaseAll() {
        mEvent = null;
        if (watchers != null) {
            watchers.clear();
        }
        // After this, addWatcher recreates the list, so the bus stays usable.
        watchers = null;
    }

}
