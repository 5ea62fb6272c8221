/*
 * A variant of the pattern list for applying one pattern to several tasks: tapping a row passes
 * its id to the TaskListElementViewer instead of opening the editor. The parent still closes the
 * list after the tap.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view;

import android.app.Activity;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor.TaskListElementViewer;

/**
 * 複数タスクに設定するための読み上げパターンを選択するダイアログ
 */
public class DialogReadOutLoudPatternListForMultipleSelect
	extends DialogReadOutLoudPatternList
{
	private TaskListElementViewer taskListElementViewer;


	public DialogReadOutLoudPatternListForMultipleSelect(
		final Activity activity,
		TaskListElementViewer taskListElementViewer
	) {
		super(activity);

		this.taskListElementViewer = taskListElementViewer;
	}

	@Override
	public void onLabelClicked(int id, String label) {
		taskListElementViewer.setReadOutLoudPattern(id);
	}
}
