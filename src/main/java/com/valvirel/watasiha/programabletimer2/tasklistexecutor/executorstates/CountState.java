/*
 * Executor behaviour while counting: pausing is allowed, and every other action falls back to the
 * base state's defaults, including a resume that does nothing.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListExecutor;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;

public class CountState extends ExecutorState{
    /**
     * the Constructor of ExecutorState
     *
     * @param executor TaskListExecutor
     */
    public CountState(TaskListExecutor executor) {
        super(executor);
    }

    @Override
    public void pause(Task task) {
        // Components are notified before the state switch, so they act while the executor still
        // reports counting.
        executor.notifyPausing();
        executor.setState(executor.getPauseState());
    }
}
