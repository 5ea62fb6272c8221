/*
 * Keeps the timer's loops, each a section of task-list indices with a counter, and works out which
 * index runs next when an element ends. A list element asks getNextIndex. Unless a control
 * statement was set through setControlStatementAssociatedWithJump, the element itself decides.
 * Elements without a condition come back through getNextIndexCaseNoCondition, which either steps
 * forward or, at the end of the innermost enclosing loop, counts an iteration and then jumps back
 * or leaves outward. Nesting is found by containment of sections, and the shortest enclosing
 * section is the innermost. It also checks that new or edited sections nest properly, builds
 * progress strings, and saves and loads the loops through DBLoop by timer id.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist;

import android.content.Context;
import android.util.Log;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBLoop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Stack;

public class LoopList{
    /**
     * Control statement pending for the next getNextIndex call, possibly null; getNextIndex uses
     * it once and clears it, and pushControlStatementAssociatedWithJump records its current value.
     */
    private ControlStatement matched;

    public void add(myLoop loop) {
        myLoops.add(loop);
    }

    public void remove(myLoop loop){
        myLoops.remove(loop);
    }

    public void clear(){
        myLoops.clear();
    }

     /**
      * Sets every loop's counter to 0, so a run starts with no iterations counted.
      */
     void resetCount() {
        for(myLoop loop : myLoops){
            loop.setCounter(0);
        }
    }

    /**
     * A pending matched statement takes precedence over the element passed in for exactly one
     * call; clearing it right after use puts later steps back on the element's own path.
     */
    int getNextIndex(TaskListElement taskListElement) {


        if(matched != null){
            int nextIndex = matched.getNextIndex(this);
            matched = null;
            return nextIndex;
        }

        return taskListElement.getNextIndex(this);

    }

    /**
     * Returns the shortest-section loop among those containing currentIndex, or null if none does;
     * on equal lengths the earlier loop in the list wins because the comparison is strict.
     */
    myLoop getInnermost(int currentIndex) {
        return getLoopWhichSectionLengthIsShortest(getWrapper(currentIndex));
    }

    /**
     * Both ends are inclusive, so with loops [0,9] and [3,5], index 5 is wrapped by both and index
     * 6 only by [0,9].
     */
    ArrayList<myLoop> getWrapper(int currentIndex) {


        ArrayList<myLoop> wrapper = new ArrayList<>();
        for(myLoop loop: myLoops){
            if(loop.getStartIndex() <= currentIndex && currentIndex <= loop.getEndIndex()){
                wrapper.add(loop);
            }
        }
        return wrapper;
    }

    /**
     * Loops whose section contains the given loop's section; the loop itself always qualifies, so
     * the result is never empty when the loop is in the list.
     */
    private ArrayList<myLoop> getWrapper(myLoop loop) {
        ArrayList<myLoop> wrapper = new ArrayList<>();
        int loopStartIndex = loop.getStartIndex();
        int loopEndIndex = loop.getEndIndex();
        for(myLoop candidate : myLoops){
            if(candidate.getStartIndex() <= loopStartIndex && loopEndIndex <= candidate.getEndIndex()){
                wrapper.add(candidate);
            }
        }
        return wrapper;
    }

    /**
     * Returns null for an empty list.
     */
    private myLoop getLoopWhichSectionLengthIsShortest(ArrayList<myLoop> wrapper) {

        myLoop innermost = null;
        int min = Integer.MAX_VALUE;

        for(myLoop candidate : wrapper){
            int candidateLength = candidate.getSectionLength();
            if(candidateLength < min){
                min = candidateLength;
                innermost = candidate;
            }
        }

        return innermost;
    }

    /**
     * Finds where control goes once loop has finished all its iterations. If the nearest enclosing
     * loop ends later, the step after loop's end is next. If both end on the same index, leaving
     * loop also reaches the outer end, so an outer iteration is counted here: with outer [0,5] and
     * inner [3,5], the outer counter rises and control returns to 0, or, once the outer is
     * completed, its counter is reset and the same check repeats one level further out.
     */
    int getIndexImmediatelyAfterLeavingLoop(myLoop loop) {
        myLoop outer = getOuter(loop);


        if(outer == null)return TaskList.FINISH_INDEX;//外側のループがない．＝ループから抜ければtaskListの最後．
        if(outer.getEndIndex() != loop.getEndIndex()){


            return loop.getEndIndex() + 1;
        }else{

            outer.incrementCount();
            if(outer.isCompleted()){
                outer.setCounter(0);
                return getIndexImmediatelyAfterLeavingLoop(outer);
            }else{
                return outer.getStartIndex();
            }
        }
    }

    /**
     * The shortest enclosing loop other than loop itself, or null when loop is outermost.
     */
    private myLoop getOuter(myLoop loop) {

        ArrayList<myLoop> wrapper = getWrapper(loop);
        wrapper.remove(loop);
        return getLoopWhichSectionLengthIsShortest(wrapper);
    }

    int returnStartOrLeave(TaskListElement taskListElement) {
        return returnStartOrLeave(getInnermost(taskListElement.getIndex()));
    }

    /**
     * Counts one finished iteration; a completed loop gets its counter back to 0, ready for its
     * next entry, before control leaves it, otherwise control returns to its start index.
     */
    int returnStartOrLeave(myLoop loop){

        loop.incrementCount();
        if(loop.isCompleted()){

            loop.setCounter(0);
            return getIndexImmediatelyAfterLeavingLoop(loop);
        }else{
            return loop.getStartIndex();
        }
    }

    private final String TAG = getClass().getSimpleName();

    /**
     * For index 5 inside [3,5] the loop-end logic runs, for index 4 the answer is 5. Expects some
     * loop to enclose the current index, since getInnermost's result is dereferenced.
     */
    int getNextIndexCaseNoCondition(TaskListElement taskListElement) {


        int currentIndex = taskListElement.getIndex();

        if(currentIndex == getInnermost(currentIndex).getEndIndex()){

            return returnStartOrLeave(taskListElement);
        }else{
            return currentIndex + 1;
        }
    }

    /**
     * Builds e.g. "(1/3 , 2/4 , )" from getWrapperProgress, outermost loop first, with the
     * separator also after the last entry.
     */
    String getProgress(int currentIndex) {
        ArrayList<String> progressList = getWrapperProgress(currentIndex);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(");

        for(int i = 0;i < progressList.size();i++){
            stringBuilder.append(progressList.get(i));
            stringBuilder.append(" , ");
        }
        stringBuilder.append(")");
        return stringBuilder.toString();


    }

    /**
     * Sorted longest section first, i.e. outermost first; counters are shown 1-based, so a counter
     * of 0 becomes 1.
     */
    ArrayList<Integer> getWrapperCounter(int currentIndex) {
        ArrayList<myLoop> wrapper = getWrapper(currentIndex);
        Collections.sort(wrapper, new Comparator<myLoop>(){
            @Override
            public int compare(myLoop o1, myLoop o2) {
                return o2.getSectionLength() - o1.getSectionLength();
            }
        });

        ArrayList<Integer> counter = new ArrayList<>();
        for(int i = 0;i < wrapper.size();i++){
            counter.add(wrapper.get(i).getCounter() + 1);
        }
        return counter;
    }

    /**
     * Same order as getWrapperCounter; each entry is the 1-based counter over getNum, so counter 1
     * of a 3-pass loop gives "2/3".
     */
    ArrayList<String> getWrapperProgress(int currentIndex) {
        ArrayList<myLoop> wrapper = getWrapper(currentIndex);
        Collections.sort(wrapper, new Comparator<myLoop>(){
            @Override
            public int compare(myLoop o1, myLoop o2) {
                return o2.getSectionLength() - o1.getSectionLength();
            }
        });

        ArrayList<String> progressList = new ArrayList<>();
        String progress;
        for(int i = 0;i < wrapper.size();i++){
            progress = (wrapper.get(i).getCounter() + 1) + "/" + wrapper.get(i).getNum();
            progressList.add(progress);
        }
        return progressList;
    }

    /**
     * The loop with the longest section; ties keep the earlier loop, and null comes back when the
     * list is empty or no length is above 0.
     */
    public myLoop getRoot() {

        myLoop root = null;
        int maxLength  = 0;

        for(myLoop myLoop: myLoops){
            int sectionLength = myLoop.getSectionLength();
            if(sectionLength > maxLength){
                maxLength = sectionLength;
                root = myLoop;
            }
        }

        return root;


    }

    public ArrayList<myLoop> getChildren(myLoop myLoop) {

        ArrayList<myLoop> children = new ArrayList<>();
        // Depth counts every wrapper, including the loop itself, so an outermost loop has depth 1.
        // Children are the loops one level deeper that lie inside this loop.
        int myNestDepth = calcNestDepth(myLoop);

        for(myLoop candidate : myLoops){
            int candidateNestDepth = calcNestDepth(candidate);
            if(candidateNestDepth == myNestDepth + 1
                    && myLoop.include(candidate.getStartIndex(), candidate.getEndIndex())){
                children.add(candidate);
            }
        }

        return children;
    }

    /**
     * Counts every loop whose section contains this one's, the loop itself included.
     */
    public int calcNestDepth(myLoop myLoop) {
        ArrayList<myLoop> wrapper = getWrapper(myLoop);
        return wrapper.size();
    }

    /**
     * Sorts the shared loop list in place by start index, so later iteration, including
     * getIterator, sees that order.
     */
    private void sortByIndex() {

        Collections.sort(myLoops, new Comparator<myLoop>(){
            @Override
            public int compare(myLoop o1, myLoop o2) {
                return o1.getStartIndex() - o2.getStartIndex();
            }
        });

    }


    /**
     * 0 when there are no loops.
     */
    public int getMaxNestDepth() {
        int maxNestDepth = 0;

        for(myLoop myLoop : myLoops){

            int nestDepth = calcNestDepth(myLoop);
            if(nestDepth > maxNestDepth){
                maxNestDepth = nestDepth;
            }


        }
        return maxNestDepth;


    }

    /**
     * The result keeps the list order at call time; the sort afterwards reorders the shared list
     * for later calls.
     */
    public ArrayList<myLoop> getLoopsAtNestDepth(int nestDepth) {

        ArrayList<myLoop> wrap = new ArrayList<>();

        for(myLoop myLoop : myLoops){
            if(calcNestDepth(myLoop) == nestDepth){
                wrap.add(myLoop);
            }
        }

        sortByIndex();

        return wrap;



    }

    /**
     * Accepts a section only if it is ordered, passes the root check, duplicates no existing
     * section and is, against every loop, disjoint or nested one way or the other; a partial
     * overlap such as [2,6] against [4,8] is rejected. Expects at least one loop, since getRoot's
     * result is dereferenced.
     */
    public boolean isAddiableSection(int startIndex, int endIndex) {

        if(startIndex > endIndex)return false;
        if(getRoot().isIncluded(startIndex,endIndex))return false;

        for(myLoop myLoop : myLoops){

            if(myLoop.isSameSectionAs(startIndex,endIndex))return false;
            if(
                       !myLoop.isDisjoint(startIndex,endIndex)
                    && !myLoop.isIncluded(startIndex,endIndex)
                    && !myLoop.include(startIndex,endIndex)
            ){


                return false;
            }

        }

        return true;

    }

    /**
     * Same rules as isAddiableSection, and each rejection is logged with the check that failed.
     */
    public boolean isEditableSection(myLoop editTarget,int startIndex, int endIndex) {

        if(startIndex > endIndex){
            Log.e(TAG, "startIndex > endIndex");
            return false;
        }
        // Only the root may take a section that the root check would reject. The checks below
        // skip editTarget itself, whose old section is being replaced.
        if(editTarget != getRoot() && getRoot().isIncluded(startIndex,endIndex)){
            Log.e(TAG, "getRoot().isIncluded(startIndex,endIndex)");
            return false;
        }

        for(myLoop myLoop : myLoops){

            if(myLoop != editTarget && myLoop.isSameSectionAs(startIndex,endIndex)){
                Log.e(TAG, "myLoop != editTarget && myLoop.isSameSectionAs(startIndex,endIndex)");
                return false;
            }
            if(
                            myLoop != editTarget
                                    && !myLoop.isDisjoint(startIndex,endIndex)
                                    && !myLoop.isIncluded(startIndex,endIndex)
                                    && !myLoop.include(startIndex,endIndex)
                    ){
                Log.e(TAG, "!myLoop.isDisjoint(startIndex,endIndex)\n" +
                        "                    && !myLoop.isIncluded(startIndex,endIndex)\n" +
                        "                    && !myLoop.include(startIndex,endIndex)");

                return false;
            }

        }

        return true;

    }

    /**
     * Writes the whole current loop list for timer_id through DBLoop.update.
     */
    public void save(Context context, int timer_id) {

        DBLoop dbLoop = new DBLoop(context);
        dbLoop.update(timer_id, myLoops);
    }

    /**
     * Clearing first means only the loops stored for timer_id remain in memory.
     */
    public void load(Context context, int timer_id) {

        myLoops.clear();

        DBLoop dbLoop = new DBLoop(context);
        myLoops.addAll(dbLoop.select(timer_id));
    }
    /**
     * Loops for which biggerThan(listSize) holds are dropped, the rest are trimmed by
     * cutExceededSection. Removal waits until iteration ends, since removing from myLoops inside
     * the for-each would throw ConcurrentModificationException.
     */
    public void cutExceededSections(int listSize) {

        ArrayList<myLoop> deleteTargets = new ArrayList<>();
        for(myLoop myLoop : myLoops){
            if(myLoop.biggerThan(listSize)){
                deleteTargets.add(myLoop);
            }
            else{
                myLoop.cutExceededSection(listSize);
            }
        }

        myLoops.removeAll(deleteTargets);

    }


    private ArrayList<myLoop> myLoops = new ArrayList<>();


    /**
     * Iterator over the live list, not a copy; SkipPrevious walks it to snapshot each loop's
     * counter.
     */
    Iterator<myLoop> getIterator() {

        return myLoops.iterator();

    }

    public void setControlStatementAssociatedWithJump(ControlStatement controlStatement) {
        this.matched = controlStatement;
    }

    /**
     * Pushes the pending statement, even when null, so SkipPrevious can restore it later through
     * setControlStatementAssociatedWithJump.
     */
    public void pushControlStatementAssociatedWithJump(Stack<ControlStatement> controlStatements) {
        controlStatements.push(matched);
    }


}
