/*
 * Jump that, when its conditions hold, goes to its destination and registers a helper Break with
 * LoopList. The helper has no conditions, so its matchCondition always succeeds. It then sets to 0
 * the counter of the innermost loop around this jump, not the one around the destination, and
 * leaves that loop.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist;

public class JumpThenBreak extends Jump{
    private Break aBreak=new Break(){
        @Override
        int getNextIndex(LoopList loopList) {
            if (matchCondition(loopList)) {
                myLoop thisLoop = loopList.getInnermost(JumpThenBreak.this.getIndex());
                thisLoop.setCounter(0);
                return loopList.getIndexImmediatelyAfterLeavingLoop(thisLoop);
            }
            return loopList.getNextIndexCaseNoCondition(this);
        }
    };

    @Override
    protected int getNextIndexCaseMatchCondition(LoopList loopList) {
        // The helper's index is set to the destination, so it sits where execution lands.
        aBreak.setIndex(getDestinationIndex());
        loopList.setControlStatementAssociatedWithJump(aBreak);
        return getDestinationIndex();
    }


    @Override
    public String getLabelForView() {
        return " → "+getDestinationIndex() + " break: " + "\n" + getConditionsString();
    }

    public TaskListElement getCopy() {
        JumpThenBreak copy=new JumpThenBreak();
        copy.setDestinationIndex(getDestinationIndex());
        for (ConditionForControlStatement condition: getConditionForControlStatements())copy.add(condition.copy());
        return copy;
    }
}
