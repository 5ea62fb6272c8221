/*
 * Conditional jump to a fixed position in the task list. When all conditions hold, it returns the
 * index given by getNextIndexCaseMatchCondition, which subclasses override to add behaviour;
 * otherwise the normal next index is used. Its stored form puts the destination and the marker
 * jump in front of the conditions.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist;

public class Jump extends ControlStatement{
    /**
     * Target position; it stays 0 until it is set or decoded.
     */
    private int destinationIndex =0;
    private final String separatorForDestinationIndexAndConditions="jump";
    public Jump(){}

    @Override
    int getNextIndex(LoopList loopList) {
        if (matchCondition(loopList)) {
            // A destination equal to the jump's own index counts as an unmet condition, so
            // execution moves on instead of staying on this step.
            if(destinationIndex ==getIndex()) {
                return loopList.getNextIndexCaseNoCondition(this);
            }else {
                return getNextIndexCaseMatchCondition(loopList);
            }
        }else {
            return loopList.getNextIndexCaseNoCondition(this);
        }
    }

    protected int getNextIndexCaseMatchCondition(LoopList loopList) {
        return destinationIndex;
    }

    @Override
    public TaskListElement getCopy() {
        Jump copy=new Jump();
        copy.destinationIndex = destinationIndex;
        for (ConditionForControlStatement condition: getConditionForControlStatements())copy.add(condition.copy());
        return copy;
    }

    @Override
    public String getLabelForView() {
        return " → "+destinationIndex + ": " + "\n" + getConditionsString();
    }

    public String getConditionsStringForDB(){
        StringBuilder conditions=new StringBuilder();
        // Example: destination 5 with one GREATER_THAN test at distance 0 against 2 gives
        // 5jump>,0,2&.
        conditions.append(destinationIndex).append(separatorForDestinationIndexAndConditions);
        for (ConditionForControlStatement condition : getConditionForControlStatements()) {
            conditions.append(condition.getOperator())
                    .append(separator)
                    .append(condition.getDistance())
                    .append(separator)
                    .append(condition.getValue())
                    .append(conditionSeparator);
        }
        return conditions.toString();
    }

    /**
     * Input must contain "jump" with an integer before it, or parsing or reading destinationAndConditions[1] throws.
     * Malformed condition parts are skipped.
     */
    public void decode(String conditions){
        // Clearing first makes decode replace the existing conditions rather than add to them.
        getConditionForControlStatements().clear();
        // keep the trailing empty part so a jump without conditions decodes too
        String[] destinationAndConditions=conditions.split(separatorForDestinationIndexAndConditions, -1);
        destinationIndex=Integer.parseInt(destinationAndConditions[0]);
        // The empty part of a jump without conditions splits to one empty string, which the loop
        // skips.
        String[] oneconditions=destinationAndConditions[1].split(conditionSeparator);
        for(String onecondition:oneconditions){
            if (onecondition.equals(""))continue;
            String[] aSingleCondition=onecondition.split(separator);
            if(aSingleCondition.length!=3)continue;
            ConditionForControlStatement temp=new ConditionForControlStatement(Condition.Operator.decode(aSingleCondition[0]),Integer.parseInt(aSingleCondition[1]),Integer.parseInt(aSingleCondition[2]));
            getConditionForControlStatements().add(temp);
        }
    }
    public void setDestinationIndex(int destinationIndex) {
        this.destinationIndex=destinationIndex;
    }
    public int getDestinationIndex(){
        return destinationIndex;
    }
}
