/*
 * One loop-counter test: it compares the counter of a loop, chosen by distance, against a fixed
 * value using the inherited operator, and renders itself for display and copying.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist;

public class ConditionForControlStatement extends Condition {
    /**
     * How many loop levels outward from the innermost enclosing loop the tested counter sits; 0 is
     * the innermost.
     */
    private int distance;
    private int value;

    public ConditionForControlStatement(Operator ope, int dist, int val) {
        operator = ope;
        distance = dist;
        value = val;
    }

    boolean match(int counterVal) {
        if (operator.equals(Operator.EQUAL)) {
            return counterVal == value;
        } else if (operator.equals(Operator.GREATER_THAN)) {
            return counterVal > value;
        } else if (operator.equals(Operator.LESS_THAN)) {
            return counterVal < value;
        } else if (operator.equals(Operator.MULTIPLE)) {
            // MULTIPLE holds when the counter is divisible by value: counter 6 with value 3
            // matches, 7 does not.
            return counterVal % value == 0;
        } else if (operator.equals(Operator.NOT_EQUAL)) {
            return counterVal != value;
        } else if (operator.equals(Operator.NOT_GREATER_THAN)) {
            return counterVal <= value;
        } else if (operator.equals(Operator.NOT_LESS_THAN)) {
            return counterVal >= value;
        } else if (operator.equals(Operator.NOT_MULTIPLE)) {
            return counterVal % value != 0;
        }
        return false;
    }

    int getDistance() {
        return distance;
    }

    int getValue() {
        return value;
    }

    /**
     * Multiples read as value|d plus distance, so value 3 at distance 0 gives 3|d0. Other
     * operators put the distance first: GREATER_THAN at distance 1 with value 2 gives d1>2.
     */
    public String toString() {
        if (operator ==Operator.MULTIPLE) {
            return value + "|d" + distance;
        }else if (operator ==Operator.NOT_MULTIPLE) {
            return value + "!|d" + distance;
        }
        return "d" + distance + operator.toString() + value;
    }

    public boolean equals(Object object) {
        if (object instanceof ConditionForControlStatement) {
            ConditionForControlStatement condition = (ConditionForControlStatement) object;
            return condition.distance == distance && condition.value == value && condition.operator.equals(operator);
        }
        return false;
    }

    /**
     * Builds a new instance with the same three fields, so a copied control statement does not
     * share condition objects with the one it was copied from.
     */
    ConditionForControlStatement copy() {
        return new ConditionForControlStatement(operator, distance, value);
    }
}
