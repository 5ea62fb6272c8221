/*
 * Shows the app's boolean settings as checkboxes, saves each change to the database at once, and
 * opens dialogs for the countdown, font size, read-out-loud patterns and task default values.
 * onCreate attaches the listeners once. Each onResume reloads the stored settings into the static
 * Settings fields, ticks the boxes to match, and then drops the voice-command box if speech
 * recognition is unavailable. Turning on the voice-command box also requests the speech
 * permission, and the answer is passed to CheckPermission in onRequestPermissionsResult. The back
 * key chooses where to return from a marker extra in the launching intent.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor;

import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.Columns;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBSettings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.editor.RingtoneSelector;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.editor.checkPermission.CheckPermission;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.MainActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.DialogEditCountdown;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.DialogEditTaskDefaultValues;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.DialogReadOutLoudPatternList;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.DialogSetFontSize;

public class SettingsActivity extends AdActivity {

    /**
     * Built in onCreate after the listeners are attached; it is ready before any click can reach
     * the countdown-settings button.
     */
    private DialogEditCountdown dialogEditCountdown;
    /**
     * One selector is shared by the countdown dialog and every task-defaults dialog opened from
     * this screen.
     */
    private RingtoneSelector ringtoneSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setListeners();

        ringtoneSelector = new RingtoneSelector(this);
        dialogEditCountdown = new DialogEditCountdown(this, ringtoneSelector);
    }

    /**
     * Copies the static Settings values, which loadSettings has just filled from the database,
     * onto the boxes. A box whose state changes this way fires its change listener, which writes
     * the same value back.
     */
    private void setValues() {
        setValue(R.id.tts, Settings.isTTS);
        setValue(R.id.bgm, Settings.isBGM);
        setValue(R.id.ringtone, Settings.isRingtone);
        setValue(R.id.vib, Settings.isVib);
        setValue(R.id.autoPause, Settings.isAutoPause);

        // When recognition is unavailable the voice-command box is left untouched here and is
        // removed from the layout later in onResume.
        boolean isSpeechReconAvail = SpeechRecognizer.isRecognitionAvailable(getApplicationContext());
        if (isSpeechReconAvail) {
            setValue(R.id.voiceCommand, Settings.isVoiceCommand);
        }
        setValue(R.id.countdown, Settings.isCountdown);

        setValue(R.id.tts_in_manner_mode, Settings.TtsInMannerMode);
        setValue(R.id.ringtone_in_manner_mode, Settings.RingtoneInMannerMode);
    }

    /**
     * Does nothing for an id with no view, so an id missing from the current layout is skipped
     * without an exception.
     */
    void setValue(int id, boolean v) {
        CheckBox cb = findViewById(id);
        if (cb != null) {
            cb.setChecked(v);
        }
    }


    /**
     * Ties each checkbox to its database column. The four buttons below open dialogs; each click
     * except the countdown one builds a new dialog.
     */
    private void setListeners() {
        setListenerSub(R.id.tts, Columns.TTS);
        setListenerSub(R.id.bgm, Columns.BGM);
        setListenerSub(R.id.ringtone, Columns.RINGTONE);
        setListenerSub(R.id.vib, Columns.VIB);
        setListenerSub(R.id.autoPause, Columns.AUTO_PAUSE);
        setListenerSub(R.id.voiceCommand, Columns.VOICE_COMMAND);
        setListenerSub(R.id.countdown, Columns.COUNTDOWN);
        setListenerSub(R.id.tts_in_manner_mode, Columns.TTS_IN_MANNER_MODE);
        setListenerSub(R.id.ringtone_in_manner_mode, Columns.RINGTONE_IN_MANNER_MODE);


        findViewById(R.id.countdown_detail_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogEditCountdown.show();
            }
        });
        findViewById(R.id.font_size_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogSetFontSize dialog = new DialogSetFontSize(SettingsActivity.this);
                dialog.show();
            }
        });

        findViewById(R.id.read_out_loud_pattern_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogReadOutLoudPatternList dialog= new DialogReadOutLoudPatternList(SettingsActivity.this);
                dialog.show();

            }
        });
        findViewById(R.id.task_default_values).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogEditTaskDefaultValues dialogEditTaskDefaultValues= new DialogEditTaskDefaultValues(SettingsActivity.this,
                        ringtoneSelector);
                dialogEditTaskDefaultValues.show();
            }
        });
    }

    private void removeVoiceCommandCheckBoxIfNotAvailable(){
        if (!SpeechRecognizer.isRecognitionAvailable(getApplicationContext())) {
            LinearLayout layout = findViewById(R.id.checkboxes);
            layout.removeView(findViewById(R.id.voiceCommand));
        }
    }

    /**
     * Expects a checkbox with this id in the layout. Every change opens a new DBSettings and
     * writes the new state under the given column before any other handling.
     */
    private void setListenerSub(final int id, final String key) {
        final CheckBox checkBox = findViewById(id);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DBSettings db = new DBSettings(SettingsActivity.this);
                db.update(key, isChecked);
                // Only the voice-command box needs the extra permission step after the value has
                // been saved.
                if (id == R.id.voiceCommand) {
                    uncheckVoiceCommandCheckBoxIfPermissionDenied(buttonView, isChecked, db);
                }
            }
        });
    }

    /**
     * Starts the permission request and then checks at once whether the permission is already
     * held. If it is not, the box is unticked and false is stored again. Unticking fires the
     * listener again with isChecked false, so the permission branch does not repeat.
     */
    private void uncheckVoiceCommandCheckBoxIfPermissionDenied(CompoundButton checkBox, boolean isChecked,
                                                               DBSettings db) {
        if (isChecked) {
            CheckPermission.getInstance().check(this,
                    new MySpeechRecognizer(this));
            if (!new MySpeechRecognizer(this).permissionAlreadyGranted(this)) {
                checkBox.setChecked(false);
                db.update(Columns.VOICE_COMMAND, false);
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Settings are loaded first, so setValues can read the voice-command value before the box
        // may be removed.
        loadSettings();
        removeVoiceCommandCheckBoxIfNotAvailable();
    }

    private void loadSettings(){
        DBSettings db = new DBSettings(this);
        db.loadSettings();
        setValues();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes only the request code and results on to the shared CheckPermission instance; the
        // permissions array is not used.
        CheckPermission.getInstance().onRequestPermissionsResult(this,requestCode,grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The launching activity leaves an extra keyed by its class string. Coming from
                // the editor or from the task-list list both lead back to TaskListListActivity,
                // and any other case returns to MainActivity with CLEAR_TOP. Returning true
                // consumes the back key, so this activity is not finished by default handling.
                if (getIntent().getStringExtra(EditorActivity.class.toString()) != null) {
                    startActivity(TaskListListActivity.class);
                } else if (getIntent().getStringExtra(TaskListListActivity.class.toString()) != null) {
                    startActivity(TaskListListActivity.class);
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Removes from this activity's intent the extra whose key is the target class string, then
     * opens that class with CLEAR_TOP so an existing instance in the back stack is brought to the
     * front.
     */
    private void startActivity(Class activityClass) {
        getIntent().removeExtra(activityClass.toString());
        Intent intent = new Intent(this, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
