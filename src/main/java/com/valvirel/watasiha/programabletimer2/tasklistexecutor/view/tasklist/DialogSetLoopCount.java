/*
 * Dialog that shows a loop's first and last elements with their labels and lets the user type the
 * loop's current pass. The count is shown one-based while the loop stores it zero-based:
 * setLoopInfo displays counter + 1, and the OK listener stores the typed value minus one only
 * after validInput accepts it. Input outside 1 to the loop's num leaves the dialog open and shows
 * a message instead.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.tasklist;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListExecutor;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.TaskList;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.myLoop;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor.mDialog;

class DialogSetLoopCount extends mDialog {
  private TextView startIndex;
  private TextView endIndex;
  private TextView startIndexTimerLabel;
  private TextView endIndexTimerLabel;
  private EditText count;
  private TextView maxCount;

  /**
   * findViews must run before setListener and setLoopInfo, which both use the views it finds.
   */
  DialogSetLoopCount(TaskListExecutor taskListExecutor, myLoop editTarget, TaskList tasklist) {
    super(taskListExecutor.getMainActivity(), R.layout.dialog_set_loop_count);
    findViews();
    removeDeleteButton();
    setListener(editTarget);
    setLoopInfo(editTarget, tasklist);
  }

  private void findViews() {
    startIndex = dialog.findViewById(R.id.start_index);
    endIndex = dialog.findViewById(R.id.end_index);
    startIndexTimerLabel = dialog.findViewById(R.id.start_index_timer_label);
    endIndexTimerLabel= dialog.findViewById(R.id.end_index_timer_label);
    count = dialog.findViewById(R.id.count);
    maxCount = dialog.findViewById(R.id.max_count);
  }

  private void setListener(final myLoop editTarget) {
    dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!validInput(editTarget)) {
          showInvalidMessage();
        } else {
          // Typing 3 stores counter 2, converting back to the loop's zero-based count.
          editTarget.setCounter(getValue(count) - 1);
          dialog.dismiss();
        }
      }
    });
  }

  private boolean validInput(myLoop editTarget) {
    int mCount = getValue(count);

    // With num 5, the values 0 and 6 are rejected and 1 through 5 are accepted.
    return 1 <= mCount && mCount <= editTarget.getNum();
  }

  private void setLoopInfo(myLoop loop, TaskList taskList) {
    startIndex.setText(loop.getStartIndex() + "");
    endIndex.setText(loop.getEndIndex() + "");
    startIndexTimerLabel.setText(taskList.getElementLabel(loop.getStartIndex()));
    endIndexTimerLabel.setText(taskList.getElementLabel(loop.getEndIndex()));
    // A counter of 0 is shown as 1.
    count.setText((loop.getCounter() + 1) + "");
    maxCount.setText("/" + loop.getNum());
    // Places the caret after the prefilled number so the user can edit it directly.
    count.setSelection(count.getText().toString().length());
  }
}
