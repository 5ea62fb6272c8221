/*
 * Represents one rule for when to speak the remaining time, comparing remaining milliseconds
 * against either a fixed time or a percentage of the timer's length. match takes the fixed-time
 * branch when time is positive and the percent branch otherwise. With a percent, the EQUAL and
 * MULTIPLE operators keep state: EQUAL fires once and then latches, and MULTIPLE counts down
 * through evenly spaced thresholds whose count decode sets. Each rule is stored as operator, time
 * and percent joined by commas.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.readoutloud;

import android.util.Log;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Condition;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.Time;

public class ConditionForSpeakRemainingTime extends Condition {
    /**
     * Shared by every instance; a firing percent EQUAL or MULTIPLE rule sets it true, and nothing
     * here clears it.
     */
    public static boolean matchPercentEqualOrMultiple = false;
    /**
     * Goes in whichever of time or percent is unused; as a time it is not positive, so the percent
     * branch is taken.
     */
    public static final int NOT_USE_VALUE = -1;

    private long time;
    private int percent;
    /**
     * Number of MULTIPLE thresholds still to fire; decode sets it and each percent MULTIPLE match
     * lowers it by one.
     */
    private int multipleCounter;
    /**
     * Latch so a percent EQUAL rule fires only on the first tick at or below its threshold.
     */
    private boolean matchedPercentEqual = false;
    private final String SEPARATOR = ",";

    ConditionForSpeakRemainingTime() {
    }

    public ConditionForSpeakRemainingTime(Operator operator, long time, int percent) {
        this.operator = operator;
        this.time = time;
        this.percent = percent;
    }

    boolean match(long remainingTime, long timerDuration) {
        //該当するものがmatchTimeにするか、matchPercentにするのかわかる
        if (time > 0) {
            return matchTime(remainingTime);
        } else {
            return matchPercent(remainingTime, timerDuration);
        }
    }

    private boolean matchTime(long remainingTime) {
        if (operator.equals(Operator.EQUAL)) {
            if (remainingTime == time) {
                return true;
            }
        } else if (operator.equals(Operator.GREATER_THAN)) {
            if (remainingTime > time) {
                return true;
            }
        } else if (operator.equals(Operator.LESS_THAN)) {
            if (remainingTime < time) {
                return true;
            }
        } else if (operator.equals(Operator.MULTIPLE)) {
            // With time 11000, remaining times 55000 and 44000 match, but 50000 does not.
            if (remainingTime % time == 0) {
                return true;
            }
        }
        return false;
    }

    //ex) 残り10% -> 閾値 = timerDuration * 10 / 100 で判定
    private boolean matchPercent(long remainingTime, long timerDuration) {
        long threasholdTime = timerDuration * percent / 100;
        boolean matchResult = false;
        if (operator.equals(Operator.EQUAL)) {
            // Uses <= so the rule fires on the first tick at or below the threshold even if no
            // tick lands on it exactly; the latch then blocks any repeat.
            if (remainingTime <= threasholdTime && !matchedPercentEqual) {
                matchResult = true;
                matchedPercentEqual = true;
                matchPercentEqualOrMultiple = true;
            }
        } else if (operator.equals(Operator.GREATER_THAN)) {
            if (remainingTime > threasholdTime) {
                matchResult = true;
            }
        } else if (operator.equals(Operator.LESS_THAN)) {
            if (remainingTime < threasholdTime) {
                matchResult = true;
            }
        } else if (operator.equals(Operator.MULTIPLE)) {
            //残り個数を出す
            if (remainingTime <= (threasholdTime * multipleCounter)) {
                matchResult = true;
                matchPercentEqualOrMultiple = true;
                // Each decrement moves the target down one step: with 25 percent of 60000 the rule
                // fires at or below 45000, then 30000, then 15000, then 0.
                multipleCounter--;
            }
        }
        Log.e("", "matchPercent multipleCounter" + multipleCounter);

        return matchResult;
    }

    private String getValueString() {
        if (time > 0) {
            return Time.toString(time);
        } else {
            return percent + "% of duration ";
        }
    }

    public String toString() {
        if (operator == Operator.MULTIPLE) {
            return "( " + getValueString() + " | rt )";
        } else {
            return "( rt " + operator.toString() + " " + getValueString() + " )";
        }
    }

    //----------- 以下　ＤＢ用関数 ----------
    String encodeForDB() {
        // Produces operator,time,percent using the operator's toString, which decode reads back
        // through Operator.decode.
        StringBuilder sb = new StringBuilder();
        sb.append(operator.toString());
        sb.append(SEPARATOR);
        sb.append(time);
        sb.append(SEPARATOR);
        sb.append(percent);
        return sb.toString();
    }

    void decode(String fromDBSubSub) {
        // Expects exactly that three-part form; a piece with fewer parts or non-numeric values
        // throws rather than being skipped.
        String[] tmpStrArray = fromDBSubSub.split(SEPARATOR);
        operator = Operator.decode(tmpStrArray[0]);
        time = Long.parseLong(tmpStrArray[1]);
        percent = Integer.parseInt(tmpStrArray[2]);
        // decode is the only place here that sets the counter.
        initMultipleCounter();
    }
    //----------- 以上　ＤＢ用関数 ----------

    private void initMultipleCounter(){
        if(percent > 0){
            // The step count is 100/percent, minus one when percent divides 100 evenly so the
            // full-duration point is dropped. For example, 25 gives 3 steps (75, 50 and 25
            // percent), and 30 gives 3 steps (90, 60 and 30 percent).
            multipleCounter = (int)Math.floor(100/percent);
            if(100 % percent == 0){
                multipleCounter--;
            }
        }else{
            //十分に大きい値にする
            multipleCounter = Integer.MAX_VALUE;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof ConditionForSpeakRemainingTime)){
            return false;
        }
        ConditionForSpeakRemainingTime tmpObj = (ConditionForSpeakRemainingTime)obj;
        // Ignores matching state, so a rule that has fired still equals a fresh copy of itself.
        if(tmpObj.time == time && tmpObj.percent == percent && tmpObj.operator.equals(operator)){
            return true;
        }
        return false;
    }

    ConditionForSpeakRemainingTime copy(){
        return new ConditionForSpeakRemainingTime(operator, time, percent);
    }

    @Override
    public Operator getOperator() {
        return super.getOperator();
    }
}
