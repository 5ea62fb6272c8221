/*
 * Lets the user step back to the previously finished task by keeping a bounded history. Each
 * finished task pushes, in parallel, its index, a snapshot of every loop counter, and LoopList's
 * pending control statement, and the three stacks grow and shrink together. execute pops this
 * history to restore the previous task, its count, the loop counters and the pending jump, and
 * shows a toast when nothing is left.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist;

import android.content.Context;
import android.util.Pair;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer2.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class SkipPrevious {

    /**
     * Parallel stacks: entry i of each one belongs to the same finished task.
     */
    private Stack<ArrayList<Pair<myLoop,Integer>>> loopStack = new Stack<ArrayList<Pair<myLoop, Integer>>>();
    private Stack<Integer> indexStack = new Stack<Integer>();
    private Stack<ControlStatement> controlStatements = new Stack<ControlStatement>();
    private TaskList taskList;
    private Context context;

    /**
     * Maximum number of history entries; push drops the oldest once it is exceeded.
     */
    private int limit = 10;

    SkipPrevious(TaskList taskList, Context context){
        this.taskList = taskList;
        this.context = context;
    }

    /**
     * When the current task is not the Countdown, the top entry belongs to it, so that entry is
     * discarded and its count undone before stepping back one more entry; this branch needs at
     * least one entry, since Stack.pop throws EmptyStackException on an empty stack.
     */
    Task execute(){
        //countdown中なら，現在実行しているcountdownから最後のtaskへ。
        if(taskList.getCurrentTask() == Countdown.getInstance()){
            return executeSub(Countdown.getInstance(),false);
        //taskなら実行前に戻す
        }else{
            //最後のタスク
            int currentIndex = indexStack.pop().intValue();

            loopStack.pop();//Stackから捨てる。
            controlStatements.pop();

            Task task = taskList.get(currentIndex);
            return executeSub(task, true);
        }

    }

    /**
     * Makes the previous task current and decreases its count, restores the loop counters saved
     * when it finished, and re-arms the control statement saved with it so the next getNextIndex
     * follows the same jump. With no history, only currentTask's count is undone (when asked) and
     * a toast says no further skip is possible.
     */
    private Task executeSub(Task currentTask, boolean doDecrease) {

        if(indexStack.size() > 0){

            int previousIndex = indexStack.pop().intValue();
            if(doDecrease){
                currentTask.decreaseCount();
            }

            Task task = taskList.get(previousIndex);
            task.decreaseCount();
            taskList.setCurrentIndex(previousIndex);
            taskList.setCurrentTask(task);

            ArrayList<Pair<myLoop,Integer>> list = loopStack.pop();

            for(Pair<myLoop,Integer> pair : list){
                pair.first.setCounter(pair.second);
            }

            taskList.getLoopList().setControlStatementAssociatedWithJump(controlStatements.pop());

            return task;
        }else{
            if(doDecrease){
                currentTask.decreaseCount();
            }

            Toast.makeText(context, R.string.can_not_skip_any_more, Toast.LENGTH_SHORT).show();
            return currentTask;
        }


    }

    /**
     * Drops the newest entry from all three stacks together.
     */
    void pop() {

        indexStack.pop();
        loopStack.pop();
        controlStatements.pop();

    }

    /**
     * Countdown completions are not recorded. Stack extends Vector, so remove(0) drops the oldest
     * entry, and with limit 10 the stacks hold at most 10 entries.
     */
    private void push(Task previousTaskCompleted) {

        if(previousTaskCompleted instanceof Countdown)return;


        indexStack.push(previousTaskCompleted.getIndex());
        taskList.getLoopList().pushControlStatementAssociatedWithJump(controlStatements);


        Iterator<myLoop> iterator = taskList.getLoopList().getIterator();
        ArrayList<Pair<myLoop, Integer>> loopCounters = new ArrayList<Pair<myLoop, Integer>>();
        while(iterator.hasNext()){
            myLoop loop = iterator.next();
            loopCounters.add(new Pair<myLoop,Integer>(loop,loop.getCounter()));
        }



        loopStack.push(loopCounters);

        if(indexStack.size() > limit){

            indexStack.remove(0);
            loopStack.remove(0);
            controlStatements.remove(0);
        }

    }

    public void startList() {
        reset();
    }

    public void finish(Task task) {
        push(task);
    }

    public void reset() {
        loopStack.clear();
        indexStack.clear();
        controlStatements.clear();
    }

}
