/*
 * Edits a new ControlStatement in a dialog before it is added to the task list. The radio group
 * stores the chosen comparison in operator. Each "add condition" click turns operator, distance
 * and value into a ConditionForControlStatement, appends it to conditionForControlStatements and
 * shows it as a row that can be deleted and dragged. OK checks the input, sets the destination
 * when the statement is a Jump, copies the conditions into the statement in list order and hands
 * it to TaskListElementViewer.addElement. The destination field is hidden for any statement that
 * is not a Jump, and validInput uses that visibility to tell the two cases apart.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Condition;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.ConditionForControlStatement;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.ControlStatement;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Jump;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.mViewOpe;

import java.util.ArrayList;

/**
 * Only the class for Jump has destination field
 */
public class DialogAddControlStatement extends mDialog {
    protected EditText destinationIndexView;
    private EditText distanceView, valueView;
    /**
     * This list holds the conditions in the order they appear. The drag listener receives it, and
     * OK copies it into the statement.
     */
    protected ArrayList<ConditionForControlStatement> conditionForControlStatements = new ArrayList<>();
    /**
     * Only the radio listener writes this field, so it stays null until that listener has run at
     * least once.
     */
    private Condition.Operator operator;
    private RadioGroup operators;

    public DialogAddControlStatement(Context context, final ControlStatement toBeAdded, final TaskListElementViewer taskListElementViewer) {

        super(context, R.layout.dialog_control_statement);

        findViews();
        removeDeleteButton();
        setListener(toBeAdded, taskListElementViewer);
        // The check comes after setListener so that the listener can receive it and give operator
        // its first value, EQUAL.
        operators.check(R.id.equal);

        TextView typeView = dialog.findViewById(R.id.type);
        typeView.setText(toBeAdded.getLabelForView());
        // Hiding this layout also marks the statement as something other than a Jump for
        // validInput.
        if (!(toBeAdded instanceof Jump)) {
            dialog.findViewById(R.id.destination_layout).setVisibility(View.GONE);
        }

    }

    private void findViews() {
        destinationIndexView = dialog.findViewById(R.id.destination);
        distanceView = dialog.findViewById(R.id.distance);
        valueView = dialog.findViewById(R.id.value);
        operators = dialog.findViewById(R.id.operators);
    }

    /**
     * Only the class for Jump has destination field
     */
    protected void setListener(final ControlStatement toBeAdded, final TaskListElementViewer taskListElementViewer) {
        operators.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // An id with no matching case leaves operator at its previous value.
                switch (i) {
                    case R.id.equal:
                        operator = Condition.Operator.EQUAL;
                        break;
                    case R.id.not_equal:
                        operator = Condition.Operator.NOT_EQUAL;
                        break;
                    case R.id.smaller:
                        operator = Condition.Operator.LESS_THAN;
                        break;
                    case R.id.larger:
                        operator = Condition.Operator.GREATER_THAN;
                        break;
                    case R.id.not_smaller:
                        operator = Condition.Operator.NOT_LESS_THAN;
                        break;
                    case R.id.not_larger:
                        operator = Condition.Operator.NOT_GREATER_THAN;
                        break;
                    case R.id.multiple:
                        operator = Condition.Operator.MULTIPLE;
                        break;
                    case R.id.not_multiple:
                        operator = Condition.Operator.NOT_MULTIPLE;
                        break;
                }
            }
        });

        // add condition
        dialog.findViewById(R.id.addCondition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A condition is added only when distance and value are both filled and no equal
                // condition is already listed. After that, clearValue empties the value field but
                // keeps the distance.
                if (validInputForCondition()) {
                    addCondition(new ConditionForControlStatement(operator, getValue(distanceView), getValue(valueView)));
                    clearValue();
                } else {
                    showInvalidMessage();
                }
            }
        });

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validInput()) {
                    // The destination is set before the conditions are copied. On invalid input
                    // the dialog stays open and nothing reaches the statement.
                    setDestinationIndex(toBeAdded);
                    for (ConditionForControlStatement each : conditionForControlStatements) {
                        toBeAdded.add(each);
                    }
                    taskListElementViewer.addElement(toBeAdded);
                    dialog.dismiss();
                } else {
                    showInvalidMessage();
                }
            }
        });

        dialog.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(dialog.getContext())
                        .setMessage(dialog.getContext().getString(R.string.help_control_statement))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This dialog parameter hides the outer field, so only the help
                                // alert closes and the editor stays open.
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Only the class for Jump has destination field
     */
    protected boolean validInput() {
        // Visibility stands in for an instanceof check, which depends on the constructor having
        // hidden the layout for statements that are not a Jump.
        boolean isJump = dialog.findViewById(R.id.destination_layout).getVisibility() != View.GONE;
        if (isJump) {
            String strIndex = destinationIndexView.getText().toString();
            // "-1" or an empty field is rejected with a hint in the field. "0" and "3" are
            // accepted.
            if (strIndex.isEmpty() || Integer.parseInt(strIndex) < 0) {
                destinationIndexView.setHint("enter a number please");
                return false;
            }
        }
        // A statement with no conditions is rejected, even a Jump that has a valid destination.
        return conditionForControlStatements.size() > 0;
    }

    private boolean validInputForCondition() {
        return !isEmptyValueExistForCondition() && !existSame();
    }

    private boolean existSame() {
        // A candidate is built from the current inputs so that its equals method can be compared
        // with each listed condition.
        ConditionForControlStatement condition = new ConditionForControlStatement(operator, getValue(distanceView), getValue(valueView));
        for (ConditionForControlStatement already : conditionForControlStatements) {
            if (already.equals(condition)) {
                return true;
            }
        }
        return false;
    }

    protected void addCondition(ConditionForControlStatement conditionForControlStatement) {
        conditionForControlStatements.add(conditionForControlStatement);
        addView(conditionForControlStatement);
    }

    private void clearValue() {
        valueView.setText("");
        // The operator is reset to EQUAL through the radio listener, and the distance field is
        // deliberately left as it is.
        operators.check(R.id.equal);
    }

    private void remove(ConditionForControlStatement conditionForControlStatement, View conditionView) {
        // ArrayList.remove(Object) removes the first equal element. Duplicates are never added, so
        // that is the element this row shows.
        conditionForControlStatements.remove(conditionForControlStatement);
        LinearLayout layout = dialog.findViewById(R.id.conditions);
        layout.removeView(conditionView);
    }

    private void addView(final ConditionForControlStatement conditionForControlStatement) {
        final LinearLayout conditionView = new LinearLayout(dialog.getContext());
        LayoutInflater inflater = LayoutInflater.from(dialog.getContext());
        // inflate with a root attaches the layout to it and returns that root, so view is
        // conditionView. The wrapper lets the whole row be removed as one view.
        final View view = inflater.inflate(R.layout.textview_with_trash_box, conditionView);
        LinearLayout layout = dialog.findViewById(R.id.conditions);
        layout.addView(conditionView);

        TextView textView = view.findViewById(R.id.tv);
        // The blank lines above and below the text pad the row vertically.
        textView.setText("\n" + conditionForControlStatement.toString() + "\n");

        view.findViewById(R.id.trash_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(dialog.getContext())
                        .setTitle(R.string.delete)
                        .setMessage(dialog.getContext().getString(R.string.confirmation_message_delete) + "\n" + conditionForControlStatement.toString())
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                remove(conditionForControlStatement, conditionView);
                                // Here dialog is the confirmation alert, not the editor, so the
                                // editor stays open after the deletion.
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .show();
            }
        });

        // The drag listener receives the list together with the row, so dragging a row can act on
        // the same list that OK copies from.
        mViewOpe.setDragListener(dialog.findViewById(R.id.conditions),
                view.findViewById(R.id.drag_handle),
                conditionView,
                conditionForControlStatements
        );
    }

    private boolean isEmptyValueExistForCondition() {
        // getValue gives EMPTY_VALUE for an empty field.
        return getValue(distanceView) == EMPTY_VALUE || getValue(valueView) == EMPTY_VALUE;
    }

    private int getDestinationIndex() {
        // This parses the field without any check of its own. The OK path calls it only after
        // validInput has accepted the text for a Jump.
        return Integer.parseInt(destinationIndexView.getText().toString());
    }

    /**
     * Only the class for Jump has destination field
     */
    protected void setDestinationIndex(ControlStatement toBeAdded) {
        // Any other ControlStatement keeps its destination unchanged.
        if (toBeAdded instanceof Jump) {
            ((Jump) toBeAdded).setDestinationIndex(getDestinationIndex());
        }
    }
}
