/*
 * Picks the read-out-loud pattern for one Task: tapping a row stores its id in the task and shows
 * its label in result. Editing hands result and the task's current id to the editor through
 * getTextViewIdPair. A delete also notifies an EditorActivity host and blanks result when the
 * task's own pattern was the one removed.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view;

import android.app.Activity;
import android.util.Pair;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.EditorActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;

/**
 * 読み上げ文を選択するためのリストダイアログ
 */
public class DialogReadOutLoudPatternListForSelect
	extends DialogReadOutLoudPatternList
{
	private Task task;
	private TextView result;


	public DialogReadOutLoudPatternListForSelect(
		final Activity activity,
		final Task task,
		final TextView result
	) {
		super(activity);

		this.task = task;
		this.result = result;
	}

	@Override
	protected Pair<TextView, Integer> getTextViewIdPair() {
		return new Pair<>(result, task.getReadOutLoudPatternId());
	}

	@Override
	public void onLabelClicked(int id, String label) {
		task.setReadOutLoudPatternId(id);
		result.setText(label);
	}

	@Override
	void delete(int id) {
		super.delete(id);

		if (activity instanceof EditorActivity) {
			EditorActivity editorActivity = ((EditorActivity) activity);
			editorActivity.ReadOutLoudPatternWasDeleted(id);
		}

		// このタスクに設定されていた読み上げ文を削除していた場合はパターン表示も削除
		if (id == task.getReadOutLoudPatternId()) {
			result.setText("");
		}
	}
}
