/*
 * Callbacks MannerModeReceiver fires when the ringer enters or leaves vibrate mode.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.receivers;

public interface MannerModeChangedListener {
    void MannerModeOn();

    void MannerModeOff();
}
