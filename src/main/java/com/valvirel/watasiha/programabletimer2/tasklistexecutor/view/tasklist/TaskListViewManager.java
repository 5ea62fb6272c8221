/*
 * Builds and updates the on-screen tree for a task list, where each loop becomes a nested layout
 * holding its task rows and any inner loops. createView must run first: it sets the task list,
 * creates both view lists and walks the loop tree from the root, recursing into child loops in
 * start order. Task rows are stored by task index, so executor callbacks (tick, finish, reset)
 * reach the row for the task list's current index. Loop counter managers are registered as layouts
 * are built and are updated together through the bulk methods.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.tasklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListExecutor;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.MainActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.TaskListExecutorComponent;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.TaskList;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.TaskListElement;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.myLoop;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.TimerObserver;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.TimerService;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.mTimer;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.CountState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.ExecutorState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.FinishState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.IdleState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.PauseState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TaskListViewManager implements TaskListExecutorComponent, TimerObserver{
    /*
    --  タスクリスト表示 ---
     */

    private loopAndTasksLayout rootView;
    private TaskList taskList;

    public loopAndTasksLayout getView(){
        return rootView;
    }
    private TaskListExecutor taskListExecutor;
    //タスクをオブジェクト画面を管理する
    private TaskListElementView createTaskView(MainActivity mainActivity, int taskIndex, TaskListElement taskListElement){
        // Appends at taskIndex. That needs taskIndex to be no larger than the list size. The
        // ascending walk in createExceptForDeeper keeps this true, so list position equals task
        // index.
        TaskListElementView tv=new TaskListElementView(mainActivity, this, taskListExecutor, taskListElement);
        /*
        タスクリスト表示にタスクのViewを登録されるマネージャーに
        タスクのViewを登録する
         */
        taskListElementViews.add(taskIndex,tv);
        return tv;
    }
    public TaskListElementView getTaskView(int i){
        return taskListElementViews.get(i);
    }

    private ArrayList<LoopCounterViewManager> loopCounterViewManagers;

    /**
     * Both loops need createView first, because the manager list is only created there.
     */
    void evacuateLoopCounters(){
        for(LoopCounterViewManager e:loopCounterViewManagers)
            e.evacuateCounter();
    }
    void restoreLoopCounters(){
        for(LoopCounterViewManager e:loopCounterViewManagers)
            e.restoreCounter();
    }
    @Override
    public void stateChanged(ExecutorState state) {
        if(state instanceof IdleState) return;
        if(state instanceof CountState) return;
        if(state instanceof PauseState) return;
        if(state instanceof FinishState){
        }
    }
    @Override
    public void onCreateService(TimerService executorService){}

    @Override
    public void onDestroyService(TimerService executorService){
        // Closes the start-here dialog on every row once the timer service goes away.
        for(TaskListElementView e:taskListElementViews)
            e.closeStartHereDialog();
    }

    @Override
    public void startList() {
        // Sets each loop counter's height once the list starts.
        for(LoopCounterViewManager l:loopCounterViewManagers){
            l.setViewHeight();
        }
    }

    @Override
    public void start(Task task) {

    }

    @Override
    public void finish(Task task) {
        // Puts the current task's row back to the waiting colour when that task ends.
        getCurrentTaskView().setWaitingColor();
    }

    @Override
    public void pause(Task task) {

    }

    @Override
    public void reset() {
        // Returns every row, not only the current one, to the waiting colour.
        for(TaskListElementView e:taskListElementViews){
            e.setWaitingColor();
        }
    }

    @Override
    public void resume(Task task) {

    }

    @Override
    public void finishList() {

    }


    @Override
    public void onTick(mTimer _timer) {
        // The arrow follows the current index on each tick, so it moves when the index changes
        // between ticks.
        getCurrentTaskView().showArrow();
    }

    private TaskListElementView getCurrentTaskView(){
        // Uses the task list's current index directly as a position in the row list, which works
        // because rows were inserted by task index.
        return taskListElementViews.get(taskList.getCurrentIndex());
    }
    /*
    init, update View
     */
    public TaskListViewManager(TaskListExecutor _taskListExecutor){
        this.taskListExecutor=_taskListExecutor;
    }
    public void createView(MainActivity mainActivity, TaskList _taskList){
        // Must be set before building, because each layout's constructor reads this field for its
        // loop counter manager.
        taskList=_taskList;
        // Fresh lists here mean a rebuild drops the old rows and counters instead of appending to
        // them.
        taskListElementViews=new ArrayList<TaskListElementView>();
        loopCounterViewManagers=new ArrayList<LoopCounterViewManager>();
        myLoop top=taskList.getLoopList().getRoot();
        rootView=createExceptForDeeper(mainActivity,taskList,top);
    }
    private loopAndTasksLayout createExceptForDeeper(MainActivity mainActivity, TaskList taskList, myLoop loop){
        loopAndTasksLayout rv=new loopAndTasksLayout(mainActivity,loop);
        // Set before the colour call below, otherwise every layout would be coloured as depth 0.
        rv.nestDepth= taskList.getLoopList().calcNestDepth(loop);
        rv.setLoopCounterColor(mainActivity);
        final ArrayList<myLoop> children=taskList.getLoopList().getChildren(loop);
        // Sorting by start index lets the scan below meet child loops in order.
        Collections.sort(children, new Comparator<myLoop>() {
            @Override
            public int compare(myLoop o1, myLoop o2) {
                return o1.getStartIndex()-o2.getStartIndex();
            }
        });
        // Scans the loop's range with the end index included. For example, in a loop 0..4 with
        // child 1..2: 0 becomes a row, 1 starts the child and recurses to add rows 1 and 2, 2 is
        // inside the child but not its start and is skipped, and 3 and 4 become rows.
        for(int i=loop.getStartIndex();i<loop.getEndIndex()+1;i++){
            if(!contain(children,i)){
                rv.addTask(createTaskView(mainActivity,i,taskList.getTaskListElement(i)));
            }else{
                myLoop f= startOf(children,i);
                // Only an index that starts a child triggers recursion, so each child is built
                // once, at its first index.
                if(f!=null){
                    rv.addChild(createExceptForDeeper(mainActivity,taskList,f));
                }
            }
        }
        return rv;
    }
    private boolean contain(ArrayList<myLoop> list,int index){
        for(myLoop e:list){
            // Returns true as soon as any child reports the index, so overlapping children are not
            // told apart here.
            if(e.contain(index)) return true;
        }
        return false;
    }
    private myLoop startOf(ArrayList<myLoop> list, int index){
        for(myLoop e:list){
            // Returns the first child starting at the index, or null when the index lies inside a
            // child without starting it.
            if(index==e.getStartIndex()) return e;
        }
        return null;
    }

    public class loopAndTasksLayout extends LinearLayout {
        public loopAndTasksLayout(MainActivity context,myLoop loop) {
            super(context,null);
            // Inflating into this layout makes the returned view this same layout, so the lookups
            // below find children of this instance.
            View v= LayoutInflater.from(context).inflate(R.layout.loop_and_tasks2, this);
            root=v.findViewById(R.id.root);
            loopCounterBar=v.findViewById(R.id.loop_counter_bar);
            loopCounter=v.findViewById(R.id.loop_counter);
            tasks=findViewById(R.id.tasks);

            // A null loop gets no counter manager, so only non-null loops appear in the bulk
            // counter updates.
            if (loop != null) {
                LoopCounterViewManager loopCounterViewManager
                        =new LoopCounterViewManager(taskListExecutor,root, loopCounterBar,loopCounter,loop,taskList);
                loopCounterViewManagers.add(loopCounterViewManager);
            }
        }
        public void addChild(loopAndTasksLayout lo){
            tasks.addView(lo);
        }
        public void addTask(TaskListElementView tv){
            tasks.addView(tv);
        }
        private TextView loopCounterBar;
        private TextView loopCounter;
        private LinearLayout tasks;
        private LinearLayout root;
        private int nestDepth=0;
        private void setLoopCounterColor(Context context){
            // Alternating depth parity gives nested loops contrasting colours, for example depth 1
            // uses set 1 and depth 2 uses set 2. The bar's text and background share one colour,
            // so its text blends into the bar.
            if(nestDepth%2==1){
                loopCounterBar.setBackgroundColor(ContextCompat.getColor(context, R.color.loopCounterView1));
                loopCounterBar.setTextColor(ContextCompat.getColor(context, R.color.loopCounterView1));
                root.setBackgroundColor(ContextCompat.getColor(context, R.color.loopCounterViewBack1));
            }else{
                loopCounterBar.setBackgroundColor(ContextCompat.getColor(context,R.color.loopCounterView2));
                loopCounterBar.setTextColor(ContextCompat.getColor(context,R.color.loopCounterView2));
                root.setBackgroundColor(ContextCompat.getColor(context,R.color.loopCounterViewBack2));
            }
            // The counter's text colour is the same at every depth.
            loopCounter.setTextColor(ContextCompat.getColor(context,R.color.loopCounterViewText));

        }
    }
    /**
     * Indexed by task index, and filled only through createTaskView.
     */
    private ArrayList<TaskListElementView> taskListElementViews;
    /**
     * Re-applies text size to every row, for example after the size setting changes.
     */
    public void updateTextSizeOfTaskListElementViews(){
        for(TaskListElementView e:taskListElementViews){
            e.setTextSize();
        }
    }
    public void updateLoopCounterView(){
        // Refreshes the bar of every registered loop counter together.
        for(LoopCounterViewManager e:loopCounterViewManagers){
            e.updateBar();
        }
    }

    public void repaintReadOutLoudLabel() {
        // Reapplies the read-aloud pattern on every task row.
        for (TaskListElementView e : taskListElementViews) {
            e.setReadOutLoudPattern();
        }
    }

}
