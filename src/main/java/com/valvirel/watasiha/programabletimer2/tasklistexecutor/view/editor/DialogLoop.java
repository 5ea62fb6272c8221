/*
 * Base dialog for the loop editor layout. It finds the start index, end index and repeat-count
 * fields plus two labels, and keeps each label showing the viewer's label for the index typed
 * beside it. Subclasses call setListener to attach those watchers and use isEmptyValueExist to
 * check the fields before saving.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer2.R;

/**
 GraphicalUserInterface class DialogLoop (Loop editor dialog)
 */
class DialogLoop extends mDialog{
    /*
    id -> R.layout.dialog_edit_loop
     */
    protected EditText startIndex, endIndex, numberOfTimes;
    protected TextView startIndexTimerLabel, endIndexTimerLabel;

    protected DialogLoop(Context caller){
        super(caller, R.layout.dialog_edit_loop);
        findViews();
    }

    private void findViews() {
        startIndex = dialog.findViewById(R.id.start_index);
        endIndex = dialog.findViewById(R.id.end_index);
        startIndexTimerLabel = dialog.findViewById(R.id.start_index_timer_label);
        endIndexTimerLabel = dialog.findViewById(R.id.end_index_timer_label);
        numberOfTimes = dialog.findViewById(R.id.number_of_times);
    }



    protected void setListener(TaskListElementViewer taskListElementViewer) {
        addTextWatcher(startIndex, startIndexTimerLabel, taskListElementViewer);
        addTextWatcher(endIndex, endIndexTimerLabel, taskListElementViewer);
    }


    protected boolean isEmptyValueExist(){
        // A repeat count of 0 counts as missing, so zero repetitions are rejected like an empty
        // field.
        return getValue(startIndex) == EMPTY_VALUE || getValue(endIndex) == EMPTY_VALUE || getValue(numberOfTimes) == 0 || getValue(numberOfTimes) == EMPTY_VALUE;
    }

    protected void addTextWatcher(EditText editText, final TextView showResult, final TaskListElementViewer taskListElementViewer){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is skipped so that parseInt never receives an empty string; the label
                // then keeps what it showed before.
                if(!s.toString().equals("")){
                    String label = taskListElementViewer.getLabel(Integer.parseInt(s.toString()));
                    showResult.setText(label);
                }
            }
        });
    }
}
