/*
 * Default behaviour shared by all executor states. Each action notifies the executor's components
 * and then, where needed, moves the executor to its next state. Pause and resume are no-ops unless
 * a subclass overrides them.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates;

import android.util.Log;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListExecutor;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;

/**
 * state of TaskListExecutor
 */
public abstract class ExecutorState {

    /**
     * executor
     */
    TaskListExecutor executor;

    /**
     * the Constructor of ExecutorState
     * @param executor TaskListExecutor
     */
    ExecutorState(TaskListExecutor executor){
        this.executor = executor;
    }


    public void startList(){
        executor.notifyStartingList();
        executor.setState(executor.getCountState());
    }

    public void start(Task task){
        executor.notifyStarting(task);
        executor.setState(executor.getCountState());
    }

    public void finishList(){
        executor.notifyFinishingList();
        executor.setState(executor.getFinishState());
    }

    public void finish(Task task){
        // Only notifies; the state is left as it is.
        executor.notifyFinishing(task);
    }

    public void skipNext(){
        // Ends the current task before the next one starts, so both get their notifications in
        // order.
        executor.finishTask();
        executor.startNextTask();
        Log.e("es","skip next");
    }

    public void skipPrevious(){
        executor.finishTask();
        // start Previous Task or restart the current one.
        if ( executor.currentTaskElapsedTime() > 2000  ) {
            // Pops the skip-previous stack first, before the current task restarts.
            executor.popSkipPreviousStack();
            executor.restartCurrentTask();
        }else{
            executor.startPreviousTask();
        }
        Log.e("es","skip pre");
    }

    public void reset(){

        executor.notifyResetting();
        executor.setState(executor.getIdleState());

    }
    /*
     pause and resume do nothing by default.
     */
    public void pause(Task task){

    }
    public void resume(Task task){

    }
}
