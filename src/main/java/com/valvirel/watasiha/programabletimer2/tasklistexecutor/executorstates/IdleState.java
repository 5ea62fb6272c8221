package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListExecutor;

/**
 * With no list running, skipping is ignored; starting a list and resetting use the base behaviour.
 */
public class IdleState extends ExecutorState{
    /**
     * the Constructor of ExecutorState
     *
     * @param executor TaskListExecutor
     */
    public IdleState(TaskListExecutor executor) {
        super(executor);
    }

    @Override
    public void skipNext() {
    }

    @Override
    public void skipPrevious() {
    }

}
