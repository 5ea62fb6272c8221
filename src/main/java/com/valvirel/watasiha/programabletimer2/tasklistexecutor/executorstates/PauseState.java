/*
 * Executor behaviour while paused: skipping moves between tasks but leaves the list paused, and
 * resume returns it to counting.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListExecutor;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;

public class PauseState extends ExecutorState{
    /**
     * the Constructor of ExecutorState
     *
     * @param executor TaskListExecutor
     */
    public PauseState(TaskListExecutor executor) {
        super(executor);
    }

    @Override
    public void skipNext() {
        super.skipNext();
        // When isFinishing reports true, the state set by the skip is kept; otherwise the executor
        // is put back into pause after the next task starts.
        if (!executor.isFinishing()) {
            executor.notifyPausing();
            executor.setState(executor.getPauseState());
        }
    }

    @Override
    public void skipPrevious() {
        super.skipPrevious();
        // Unlike skipNext, this step has no finishing check and always returns the executor to
        // pause.
        executor.notifyPausing();
        executor.setState(executor.getPauseState());
    }

    @Override
    public void resume(Task task){
        executor.notifyResuming();
        executor.setState(executor.getCountState());
    }
}
