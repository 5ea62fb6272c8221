/*
 * Handles the OK step of creating a loop on top of DialogLoop, which owns the start, end and count
 * fields. OK accepts the input only when no field is empty and loopListViewer allows that
 * start–end section. It then builds a myLoop and refuses it with a toast if adding it would go
 * past the nest depth limit. Otherwise it adds and repaints the loop, then closes the dialog.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.myLoop;

public class DialogAddLoop extends DialogLoop {

    public DialogAddLoop(Context context, final LoopListViewer loopListViewer, TaskListElementViewer taskListElementViewer) {
        super(context);
        setListener(loopListViewer, taskListElementViewer);
        removeDeleteButton();
    }

    private void setListener(final LoopListViewer loopListViewer, TaskListElementViewer taskListElementViewer) {
        // The base listeners are installed first. Any OK listener they set is replaced below,
        // because a view keeps a single click listener.
        super.setListener(taskListElementViewer);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validInput(loopListViewer)) {
                    myLoop target = new myLoop(getValue(startIndex), getValue(endIndex), getValue(numberOfTimes));
                    // The depth check needs the built myLoop, so it runs after the section check.
                    // Invalid input and excess depth each show their own message.
                    if (!loopListViewer.exceedNestDepthLimit(target)) {
                        loopListViewer.add(target);
                        loopListViewer.repaint();
                        dialog.dismiss();
                    } else {
                        showExceedNestDepthMessage();
                    }
                } else {
                    showInvalidMessage();
                }
            }
        });
    }

    private boolean validInput(LoopListViewer loopListViewer) {
        // The emptiness test runs first, so the section check only receives values that were
        // actually entered.
        return !isEmptyValueExist()
                && loopListViewer.isAddiableSection(getValue(startIndex), getValue(endIndex));
    }

    private void showExceedNestDepthMessage() {
        Toast.makeText(dialog.getContext(), R.string.exceed_nest_depth_limit, Toast.LENGTH_SHORT).show();
    }
}
