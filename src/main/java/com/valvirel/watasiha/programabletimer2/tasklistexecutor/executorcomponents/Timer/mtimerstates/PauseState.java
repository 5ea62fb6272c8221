/*
 * Computes time readings while paused by measuring from the pause moment rather than the clock, so
 * the values stay frozen until resume.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.mtimerstates;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.mTimer;

public class PauseState extends mTimerState {

    /**
     * constructor
     *
     * @param timer timer
     */
    public PauseState(mTimer timer) {
        super(timer);
    }

    @Override
    public long getRemainingTime() {
        // finishing time  - paused time
        return timer.getFinishingTimeMs() - timer.getPausedTimeMs();
    }

    @Override
    public long getElapsedTime() {
        // Same formula as while counting, but built on the frozen remaining time.
        return timer.getDurationMs() - getRemainingTime();
    }

}
