/*
 * WebEventBus calls this synchronously, in registration order, for each published WebEvent.
 */
package cn.pelrino.sme.base.baseviews.basewebview.eventbus;

/**
 * 事件通知观察者
 * */
public interface IEventWatcher {
    void onNotified(WebEvent event);
}
