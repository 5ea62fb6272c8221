/*
 * Persists app-wide settings in the "settings" table and mirrors them in the static fields of
 * Settings. insertInitialValue seeds one row of defaults. loadSettings reads only the first row
 * into Settings and then fills in a ringtone URI when the default one is empty. The update methods
 * write one group of columns back with no where clause, taking their values from Settings, from
 * the Countdown instance or from a given Task, and only update(key, val) also changes a Settings
 * field itself.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.Settings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Countdown;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.readoutloud.ReadOutLoudPattern;

public class DBSettings extends DBAbstract {

    public DBSettings(Context c){
        super(c);
    }

    /**
     * Public so other code can name the table, and getTable returns it.
     */
    public static final String TABLE_NAME = "settings";

    void insertInitialValue() {

        ContentValues values = new ContentValues();
        // Flags are stored as the text "true" or "false", matching the text columns in
        // getAttributes.
        values.put(Columns.TTS, "true");
        values.put(Columns.BGM, "true");
        values.put(Columns.RINGTONE, "true");
        values.put(Columns.VIB, "true");
        values.put(Columns.AUTO_PAUSE, "false");
        values.put(Columns.VOICE_COMMAND, "false");
        values.put(Columns.TTS_IN_MANNER_MODE, "false");
        values.put(Columns.RINGTONE_IN_MANNER_MODE, "false");

        values.put(Columns.COUNTDOWN, "false");
        values.put(Columns.DURATION_COUNTDOWN, 5000);
        values.put(Columns.COLOR_COUNTDOWN, "#FFFFFF");
        values.put(Columns.RINGTONE_COUNTDOWN, "");
        values.put(Columns.BGM_RELATIVE_PATH_COUNTDOWN, "");
        // Both pattern id columns start at ID_WHICH_NOT_READ_OUT_LOUD, the same value that
        // DBReadOutLoudPattern.delete falls back to.
        values.put(Columns.READ_OUT_LOUD_PATTERN_ID_COUNTDOWN, ReadOutLoudPattern.ID_WHICH_NOT_READ_OUT_LOUD);

        values.put(Columns.FONT_SIZE_TASK_LIST_LABEL, 30);
        values.put(Columns.FONT_SIZE_TASK_LABEL, 20);
        values.put(Columns.FONT_SIZE_REMAINING_TIME, 60);
        values.put(Columns.FONT_SIZE_TASK_LIST_ELEMENT, 15);
        values.put(Columns.FONT_SIZE_BGM, 15);
        values.put(Columns.FONT_SIZE_ARROW, 15);

        values.put(Columns.DEFAULT_DURATION, 0);
        values.put(Columns.DEFAULT_BGM_RELATIVE_PATH, "");
        values.put(Columns.DEFAULT_COLOR, "#FFFFFF");
        // This empty string is what setDefaultUriIfEmpty replaces on the first loadSettings, if a
        // ringtone can be found.
        values.put(Columns.DEFAULT_RINGTONE_URI_STRING, "");
        values.put(Columns.DEFAULT_READ_OUT_LOUD_PATTERN_ID, ReadOutLoudPattern.ID_WHICH_NOT_READ_OUT_LOUD);

        getDB().insert(getTable(), values);
    }

    public void loadSettings() {

        String query = "select * from " + getTable() + ";";
        Cursor c = getDB().getReadableDatabase().rawQuery(query, null);
        // Needs the row from insertInitialValue, because with an empty table the cursor has no
        // current row and the reads below throw.
        c.moveToFirst();

        // parseBoolean yields true only for "true", ignoring case, so a null or any other text
        // reads as false.
        Settings.isTTS = Boolean.parseBoolean(c.getString(c.getColumnIndex(Columns.TTS)));
        Settings.isBGM = Boolean.parseBoolean(c.getString(c.getColumnIndex(Columns.BGM)));
        Settings.isRingtone = Boolean.parseBoolean(c.getString(c.getColumnIndex(Columns.RINGTONE)));
        Settings.isVib = Boolean.parseBoolean(c.getString(c.getColumnIndex(Columns.VIB)));
        Settings.isAutoPause = Boolean.parseBoolean(c.getString(c.getColumnIndex(Columns.AUTO_PAUSE)));
        Settings.isVoiceCommand = Boolean.parseBoolean(c.getString(c.getColumnIndex(Columns.VOICE_COMMAND)));
        // getColumnIndex returns -1 when the result lacks the column. In that case the Settings
        // field keeps its current value instead of the read throwing.
        if (c.getColumnIndex(Columns.TTS_IN_MANNER_MODE) != -1) {
            Settings.TtsInMannerMode = Boolean.parseBoolean(c.getString(c.getColumnIndex(Columns.TTS_IN_MANNER_MODE)));
        }
        if (c.getColumnIndex(Columns.RINGTONE_IN_MANNER_MODE) != -1) {
            Settings.RingtoneInMannerMode = Boolean.parseBoolean(c.getString(c.getColumnIndex(Columns.RINGTONE_IN_MANNER_MODE)));
        }

        Settings.isCountdown = Boolean.parseBoolean(c.getString(c.getColumnIndex(Columns.COUNTDOWN)));
        Settings.durationCountdown = c.getInt(c.getColumnIndex(Columns.DURATION_COUNTDOWN));
        Settings.colorCountdown = c.getString(c.getColumnIndex(Columns.COLOR_COUNTDOWN));
        Settings.ringtoneCountdown = c.getString(c.getColumnIndex(Columns.RINGTONE_COUNTDOWN));
        Settings.bgmRelativePathCountdown = c.getString(c.getColumnIndex(Columns.BGM_RELATIVE_PATH_COUNTDOWN));
        Settings.readOutLoudPatternIdCountdown = c.getInt(c.getColumnIndex(Columns.READ_OUT_LOUD_PATTERN_ID_COUNTDOWN));

        Settings.fontSizeTaskListLabel = c.getInt(c.getColumnIndex(Columns.FONT_SIZE_TASK_LIST_LABEL));
        Settings.fontSizeTaskLabel = c.getInt(c.getColumnIndex(Columns.FONT_SIZE_TASK_LABEL));
        Settings.fontSizeRemainingTime = c.getInt(c.getColumnIndex(Columns.FONT_SIZE_REMAINING_TIME));
        Settings.fontSizeTaskListElement = c.getInt(c.getColumnIndex(Columns.FONT_SIZE_TASK_LIST_ELEMENT));
        Settings.fontSizeBGM = c.getInt(c.getColumnIndex(Columns.FONT_SIZE_BGM));
        Settings.fontSizeArrow = c.getInt(c.getColumnIndex(Columns.FONT_SIZE_ARROW));

        // Read with getLong although the column is declared integer; SQLite integers are 64-bit,
        // so the full value comes back.
        Settings.defaultDuration = c.getLong(c.getColumnIndex(Columns.DEFAULT_DURATION));
        Settings.defaultBgmRelativePath = c.getString(c.getColumnIndex(Columns.DEFAULT_BGM_RELATIVE_PATH));
        Settings.defaultColor = c.getString(c.getColumnIndex(Columns.DEFAULT_COLOR));
        Settings.defaultRingtoneUriString = c.getString(c.getColumnIndex(Columns.DEFAULT_RINGTONE_URI_STRING));
        Settings.defaultReadOutLoudPatternId = c.getInt(c.getColumnIndex(Columns.DEFAULT_READ_OUT_LOUD_PATTERN_ID));

        c.close();

        // Must run after the field is loaded above, because it tests
        // Settings.defaultRingtoneUriString.
        setDefaultUriIfEmpty();
    }

    private void setDefaultUriIfEmpty() {

        // Both null and empty trigger the lookup, and a stored URI is left untouched.
        if(Settings.defaultRingtoneUriString == null
                || Settings.defaultRingtoneUriString.equals("")) {
            RingtoneManager manager = new RingtoneManager(context);
            manager.setType(RingtoneManager.TYPE_ALL);
            // TYPE_ALL takes ringtone, notification and alarm sounds together, and the first one
            // listed is used.
            Cursor cursor = manager.getCursor();

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                // The URI is the base URI text followed by "/" and the row id, so base B with id
                // 12 gives B/12.
                Settings.defaultRingtoneUriString = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
                // Saving it lets later loads skip this lookup. If no sound exists, the field stays
                // empty and the lookup repeats on the next load.
                updateDefaultRingtoneUriString(Settings.defaultRingtoneUriString);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Copies the six font-size fields from Settings, so callers set those fields first.
     */
    public void updateFontSize() {

        ContentValues values = new ContentValues();
        values.put(Columns.FONT_SIZE_TASK_LIST_LABEL, Settings.fontSizeTaskListLabel);
        values.put(Columns.FONT_SIZE_TASK_LABEL, Settings.fontSizeTaskLabel);
        values.put(Columns.FONT_SIZE_REMAINING_TIME, Settings.fontSizeRemainingTime);
        values.put(Columns.FONT_SIZE_TASK_LIST_ELEMENT, Settings.fontSizeTaskListElement);
        values.put(Columns.FONT_SIZE_BGM, Settings.fontSizeBGM);
        values.put(Columns.FONT_SIZE_ARROW, Settings.fontSizeArrow);
        getDB().update(getTable(), values);
    }

    public void updateCountdown() {

        ContentValues values = new ContentValues();
        // Values come from the Countdown singleton, not Settings, so the countdown fields in
        // Settings are not refreshed here. The countdown on/off flag is written through
        // update(key, val) instead.
        values.put(Columns.DURATION_COUNTDOWN, Countdown.getInstance().getDuration());
        values.put(Columns.BGM_RELATIVE_PATH_COUNTDOWN, Countdown.getInstance().getBgmRelativePath());
        values.put(Columns.RINGTONE_COUNTDOWN, Countdown.getInstance().getRingtoneUriString());
        values.put(Columns.COLOR_COUNTDOWN, Countdown.getInstance().getColorString());
        values.put(Columns.READ_OUT_LOUD_PATTERN_ID_COUNTDOWN, Countdown.getInstance().getReadOutLoudPatternId());
        getDB().update(getTable(), values);
    }

    public void updateDefaultRingtoneUriString(String newUri) {

        ContentValues values = new ContentValues();
        values.put(Columns.DEFAULT_RINGTONE_URI_STRING, newUri);
        getDB().update(getTable(), values);
    }

    /**
     * key must be a column name. The value is written as "true" or "false", then setValue mirrors
     * it, and a key that setValue does not list is stored but leaves Settings unchanged.
     */
    public void update(String key, boolean val) {

        ContentValues values = new ContentValues();
        values.put(key, Boolean.toString(val));
        getDB().update(getTable(), values);

        setValue(key, val);
    }

    /**
     * Only the database row changes here, and the matching default fields in Settings keep their
     * old values until the next loadSettings.
     */
    public void updateDefaultValues(Task t) {

        ContentValues values = new ContentValues();
        values.put(Columns.DEFAULT_DURATION, t.getDuration());
        values.put(Columns.DEFAULT_BGM_RELATIVE_PATH, t.getBgmRelativePath());
        values.put(Columns.DEFAULT_COLOR, t.getColorString());
        values.put(Columns.DEFAULT_RINGTONE_URI_STRING, t.getRingtoneUriString());
        values.put(Columns.DEFAULT_READ_OUT_LOUD_PATTERN_ID, t.getReadOutLoudPatternId());
        getDB().update(getTable(), values);
    }

    /**
     * Writes from Settings, so DBReadOutLoudPattern.delete sets
     * Settings.defaultReadOutLoudPatternId before calling it.
     */
    void updateDefaultReadOutLoudPatternId() {

        ContentValues values = new ContentValues();
        values.put(Columns.DEFAULT_READ_OUT_LOUD_PATTERN_ID, Settings.defaultReadOutLoudPatternId);
        getDB().update(getTable(), values);
    }

    /**
     * Compares key against nine column names in turn, each mapped to one Settings boolean, and an
     * unmatched key does nothing.
     */
    private void setValue(String key, boolean val) {

        if(key.equals(Columns.TTS)) {
            Settings.isTTS = val;
        }
        else if(key.equals(Columns.BGM)) {
            Settings.isBGM = val;
        }
        else if(key.equals(Columns.RINGTONE)) {
            Settings.isRingtone = val;
        }
        else if(key.equals(Columns.VIB)) {
            Settings.isVib = val;
        }
        else if(key.equals(Columns.AUTO_PAUSE)) {
            Settings.isAutoPause = val;
        }
        else if(key.equals(Columns.VOICE_COMMAND)) {
            Settings.isVoiceCommand = val;
        }
        else if(key.equals(Columns.COUNTDOWN)) {
            Settings.isCountdown = val;
        }
        else if(key.equals(Columns.TTS_IN_MANNER_MODE)) {
            Settings.TtsInMannerMode = val;
        }
        else if (key.equals(Columns.RINGTONE_IN_MANNER_MODE)) {
            Settings.RingtoneInMannerMode = val;
        }
    }

    @Override
    public String[] getAttributes() {
        return new String[]{
                "tts text", "bgm text", "ringtone text", "vib text",
                "auto_pause text", "voice_command text", "tts_in_manner_mode text",
                "ringtone_in_manner_mode text",
                "countdown text", "duration_countdown integer",
                "color_countdown text", "ringtone_countdown text", "bgm_relative_path_countdown text",
                "read_out_loud_pattern_id_countdown integer",
                "font_size_task_list_label integer", "font_size_task_label integer",
                "font_size_remaining_time integer", "font_size_task_list_element integer",
                "font_size_bgm integer", "font_size_arrow integer",
                "default_duration integer", "default_bgm_relative_path text",
                "default_ringtone_uri_string text",
                "default_color text", "default_read_out_loud_pattern_id integer"
        };
    }

    @Override
    public String getTable() {
        return TABLE_NAME;
    }

}
