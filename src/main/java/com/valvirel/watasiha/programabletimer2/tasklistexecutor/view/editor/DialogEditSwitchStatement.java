/*
 * Edit dialog for an existing SwitchContinue. Each JumpThenContinue entry is loaded as a row, and
 * ok replaces the entries of that same object with the dialog's list before asking the viewer to
 * update it.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor;

import android.content.Context;
import android.view.View;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.JumpThenContinue;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.SwitchContinue;

/**
 目的：SwitchContinueの編集用ダイアログ
 */
public class DialogEditSwitchStatement extends DialogAddSwitchStatement {

    DialogEditSwitchStatement(Context caller, SwitchContinue target, TaskListElementViewer taskListElementViewer) {
        super(caller, target, taskListElementViewer);
        setTargetStatementInfo(target);
    }

    private void setTargetStatementInfo(SwitchContinue target) {
        for (JumpThenContinue jumpThenContinue : target.getJumpThenContinueList()){
            // Each row takes the distance, operator and value the switch holds for that entry,
            // plus the entry's own destination index.
            addView(target.getDistance(jumpThenContinue), target.getOperator(jumpThenContinue), target.getValue(jumpThenContinue), jumpThenContinue.getDestinationIndex());
        }
    }

    @Override
    protected void setListener(final SwitchContinue target, final TaskListElementViewer taskListElementViewer) {
        super.setListener(target, taskListElementViewer);

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(validInput()){
                    // Clearing first leaves the switch with exactly the dialog's entries, in the
                    // dialog's order.
                    target.clearConditions();
                    for(JumpThenContinue jumpThenContinue : jumpThenContinues) {
                        target.add(jumpThenContinue);
                    }
                    taskListElementViewer.updateElement(target);
                    dialog.dismiss();
                }else showInvalidMessage();
            }
        });
    }

}
