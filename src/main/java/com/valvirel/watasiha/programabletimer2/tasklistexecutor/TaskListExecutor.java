/*
 * Runs a task list inside the timer service. Public commands such as startList, pause, resume,
 * skip and reset go to the current ExecutorState object (idle, count, pause or finish). The notify
 * methods pass each event on to every registered component: the task list, timer, notification,
 * BGM, ringtone, TTS, vibration, logger, speech recognizer and view managers added later. setState
 * reports every state change to the same set. The timer's observers receive its updates, and a
 * Handler schedules the delayed check that stops the notification service after a list ends.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.BGMPlayer;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Logger;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.MainActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.MyNotification;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.RingtonePlayer;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.TTS;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.TaskListExecutorComponent;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Countdown;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.TaskList;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.TimerObserver;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.TimerService;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.mTimer;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Vib;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.CountState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.ExecutorState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.FinishState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.IdleState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.PauseState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.Time;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.tasklist.CurrentTaskAndListLabelViewManager;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.tasklist.TaskListViewManager;

import java.util.HashSet;
import java.util.Set;

public class TaskListExecutor {
    private final String TAG = "TaskListExecutor";

    /**
     * Made with no Looper argument, so it posts to the looper of the thread that built the
     * executor. It only carries the delayed notification-stop check, which each startList clears.
     */
    private Handler handler = new Handler();
    /**
     * A HashSet, so events reach components in no fixed order and adding the same component twice
     * has no effect.
     */
    private Set<TaskListExecutorComponent> components;
    private mTimer timer;
    private ExecutorState state;
    private MyNotification notification;
    private TTS tts;
    private RingtonePlayer ringtonePlayer;
    private TaskList taskList;
    private TaskListViewManager taskListViewManager;
    private CurrentTaskAndListLabelViewManager currentTaskAndListLabelViewManager;
    private IdleState idleState;
    private CountState countState;
    private PauseState pauseState;
    private FinishState finishState;
    private long startTimeMs;
    private long finishingTime;
    /**
     * True until the first task after startList has started, so auto-pause never fires on the task
     * that opens a run.
     */
    private boolean immediatelyAfterStartingList = true;
    private MySpeechRecognizer mySpeechRecognizer;

    /**
     * Components must exist before the states are created, because setState(idleState) already
     * reports the change to every component.
     */
    public TaskListExecutor(TimerService timerService) {
        addComponentsAndTimerObservers(timerService);
        idleState = new IdleState(this);
        countState = new CountState(this);
        pauseState = new PauseState(this);
        finishState = new FinishState(this);
        setState(idleState);

    }

    public void onCreateService(TimerService timerService){
        for (TaskListExecutorComponent component : components) {
            component.onCreateService(timerService);
        }
    }

    public void onDestroyService(TimerService timerService){
        for (TaskListExecutorComponent component : components) {
            component.onDestroyService(timerService);
        }
    }

    //<editor-fold desc="executor">
    public void startList() {
        // Clears any pending 30 s stop check from an earlier finishList, so a restarted list does
        // not lose its notification service.
        handler.removeCallbacksAndMessages(null);
        startTimeMs = System.currentTimeMillis();
        immediatelyAfterStartingList = true;
        state.startList();
        // If getNextTask returns null (for example an empty list), startOrFinishIfNull finishes
        // the list at once.
        startNextTask();
        Log.e(TAG, "startList");
    }

    public void startList(int position) {
        handler.removeCallbacksAndMessages(null);
        startTimeMs = System.currentTimeMillis();
        immediatelyAfterStartingList = true;
        state.startList();
        // Moves the current position to the tapped task. That task is then restarted rather than
        // advanced past, and countdown values are adjusted first when countdowns are on.
        taskList.startFromTappedView(position);
        if (Settings.isCountdown) {
            taskList.setCountdownValuesForStartFromTappedView();
        }
        restartCurrentTask();
    }

    public void start(Task task) {
        // The task's run count goes up before the state handles the start. The auto-pause check
        // comes after state.start, so a pause applies to the task that has just started.
        task.increaseCount();
        state.start(task);
        Log.e(TAG, "start");
        if (Settings.isAutoPause) {
            if (!immediatelyAfterStartingList) {
                executeAutoPause(task);
            }
        }
        immediatelyAfterStartingList = false;
    }

    private void executeAutoPause(Task task){
        // With countdowns on, only Countdown tasks cause an auto-pause. With countdowns off, every
        // task except the first one of a run does.
        if (task instanceof Countdown || !Settings.isCountdown) {
            pause();
            ringtonePlayer.play();
            tts.speechTextIfNecessary("auto pause");
            if (Settings.isVoiceCommand) {
                mySpeechRecognizer.restartListeningService();
            }
        }
    }

    public void skipNext() {
        state.skipNext();
        Log.e(TAG, "skipNext ");
    }

    public void skipPrevious() {
        state.skipPrevious();
        Log.e(TAG, "skipPrevious");
    }

    public void pause() {
        // Refuses to pause when short timers cannot run and less than 6000 ms are left. For
        // example, 4500 ms remaining shows the message and leaves the state unchanged. The log
        // line is written in both cases.
        if (!Time.canExecuteTimerWhoseDurationIsLessThan6Seconds() && (getRemainingTime() < 6 * 1000)) {
            Time.showMessageCantPauseOrCreateLessThan6SecondsTimer(getMainActivity());
        } else {
            state.pause(taskList.getCurrentTask());
        }
        Log.e(TAG, "pause");
    }

    public void resume() {
        state.resume(taskList.getCurrentTask());
        Log.e(TAG, "resume");
    }

    public void reset() {
        state.reset();
        Log.e(TAG, "reset");
    }

    public void finishList() {
        finishingTime = System.currentTimeMillis();
        state.finishList();
        // stop the notification service if the list is still done and no activity is attached after 30s
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((getState() == getFinishState() || getState() == getIdleState()) && !components.contains(getMainActivity())) {
                    notification.stopService();
                }
            }
        }, 30000);
        Log.e(TAG, "finishList");
    }

    public void finishTask() {
        state.finish(taskList.getCurrentTask());
        Log.e(TAG, "finishTask");
    }
    //</editor-fold>

    //<editor-fold desc="notify executor to components">
    public void notifyStartingList() {
        for (TaskListExecutorComponent component : components) {
            component.startList();
        }
    }

    public void startNextTask() {
        // A null next task means the list is exhausted, which ends the list instead of starting a
        // task.
        startOrFinishIfNull(taskList.getNextTask());
    }

    public void startPreviousTask() {
        startOrFinishIfNull(taskList.getPreviousTask());
    }

    public void restartCurrentTask() {
        startOrFinishIfNull(taskList.getCurrentTask());
    }

    private void startOrFinishIfNull(Task task) {
        if (task == null) {
            finishList();
        } else {
            start(task);
        }
    }

    public void notifyStarting(Task task) {
        for (TaskListExecutorComponent component : components) {
            component.start(task);
        }
    }

    public void notifyPausing() {
        // The current task is read once, so every component is told about the same task.
        Task currentTask = taskList.getCurrentTask();
        for (TaskListExecutorComponent component : components) {
            component.pause(currentTask);
        }
    }

    public void notifyResuming() {
        Task currentTask = taskList.getCurrentTask();
        for (TaskListExecutorComponent component : components) {
            component.resume(currentTask);
        }
    }

    public void notifyResetting() {
        for (TaskListExecutorComponent component : components) {
            component.reset();
        }
    }

    public void notifyFinishingList() {
        for (TaskListExecutorComponent component : components) {
            component.finishList();
        }
    }

    public void notifyFinishing(Task task) {
        for (TaskListExecutorComponent component : components) {
            component.finish(task);
        }
    }
    //</editor-fold>

    //<editor-fold desc="getter/setter">
    public void setState(ExecutorState state) {
        // Every assignment is reported to all components, including the initial idle state set in
        // the constructor.
        this.state = state;
        notifyStateChanged(state);
    }

    public IdleState getIdleState() {
        return idleState;
    }

    public CountState getCountState() {
        return countState;
    }

    public PauseState getPauseState() {
        return pauseState;
    }

    public FinishState getFinishState() {
        return finishState;
    }

    public long currentTaskElapsedTime() {
        return timer.getElapsedTime();
    }

    public ExecutorState getState() {
        return state;
    }

    public void addComponent(TaskListExecutorComponent component) {
        components.add(component);
    }

    public void removeComponent(TaskListExecutorComponent component) {
        components.remove(component);
    }

    public void addTimerObserver(TimerObserver timerObserver) {
        timer.addObserver(timerObserver);
    }

    public void removeTimerObserver(TimerObserver timerObserver) {
        timer.removeObserver(timerObserver);
    }

    private void notifyStateChanged(ExecutorState state) {
        for (TaskListExecutorComponent component : components) {
            component.stateChanged(state);
        }
    }

    public void executeNotificationOperation(String opeKey) {
        notification.executeOperation(this, opeKey);
    }
    //</editor-fold>

    private void addComponentsAndTimerObservers(TimerService timerService) {
        // The components are created here, before any state exists. The notification, TTS and
        // vibration are also registered as timer observers, while the task list and timer are
        // stored in fields for later lookups.
        components = new HashSet<>();
        taskList = new TaskList(timerService);
        timer = new mTimer();
        notification = new MyNotification();
        BGMPlayer bgmPlayer = new BGMPlayer();
        ringtonePlayer = new RingtonePlayer();
        tts = new TTS(timerService, bgmPlayer);
        Vib vib = new Vib();
        Logger logger = new Logger();
        mySpeechRecognizer = new MySpeechRecognizer(timerService);

        addComponent(taskList);
        addComponent(timer);
        addComponent(notification);
        addComponent(bgmPlayer);
        addComponent(ringtonePlayer);
        addComponent(tts);
        addComponent(vib);
        addComponent(logger);
        addComponent(mySpeechRecognizer);

        addTimerObserver(notification);
        addTimerObserver(tts);
        addTimerObserver(vib);
    }

    public String getListLabel() {
        return taskList.getLabel();
    }

    private String getProgress() {
        return taskList.getProgress();
    }

    public String getCurrentTaskCount() {
        return taskList.getCurrentTaskCount();
    }

    public String getCurrentTaskLabel() {
        return taskList.getCurrentTaskLabel() + "(" + getCurrentTaskCount() + ")";
    }

    public String getCurrentLabel() {
        return getListLabel() + getProgress() + " - " + getCurrentTaskLabel();
    }

    public double getCurrentTaskProgress() {
        // Floating-point ratio of elapsed to planned time; for example, 15000 ms elapsed of 60000
        // gives 0.25. A duration of 0 gives NaN or infinity rather than an exception.
        return (double) timer.getElapsedTime() / (double) timer.getDurationMs();
    }

    public String getFormattedRemainingTime() {
        return Time.toString(timer.getRemainingTime());
    }

    public long getRemainingTime() {
        return timer.getRemainingTime();
    }

    /**
     * Built and registered as a component and timer observer only on the first call. Later calls
     * return that manager and ignore the activity passed in.
     */
    public TaskListViewManager getTaskListViewManager(MainActivity activity) {
        if (taskListViewManager == null) {
            taskListViewManager = new TaskListViewManager(this);
            taskListViewManager.createView(activity, taskList);
            addComponent(taskListViewManager);
            addTimerObserver(taskListViewManager);
        }
        return taskListViewManager;
    }

    public CurrentTaskAndListLabelViewManager getCurrentTaskViewManager(MainActivity activity) {
        if (currentTaskAndListLabelViewManager == null) {
            currentTaskAndListLabelViewManager = new CurrentTaskAndListLabelViewManager(this);
            currentTaskAndListLabelViewManager.createView(activity);
            addComponent(currentTaskAndListLabelViewManager);
            addTimerObserver(currentTaskAndListLabelViewManager);
        }
        return currentTaskAndListLabelViewManager;
    }

    public void loadTaskList(MainActivity activity, int taskListId) {
        // Resets before loading the new list, then rebuilds the view. This relies on
        // getTaskListViewManager having already created the manager.
        reset();
        taskList.load(activity, taskListId);
        taskListViewManager.createView(activity, taskList);

    }

    public int getCurrentListId() {
        return taskList.getCurrentListId();
    }

    public int getCurrentTaskColor() {
        if (taskList.getCurrentTask() == null) {
            // White is returned when there is no current task.
            return Color.WHITE;
        } else {
            return taskList.getCurrentTask().getColor();
        }
    }

    public void popSkipPreviousStack() {
        taskList.popSkipPreviousStack();
    }

    public boolean isCountingdown() {
        // True only while the current task is a Countdown; a null current task gives false.
        return taskList.getCurrentTask() instanceof Countdown;
    }


    /**
     * Linear scan of the components for an attached MainActivity. It returns null when none is
     * registered, and the first match in HashSet order if there are several.
     */
    public MainActivity getMainActivity() {
        for (TaskListExecutorComponent component : components) {
            if (component instanceof MainActivity) {
                return (MainActivity) component;
            }
        }
        return null;
    }

    public long getFinishingTime() {
        return finishingTime;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public String getElapsedTime() {
        if (!isIdling()) {
            // Wall-clock time since startList, paused time included. It keeps growing in the
            // finish state and is empty only while idle.
            return Time.toString(System.currentTimeMillis() - startTimeMs) + " elapsed ";
        } else {
            return "";
        }
    }

    public String getTotalTime() {
        long duration = taskList.calcTotalDuration();

        // A total duration of zero or less produces an empty string rather than a formatted time.
        if (duration > 0) {
            return Time.toString(duration) + " total ";
        } else {
            return "";
        }
    }

    public LinearLayout getCurrentTaskView() {
        // Needs the view manager to exist, which requires an earlier getTaskListViewManager call.
        return taskListViewManager.getTaskView(taskList.getCurrentIndex());
    }

    private boolean isIdling() {
        return getState() == getIdleState();
    }

    public boolean isCounting() {
        return getState() == getCountState();
    }

    public boolean isPausing() {
        return getState() == getPauseState();
    }

    public boolean isFinishing() {
        return getState() == getFinishState();
    }

    public boolean isIdlingOrFinishing() {
        return isIdling() || isFinishing();
    }
}
