/*
 * Timer-edit dialog bound to the Countdown singleton instead of a task. The label view is removed,
 * and once the inputs are applied Countdown updates its settings values and database. show targets
 * the singleton again and reloads its values every time the dialog opens.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view;

import android.app.Activity;
import android.widget.LinearLayout;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.editor.RingtoneSelector;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Countdown;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor.DialogEditTimer;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor.TaskListElementViewer;

public class DialogEditCountdown extends DialogEditTimer {
	public DialogEditCountdown(Activity activity, RingtoneSelector ringtoneSelector) {
		super(activity, null, ringtoneSelector);
		removeLabelView();
		setTarget(Countdown.getInstance());
	}

	@Override
	protected void setInputValuesToTarget(long durationUserInput) {

		super.setInputValuesToTarget(durationUserInput);
		Countdown.getInstance().updateSettingsValuesAndDB(activity);
	}

	/**
	 * Left empty because a countdown has no task-list row to refresh.
	 */
	@Override
	protected void updateTaskListElementViewer(TaskListElementViewer taskListElementViewer, Task task) {
	}

	private void removeLabelView() {
		LinearLayout taskbasedCountdown = dialog.findViewById(R.id.label_and_time);
		taskbasedCountdown.removeView(label);
	}

	@Override
	public void show() {
		setTarget(Countdown.getInstance());
		setTargetValuesToViews();
		dialog.show();
	}
}
