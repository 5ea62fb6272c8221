/*
 * Lets the user preview and adjust six font sizes, one at a time. A radio group picks which size
 * the +1, +5, -1 and -5 buttons change. Each press reads the current value from its static
 * Settings field, writes the new value back there and resizes the matching preview TextView.
 * show() sizes every preview from Settings, and OK calls DBSettings.updateFontSize.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.Settings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBSettings;

/**
 * フォントサイズを設定するダイアログ
 */
public class DialogSetFontSize {
	private Dialog dialog;
	private Activity activity;

	/**
	 * 0 matches no radio button id, so until a target is checked getCurrentSize returns 0 and
	 * updateValue ignores the value.
	 */
	private int checkedButtonId = 0;

	public DialogSetFontSize(Activity activityIn) {
		dialog = new Dialog(activityIn);

		dialog.setContentView(R.layout.dialog_set_font_size);
		dialog.setTitle(R.string.font_size);

		this.activity = activityIn;

		setListenerToFontSizeChangeViews();

		dialog.findViewById(R.id.cancel).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			}
		);

		dialog.findViewById(R.id.ok).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DBSettings dbSettings = new DBSettings(dialog.getContext());
					// updateFontSize takes no arguments; the sizes it can draw on are the ones
					// already written into Settings by the button presses.
					dbSettings.updateFontSize();

					dialog.dismiss();
				}
			}
		);

		final RadioGroup radioGroup = dialog.findViewById(R.id.targets);
		radioGroup.setOnCheckedChangeListener(
			new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					checkedButtonId = checkedId;
				}
			}
		);
		// The listener is registered first, so this check sets checkedButtonId to rb_list_label;
		// in the reverse order the field would stay 0 and the size buttons would do nothing.
		radioGroup.check(R.id.rb_list_label);
	}

	/**
	 * ＋１、＋５、ー１、ー５のボタンを押した時の処理を登録する
	 */
	private void setListenerToFontSizeChangeViews() {
		dialog.findViewById(R.id.plus1).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each step reads the current value afresh; for example, a remaining-time size
					// of 40 becomes 45 with +5 and 39 with -1.
					updateValue(getCurrentSize() + 1);
				}
			}
		);

		dialog.findViewById(R.id.plus5).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateValue(getCurrentSize() + 5);
				}
			}
		);

		dialog.findViewById(R.id.minus1).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateValue(getCurrentSize() - 1);
				}
			}
		);

		dialog.findViewById(R.id.minus5).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateValue(getCurrentSize() - 5);
				}
			}
		);
	}

	/**
	 * 変更対象の表示のフォントサイズを更新する
	 *
	 * @param sizeIn フォントサイズ
	 */
	private void updateValue(int sizeIn) {
		if (sizeIn < 0) {
			// Only the lower end is clamped: a size of 3 with -5 gives -2, which is stored as 0;
			// there is no upper limit.
			sizeIn = 0;
		}

		int size = sizeIn;
		switch (checkedButtonId) {
		// タイマーリストラベル
		case R.id.rb_list_label:
			// setTextSize with a plain number uses scaled-pixel units, so the preview follows the
			// system font scale.
			Settings.fontSizeTaskListLabel = size;
			((TextView) dialog.findViewById(R.id.listLabel)).setTextSize(size);

			break;

		// タイマーラベル
		case R.id.rb_timer_label:
			Settings.fontSizeTaskLabel = size;
			((TextView) dialog.findViewById(R.id.taskLabel)).setTextSize(size);

			break;

		// 残り時間
		case R.id.rb_remaining_time:
			Settings.fontSizeRemainingTime = size;
			((TextView) dialog.findViewById(R.id.remainingTime)).setTextSize(size);

			break;

		// タイマー名
		case R.id.rb_element:
			Settings.fontSizeTaskListElement = size;
			((TextView) dialog.findViewById(R.id.element)).setTextSize(size);

			break;
		// BGM
		case R.id.rb_BGM:
			Settings.fontSizeBGM = size;
			((TextView) dialog.findViewById(R.id.bgm)).setTextSize(size);

			break;

		// 矢印
		case R.id.rb_arrow:
			Settings.fontSizeArrow = size;
			((TextView) dialog.findViewById(R.id.arrow)).setTextSize(size);

			break;

		// リソースIDがセットされていない場合はなにもしない
		default:
			break;
		}
	}

	/**
	 * 変更対象のフォントサイズを取得する
	 *
	 * @return 現在のフォントサイズ
	 */
	private int getCurrentSize() {
		// Its cases mirror those in updateValue; a radio id missing here would make every press
		// for that target start from 0.
		switch (checkedButtonId) {
		// タイマーリストラベル
		case R.id.rb_list_label:
			return Settings.fontSizeTaskListLabel;

		// タイマーラベル
		case R.id.rb_timer_label:
			return Settings.fontSizeTaskLabel;

		// 残り時間
		case R.id.rb_remaining_time:
			return Settings.fontSizeRemainingTime;

		// タイマー名
		case R.id.rb_element:
			return Settings.fontSizeTaskListElement;
		// BGM
		case R.id.rb_BGM:
			return Settings.fontSizeBGM;

		// 矢印
		case R.id.rb_arrow:
			return Settings.fontSizeArrow;

		// リソースIDがセットされていない場合は0を返す
		default:
			return 0;
		}
	}

	/**
	 * テキストサイズの設定ダイアログを表示する
	 */
	public void show() {
		((TextView) (dialog.findViewById(R.id.listLabel))).setTextSize(Settings.fontSizeTaskListLabel);
		((TextView) (dialog.findViewById(R.id.taskLabel))).setTextSize(Settings.fontSizeTaskLabel);
		((TextView) (dialog.findViewById(R.id.remainingTime))).setTextSize(Settings.fontSizeRemainingTime);
		((TextView) (dialog.findViewById(R.id.element))).setTextSize(Settings.fontSizeTaskListElement);
		((TextView) (dialog.findViewById(R.id.bgm))).setTextSize(Settings.fontSizeBGM);
		((TextView) (dialog.findViewById(R.id.arrow))).setTextSize(Settings.fontSizeArrow);

		// The previews are resized from Settings just before showing, so they start from the
		// current values each time the dialog opens.
		dialog.show();
	}
}
