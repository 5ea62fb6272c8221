/*
 * Callbacks Phone fires when the call state becomes idle or leaves idle.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.receivers;

public interface PhoneStateChangedListener {
    void onIdle();

    void onNotIdle();
}
