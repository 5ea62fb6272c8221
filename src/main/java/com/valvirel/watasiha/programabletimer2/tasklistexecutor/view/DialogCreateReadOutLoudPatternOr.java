/*
 * Edits one ReadOutLoudPattern: label and memo fields plus a list of AND groups. Each group is
 * shown as a row that opens DialogCreateReadOutLoudPatternAnd in edit mode when tapped, asks
 * before deleting from its trash box, and has a drag handle. The add button opens the AND dialog
 * with a new empty group in adding mode. That dialog calls back into
 * addIfSameConditionDoesNotExist, remove, hasSameConditionAs and repaintConditionViews. OK writes
 * the label and memo into the pattern and saves it; on dismiss, the optional TextView is refreshed
 * with the label read from the database by its paired id.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBReadOutLoudPattern;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.readoutloud.ConditionConcatenatedAnd;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.readoutloud.ReadOutLoudPattern;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.mViewOpe;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor.mDialog;

import java.util.Iterator;

public class DialogCreateReadOutLoudPatternOr extends mDialog {
	private EditText label;
	private EditText memo;
	private ReadOutLoudPattern readOutLoudPattern;
	/**
	 * Optional TextView and pattern id whose label is refreshed on dismiss; null means there is
	 * nothing to refresh.
	 */
	private Pair<TextView, Integer> textViewIdPair;

	public DialogCreateReadOutLoudPatternOr(
			Context context,
			final ReadOutLoudPattern readOutLoudPattern,
			Pair<TextView, Integer> textViewIdPair) {
		super(context, R.layout.dialog_create_read_out_loud_pattern_or);
		this.readOutLoudPattern = readOutLoudPattern;
		this.textViewIdPair = textViewIdPair;

		dialog.setCancelable(false);
		findViews();
		removeDeleteButton();
		setListener();
		showLabel();
		showMemo();
		repaintConditionViews();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				updateLabel();
			}
		});
	}

	/**
	 * Reads the label for the id from the database; the pair is cleared after use, so later
	 * dismissals do not read it again.
	 */
	private void updateLabel() {
		if (textViewIdPair != null) {
			DBReadOutLoudPattern db = new DBReadOutLoudPattern(dialog.getContext());
			textViewIdPair.first.setText(db.selectLabel(textViewIdPair.second.intValue()));
			textViewIdPair = null;
		}
	}

	private void findViews() {

		label = dialog.findViewById(R.id.pattern_label);
		memo = dialog.findViewById(R.id.memo);

	}

	private void showMemo() {
		memo.setText(readOutLoudPattern.getMemo());
	}
	private void showLabel() {
		label.setText(readOutLoudPattern.getLabel());
	}
	/**
	 * Rebuilds every row from the pattern; the AND dialog calls this after an edit, because the
	 * group's text may have changed.
	 */
	void repaintConditionViews() {
		removeAllConditionViews();
		addConditionViews();
	}
	private void removeAllConditionViews() {
		LinearLayout views = dialog.findViewById(R.id.conditions);
		views.removeAllViews();
	}

	private void addConditionViews() {

		Iterator<ConditionConcatenatedAnd> iter = readOutLoudPattern.getIterator();

		while (iter.hasNext()) {
			addView(iter.next());
		}
	}

	protected void setListener() {

		dialog.findViewById(R.id.addCondition).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogCreateReadOutLoudPatternAnd(
						dialog.getContext(),
						new ConditionConcatenatedAnd(),
						DialogCreateReadOutLoudPatternOr.this,
						true).show();
			}
		});

		dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validInput()) {

					readOutLoudPattern.setLabel(label.getText().toString());
					readOutLoudPattern.setMemo(memo.getText().toString());
					readOutLoudPattern.save();
					dialog.dismiss();
				} else {
					showInvalidMessage();
				}
			}
		});

		dialog.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(dialog.getContext())
						.setMessage(dialog.getContext().getString(R.string.help_read_out_loud_or))
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
			}
		});
	}

	/**
	 * Accepts any input, including an empty label and an empty list of groups.
	 */
	private boolean validInput() {
		return true;
	}
	/**
	 * Keeps the pattern free of equal groups; a new group equal to an existing one is dropped
	 * without notice.
	 */
	void addIfSameConditionDoesNotExist(ConditionConcatenatedAnd conditionConcatenatedAnd) {
		if (!readOutLoudPattern.hasSameConditionAs(conditionConcatenatedAnd)) {
			readOutLoudPattern.add(conditionConcatenatedAnd);
			addView(conditionConcatenatedAnd);
		}
	}
	private void remove(ConditionConcatenatedAnd conditionConcatenatedAnd, View viewForConditionConcatenatedAnd) {
		readOutLoudPattern.remove(conditionConcatenatedAnd);

		LinearLayout views = dialog.findViewById(R.id.conditions);
		views.removeView(viewForConditionConcatenatedAnd);
	}
	/**
	 * Changes only the model, leaving the rows alone; the AND dialog calls repaintConditionViews
	 * right after this.
	 */
	void remove(ConditionConcatenatedAnd conditionConcatenatedAnd) {
		readOutLoudPattern.remove(conditionConcatenatedAnd);
	}

	private void addView(final ConditionConcatenatedAnd conditionConcatenatedAnd) {

		final LinearLayout conditionView = new LinearLayout(dialog.getContext());
		View found = LayoutInflater.from(dialog.getContext()).inflate(R.layout.textview_with_trash_box, conditionView);

		((LinearLayout) dialog.findViewById(R.id.conditions)).addView(conditionView);

		TextView tv = found.findViewById(R.id.tv);
		tv.setText("\n" + conditionConcatenatedAnd.toString() + "\n");

		found.findViewById(R.id.trash_box).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(dialog.getContext())
						.setTitle(R.string.delete)
						.setMessage(dialog.getContext().getString(R.string.confirmation_message_delete) + "\n" + conditionConcatenatedAnd.toString())
						.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								remove(conditionConcatenatedAnd, conditionView);
								dialog.dismiss();
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//do nothing
							}
						})
						.show();
			}
		});

		// Opens the AND dialog in edit mode on this same group object, so its changes apply to
		// this pattern directly.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogCreateReadOutLoudPatternAnd(dialog.getContext(), conditionConcatenatedAnd, DialogCreateReadOutLoudPatternOr.this, false).show();
			}
		});

		// Passes the pattern's live group list along with the layout, handle and row to
		// mViewOpe.setDragListener.
		mViewOpe.setDragListener(
				dialog.findViewById(R.id.conditions),
				found.findViewById(R.id.drag_handle),
				conditionView,
				readOutLoudPattern.getConditions());
	}

	boolean hasSameConditionAs(ConditionConcatenatedAnd conditionConcatenatedAnd) {
		return readOutLoudPattern.hasSameConditionAs(conditionConcatenatedAnd);
	}
}
