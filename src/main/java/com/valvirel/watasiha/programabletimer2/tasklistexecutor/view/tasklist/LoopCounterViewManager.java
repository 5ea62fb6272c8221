/*
 * Shows a loop's pass as text such as " 3/12" in two TextViews and stretches one of them, the bar,
 * to a height proportional to the pass. The constructor registers this object as the loop's
 * listener and sets the counter to 0, so the loop can report changes through loopCountWasSet and
 * the display follows. The bar's full height comes either from the summed heights of the task
 * views in root's second child (updateBar) or once, after layout, from the bar's own height
 * (setViewHeight). evacuateCounter stores the counter in the bar's tag and restoreCounter reads it
 * back, so the first must run before the second.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.tasklist;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListExecutor;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.TaskList;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.myLoop;

/**
 *   TextView is used but name remains "bar" for now.
 */
public class LoopCounterViewManager implements LoopCounterChangedListenerInf {
  private TextView counterBar;
  private TextView counter;
  private myLoop loop;
  /**
   * Zero means not yet measured; setViewHeight only takes a measurement while it is still zero.
   */
  private int counterBarMaxHeight = 0;
  private LinearLayout root;

  LoopCounterViewManager(final TaskListExecutor taskListExecutor, LinearLayout root, TextView counterBar, TextView counter, final myLoop loop, final TaskList taskList) {
    this.counterBar = counterBar;
    this.counter = counter;
    this.loop = loop;
    this.root = root;

    loop.setListener(this);

    // The loop starts on its first pass whenever its view is built.
    loop.setCounter(0);

    counter.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        new DialogSetLoopCount(taskListExecutor, loop, taskList
        ).show();
      }
    });
  }

  @Override
  public void loopCountWasSet() {
    // For example, counter 2 and num 12 give " 3/12".
    String s = padToTwoChars(loop.getCounter() + 1) + "/" + padToTwoChars(loop.getNum());
    counter.setText(s);
    counterBar.setText(s);
    updateBarLength();
  }

  void updateBar() {
    counterBarMaxHeight = 0;
    // Root's second child is cast to the layout that holds the loop's element views, and the bar's
    // full height is the sum of their heights.
    LinearLayout taskView = (LinearLayout) root.getChildAt(1);
    for (int i = 0; i < taskView.getChildCount(); i++) {
      counterBarMaxHeight += taskView.getChildAt(i).getHeight();
    }

    updateBarLength();
  }

  private void updateBarLength() {
    // With a full height of 300, counter 1 and num 4, the bar is 300 * 2 / 4 = 150 px; integer
    // division truncates.
    int barLength = (counterBarMaxHeight * (loop.getCounter() + 1)) / loop.getNum();

    // A zero length, as before any height is known, leaves the bar's previous layout params in
    // place.
    if (barLength != 0) {
      counterBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barLength));
    }
  }

  /**
   * One-digit numbers get a leading space so "n/m" keeps a steady width; 10 and above are
   * unchanged.
   */
  private String padToTwoChars(int i) {
    if (i < 10)
      return " " + i;
    else
      return i + "";
  }

  void evacuateCounter() {
    counterBar.setTag(loop.getCounter());
  }

  void restoreCounter() {
    loop.setCounter((int) counterBar.getTag());
  }

  void setViewHeight() {
    ViewTreeObserver vto = counterBar.getViewTreeObserver();
    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Uses the bar's own height only if updateBar has not already set a full height.
        if (counterBarMaxHeight == 0) {
          counterBarMaxHeight = counterBar.getHeight();
          loopCountWasSet();
        }

        // The listener removes itself after the first layout so it runs once, and a dead observer
        // is skipped because calls on it throw.
        if (vto.isAlive()) {
          if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            vto.removeOnGlobalLayoutListener(this);
          } else {
            vto.removeGlobalOnLayoutListener(this);
          }
        }
      }
    });
  }
}
