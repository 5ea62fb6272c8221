/*
 * Observer that onTick calls with the ticking mTimer.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer;

public interface TimerObserver {
    void onTick(mTimer mTimer);
}
