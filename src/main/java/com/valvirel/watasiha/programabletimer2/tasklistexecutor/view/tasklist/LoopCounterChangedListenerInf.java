/*
 * Callback for a loop to report that its counter was set.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.tasklist;

public interface LoopCounterChangedListenerInf {
  void loopCountWasSet();
}
