package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents;

import android.content.Context;
import android.os.Vibrator;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.Settings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Countdown;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.TimerObserver;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.TimerService;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.mTimer;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.ExecutorState;

/**
 * Vibrates when a task finishes, during the last seconds of countdown tasks, and in a long pattern
 * when the list finishes.
 */
public class Vib implements TaskListExecutorComponent, TimerObserver {

    private Vibrator vibrator;
    private Task task;

    @Override
    public void onCreateService(TimerService timerService) {
        this.vibrator = (Vibrator) timerService.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onDestroyService(TimerService timerService) {
        vibrator.cancel();
    }

    @Override
    public void startList() {
        vibrator.cancel();
    }

    @Override
    public void start(Task _task) {
        task = _task;
    }

    @Override
    public void resume(Task task) {

    }

    @Override
    public void reset() {
        vibrator.cancel();
    }

    @Override
    public void pause(Task _task) {
        vibrator.cancel();
    }

    @Override
    public void finish(Task _task) {

        long pattern[] = getPattern(_task.getVibPatternId());
        // Countdown tasks skip the finish vibration; they vibrate through onTick instead.
        if(_task instanceof Countdown == false)
            execute(pattern, -1);

    }

    @Override
    public void finishList() {
        // Values alternate off and on in ms, starting with no delay. There are ten rounds of two
        // 500 ms pulses 100 ms apart, each followed by 2000 ms. Each round takes 3100 ms, 31 s in
        // all, and -1 means it does not repeat.
        long finishingVibPattern[] =
                new long[]{0, 500, 100, 500, 2000, 500, 100, 500, 2000,
                500, 100, 500, 2000,
                500, 100, 500, 2000,
                500, 100, 500, 2000,
                500, 100, 500, 2000,
                500, 100, 500, 2000,
                500, 100, 500, 2000,
                500, 100, 500, 2000,
                500, 100, 500, 2000};

        execute(finishingVibPattern, -1);
    }

    @Override
    public void stateChanged(ExecutorState newState) {
    }

    @Override
    public void onTick(mTimer timer) {
        if(task instanceof Countdown)
            notifyRemaining(timer);
    }

    //////////////////////////////////////////////////////////////
    //メソッド
    private void execute(long pattern[], int repeat){

        // Cancels any running pattern first, so a new one replaces it rather than overlapping,
        // even when Settings.isVib is off.
        vibrator.cancel();
        if(Settings.isVib)
            vibrator.vibrate(pattern,repeat);
    }

    private long[] getPattern(int patternId) {

        // Unknown ids fall back to one 1000 ms pulse, the same as id 0.
        switch (patternId) {
            //1回バイブ(1000)
            case 0:
                return new long[]{0, 1000};
            //2回バイブ = (500,100,1000)
            case 1:
                return  new long[]{0, 500, 100, 1000};
            //パターンなし
            default:
                return new long[]{0, 1000};
        }
    }

    private void notifyRemaining(mTimer timer){
        // Truncates to whole seconds, so 2999 ms gives 2.
        int seconds = (int) timer.getRemainingTime()/1000;

        // Fires only for 1 to 3 s remaining: one 500 ms pulse on each such tick.
        if(seconds != 0 && seconds < 4){
            execute(getVibPattern(seconds), -1);
        }
    }

    private long[] getVibPattern(int remaining_time_sec){
        // Callers pass only 1 to 3, so the 500 ms pattern is the one returned.
        if(remaining_time_sec > 3){
            return new long[]{0, 200};
        } else{
            return new long[]{0, 500};
        }
    }
}
