/*
 * Edit dialog for an existing ControlStatement. It reuses the add dialog's layout and behavior,
 * preloads the statement's conditions and, for a Jump, shows its destination index. Its ok handler
 * rewrites the same statement object in place and asks the viewer to update it rather than add a
 * new element.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor;

import android.content.Context;
import android.view.View;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.ConditionForControlStatement;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.ControlStatement;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Jump;

/**
 目的：ControlStatementの編集用ダイアログ
 */
public class DialogEditControlStatement extends DialogAddControlStatement {

    DialogEditControlStatement(Context caller, ControlStatement target, TaskListElementViewer taskListElementViewer) {
        super(caller, target, taskListElementViewer);
        setTargetStatementInfo(target);
        // Only Jump statements carry a destination index to show.
        if (target instanceof Jump){
            destinationIndexView.setText("" + ((Jump) target).getDestinationIndex());
        }
    }

    private void setTargetStatementInfo(ControlStatement target) {
        for (ConditionForControlStatement condition : target.getConditionForControlStatements()) {
            addCondition(condition);
        }
    }

    @Override
    protected void setListener(final ControlStatement target, final TaskListElementViewer taskListElementViewer) {
        super.setListener(target, taskListElementViewer);

        // Set after super.setListener, so this handler is the one left on ok.
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(validInput()){
                    setDestinationIndex(target);
                    // Clearing before re-adding the dialog's list drops deleted rows and keeps
                    // retained conditions from being duplicated.
                    target.clearConditions();
                    for(ConditionForControlStatement condition : conditionForControlStatements) {
                        target.add(condition);
                    }
                    taskListElementViewer.updateElement(target);
                    dialog.dismiss();
                }else showInvalidMessage();
            }
        });
    }

}
