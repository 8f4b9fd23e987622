/*
 * Base for timers that fan each tick out to a set of subscribers; subclasses call tick() from
 * their own schedule and implement start and stop.
 */
package com.eltetor.common.timer;

import com.eltetor.common.timer.subscriber.TimerInterface;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 定时器基类：每次触发时通知所有订阅者。同一订阅者重复添加只算一次。
 */
public abstract class BaseTimer {

    /**
     * Copy-on-write set: iteration works on a snapshot, so subscribers may be added during a tick
     * without errors.
     */
    protected final Set<TimerInterface> tickers = new CopyOnWriteArraySet<>();

    public void addTicker(TimerInterface ticker) {
        if (ticker != null) {
            tickers.add(ticker);
        }
    }

    protected void tick() {
        for (TimerInterface ticker : tickers) {
            ticker.onTick();
        }
    }

    public abstract void start();

    public abstract void stop();

    /**
     * 停止并清空订阅者
     */
    public void destroy() {
        stop();
        tickers.clear();
    }
}
