/*
 * Computes the timer's live remaining and elapsed time while it is counting, both from the wall
 * clock.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.mtimerstates;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.mTimer;

public class CountState extends mTimerState {


    /**
     * constructor
     *
     * @param timer timer
     */
    public CountState(mTimer timer) {
        super(timer);
    }

    @Override
    public long getRemainingTime() {
        // Finishing 10000, now 7600 gives 2400; this goes negative once the finishing time has
        // passed.
        return timer.getFinishingTimeMs() - timer.getCurrentTimeMillis();
    }

    @Override
    public long getElapsedTime() {
        // With duration 5000 and remaining 2400, this gives 2600.
        return timer.getDurationMs() - getRemainingTime();
    }


}
