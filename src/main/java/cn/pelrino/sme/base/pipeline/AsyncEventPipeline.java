/*
 * Gives one HandlerThread's looper to a Handler, so every runnable passed to queueEvent runs on
 * that thread, one at a time, in the order it was posted.
 */
package cn.pelrino.sme.base.pipeline;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs queued work one item at a time, in order, on its own background thread.
 */
public class AsyncEventPipeline {
    private final HandlerThread mThread;
    private final Handler mHandler;

    public AsyncEventPipeline(String threadName) {
        mThread = new HandlerThread(threadName);
        // The thread is started before getLooper is called, because HandlerThread has no looper
        // until it runs.
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public void queueEvent(Runnable event) {
        mHandler.post(event);
    }

    /**
     * Drops the work not yet started and ends the thread after the running item.
     */
    public void quit() {
        // Pending messages are removed first; quit would otherwise leave them unrun anyway, and
        // this makes the cut explicit at the moment of the call.
        mHandler.removeCallbacksAndMessages(null);
        mThread.quit();
    }
}
