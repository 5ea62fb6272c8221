package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.mtimerstates;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.mTimer;

/**
 * typing remaining time for each state.
 */
public abstract class mTimerState {

    protected mTimer timer;

    /**
     * constructor
     * @param timer timer
     */
    public mTimerState(mTimer timer){
        this.timer = timer;
    }

    /**
     * Returns raw milliseconds, which mTimer rounds to whole seconds with correct().
     */
    public abstract long getRemainingTime();

    public abstract long getElapsedTime();

}
