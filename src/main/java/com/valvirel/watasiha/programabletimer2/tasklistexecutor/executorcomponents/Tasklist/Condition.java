/*
 * Holds the comparison operator shared by condition types. Each operator maps to one symbol, used
 * both for display and in the stored text.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist;

public class Condition {

    public enum Operator {
        EQUAL("="), GREATER_THAN(">"), LESS_THAN("<"), MULTIPLE("%"), NOT_EQUAL("!="), NOT_GREATER_THAN("<="), NOT_LESS_THAN(">="), NOT_MULTIPLE("!%");

        private final String nameForDisp;

        Operator(String s) {
            nameForDisp = s;
        }

        public String toString() {
            return nameForDisp;
        }

        static public Operator decode(String ope) {
            for (Operator aoperator : Operator.values()) {
                if (aoperator.nameForDisp.equals(ope)) return aoperator;
            }
            // Any unmatched text, including null, falls back to EQUAL rather than failing.
            return EQUAL;
        }
    }

    protected Operator operator;
    protected Operator getOperator(){
        return operator;
    }
}
