package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer;

import android.os.Handler;
import android.util.Log;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListExecutor;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.TaskListExecutorComponent;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.mtimerstates.CountState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.mtimerstates.FinishState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.mtimerstates.IdleState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.mtimerstates.PauseState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.mtimerstates.mTimerState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.ExecutorState;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * timer for taskListexecutor
 */
public class mTimer implements TaskListExecutorComponent{

    // number of ticks between corrections of the ticking
    private static final int UNTIL_CORRECT = 10;

    private final String TAG = "mTimer";

    private ArrayList<TimerObserver> observers;

    // alarm set at the finishing time while counting, and repeating while pausing
    // to keep the service alive.
    private Alarm alarm;

    // handler must be instantiated in main thread
    private Handler handler;

    //timer task of each period defined outside of task
    private TimerTask timerTask;

    // timer object performs externally
    private Timer timer;

    private IdleState idleState;
    private CountState countState;
    private PauseState pauseState;
    private FinishState finishState;

    // mTimerState which indicates current state
    private mTimerState state;

    /**
     * Distinct negative markers, set by startList before a task starts, so a value left unset is
     * never mistaken for a real epoch time.
     */
    private final long FINISHING_TIME_INITIAL_VALUE = -1;

    private final long PAUSED_TIME_INITIAL_VALUE = -2;

    private final long LATEST_TICKED_TIME_INITIAL_VALUE = -3;

    // finishing time calculated based on statring time.
    private long finishingTimeMs;

    // latest timestamp when paused.
    // set to PAUSED_TIME_INITIAL_VALUE when a list is started.
    private long pausedTimeMs;

    // latest timestamp of ticking
    private long latestTickedTimeMs;

    // start time milliseconds
    private long startTimeMs;

    /**
     * Duration of the current task, set in start. The count and pause states subtract the
     * remaining time from it to get the elapsed time.
     */
    private long durationMs;

    // 1000ms
    private final long INTERVAL_MS = 1000;


    /**
     * Ticks since the last correction. It is 0 after startList, so the first tick corrects at
     * once.
     */
    private int counterForCorrect = 0;

    private TaskListExecutor taskListExecutor;

    private TimerService timerService;

    /**
     * Constructor
     */
    public mTimer(){
        alarm = new Alarm();
        // A Handler is bound to the looper of the thread that builds it. Every tick is posted
        // here, so onTick runs on that thread and not on the java.util.Timer thread.
        handler = new Handler();
        observers = new ArrayList<>();
        idleState = new IdleState(this);
        countState = new CountState(this);
        pauseState = new PauseState(this);
        finishState = new FinishState(this);
        //default timer state is on idle
        state = idleState;
    }

    @Override
    public void onCreateService(TimerService service) {
        // taskListExecutor is read by onTick and prepareForNextTask, so this must run before
        // ticking starts.
        alarm.init(service);
        this.taskListExecutor = service.getExecutor();
        this.timerService = service;
    }

    @Override
    public void onDestroyService(TimerService service) {
        alarm.onDestroy(service);
    }

    /**
     * setting alarm
     * cancels the current alarm and sets a new one.
     * @param going_off_time_ms the time when alarm goes off.
     */
    private void setAlarm(long going_off_time_ms){
        cancelAlarm();
        alarm.set(going_off_time_ms);
    }

    /**
     * cancel "alarm" when it is not null
     */
    private void cancelAlarm(){
        if (!alarm.isManagerNull()){
            alarm.cancel();
            Log.e(TAG,"cancelAlarm");
        }
    }

    /**
     * start ticking time of timer.
     * delay is necessary to correct time like second
     * @param delay delay of starting ticking.
     */
    private void startTicking(long delay) {
        // A cancelled java.util.Timer and a scheduled TimerTask cannot be scheduled again, so both
        // are rebuilt. Cancelling first keeps only one ticking thread.
        cancelTicking();
        timer = new Timer();
        setTimerTask();
        // First tick after delay ms, then one every INTERVAL_MS.
        timer.schedule(timerTask, delay, INTERVAL_MS);
    }

    /**
     * cancel ticking timer and timer task when timer is not null
     */
    private void cancelTicking(){
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * timer task of mTimer
     */
    private void setTimerTask(){
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onTick();
                    }
                });
            }
        };
    }

    /**
     * a callback which is called every interval (1 second)
     */
    private void onTick(){
        // A tick posted before pause, reset or the list's end cancelled ticking is dropped.
        if (!taskListExecutor.isCounting()) return;
        // resume reads this to finish the interval that the pause cut short.
        latestTickedTimeMs = getCurrentTimeMillis();
        // correct current time when 10 counted.
        if (counterForCorrect % UNTIL_CORRECT == 0 ){
            // correctTime replaces the running Timer. The counter goes to 0, then 1 below, so the
            // next correction comes UNTIL_CORRECT ticks later.
            correctTime();
            counterForCorrect = 0;
        }
        // when timer is counting...
        if (taskListExecutor.isCounting()){
            // timer is counting notifys to observers
            notifyObservers();

        }
        counterForCorrect++;

    }

    private void correctTime() {
        // from finishing time, minus current time then get remainder of second
        startTicking(getDurationUntilNextTickForCorrect());
    }


    /**
     * get delay of making ticking repeatedly on the basis of finishing time.
     * this is used when correcting ticking.
     * @return delay in milliseconds, not under 0
     */
    private long getDurationUntilNextTickForCorrect(){
        // For example, finishing 10_500 ms from now gives a 500 ms delay, so ticks land on whole
        // seconds before the finishing time. Java's % keeps the sign, so a negative remainder is
        // clamped to 0.
        long time_ms = (finishingTimeMs - getCurrentTimeMillis()) % INTERVAL_MS;
        // if current time is over finishing time, this value goes to negative value.
        if (time_ms < 0) time_ms = 0;
        return time_ms;
    }

    private long getDurationUntilNextTickForResume() {
        // For example, last tick at 5_000 and pause at 5_300 gives a 700 ms delay. If no tick
        // happened since startList, latestTickedTimeMs is still its negative marker and the result
        // clamps to 0.
        long time_ms = INTERVAL_MS - (pausedTimeMs - latestTickedTimeMs);
        // in case being duration negative.
        if (time_ms < 0) time_ms = 0;
        return time_ms;
    }

    private void preventServiceKillingDuringPausing() {

        // While paused, the alarm repeats every 60_000 ms instead of firing at the finishing time.
        alarm.setRepeating(60 * 1000);

    }


    /**
     * state changed
     * @param state
     */
    @Override
    public void stateChanged(ExecutorState state) {
        // this is called when IDLE state, COUNT state , PAUSE state and FINISH state
        if (state instanceof com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.IdleState){


        }else if (state instanceof com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.CountState){


        }else if (state instanceof com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.PauseState){

        }else if (state instanceof com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.FinishState){

        }
    }

    @Override
    public void startList() {
        // Clears any alarm and ticking left from an earlier list. startTimeMs is the base for the
        // first task's finishing time.
        cancelAlarm();
        cancelTicking();
        counterForCorrect = 0;

        latestTickedTimeMs = LATEST_TICKED_TIME_INITIAL_VALUE;
        finishingTimeMs = FINISHING_TIME_INITIAL_VALUE;
        pausedTimeMs = PAUSED_TIME_INITIAL_VALUE;

        startTimeMs = getCurrentTimeMillis();

    }

    /**
     * starts Timer And set state to COUNT
     */
    @Override
    public void start(Task task) {
        // set finishing time after counting up task's duration.
        setFinishingTimeAtStarting(task.getDuration());
        // Ticks start at once, and that first tick also corrects the alignment to the finishing
        // time.
        startTicking(0);
        setState(countState);
        durationMs = task.getDuration();
    }

    /**
     * pausing timer and set state to PAUSE
     */
    @Override
    public void pause(Task task){
        // current time ms at the time
        pausedTimeMs = getCurrentTimeMillis();
        // The finishing time moves by the length of the pause, so the old alarm is dropped here
        // and set again on resume.
        cancelAlarm();
        // cancel timer task because keeping timer counting even while paused must not be done.
        cancelTicking();

        preventServiceKillingDuringPausing();

        setState(pauseState);
    }

    @Override
    public void resume(Task task) {
        // calculate finishing time by adding paused time to originally calculated one
        setFinishingTimeAtResuming();
        // setFinishingTimeAtResuming must run first, because both it and the delay read
        // pausedTimeMs.
        startTicking(getDurationUntilNextTickForResume());
        setState(countState);
    }

    /**
     * reset timer to idle state
     */
    @Override
    public void reset() {
        // ticking is cancelled
        cancelTicking();
        // Clear alarm
        cancelAlarm();
        setState(idleState);
    }

    @Override
    public void finish(Task task) {
        // Only fixes startTimeMs for the next start(). Ticking and the alarm keep running.
        prepareForNextTask();
        Log.e(TAG,"finish(Task task)");
    }

    @Override
    public void finishList() {
        cancelTicking();
        cancelAlarm();
        setState(finishState);
    }

    /**
     * prepare for staring next task, calculating next task's start time.
     */
    private void prepareForNextTask() {
        // when current time is before finishing time of this task OR timer is pausing,
        // the start time of next task is the current time.
        // otherwise it is the finishing time of this task.
        long current_time = getCurrentTimeMillis();
        // For example, a task finishing at 60_000 and reached at 60_300 starts the next task at
        // 60_000, so tick lateness does not add up. A skip at 45_000 starts it at 45_000. While
        // pausing, finishingTimeMs has not been moved by the pause, so the current time is used.
        if (current_time < finishingTimeMs || taskListExecutor.isPausing()){
            startTimeMs = current_time;
        }else{
            startTimeMs = finishingTimeMs;
        }

    }

    /**
     * get remaining time of that moment, calculated by the current state and corrected to a second.
     */
    public long getRemainingTime(){
        // correct result from state
        return correct(state.getRemainingTime());
    }

    public long getElapsedTime(){
        // correct result from state
        return correct(state.getElapsedTime());
    }

    /**
     * get value corrected which is 1000 ms ticking value
     * @param value not corrected
     * @return corrected value
     */
    private long correct(long value){
        long correct_result;
        // For example, 4_600 becomes 5_000, while 4_500 becomes 4_000 because an exact half rounds
        // down. Negative inputs keep their sign under %, so -1 and -700 both become 0.
        long remainder = value % INTERVAL_MS;
        if (remainder > (INTERVAL_MS / 2)) {
            correct_result = value - remainder + INTERVAL_MS;
        }else{
            correct_result = value - remainder;
        }
        return correct_result;
    }

    /**
     * finishingTimeMs will be set
     */
    private void setFinishingTimeAtResuming() {
        // adding paused time to current value
        finishingTimeMs += getPausedDuration();
        // set alarm at finishing time
        setAlarm(finishingTimeMs);
    }

    /**
     * finishingTimeMs will be set at counting date.
     * @param duration_ms duration in milliseconds
     */
    private void setFinishingTimeAtStarting(long duration_ms){

        // START TIME of task plus duration
        finishingTimeMs = startTimeMs + duration_ms;

        setAlarm(finishingTimeMs);
    }

    /**
     * duration amount when paused. current time - paused time
     * @return paused time length
     */
    private long getPausedDuration(){
        // duration time after timer has been paused
        return getCurrentTimeMillis() - pausedTimeMs;
    }

    /**
     * get current time in milliseconds
     */
    public long getCurrentTimeMillis() {
        // Wall-clock time, so a change to the system clock shifts every derived time.
        return System.currentTimeMillis();
    }

    /**
     * setter of state
     * @param state state
     */
    private void setState(mTimerState state) {
        this.state = state;
    }

    public long getFinishingTimeMs() {
        return finishingTimeMs;
    }

    public long getPausedTimeMs() {
        return pausedTimeMs;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public long getDurationMs() {
        return durationMs;
    }

    ////////////////////////////
    // Observer Pattern Part
    ///////////////////////////

    /**
     * adding observers
     * @param observer
     */
    public void addObserver(TimerObserver observer){
        // Duplicates are not checked. An observer added twice gets onTick twice.
        observers.add(observer);
        Log.e(TAG,"addObserver size " + observers.size());
    }

    /**
     * removing observers
     * @param observer
     */
    public void removeObserver(TimerObserver observer){
        // ArrayList.remove drops only the first occurrence.
        observers.remove(observer);
    }

    /**
     * notifies observer based on interval
     */
    private void notifyObservers(){
        // Observers must not add or remove observers inside onTick, or the for-each loop throws
        // ConcurrentModificationException.
        for (TimerObserver observer : observers){
            observer.onTick(this);
        }
    }

}
