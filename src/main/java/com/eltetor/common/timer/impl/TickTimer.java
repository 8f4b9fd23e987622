/*
 * Repeats tick() on the main thread every period milliseconds by reposting one Runnable; the first
 * tick comes one full period after start, not at once.
 */
package com.eltetor.common.timer.impl;

import android.os.Handler;
import android.os.Looper;

import com.eltetor.common.timer.BaseTimer;

/**
 * 按固定周期（毫秒）在主线程触发的定时器。
 */
public class TickTimer extends BaseTimer {

    private final long period;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running = false;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            tick();
            // Checked after tick() so that a stop() called from inside a subscriber prevents the
            // repost.
            if (running) {
                handler.postDelayed(this, period);
            }
        }
    };

    public TickTimer(long period) {
        this.period = period;
    }

    @Override
    public void start() {
        // Calling start twice does not post a second chain of ticks.
        if (!running) {
            running = true;
            handler.postDelayed(tickRunnable, period);
        }
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacks(tickRunnable);
    }
}
