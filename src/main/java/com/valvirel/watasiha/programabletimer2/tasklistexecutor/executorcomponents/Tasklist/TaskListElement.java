package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist;

/**
 * One row of a task list: a Task or a ControlStatement, placed by its index.
 */
public abstract class TaskListElement {
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public abstract String getLabelForView();

    abstract int getNextIndex(LoopList loopList);

    public abstract TaskListElement getCopy();
}
