/*
 * Lists the stored read-out-loud patterns as rows, each with a label, a memo and a popup menu for
 * edit, copy and delete, and hands creation and editing to DialogCreateReadOutLoudPatternOr.
 * Tapping a row calls onLabelClicked, which opens the editor here but which subclasses override to
 * select a pattern instead; the list then closes. Copy and delete change the database through
 * DBReadOutLoudPattern and then rebuild every row.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBReadOutLoudPattern;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.readoutloud.ReadOutLoudPattern;

/**
 * 読み上げ文リストを表示するダイアログ
 */
public class DialogReadOutLoudPatternList {
	/**
	 * These are protected so subclasses can reach them; the select variant checks the activity's
	 * type when deleting.
	 */
	protected Activity activity;
	protected Dialog dialog;

	public DialogReadOutLoudPatternList(Activity activityIn) {
		dialog = new Dialog(activityIn);
		dialog.setContentView(R.layout.dialog_read_out_loud_pattern_list);

		this.activity = activityIn;

		// 読み上げ文をDBから取得してリストに追加する
		loadLists();

		setListener();
	}

	private void setListener() {
		dialog.findViewById(R.id.create).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					create();
				}
			}
		);

		dialog.findViewById(R.id.close).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			}
		);
	}

	public void show() {
		dialog.show();
	}

	private void loadLists() {
		// 全部消して最初から読み込み
		LinearLayout patternsLayout = dialog.findViewById(R.id.patterns);
		patternsLayout.removeAllViews();

		// Rows are appended through add, which is public so code outside this class can call it;
		// the clear above keeps a reload from duplicating rows.
		new DBReadOutLoudPattern(activity).transDataTo(this);
	}

	/**
	 * The editor is passed null rather than getTextViewIdPair(), so even a subclass hands it no
	 * view to update for a new pattern.
	 */
	private void create() {
		ReadOutLoudPattern readOutLoudPattern = new ReadOutLoudPattern(
			activity
		);
		readOutLoudPattern.create();

		new DialogCreateReadOutLoudPatternOr(activity, readOutLoudPattern, null)
			.show();

		dialog.dismiss();
	}

	private void edit(int id) {
		ReadOutLoudPattern readOutLoudPattern = new ReadOutLoudPattern(
			activity
		);
		// The pattern is loaded by id, and the editor then gets whatever getTextViewIdPair
		// returns, which lets a subclass pass the TextView showing the chosen pattern along with
		// that pattern's id.
		readOutLoudPattern.load(id);

		new DialogCreateReadOutLoudPatternOr(
			activity, readOutLoudPattern, getTextViewIdPair()
		).show();

		dialog.dismiss();
	}

	public void add(final int id, final String label, String memo) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setTag(id);

		// inflate with a root attaches the row to layout and returns layout itself, so item and
		// layout are the same view, tagged with the pattern id.
		View item = LayoutInflater.from(activity).inflate(R.layout.read_out_loud_list_element, layout);

		LinearLayout patterns = dialog.findViewById(R.id.patterns);
		patterns.addView(layout);

		TextView labelView = item.findViewById(R.id.label);
		labelView.setText(label);

		TextView memoView = item.findViewById(R.id.memo);
		memoView.setText(memo);

		item.findViewById(R.id.label).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogReadOutLoudPatternList.this.onLabelClicked(id, label);

					dialog.dismiss();
				}
			}
		);

		item.findViewById(R.id.memo).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Label taps and memo taps behave the same way: the subclass hook runs, then
					// the list closes.
					DialogReadOutLoudPatternList.this.onLabelClicked(id, label);

					dialog.dismiss();
				}
			}
		);

		item.findViewById(R.id.menu).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupMenu popupMenu = new PopupMenu(activity, v);
					MenuInflater menuInflater = popupMenu.getMenuInflater();
					menuInflater.inflate(R.menu.menu_read_out_loud, popupMenu.getMenu());

					popupMenu.show();
					popupMenu.setOnMenuItemClickListener(
						new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								if (item.getItemId() == R.id.edit) {
									edit(id);
								} else if (item.getItemId() == R.id.copy) {
									copy(id);
								} else if (item.getItemId() == R.id.delete) {
									new AlertDialog.Builder(activity)
										.setTitle(R.string.delete)
										.setMessage(activity.getString(R.string.confirmation_message_delete) + '\n' + label)
										.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												delete(id);
												// This dialog is the listener's parameter, the
												// confirmation alert, not the list field; the list
												// itself stays open, already rebuilt by delete.
												dialog.dismiss();
											}
										})
										.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										}).show();
								}

								return false;
							}
						}
					);
				}
			}
		);
	}

	/**
	 * By default a tap opens the editor; subclasses override this to record a selection instead.
	 */
	void onLabelClicked(int id, String label) {
		edit(id);
	}

	private void copy(int id) {
		new DBReadOutLoudPattern(activity).copy(id);

		// 重複回避のためいったんすべて消して最初から読み込み
		loadLists();
	}

	void delete(int id) {
		new DBReadOutLoudPattern(activity).delete(id);

		// Listから削除
		loadLists();
	}

	/**
	 * Null here means the editor gets no view to update; DialogReadOutLoudPatternListForSelect
	 * returns its TextView and the task's current pattern id.
	 */
	protected Pair<TextView, Integer> getTextViewIdPair() {
		return null;
	}
}
