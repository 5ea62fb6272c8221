/*
 * One row of the task list for a single element: its label, plus for tasks the background-music
 * file name and the read-out-loud pattern name in the task's color, and an arrow whose color marks
 * the running or waiting element. Control statements show only the label, with the info and
 * read-out lines squashed to zero height. Tapping a task's label or info opens a confirmation
 * dialog, and on OK the list is reset and restarted from this element's index. The list manager
 * calls the setters again to refresh the row and closeStartHereDialog to dismiss an open
 * confirmation.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.tasklist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.Settings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListExecutor;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBReadOutLoudPattern;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.MainActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.ControlStatement;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.TaskListElement;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.mUtil;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor.ColorPickerDialog;

public class TaskListElementView extends LinearLayout {

  private final String TAG = getClass().getSimpleName();

  private TaskListExecutor taskListExecutor;
  private TaskListElement taskListElement;
  private TextView labelView;
  private TextView infoView;
  private TextView arrow;
  private TextView readOut;
  private AlertDialog startHereDialog;
  private DBReadOutLoudPattern dbReadOutLoudPattern;
  private int waitingColor;

  TaskListElementView(final MainActivity mainActivity, final TaskListViewManager taskListViewManager, final TaskListExecutor taskListExecutor, TaskListElement taskListElement) {
    super(mainActivity, null);

    // Database helper used to turn a task's pattern id into a label.
    dbReadOutLoudPattern = new DBReadOutLoudPattern(mainActivity);

    LayoutInflater mInflater = LayoutInflater.from(mainActivity);
    View baseLayout = mInflater.inflate(R.layout.task_list_element, this);

    labelView = baseLayout.findViewById(R.id.label);
    // The layout was inflated into this view, so lookups on this find the same children as on
    // baseLayout.
    infoView = findViewById(R.id.info);
    arrow = findViewById(R.id.arrow);
    readOut = baseLayout.findViewById(R.id.read_out);

    this.taskListExecutor = taskListExecutor;
    this.taskListElement = taskListElement;
    // Resolved once here and reused by every setWaitingColor call.
    waitingColor = ContextCompat.getColor(mainActivity, R.color.taskWaiting);

    setText();
    setReadOutLoudPattern();
    setBGMPath();
    setColor();
    setTextSize();

    // start here
    setStartHereListener(labelView, taskListViewManager);
    // Both the label and the info line open the same start-here dialog.
    setStartHereListener(infoView, taskListViewManager);
  }

  private void setStartHereListener(TextView tv, final TaskListViewManager taskListViewManager) {
    tv.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Control statements ignore taps; only a task can be a starting point.
        if (!(taskListElement instanceof Task)) return;

        // Kept in a field so closeStartHereDialog can dismiss it later.
        startHereDialog = new AlertDialog.Builder(taskListExecutor.getMainActivity())
            .setMessage(getContext().getString(R.string.confirmation_message_start_tapped_task) + "\n\n" +
                taskListElement.getLabelForView())
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                startHere(taskListViewManager, taskListExecutor);
                dialog.dismiss();
              }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
              }
            }).show();
      }
    });
  }

  /**
   * The counters are saved before the reset and restored after it, then the list starts at this
   * element's index, so it resumes with the loop passes it already had.
   */
  private void startHere(TaskListViewManager taskListViewManager, TaskListExecutor taskListExecutor) {
    // save and restore loop counters
    taskListViewManager.evacuateLoopCounters();
    taskListExecutor.reset();
    taskListViewManager.restoreLoopCounters();

    taskListExecutor.startList(taskListElement.getIndex());
  }

  void setText() {
    labelView.setText(taskListElement.getLabelForView());
    if (taskListElement instanceof ControlStatement) {
      // Zero height hides the info and read-out lines while keeping them in the layout.
      infoView.setHeight(0);
      readOut.setHeight(0);
    }
  }

  void setTextSize() {
    labelView.setTextSize(Settings.fontSizeTaskListElement);
    infoView.setTextSize(Settings.fontSizeBGM);
    readOut.setTextSize(Settings.fontSizeBGM);
    arrow.setTextSize(Settings.fontSizeArrow);
  }

  /**
   * Non-task elements keep the layout's default colors.
   */
  public void setColor() {
    if (taskListElement instanceof Task) {
      int color = ((Task) taskListElement).getColor();
      ColorPickerDialog.setColor(labelView, color);
      ColorPickerDialog.setColor(infoView, color);
      ColorPickerDialog.setColor(readOut, color);
    }
  }

  void setReadOutLoudPattern() {
    if (taskListElement instanceof Task) {
      // The label is read from the database on each call using the task's pattern id, then
      // prefixed with " : ".
      String readOutLoudLabel = dbReadOutLoudPattern.selectLabel(((Task) taskListElement).getReadOutLoudPatternId());
      readOut.setText(" : " + readOutLoudLabel);
    }
  }

  private void setBGMPath() {
    if (taskListElement instanceof Task) {
      // A path such as "/Music/rain.mp3" becomes "rain", since each occurrence of ".mp3" and
      // "/Music/" is removed.
      String label = ((Task) taskListElement).getBgmRelativePath().replace(".mp3", "");
      label = label.replace("/Music/", "");
      infoView.setText(label);
    }
  }

  void setWaitingColor() {
    setArrowColor(waitingColor);
  }

  /**
   * The arrow is black while counting down; otherwise a task gets a random color and a control
   * statement keeps its current arrow color.
   */
  void showArrow() {
    if (taskListExecutor.isCountingdown()) {
      setArrowColor(Color.BLACK);
    } else {
      if (taskListElement instanceof Task) {
        setArrowColor(mUtil.getRandomColor());
      }
    }
  }

  private void setArrowColor(int color) {
    arrow.setBackgroundColor(color);
  }

  /**
   * Does nothing if no dialog has been built yet; otherwise dismisses the most recently built one.
   */
  void closeStartHereDialog() {
    if (startHereDialog != null) {
      startHereDialog.dismiss();
    }
  }
}
