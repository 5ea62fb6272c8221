/*
 * Receives every executor lifecycle call without acting on it, since all callbacks except
 * stateChanged have empty bodies. stateChanged tests the new state against IdleState, CountState,
 * PauseState and FinishState in turn and returns in each case, so no state produces any effect or
 * output.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.TimerService;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.CountState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.ExecutorState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.FinishState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.IdleState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.PauseState;

public class Logger implements TaskListExecutorComponent {


    @Override
    public void onCreateService(TimerService timerService) {

    }

    @Override
    public void onDestroyService(TimerService timerService) {

    }

    @Override
    public void startList() {

    }

    @Override
    public void start(Task startTask) {
    }

    @Override
    public void resume(Task task) {
    }

    @Override
    public void pause(Task pauseTask) {
    }

    @Override
    public void reset() {
    }


    @Override
    public void finish(Task finishedTask) {
    }

    @Override
    public void finishList() {
    }


    /**
     * The checks run in order and the first matching type returns. A state of any other type falls
     * through to the end with the same result: nothing is done.
     */
    @Override
    public void stateChanged(ExecutorState stateAfterTransition) {
        if (stateAfterTransition instanceof IdleState) {
            return;
        }

        if (stateAfterTransition instanceof CountState) {
            return;
        }

        if (stateAfterTransition instanceof PauseState) {
            return;
        }

        if (stateAfterTransition instanceof FinishState) {
            return;
        }
    }


}
