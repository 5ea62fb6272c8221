package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.TimerService;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.ExecutorState;

/**
 * Lifecycle hooks shared by the ringtone, speech and vibration parts. Implementations keep the
 * TimerService passed to onCreateService for use in later calls.
 */
public interface TaskListExecutorComponent {
    void onCreateService(TimerService timerService);
    void onDestroyService(TimerService timerService);
    void startList();
    void start(Task task);
    void resume(Task task);
    void reset();
    void pause(Task task);
    void finish(Task task);
    void finishList();
    void stateChanged(ExecutorState newState);
}
