/*
 * Builds one AND group of remaining-time speech conditions. The user picks an operator with radio
 * buttons and enters either a time (one hour digit, two-digit minutes and seconds) or a percent;
 * add appends a ConditionForSpeakRemainingTime to the shared ConditionConcatenatedAnd and shows it
 * as a row with delete and drag controls. OK hands the group to the parent OR dialog: it is added
 * there when the dialog was opened for a new group, or the parent's rows are repainted when an
 * existing group was edited in place. When editing, the constructor copies the conditions so that
 * cancel can put them back.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Condition;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.readoutloud.ConditionConcatenatedAnd;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.readoutloud.ConditionForSpeakRemainingTime;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.Time;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.mViewOpe;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor.mDialog;

import java.util.ArrayList;
import java.util.Iterator;

public class DialogCreateReadOutLoudPatternAnd extends mDialog {
	private Condition.Operator operator;
	protected NumberPicker hour;
	protected NumberPicker minute10;
	protected NumberPicker minute1;
	protected NumberPicker second10;
	protected NumberPicker second1;
	protected NumberPicker percent;
	private RadioGroup operators;
	private LinearLayout viewForInput;
	private LinearLayout viewsInputTime;
	private LinearLayout viewsInputPercent;
	/**
	 * Records which input panel is shown; getTimeValue and getPercentValue use it to fill one
	 * value and set the other to -1.
	 */
	private boolean inputByTime = false;
	private DialogCreateReadOutLoudPatternOr dialogCreateReadOutLoudPatternOr;
	private ConditionConcatenatedAnd conditionConcatenatedAnd;
	/**
	 * Copy of the group's conditions, taken only when editing an existing group and left null when
	 * adding a new one.
	 */
	private ArrayList<ConditionForSpeakRemainingTime> forRestore;
	/**
	 * True when the group is new and must be handed to the parent on OK; false when the parent
	 * already holds it and it is edited in place.
	 */
	private boolean dialogOpenedToAddCondition;

	public DialogCreateReadOutLoudPatternAnd(
			Context context,
			final ConditionConcatenatedAnd conditionConcatenatedAnd,
			DialogCreateReadOutLoudPatternOr dialogCreateReadOutLoudPatternOr,
			boolean dialogOpenedToAddCondition) {
		super(context, R.layout.dialog_create_read_out_loud_pattern_and);

		this.dialogCreateReadOutLoudPatternOr = dialogCreateReadOutLoudPatternOr;
		this.conditionConcatenatedAnd = conditionConcatenatedAnd;
		this.dialogOpenedToAddCondition = dialogOpenedToAddCondition;


		// With cancel disabled, OK and cancel are the only exits, and both settle what happens to
		// the group.
		dialog.setCancelable(false);
		findViews();
		setPickerRange();
		removeDeleteButton();
		// The listener is installed before the equal button is checked, so a selection change made
		// by that call is reported and stored in operator.
		setListener();
		operators.check(R.id.equal);
		showViewsForInputTime();
		addConditionViews();

		// The copy is taken after the rows are built, and cancel later writes it back into the
		// group.
		if (!dialogOpenedToAddCondition) {
			forRestore = conditionConcatenatedAnd.getCopyOfConditions();
		}
	}

	/**
	 * Both panels are kept in fields, so switching reattaches the same views and their picker
	 * values survive the swap.
	 */
	private void showViewsForInputTime() {
		viewForInput.removeAllViews();
		viewForInput.addView(viewsInputTime);
		inputByTime = true;
	}

	private void showViewsForInputPercent() {
		viewForInput.removeAllViews();
		viewForInput.addView(viewsInputPercent);
		inputByTime = false;
	}


	private void addConditionViews() {

		Iterator<ConditionForSpeakRemainingTime> iter = conditionConcatenatedAnd.getIterator();

		while (iter.hasNext()) {
			addView(iter.next());
		}
	}

	private void findViews() {
		operators = dialog.findViewById(R.id.operators);
		viewForInput = dialog.findViewById(R.id.view_for_input);
		viewsInputTime = dialog.findViewById(R.id.views_input_time);
		viewsInputPercent = dialog.findViewById(R.id.views_input_percent);

		hour = dialog.findViewById(R.id.hour);
		minute10 = dialog.findViewById(R.id.minute10);
		minute1 = dialog.findViewById(R.id.minute1);
		second10 = dialog.findViewById(R.id.second10);
		second1 = dialog.findViewById(R.id.second1);
		percent = dialog.findViewById(R.id.percent);
	}
	private void setRange(NumberPicker np, int min, int max) {
		np.setMaxValue(max);
		np.setMinValue(min);
	}
	/**
	 * These ranges let the time pickers express 0:00:00 up to 9:59:59; percent runs from 1 to 100.
	 */
	private void setPickerRange() {
		setRange(hour, 0, 9);
		setRange(minute10, 0, 5);
		setRange(minute1, 0, 9);
		setRange(second10, 0, 5);
		setRange(second1, 0, 9);
		setRange(percent, 1, 100);
	}
	private int getHour() {
		return hour.getValue();
	}
	/**
	 * Combines the two digit pickers, e.g. minute10 = 4 and minute1 = 7 give 47.
	 */
	private int getMinute() {
		return minute10.getValue() * 10 +
				minute1.getValue();

	}
	private int getSecond() {
		return second10.getValue() * 10 +
				second1.getValue();
	}

	protected void setListener() {

		operators.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				switch (id) {
					case R.id.equal:
						operator = Condition.Operator.EQUAL;
						break;
					case R.id.larger:
						operator = Condition.Operator.GREATER_THAN;
						break;
					case R.id.smaller:
						operator = Condition.Operator.LESS_THAN;
						break;
					case R.id.multiple:
						operator = Condition.Operator.MULTIPLE;
						break;
				}
			}
		});

		dialog.findViewById(R.id.addCondition).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A condition is added only when its value is non-zero and no equal condition is
				// already in the group; after adding, the inputs are reset for the next entry.
				if (validInputForCondition()) {
					add(new ConditionForSpeakRemainingTime(operator, getTimeValue(), getPercentValue()));
					clearValue();
				} else {
					showInvalidMessage();
				}
			}
		});

		dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one condition is required. A new group is passed to the parent, which
				// adds it only if no equal group exists. For an edited group, if the parent
				// reports an equal group, this group is removed from the parent's pattern, and the
				// parent then redraws its rows to show the edits.
				if (validInput()) {
					if (dialogOpenedToAddCondition) {
						dialogCreateReadOutLoudPatternOr.addIfSameConditionDoesNotExist(conditionConcatenatedAnd);
					} else {
						if (dialogCreateReadOutLoudPatternOr.hasSameConditionAs(conditionConcatenatedAnd)) {
							dialogCreateReadOutLoudPatternOr.remove(conditionConcatenatedAnd);
						}
						dialogCreateReadOutLoudPatternOr.repaintConditionViews();
					}
					dialog.dismiss();
				} else {
					showInvalidMessage();
				}
			}
		});

		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the copy when editing; a new group was never handed to the parent, so
				// it is just dropped.
				if (!dialogOpenedToAddCondition) {
					conditionConcatenatedAnd.setConditions(forRestore);
				}
				dialog.dismiss();
			}
		});

		dialog.findViewById(R.id.input_by_time).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showViewsForInputTime();
			}
		});

		dialog.findViewById(R.id.input_by_percent).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showViewsForInputPercent();
			}
		});

		dialog.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(dialog.getContext())
						.setMessage(dialog.getContext().getString(R.string.help_read_out_loud_and))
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

	private boolean validInput() {
		if (conditionConcatenatedAnd.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	private boolean validInputForCondition() {
		if (isEmptyValueExistForCondition()
				|| existSame()) {
			return false;
		} else {
			return true;
		}
	}

	private boolean isEmptyValueExistForCondition() {
		if (inputByTime) {
			// A time of zero counts as empty; in percent mode, any value above zero counts as
			// filled.
			return (userInputTime() > 0) ? false : true;
		} else {
			return (percent.getValue() > 0) ? false : true;
		}
	}

	private long userInputTime() {
		return Time.convertToMillis(getHour(), getMinute(), getSecond());
	}

	/**
	 * E.g. in time mode with 0:01:30 entered, this returns Time.convertToMillis(0, 1, 30) while
	 * getPercentValue returns -1; in percent mode the time is -1.
	 */
	private long getTimeValue() {
		return inputByTime ? userInputTime() : -1;
	}

	private int getPercentValue() {
		return inputByTime ? -1 : percent.getValue();
	}

	private boolean existSame() {
		// The candidate is built from the current inputs only to compare it against the group; it
		// is not added here.
		ConditionForSpeakRemainingTime aTimeCondition = new ConditionForSpeakRemainingTime(operator, getTimeValue(), getPercentValue());
		return conditionConcatenatedAnd.hasSameConditionAs(aTimeCondition);
	}
	private void add(ConditionForSpeakRemainingTime timeCondition) {
		conditionConcatenatedAnd.add(timeCondition);

		addView(timeCondition);
	}
	/**
	 * Removes the condition from the model and its row from the conditions layout, keeping both in
	 * step.
	 */
	private void remove(ConditionForSpeakRemainingTime timeCondition, View viewForTimeCondition) {
		conditionConcatenatedAnd.remove(timeCondition);

		LinearLayout views = dialog.findViewById(R.id.conditions);
		views.removeView(viewForTimeCondition);
	}

	/**
	 * Resets the time pickers to zero and the operator to equal; the percent picker keeps its
	 * value.
	 */
	private void clearValue() {

		hour.setValue(0);
		minute10.setValue(0);
		minute1.setValue(0);
		second10.setValue(0);
		second1.setValue(0);
		operators.check(R.id.equal);
	}

	/**
	 * Each row is a new LinearLayout holding the inflated textview_with_trash_box layout; inflate
	 * with a root returns that root, so found is the row itself. The trash box asks for
	 * confirmation before removing the condition and its row.
	 */
	private void addView(final ConditionForSpeakRemainingTime conditionForSpeakRemainingTime) {

		final LinearLayout conditionView = new LinearLayout(dialog.getContext());
		View found = LayoutInflater.from(dialog.getContext()).inflate(R.layout.textview_with_trash_box, conditionView);

		((LinearLayout) dialog.findViewById(R.id.conditions)).addView(conditionView);

		TextView tv = found.findViewById(R.id.tv);
		tv.setText("\n" + conditionForSpeakRemainingTime.toString() + "\n");

		found.findViewById(R.id.trash_box).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(dialog.getContext())
						.setMessage(dialog.getContext().getString(R.string.confirmation_message_delete) + "\n" + conditionForSpeakRemainingTime.toString())
						.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								remove(conditionForSpeakRemainingTime, conditionView);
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

		// Hands the conditions layout, the row's drag handle, the row and the group's live
		// condition list to mViewOpe.setDragListener.
		mViewOpe.setDragListener(
				dialog.findViewById(R.id.conditions),
				found.findViewById(R.id.drag_handle),
				conditionView,
				conditionConcatenatedAnd.getConditions());
	}
}
