/*
 * Fixed readings for a timer whose list has finished: remaining time is zero and elapsed time is a
 * marker value.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.mtimerstates;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.mTimer;

public class FinishState extends mTimerState{
    /**
     * constructor
     *
     * @param timer timer
     */
    public FinishState(mTimer timer) {
        super(timer);
    }

    @Override
    public long getElapsedTime() {
        // mTimer.correct turns -1 into 0, because -1 % 1000 is -1 and -1 - (-1) is 0.
        return -1;
    }

    @Override
    public long getRemainingTime() {
        return 0;
    }

}
