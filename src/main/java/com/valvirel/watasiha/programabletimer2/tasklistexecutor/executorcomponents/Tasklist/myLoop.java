/*
 * Describes a repeated section of positions from startIndex to endIndex, both inclusive, that runs
 * num times, with counter holding the passes done so far. Each counter change goes through
 * setCounter, which calls the optional listener. The range predicates compare this section with
 * another start and end pair, both inclusive.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.tasklist.LoopCounterChangedListenerInf;

public class myLoop{
    private int startIndex;
    private int endIndex;
    private int counter;
    private int num;
    private LoopCounterChangedListenerInf listener;

    public myLoop(int startIndex, int endIndex, int num) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.num = num;
        this.setCounter(0);
    }

    /**
     * Goes through setCounter so that the listener is called.
     */
    public void incrementCount() { this.setCounter(this.getCounter() + 1); }
    /**
     * A loop with num 0 counts as completed from the start.
     */
    boolean isCompleted() { return counter >= num; }
    /**
     * Both ends are included, so a loop from 2 to 4 has length 3.
     */
    public int getSectionLength() { return endIndex - startIndex + 1; }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
        // The constructor also passes through here, but no listener is set yet at that point.
        if(listener != null) listener.loopCountWasSet();
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }
    public void setNum(int num) {this.num = num;}
    public int getNum() {return  num;}

    public boolean contain(int taskIndex) { return startIndex <= taskIndex && taskIndex <= endIndex; }

    public void setListener(LoopCounterChangedListenerInf listener) {this.listener = listener;}

    public void incrementEndIndex() {
        endIndex++;
    }

    /**
     * Example: a loop from 2 to 4 and a range from 5 to 7 are disjoint, while a range from 4 to 7
     * overlaps it.
     */
    boolean isDisjoint(int start, int end) {
        return end < getStartIndex() || start > getEndIndex();
    }
    /**
     * True when this loop lies inside the given range; with include below, both are true for the
     * same section.
     */
    boolean isIncluded(int start, int end) {
        return start <= getStartIndex() && getEndIndex() <= end;
    }
    boolean include(int start, int end) {
        return getStartIndex() <= start && end <= getEndIndex();
    }
    boolean isSameSectionAs(int start, int end) {
        return start == getStartIndex() && end == getEndIndex();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("from " + startIndex + " to " + endIndex).append("\n");
        sb.append(num + "times");
        return sb.toString();
    }

    public boolean biggerThan(int start) {
        // True only for a start strictly after the given position.
        return startIndex > start;
    }

    /**
     * Moves the end of the loop back to the given limit when the limit lies inside the loop;
     * otherwise the loop is left unchanged.
     */
    public void cutExceededSection(int end) {
        // Example: a loop from 2 to 6 cut at 4 becomes 2 to 4, while a cut at 8 leaves it
        // unchanged.
        if(startIndex <= end && end <= endIndex) {
            endIndex = end;
            return;
        }
    }
}
