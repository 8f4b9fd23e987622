/*
 * Plain mutable event that carries a type code and an optional page title, with no checks.
 */
package cn.pelrino.sme.base.baseviews.basewebview.eventbus;

/**
 * 网页事件，经WebEventBus通知观察者
 */
public class WebEvent {
    /**
     * 0: 默认（页面跳转）, 1: 页面标题, 2: 页面加载完成
     */
    public int eventType = 0;
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
