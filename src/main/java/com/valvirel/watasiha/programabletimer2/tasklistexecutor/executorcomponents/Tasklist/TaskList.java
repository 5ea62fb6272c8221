/*
 * Holds the tasks and control statements of one stored task list, loaded from two database tables
 * and sorted by their stored index, and steps through them for the executor. getNextTask moves
 * currentIndex through calculateNextTaskIndex, which asks loopList for each element's successor
 * and passes over anything that is not a Task, giving up after more than 10000 jumps. When
 * Settings.isCountdown is on, the shared Countdown instance is handed out first and keeps the real
 * task to run after it. Going back is handled by SkipPrevious, and reset and startList clear
 * counts and position, with currentIndex -1 meaning nothing has run yet.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.Settings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBControlStatement;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBTask;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBTaskList;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.TaskListExecutorComponent;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.TimerService;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.ExecutorState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TaskList implements TaskListExecutorComponent {

    /**
     * Integer.MAX_VALUE is never below the list size, so get returns null for it and the list
     * counts as finished.
     */
    static final int FINISH_INDEX = Integer.MAX_VALUE;
    private String label;
    private int currentListId = 0;
    /**
     * -1 means no element has run yet; calculateNextTaskIndex turns it into 0.
     */
    private int currentIndex = -1;
    private ArrayList<TaskListElement> taskListElements;

    /**
     * May hold the Countdown instance instead of an element of taskListElements.
     */
    private Task currentTask;

    private SkipPrevious skipPrevious;
    private LoopList loopList;
    private InfiniteJumpChecker infiniteJumpChecker;

    public TaskList(Context context) {

        taskListElements = new ArrayList<>();

        loopList = new LoopList();

        Countdown.getInstance().setTaskList(this);

        // load below replaces this placeholder with the stored label.
        label = "testList";

        int id = new DBTaskList(context).selectRecentlyUsedId();
        load(context, id);
        // Created after load, so load must not depend on skipPrevious or infiniteJumpChecker.
        skipPrevious = new SkipPrevious(this, context);
        infiniteJumpChecker = new InfiniteJumpChecker(context);
    }

    /**
     * Replaces the label, loops and elements with those of the given list, but leaves currentIndex
     * and currentTask as they were.
     */
    public void load(Context context, final int id) {
        final DBTaskList dbTaskList = new DBTaskList(context);
        setLabel(dbTaskList.getLabel(id));
        loopList.load(context, id);
        loadTaskListElements(context, id);
        currentListId = id;

        // The used-time write runs on its own thread, so load returns without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                dbTaskList.updateUsedTime(id);
            }
        }).start();
    }

    private void loadTaskListElements(Context context, int taskListId) {
        taskListElements.clear();
        DBTask dbTask = new DBTask(context);
        DBControlStatement dbControlStatement = new DBControlStatement(context);

        ArrayList<Task> tasks = dbTask.select(taskListId);
        ArrayList<ControlStatement> controlStatements = dbControlStatement.select(taskListId);

        taskListElements.addAll(tasks);
        taskListElements.addAll(controlStatements);

        Collections.sort(taskListElements, new Comparator<TaskListElement>() {
            @Override
            public int compare(TaskListElement o1, TaskListElement o2) {
                // Sorts ascending by stored index, so elements read with indexes 3, 0, 1 end up in
                // the order 0, 1, 3.
                return o1.getIndex() - o2.getIndex();
            }
        });
    }

    /**
     * Returns the position of the next Task, jumping over control statements. An empty list gives
     * FINISH_INDEX, and -1 gives 0. Any result at or past the size means finished.
     */
    private int calculateNextTaskIndex(int current_index) {
        int next_index;
        if(taskListElements.size() == 0)
            next_index = FINISH_INDEX;
        else if(current_index == -1)
            next_index = 0;
        else {
            // loopList decides which position follows the current element.
            next_index = loopList.getNextIndex(taskListElements.get(current_index));
            Log.e("calculateNextTaskIndex", "" + current_index);
        }

        if(next_index < taskListElements.size()) {
            // The counter is reset on each call, so the 10000 limit applies to the jumps of one
            // lookup only.
            infiniteJumpChecker.resetCounter();
            // Example: with a Task at 0, a control statement at 1 and a Task at 2, if loopList
            // gives 1 after position 0, the loop asks for the successor of position 1 and stops at
            // 2 if that is returned.
            while(!(taskListElements.get(next_index) instanceof Task)) {
                next_index = loopList.getNextIndex(taskListElements.get(next_index));
                // Leaving the list while jumping ends the search, and the caller treats the result
                // as finished.
                if(next_index >= taskListElements.size()) return next_index;
                // Once the limit is passed the checker has already reset the whole list, and
                // FINISH_INDEX ends the run.
                if(!infiniteJumpChecker.valid())
                    return FINISH_INDEX;
            }
        }
        return next_index;
    }

    public Task getNextTask() {
        // While Countdown is current, the index was already advanced before it, so it is not
        // advanced again. With the countdown on, calls return Countdown, then task 0, then
        // Countdown, then task 1.
        if(!(currentTask instanceof Countdown)) {
            currentIndex = calculateNextTaskIndex(this.currentIndex);
            // A position outside the list means the list is finished, so the current task is
            // cleared as well.
            if(get(currentIndex) == null) {
                currentTask = null;
                return null;
            }
        }
        if(Settings.isCountdown && !(currentTask instanceof Countdown)) {
            currentTask = Countdown.getInstance();
            Countdown.getInstance().setAfterCountdown(get(currentIndex));
        } else {
            currentTask = get(currentIndex);
        }
        return currentTask;
    }

    public Task getCurrentTask() {
        return currentTask;
    }

    public Task getPreviousTask() {
        return skipPrevious.execute();
    }

    /**
     * The position must hold a Task, because the cast fails on a control statement.
     */
    Task get(int index) {
        int tasks_size = taskListElements.size();
        if(index < 0 || index >= tasks_size)
            return null;
        else
            return (Task) taskListElements.get(index);
    }

    public String getElementLabel(int i) {
        return taskListElements.get(i).getLabelForView();
    }
    public TaskListElement getTaskListElement(int i) {
        return taskListElements.get(i);
    }


    @Override
    public void start(Task task) {

    }

    @Override
    public void startList() {
        // Clearing currentTask makes the next getNextTask advance from currentIndex instead of
        // releasing a pending countdown.
        currentTask = null;
        resetAllTaskCount();
        skipPrevious.startList();
    }

    @Override
    public void pause(Task task) {

    }

    @Override
    public void reset() {
        loopList.resetCount();
        loopList.setControlStatementAssociatedWithJump(null);
        resetAllTaskCount();
        // Back to -1, so the next getNextTask starts again at position 0.
        currentIndex = -1;

        skipPrevious.reset();
    }

    @Override
    public void resume(Task task) {

    }

    @Override
    public void finish(Task task) {
        skipPrevious.finish(task);
    }

    @Override
    public void finishList() {
        // Only the position is cleared; currentTask and all counts stay.
        currentIndex = -1;
    }

    @Override
    public void stateChanged(ExecutorState state) {

    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label= label;
    }

    public String getProgress() {
        return loopList.getProgress(currentIndex);
    }

    public String getCurrentTaskCount() {
        // Gives an empty string when there is no current task.
        if(getCurrentTask() == null) return "";
        else return getCurrentTask().getCount() + "";
    }

    public String getCurrentTaskLabel() {
        if(getCurrentTask() == null) return "";
        else return getCurrentTask().getLabel();
    }

    private void resetAllTaskCount() {
        for(TaskListElement tle :  taskListElements) {
            if( tle instanceof Task)
                ((Task) tle).resetCount();
        }
    }

    /**
     * Gives the stored index of currentTask, not the currentIndex field, and needs a current task.
     */
    public int getCurrentIndex() {
        return currentTask.getIndex();
    }

    public LoopList getLoopList() {
        return loopList;
    }

    /**
     * Relies on currentIndex already pointing at the tapped element, so startFromTappedView must
     * run first; the next getNextTask then returns that task without advancing because Countdown
     * is current.
     */
    public void setCountdownValuesForStartFromTappedView() {
        currentTask = Countdown.getInstance();
        //start from countdown so next task is supposed to be the current one
        Countdown.getInstance().setAfterCountdown(get(currentIndex));
    }

    /**
     * The next getNextTask advances from this position unless the countdown is used.
     */
    public void startFromTappedView(int tapped_task_index) {
        currentTask = get(tapped_task_index);
        currentIndex = tapped_task_index;
    }

    public int getCurrentListId() {
        return currentListId;
    }

    void setCurrentIndex(int idx) { currentIndex = idx; }

    void setCurrentTask(Task task) { currentTask = task; }

    /**
     * Counts jumps within one lookup; valid returns true for the first 10000 calls after a reset
     * and false on call 10001.
     */
    private class InfiniteJumpChecker {
        private int count = 0;
        private Context context;
        InfiniteJumpChecker(Context context) {
            this.context = context;
        }

        private void resetCounter() {
            count = 0;
        }

        private boolean valid() {
            count++;
            if(count >  10000) {
                count = 0;
                resetAndShowAlert();    //infinite jump
                return false;
            }
            return true;
        }

        private void resetAndShowAlert() {
            // Calls the outer TaskList.reset, so loop counts, task counts and the position are all
            // cleared.
            reset();
            Toast.makeText(context, "infinite jump occurred", Toast.LENGTH_LONG).show();
        }
    }

    public void popSkipPreviousStack() {
        // Does nothing while Countdown is current; otherwise a current task is required for
        // decreaseCount.
        if(currentTask == Countdown.getInstance()) return;
        skipPrevious.pop();
        currentTask.decreaseCount();
    }

    /**
     * Sum of each task's duration multiplied by the counts of all loops wrapping it.
     * Returns -1 when the list contains control statements.
     */
    public long calcTotalDuration() {
        if(hasControlStatement()) return -1l;
        long totalDuration  = 0l;
        for(int iterator = 0 ; iterator < taskListElements.size() ; iterator++) {
            TaskListElement taskListElement = taskListElements.get(iterator);
            if(taskListElement instanceof Task) {
                // Example: a task lasting 30 inside loops with counts 2 and 3 gets a multiplier of
                // 6 and adds 180.
                int multiplier = 1;
                for(myLoop l : loopList.getWrapper(taskListElement.getIndex()))
                    multiplier *= l.getNum();
                totalDuration += ((Task) taskListElement).getDuration() * multiplier;
            }
        }
        return totalDuration;
    }

    private boolean hasControlStatement() {
        for(TaskListElement tle : taskListElements) {
            if(tle instanceof ControlStatement) return true;
        }
        return false;
    }

    @Override
    public void onCreateService(TimerService t) {

    }

    @Override
    public void onDestroyService(TimerService t) {

    }
}
