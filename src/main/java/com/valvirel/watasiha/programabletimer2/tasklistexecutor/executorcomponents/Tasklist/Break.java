/*
 * Break step: when all its conditions hold, it sets the counter of the innermost loop around its
 * index to 0 and returns the index right after that loop. Otherwise LoopList supplies the ordinary
 * next index.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist;

public class Break extends ControlStatement {
    @Override
    int getNextIndex(LoopList loopList) {
        if (matchCondition(loopList)) {
            myLoop thisLoop=loopList.getInnermost(getIndex());
            thisLoop.setCounter(0);
            return loopList.getIndexImmediatelyAfterLeavingLoop(thisLoop);
        }
        return loopList.getNextIndexCaseNoCondition(this);
    }

    @Override
    public TaskListElement getCopy() {
        Break copy=new Break();
        for (ConditionForControlStatement condition: getConditionForControlStatements())copy.add(condition.copy());
        return copy;
    }

}
