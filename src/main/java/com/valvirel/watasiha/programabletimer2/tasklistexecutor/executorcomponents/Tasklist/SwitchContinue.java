/*
 * A control statement holding an ordered list of JumpThenContinue branches, each with conditions
 * and a destination. Asked for the next index, it takes the first branch whose condition matches
 * and lets that branch choose; with no match it falls back to LoopList's normal step and loop
 * handling. For storage each branch's own DB string is joined with a separator, and decode splits
 * them back into branches.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SwitchContinue extends ControlStatement{

    /**
     * String.split reads this as a regular expression; it has no special characters, so it splits
     * on the literal text.
     */
    private final String separator = "SwitchContinue";

    private List<JumpThenContinue> jumpThenContinueList;

    /**
     * Branch chosen by the last successful matchCondition; getNextIndex reads it right after
     * matching.
     */
    private JumpThenContinue matched;

    /**
     * Each added branch is given this statement's current index through setIndex.
     */
    public void add(JumpThenContinue jumpThenContinue) {
        jumpThenContinueList.add(jumpThenContinue);
        jumpThenContinue.setIndex(getIndex());
    }

    public SwitchContinue() {
        jumpThenContinueList = new ArrayList<>();
    }

    /**
     * List order is priority: the first matching branch wins and is kept in matched; a false
     * result leaves matched unchanged.
     */
    @Override
    public boolean matchCondition(LoopList loopList) {

        for(JumpThenContinue jtd : jumpThenContinueList){
            if( jtd.matchCondition(loopList)){
                matched = jtd;
                return true;
            }
        }
        return false;

    }


    @Override
    int getNextIndex(LoopList loopList) {

        if(matchCondition(loopList)){
            return matched.getNextIndex(loopList);
        }else{
            return loopList.getNextIndexCaseNoCondition(this);
        }

    }

    /**
     * Branches are added through add, so they take the new statement's index rather than this
     * one's.
     */
    @Override
    public TaskListElement getCopy() {

        SwitchContinue sc = new SwitchContinue();
        for(JumpThenContinue jtd : jumpThenContinueList){
            sc.add((JumpThenContinue) jtd.getCopy());
        }
        return sc;
    }

    /**
     * Per branch, the distance appears as "d" plus the number only when above 0, then the operator
     * text, value, arrow and destination: distance 2, value 3, destination 7 give "d2", the
     * operator, then "3→7, ". Only each branch's first condition is shown.
     */
    @Override
    public String getLabelForView() {

        StringBuilder sb = new StringBuilder();
        sb.append("switch ");
        for(JumpThenContinue jtd : jumpThenContinueList){
            int d = getDistance(jtd);
            if(d > 0){
                sb.append("d");
                sb.append(d);
            }
            sb.append(getOperator(jtd).toString());
            sb.append(getValue(jtd));

            sb.append("→");
            sb.append(jtd.getDestinationIndex());
            sb.append(", ");
        }

        return sb.toString();

    }

    @Override
    public String getConditionsStringForDB() {

        ArrayList<String> formatted = new ArrayList<>();
        for(JumpThenContinue jtd : jumpThenContinueList){
            formatted.add(jtd.getConditionsStringForDB());
        }

        return TextUtils.join(separator,formatted.toArray());




    }

    /**
     * Existing branches are cleared first. Java's split of an empty string returns one empty
     * element, so empty input still yields one branch decoded from "".
     */
    @Override
    public void decode(String conditionStringForDB) {
        jumpThenContinueList.clear();
        String[] split = conditionStringForDB.split(separator);
        for(String jumpThenContinueString : split){
            JumpThenContinue jtd = new JumpThenContinue();
            jtd.decode(jumpThenContinueString);
            add(jtd);
        }
    }
    /**
     * These three read only the branch's first condition; a branch with no conditions makes get(0)
     * throw IndexOutOfBoundsException.
     */
    public int getDistance(JumpThenContinue jumpThenContinue) {
        return jumpThenContinue.getConditionForControlStatements().get(0).getDistance();
    }
    public Condition.Operator getOperator(JumpThenContinue jumpThenContinue) {
        return jumpThenContinue.getConditionForControlStatements().get(0).getOperator();
    }
    public int getValue(JumpThenContinue jumpThenContinue) {
        return jumpThenContinue.getConditionForControlStatements().get(0).getValue();
    }


    /**
     * Returns the live list, so callers' changes affect this statement.
     */
    public List<JumpThenContinue> getJumpThenContinueList() {
        return jumpThenContinueList;
    }


    @Override
    public void clearConditions() {
        jumpThenContinueList.clear();
    }
}
