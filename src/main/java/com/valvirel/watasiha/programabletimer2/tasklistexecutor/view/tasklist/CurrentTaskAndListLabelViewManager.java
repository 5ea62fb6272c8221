/*
 * Keeps a header view in step with the task list executor, showing the list label, the current
 * task's label, color and remaining time, and a bar whose width follows task progress. The
 * executor drives it through the component callbacks. start fills in the task's label, color, time
 * and bar, and each timer tick refreshes the time and bar. reset clears the view, while finishList
 * clears it and then shows the start and finishing times. createView must run before getView,
 * setListLabel, start, reset, finishList or onTick, since those dereference the view it builds.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.tasklist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.Settings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListExecutor;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.TaskListExecutorComponent;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.TimerObserver;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.TimerService;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.mTimer;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.CountState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.ExecutorState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.FinishState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.IdleState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.PauseState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.Time;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor.ColorPickerDialog;

/**
 * show/update/hide progress bar/remaining time under the current task's label
 *
 */

public class CurrentTaskAndListLabelViewManager implements TaskListExecutorComponent, TimerObserver {

  /**
   * Null until createView runs, then reused for the manager's lifetime.
   */
  private CurrentTaskAndListLabelView currentTaskAndListLabelView;

  /**
   * Source of every label, formatted time and progress value the view shows.
   */
  private TaskListExecutor taskListExecutor;

  public CurrentTaskAndListLabelViewManager(TaskListExecutor taskListExecutor) {
    this.taskListExecutor = taskListExecutor;
  }

  /**
   * Only the first call builds the view; a later call with another context keeps the view bound to
   * the first context.
   */
  public void createView(final Context c) {
    if (currentTaskAndListLabelView == null) {
      currentTaskAndListLabelView = new CurrentTaskAndListLabelView(c);
    }
  }

  /**
   * Font sizes are re-read from Settings on every fetch, so size changes made since the last fetch
   * take effect when the view is retrieved again.
   */
  public CurrentTaskAndListLabelView getView() {
    currentTaskAndListLabelView.setTextSize();
    return currentTaskAndListLabelView;
  }

  public void setListLabel() {
    currentTaskAndListLabelView.setListLabel();
  }

  /**
   * Every branch is empty; the display changes only through start, onTick, reset and finishList.
   */
  public void stateChanged(ExecutorState state) {
    if (state instanceof IdleState || state instanceof CountState || state instanceof PauseState) {
      // nop
    } else if (state instanceof FinishState) {

    } else {
    }
  }

  /**
   * The label comes from the executor rather than from the task argument, while the color comes
   * from the task itself.
   */
  public void start(Task task) {
    currentTaskAndListLabelView.setTaskLabel(taskListExecutor.getCurrentTaskLabel());
    currentTaskAndListLabelView.setColor(task.getColor());
    currentTaskAndListLabelView.setRemainingTime(taskListExecutor.getFormattedRemainingTime());
    // The bar is sized from the list label's current width, so before the first layout pass that
    // width is 0 and the bar stays empty.
    currentTaskAndListLabelView.setProgressBarLength();
  }

  public void pause(Task task) {
    // nop
  }

  public void resume(Task task) {
    // nop
  }

  public void finish(Task task) {
  }

  /**
   * Returns the labels to blank white text and shrinks the bar to nothing.
   */
  public void reset() {
    currentTaskAndListLabelView.clear();
  }

  /**
   * clear runs first so the color and bar are reset, then the finishing message overwrites the
   * emptied label and time fields.
   */
  public void finishList() {
    currentTaskAndListLabelView.clear();
    currentTaskAndListLabelView.showFinishingMessage();
  }

  public void startList() {
    // nop
  }

  /**
   * Only the time text and bar change on a tick; the label and color set in start remain.
   */
  public void onTick(mTimer tickedTimer) {
    currentTaskAndListLabelView.setRemainingTime(taskListExecutor.getFormattedRemainingTime());
    currentTaskAndListLabelView.setProgressBarLength();
  }

  public void onCreateService(TimerService timerService) {
    // nop
  }

  public void onDestroyService(TimerService timerService) {
    // nop
  }

  /**
   * Inner class so it can read the outer manager's executor directly.
   */
  public class CurrentTaskAndListLabelView extends LinearLayout {
    private TextView listLabelView;
    private TextView taskLabelView;
    private TextView remainingTimeView;
    private TextView progressBar;

    public CurrentTaskAndListLabelView(final Context c) {
      // Built from code only, so no XML attribute set is passed.
      super(c, null);

      LayoutInflater mInflater = LayoutInflater.from(c);
      // Inflating with this as the root attaches the layout inside this LinearLayout, so the views
      // below are looked up in this view.
      View baseLayout = mInflater.inflate(R.layout.current_task_and_list_label, this);

      listLabelView = baseLayout.findViewById(R.id.listLabel);
      taskLabelView = baseLayout.findViewById(R.id.taskLabel);
      remainingTimeView = baseLayout.findViewById(R.id.remainingTime);
      progressBar = baseLayout.findViewById(R.id.progressBar);

      // White until a task supplies its own color.
      setColor(Color.WHITE);

      remainingTimeView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Elapsed and total time on two lines of one long toast.
          CharSequence text = taskListExecutor.getElapsedTime() + "\n" + taskListExecutor.getTotalTime();
          Toast.makeText(c, text, Toast.LENGTH_LONG).show();
        }
      });
    }

    public void setTextSize() {
      listLabelView.setTextSize(Settings.fontSizeTaskListLabel);
      taskLabelView.setTextSize(Settings.fontSizeTaskLabel);
      remainingTimeView.setTextSize(Settings.fontSizeRemainingTime);
    }

    private void setListLabel() {
      listLabelView.setText(taskListExecutor.getListLabel());
    }

    private void setTaskLabel(String s) {
      taskLabelView.setText(s);
    }

    private void setRemainingTime(String s) {
      remainingTimeView.setText(s);
    }

    private void showFinishingMessage() {
      // The task label becomes the finished message, and the time field shows the start time, an
      // arrow and the finishing time on separate lines.
      setTaskLabel(getContext().getString(R.string.notification_list_finished));
      setRemainingTime(Time.getFormattedTime(taskListExecutor.getStartTimeMs()) +
          "\n↓ \n" + Time.getFormattedTime(taskListExecutor.getFinishingTime()));
    }

    private void clear() {
      setTaskLabel("");
      setRemainingTime("");
      setColor(Color.WHITE);
      setProgressBarLength(0);
    }

    /**
     * The list label is recolored too, so the whole header takes the current task's color.
     */
    private void setColor(int color) {
      ColorPickerDialog.setColor(listLabelView, color);
      ColorPickerDialog.setColor(taskLabelView, color);
      ColorPickerDialog.setColor(remainingTimeView, color);
    }

    /**
     * The bar is a fraction of the list label's width: with a 400 px label and progress 0.25 the
     * bar is 100 px, and the cast truncates any fraction.
     */
    private void setProgressBarLength() {
      setProgressBarLength((int) (listLabelView.getWidth() * taskListExecutor.getCurrentTaskProgress()));
    }

    /**
     * The bar is a TextView whose width is set directly in pixels.
     */
    private void setProgressBarLength(int length) {
      progressBar.setWidth(length);
    }
  }
}
