/*
 * Holds a group of remaining-time conditions that must all hold at once, and converts the group to
 * and from its stored text. match asks each condition in list order and stops at the first one
 * that fails. An empty group therefore matches every tick, and a stateful condition placed after a
 * failing one is not asked at all on that tick. ReadOutLoudPattern joins several such groups with
 * " or ".
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.readoutloud;

import android.text.TextUtils;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Condition;

import java.util.ArrayList;
import java.util.Iterator;

public class ConditionConcatenatedAnd {
    /**
     * Used both in toString and in the stored text, and decode splits on it, so it must not occur
     * inside a single condition's encoding.
     */
    private final String SEPARATOR = " & ";
    private ArrayList<ConditionForSpeakRemainingTime> conditions;

    public ConditionConcatenatedAnd() {
        conditions = new ArrayList<>();
    }

    public boolean match(long remainingTime, long timerDuration) {
        for (ConditionForSpeakRemainingTime condition : conditions) {
            if (!condition.match(remainingTime, timerDuration)) {
                return false;
            }
        }
        return true;
    }

    public void add(ConditionForSpeakRemainingTime condition) {
        conditions.add(condition);
    }

    public void remove(ConditionForSpeakRemainingTime condition) {
        conditions.remove(condition);
    }

    public int size() {
        return conditions.size();
    }

    public void clear() {
        conditions.clear();
    }

    /**
     * Compares with ConditionForSpeakRemainingTime.equals, which looks at operator, time and
     * percent, not identity.
     */
    public boolean hasSameConditionAs(ConditionForSpeakRemainingTime tmp){
        for(ConditionForSpeakRemainingTime c : conditions){
            if(c.equals(tmp)){
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return TextUtils.join(SEPARATOR, conditions);
    }

    //----------- 以下 DB用関数 ------------
    String encodeForDB() {
        // Puts " & " between encodings and none after the last, so two conditions give "a & b" and
        // an empty group gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < conditions.size(); i++) {
            sb.append(conditions.get(i).encodeForDB());
            if (i != conditions.size() - 1) {
                sb.append(SEPARATOR);
            }
        }
        return sb.toString();
    }

    void decode(String fromDBSub) {
        // An empty set was encoded as "", which holds no condition.
        if(fromDBSub.equals("")){
            return;
        }
        // Appends to whatever the group already holds, so callers decode into a fresh group; each
        // piece's decode also sets its percent counter.
        String[] conditionStringArray = fromDBSub.split(SEPARATOR);
        ConditionForSpeakRemainingTime tmp;
        for (String s : conditionStringArray) {
            tmp = new ConditionForSpeakRemainingTime();
            tmp.decode(s);
            add(tmp);
        }
    }
    //----------- 以上 DB用関数 ------------

    public Iterator<ConditionForSpeakRemainingTime> getIterator() {
        return conditions.iterator();
    }

    /**
     * copy() keeps only operator, time and percent, so the copies do not carry the EQUAL latch or
     * the multiple counter.
     */
    public ArrayList<ConditionForSpeakRemainingTime> getCopyOfConditions() {
        ArrayList<ConditionForSpeakRemainingTime> tmps = new ArrayList<>();
        for (ConditionForSpeakRemainingTime c : conditions) {
            tmps.add(c.copy());
        }
        return tmps;
    }

    /**
     * Refills the existing list object, so a list obtained earlier from getConditions sees the
     * change.
     */
    public void setConditions(ArrayList<ConditionForSpeakRemainingTime> newConditions){
        conditions.clear();
        conditions.addAll(newConditions);
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof ConditionConcatenatedAnd)){
            return false;
        }
        ConditionConcatenatedAnd tmpObj = (ConditionConcatenatedAnd)obj;
        // Checking inclusion both ways makes {a, b} equal to {b, a} and to {a, a, b}, while {a}
        // and {a, b} differ.
        return hasAllConditionsOf(tmpObj) && tmpObj.hasAllConditionsOf(this);
    }

    private boolean hasAllConditionsOf(ConditionConcatenatedAnd c){
        Iterator<ConditionForSpeakRemainingTime> iterator = c.getIterator();
        while(iterator.hasNext()){
            ConditionForSpeakRemainingTime ccfspe = iterator.next();
            boolean tmpResult = false;
            for(ConditionForSpeakRemainingTime tmp: conditions){
                if(ccfspe.equals(tmp)){
                    tmpResult = true;
                    break;
                }
            }
            if(!tmpResult){
                return false;
            }
        }
        return true;
    }

    /**
     * True when any condition uses MULTIPLE, whether it counts fixed milliseconds or a percent;
     * ReadOutLoudPattern moves such groups to the front.
     */
    boolean hasPercentCondition(){
        for(ConditionForSpeakRemainingTime c: conditions){
            if(c.getOperator() == Condition.Operator.MULTIPLE){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list; edits made through it change this group.
     */
    public ArrayList<ConditionForSpeakRemainingTime> getConditions(){
        return conditions;
    }
}
