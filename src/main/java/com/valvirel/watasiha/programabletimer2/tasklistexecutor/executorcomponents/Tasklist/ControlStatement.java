/*
 * Base for steps that redirect execution of a task list. It keeps a list of loop-counter
 * conditions, tests them all against the counters LoopList reports for the step's index, and turns
 * them into text for display and storage. Subclasses choose the next index from the match result.
 * decode reads the text that getConditionsStringForDB produces.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist;

import android.text.TextUtils;

import java.util.ArrayList;

public abstract class ControlStatement extends TaskListElement {
    /**
     * In the stored form, separator joins the fields within one condition and conditionSeparator
     * ends each condition.
     */
    protected final String separator = ",";
    protected final String conditionSeparator = "&";

    ControlStatement(){}

    private ArrayList<ConditionForControlStatement> conditionForControlStatements = new ArrayList<>();

    @Override
    public String getLabelForView() {
        return getLabel() + "\n" + getConditionsString();
    }

    public String getLabel() {
        return getClass().getSimpleName();
    }

    public void add(ConditionForControlStatement c) {
        conditionForControlStatements.add(c);
    }

    public ArrayList<ConditionForControlStatement> getConditionForControlStatements() {
        return conditionForControlStatements;
    }

    public void clearConditions() {
        conditionForControlStatements.clear();
    }

    protected boolean matchCondition(LoopList loopList) {
        // every condition must hold for the counter of the loop "distance" levels out from the innermost
        ArrayList<Integer> wrapperCounter = loopList.getWrapperCounter(getIndex());
        for (ConditionForControlStatement condition : conditionForControlStatements) {
            // The innermost counter is last, so distance counts back from the end: with counters
            // [3,1,2] and distance 1 the index is 1, and counter 1 is tested. An empty condition
            // list matches.
            int targetIndex = wrapperCounter.size() - 1 - condition.getDistance();
            // A distance beyond the nesting depth, or a negative one, fails the whole test.
            if (targetIndex < 0 || wrapperCounter.size() - 1 < targetIndex || !condition.match(wrapperCounter.get(targetIndex))) {
                return false;
            }
        }
        return true;
    }

    protected String getConditionsString(){
        ArrayList<String> conditionStrings=new ArrayList<>();
        for (ConditionForControlStatement condition:this.conditionForControlStatements) {
            conditionStrings.add(condition.toString());
        }
        return "if "+TextUtils.join(" & ", conditionStrings);
    }

    public String getConditionsStringForDB() {
        StringBuilder str = new StringBuilder();
        for (ConditionForControlStatement condition : conditionForControlStatements) {
            // Each condition becomes operator symbol, distance, value and a trailing &, e.g.
            // >=,0,4& for NOT_LESS_THAN at distance 0 with value 4.
            str.append(condition.getOperator()).append(separator).append(condition.getDistance()).append(separator).append(condition.getValue()).append(conditionSeparator);
        }
        return str.toString();
    }

    public void decode(String conditionStringForDB) {
        conditionForControlStatements.clear();
        String[] oneconditions = conditionStringForDB.split(conditionSeparator);
        for (String onecondition : oneconditions) {
            if (onecondition.equals("")) continue;
            String[] aSingleCondition = onecondition.split(separator);
            if (aSingleCondition.length != 3) continue;
            // A non-numeric distance or value makes Integer.parseInt throw NumberFormatException.
            ConditionForControlStatement temp = new ConditionForControlStatement(Condition.Operator.decode(aSingleCondition[0]), Integer.parseInt(aSingleCondition[1]), Integer.parseInt(aSingleCondition[2]));
            conditionForControlStatements.add(temp);
        }
    }

    public void decodeCondition(String conditions){}
}
