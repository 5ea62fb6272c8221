/*
 * Fixed readings for an idle timer, which has no task running, so both values are the marker -1.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.mtimerstates;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.mTimer;

public class IdleState extends mTimerState {

    /**
     * constructor
     *
     * @param timer timer
     */
    public IdleState(mTimer timer) {
        super(timer);
    }

    @Override
    public long getElapsedTime() {
        // mTimer.correct(-1) yields 0, so callers of the rounded getters see 0, not -1.
        return -1;
    }

    @Override
    public long getRemainingTime() {
        return -1;
    }
}
