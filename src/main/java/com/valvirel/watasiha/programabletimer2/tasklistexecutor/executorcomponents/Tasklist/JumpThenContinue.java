/*
 * Jump that, when its conditions hold, goes to its destination and registers a helper Continue
 * with LoopList. The helper has no conditions of its own, so it always matches. It passes the
 * innermost loop around this jump, not the one around the destination, to returnStartOrLeave.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist;

public class JumpThenContinue extends Jump {
    private Continue aContinue=new Continue(){
        @Override
        int getNextIndex(LoopList loopList) {
            if (matchCondition(loopList)) {
                return loopList.returnStartOrLeave(loopList.getInnermost(JumpThenContinue.this.getIndex()));
            } else {
                return loopList.getNextIndexCaseNoCondition(this);
            }
        }
    };

    @Override
    protected int getNextIndexCaseMatchCondition(LoopList loopList) {
        // The helper is placed at the destination, the same index this method returns.
        aContinue.setIndex(getDestinationIndex());
        loopList.setControlStatementAssociatedWithJump(aContinue);
        return getDestinationIndex();
    }

    @Override
    public String getLabelForView() {
        return " → "+getDestinationIndex() + " continue: " + "\n" + getConditionsString();
    }

    public TaskListElement getCopy() {
        JumpThenContinue copy=new JumpThenContinue();
        copy.setDestinationIndex(getDestinationIndex());
        for (ConditionForControlStatement condition: getConditionForControlStatements())copy.add(condition.copy());
        return copy;
    }

}
