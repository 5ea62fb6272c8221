/*
 * Builds a SwitchContinue from a list of JumpThenContinue entries, using the same layout as the
 * control statement dialog. Each "add" click reads operator, distance, value and destination and
 * calls addView. addView creates a JumpThenContinue with that destination and one condition,
 * stores it in jumpThenContinues and shows a row that can be deleted and dragged. OK copies every
 * stored entry into switchContinue in list order and passes it to
 * TaskListElementViewer.addElement. The operator field is shared state, written by the radio
 * listener and read at each add.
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
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.JumpThenContinue;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.SwitchContinue;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.mViewOpe;

import java.util.ArrayList;

public class DialogAddSwitchStatement extends mDialog {
    private EditText destinationIndexView;
    private EditText distanceView, valueView;
    /**
     * One entry per added row, kept in display order. It is shared with the drag listener and
     * copied into switchContinue on OK.
     */
    protected ArrayList<JumpThenContinue> jumpThenContinues;
    private Condition.Operator operator;
    private RadioGroup operators;
    private SwitchContinue switchContinue;

    public DialogAddSwitchStatement(Context context, SwitchContinue switchContinue, final TaskListElementViewer taskListElementViewer) {

        super(context, R.layout.dialog_control_statement);

        this.switchContinue = switchContinue;

        findViews();
        removeDeleteButton();
        setListener(switchContinue, taskListElementViewer);

        TextView typeView = dialog.findViewById(R.id.type);
        typeView.setText(switchContinue.getLabelForView());

        // The list is created after setListener, but the listeners read it only when clicked, and
        // no click can happen before this constructor has run.
        jumpThenContinues = new ArrayList<>();
        // The check comes after setListener so that the listener can set operator to EQUAL before
        // the first add.
        operators.check(R.id.equal);

    }

    private void findViews() {
        destinationIndexView = dialog.findViewById(R.id.destination);
        distanceView = dialog.findViewById(R.id.distance);
        valueView = dialog.findViewById(R.id.value);
        operators = dialog.findViewById(R.id.operators);
    }

    protected void setListener(final SwitchContinue switchContinue, final TaskListElementViewer taskListElementViewer) {
        operators.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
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

        // add jumpthencontinue
        dialog.findViewById(R.id.addCondition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only value and destination are required, and distance falls back to 0. No
                // duplicate check is made, so equal entries can be added more than once.
                if (getValue(valueView) != EMPTY_VALUE && getValue(destinationIndexView) != EMPTY_VALUE) {
                    addView(getDistance(), operator, getValue(valueView), getValue(destinationIndexView));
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
                    // Entries are added in their current list order, which decides the order
                    // inside switchContinue.
                    for (JumpThenContinue jumpThenContinue : jumpThenContinues) {
                        switchContinue.add(jumpThenContinue);
                    }
                    taskListElementViewer.addElement(switchContinue);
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
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * A switch with no entries is rejected, and no other field is checked here.
     */
    protected boolean validInput() {
        return jumpThenContinues.size() > 0;
    }

    private int getDistance() {
        int value = getValue(distanceView);
        // An empty distance field, read as EMPTY_VALUE, becomes 0.
        return value == EMPTY_VALUE ? 0 : value;
    }

    /**
     * Unlike the control statement dialog, this keeps both the operator and the distance, so
     * consecutive entries can share them.
     */
    private void clearValue() {
        valueView.setText("");
        destinationIndexView.setText("");
    }

    private void remove(JumpThenContinue jumpThenContinue, View conditionView) {
        jumpThenContinues.remove(jumpThenContinue);
        LinearLayout layout = dialog.findViewById(R.id.conditions);
        layout.removeView(conditionView);
    }

    protected void addView(int distance, Condition.Operator operator, int value, int destinationIndex) {
        final LinearLayout conditionView = new LinearLayout(dialog.getContext());
        LayoutInflater inflater = LayoutInflater.from(dialog.getContext());
        final View view = inflater.inflate(R.layout.textview_with_trash_box, conditionView);
        LinearLayout layout = dialog.findViewById(R.id.conditions);
        layout.addView(conditionView);

        // Each row owns exactly one JumpThenContinue, holding one condition and one destination.
        final JumpThenContinue jumpThenContinue = new JumpThenContinue();
        jumpThenContinue.setDestinationIndex(destinationIndex);
        jumpThenContinue.add(new ConditionForControlStatement(operator, distance, value));
        jumpThenContinues.add(jumpThenContinue);

        final TextView tv = view.findViewById(R.id.tv);
        // With distance 3, value 5 and destination 2, the row text is a newline, "d3", the
        // operator's text, "5 → 2" and a newline. With distance 0, the "d" part is left out.
        String s = operator.toString() + value + " → " + destinationIndex;
        tv.setText((distance > 0 ? "\nd" + distance : "\n") + s + "\n");

        // The confirmation repeats the row's text, because no condition object with its own
        // toString is kept here.
        view.findViewById(R.id.trash_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(dialog.getContext())
                        .setTitle(R.string.delete)
                        .setMessage(dialog.getContext().getString(R.string.confirmation_message_delete) + "\n" + tv.getText().toString())
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // ArrayList.remove(Object) removes the first element equal to this
                                // entry, and then the row view is dropped.
                                remove(jumpThenContinue, conditionView);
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

        // The drag listener receives jumpThenContinues, so dragging a row can act on the same list
        // that OK copies from.
        mViewOpe.setDragListener(dialog.findViewById(R.id.conditions),
                view.findViewById(R.id.drag_handle),
                conditionView,
                jumpThenContinues
        );
    }

}
