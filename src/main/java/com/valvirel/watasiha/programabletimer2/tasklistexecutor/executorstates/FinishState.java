package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListExecutor;

/**
 * Once the list is finished, skipping either way is ignored, while start, reset and the other
 * inherited actions still work.
 */
public class FinishState extends ExecutorState{
    /**
     * the Constructor of ExecutorState
     *
     * @param executor TaskListExecutor
     */
    public FinishState(TaskListExecutor executor) {
        super(executor);
    }

    @Override
    public void skipNext() {
    }

    @Override
    public void skipPrevious() {
    }
}
