/*
 * Edit dialog for an existing loop. It fills the loop layout with the loop's start index, end
 * index and repeat count, and wires delete and ok buttons that act on that loop through
 * LoopListViewer. For the root loop, the delete button and both index fields are taken out of the
 * layout, leaving only the repeat count to change. Ok validates the range with the viewer before
 * writing the three values back and repainting.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.myLoop;

class DialogEditLoop extends DialogLoop {

    DialogEditLoop(final Context context, final myLoop editTarget, final LoopListViewer loopListViewer, TaskListElementViewer taskListElementViewer) {
        super(context);
        // Listeners are attached before setLoopInfo fills the fields, so the text watchers also
        // fire for the initial values. Root views are removed last, after they already hold the
        // loop's own values.
        setListener(editTarget, loopListViewer, taskListElementViewer);
        setLoopInfo(editTarget, taskListElementViewer);
        removeSectionEditorAndDeleteButtonIfTargetIsRoot(loopListViewer, editTarget);
    }

    private void removeSectionEditorAndDeleteButtonIfTargetIsRoot(LoopListViewer loopListViewer, myLoop target) {
        if(loopListViewer.isRoot(target)){
            LinearLayout buttons = dialog.findViewById(R.id.buttons);
            buttons.removeView(dialog.findViewById(R.id.delete));

            LinearLayout start_layout = dialog.findViewById(R.id.start_layout);
            // The detached EditTexts stay referenced by startIndex and endIndex and keep the text
            // setLoopInfo gave them. Ok therefore still reads the root's existing indices.
            start_layout.removeView(startIndex);

            LinearLayout end_layout = dialog.findViewById(R.id.end_layout);
            end_layout.removeView(endIndex);
        }
    }


    private void setListener(final myLoop loop, final LoopListViewer loopListViewer, TaskListElementViewer taskListElementViewer) {
        super.setListener(taskListElementViewer);

        dialog.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(dialog.getContext())
                        .setTitle(R.string.delete)
                        .setMessage(dialog.getContext().getString(R.string.confirmation_message_delete) + "\n" + loop.toString())
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which){
                                loopListViewer.remove(loop);
                                dialog.dismiss();
                                // The listener's dialog parameter shadows the field, so the
                                // qualified DialogEditLoop.this is needed to close the editor as
                                // well as the confirmation.
                                DialogEditLoop.this.dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!validInput(loopListViewer, loop)) showInvalidMessage();
                else {
                    loop.setStartIndex(getValue(startIndex));
                    loop.setEndIndex(getValue(endIndex));
                    loop.setNum(getValue(numberOfTimes));
                    loopListViewer.repaint();
                    dialog.dismiss();
                }
            }
        });
    }


    private boolean validInput(LoopListViewer loopListViewer, myLoop editTarget) {
        // Fails if any field is empty, if the repeat count is 0, or if the viewer rejects the
        // start/end range for this loop.
        return !isEmptyValueExist() && loopListViewer.isEditableSection(editTarget, getValue(startIndex), getValue(endIndex));
    }

    private void setLoopInfo(myLoop loop, TaskListElementViewer taskListElementViewer) {
        startIndex.setText("" + loop.getStartIndex());
        endIndex.setText("" + loop.getEndIndex());
        startIndexTimerLabel.setText(taskListElementViewer.getLabel(loop.getStartIndex()));
        endIndexTimerLabel.setText(taskListElementViewer.getLabel(loop.getEndIndex()));
        numberOfTimes.setText("" + loop.getNum());
        // Puts the cursor after the existing count so that typing extends it.
        numberOfTimes.setSelection(numberOfTimes.getText().toString().length());
    }
}
