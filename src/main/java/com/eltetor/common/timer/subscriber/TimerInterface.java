/*
 * Declares one no-argument callback, onTick, that implementers must provide.
 */
package com.eltetor.common.timer.subscriber;

public interface TimerInterface {
    void onTick();
}
