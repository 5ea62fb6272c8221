/*
 * Reuses the timer edit dialog to edit the default timer values kept in the static Settings
 * fields. show() builds a fresh Task from those fields and loads it into the views. When the
 * parent applies the user's input through setInputValuesToTarget, the edited Task is saved through
 * DBSettings and then copied back into Settings, so the database and the in-memory defaults change
 * together.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view;

import android.app.Activity;
import android.widget.LinearLayout;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.Settings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBSettings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.editor.RingtoneSelector;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor.DialogEditTimer;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor.TaskListElementViewer;

/**
 * タイマーのデフォルト値を設定するダイアログ
 */
public class DialogEditTaskDefaultValues extends DialogEditTimer {
	public DialogEditTaskDefaultValues(
		Activity activity, RingtoneSelector ringtoneSelector
	) {
		// removeLabelView needs the dialog and label that this call builds, so it has to run after
		// super.
		super(activity, null, ringtoneSelector);

		// ラベルは必要ないので削除しておく
		removeLabelView();

		// 時間の制限も緩めておく
		this.durationLowerLimit = 0;
	}

	@Override
	protected void setInputValuesToTarget(long durationUserInput) {
		// super runs first so that target already holds the new input when it is saved and copied
		// into Settings.
		super.setInputValuesToTarget(durationUserInput);

		// DBに結果を保存する
		new DBSettings(activity).updateDefaultValues(target);

		updateSettingsValue();
	}

	private void updateSettingsValue() {
		Settings.defaultDuration = target.getDuration();
		Settings.defaultBgmRelativePath = target.getBgmRelativePath();
		Settings.defaultRingtoneUriString = target.getRingtoneUriString();
		Settings.defaultColor = target.getColorString();
		Settings.defaultReadOutLoudPatternId = target.getReadOutLoudPatternId();
	}

	private void removeLabelView() {
		LinearLayout layout = dialog.findViewById(R.id.label_and_time);
		layout.removeView(label);
	}

	@Override
	public void show() {
		// A new Task is built on every show, so reopening the dialog picks up defaults changed
		// since it was last shown.
		setTarget(getTaskWhichDefaultValuesSet());
		setTargetValuesToViews();
		dialog.show();
	}

	// デフォルト値をtargetに設定するためのTaskインスタンス
	private Task getTaskWhichDefaultValuesSet() {
		Task task = new Task(Settings.defaultDuration);
		task.setColor(Settings.defaultColor);
		task.setBgmRelativePath(Settings.defaultBgmRelativePath);
		task.setRingtoneUriString(Settings.defaultRingtoneUriString);
		task.setReadOutLoudPatternId(Settings.defaultReadOutLoudPatternId);

		return task;
	}

	// 値をtaskListElementViewerへ設定する処理は書くべきではないのでoverrideして中身を削除
	@Override
	protected void updateTaskListElementViewer(
		TaskListElementViewer taskListElementViewer, Task task
	) {
	}
}
