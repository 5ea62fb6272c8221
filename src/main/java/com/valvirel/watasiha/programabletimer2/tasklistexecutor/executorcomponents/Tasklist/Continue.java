/*
 * Continue step: when all its conditions hold, LoopList's returnStartOrLeave picks between going
 * back to the loop start and leaving the loop. Otherwise the ordinary next index follows.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist;

public class Continue extends ControlStatement {
    @Override
    int getNextIndex(LoopList loopList) {
        if (matchCondition(loopList)) {
            return loopList.returnStartOrLeave(this);
        } else {
            return loopList.getNextIndexCaseNoCondition(this);
        }
    }

    @Override
    public TaskListElement getCopy() {
        Continue copy=new Continue();
        for (ConditionForControlStatement condition: getConditionForControlStatements())copy.add(condition.copy());
        return copy;
    }

}
