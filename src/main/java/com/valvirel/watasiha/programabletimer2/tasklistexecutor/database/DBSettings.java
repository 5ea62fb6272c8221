package com.valvirel.watasiha.programabletimer2.tasklistexecutor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.Settings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Countdown;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.readoutloud.ReadOutLoudPattern;

/**
 * The settings table holds one row. Flags are text columns holding "true" or "false", and every
 * update here passes no where clause.
 */
public class DBSettings extends DBAbstract {

    public DBSettings(Context c){
        super(c);
    }

    public static final String TABLE_NAME = "settings";

    /**
     * Flags are stored as strings because loadSettings reads them with Boolean.parseBoolean.
     * Pattern ids of -1 mean none is chosen.
     */
    void insertInitialValue() {

        ContentValues values = new ContentValues();
        values.put("tts", "true");
        values.put("bgm", "true");
        values.put("ringtone", "true");
        values.put("vib", "true");
        values.put("auto_pause", "false");
        values.put("voice_command", "false");
        values.put("tts_in_manner_mode", "false");
        values.put("ringtone_in_manner_mode", "false");

        values.put("countdown", "false");
        values.put("duration_countdown", 5000);
        values.put("color_countdown", "#FFFFFF");
        values.put("ringtone_countdown", "");
        values.put("bgm_relative_path_countdown", "");
        values.put("read_out_loud_pattern_id_countdown", ReadOutLoudPattern.ID_WHICH_NOT_READ_OUT_LOUD);

        values.put("font_size_task_list_label", 30);
        values.put("font_size_task_label", 20);
        values.put("font_size_remaining_time", 60);
        values.put("font_size_task_list_element", 15);
        values.put("font_size_bgm", 15);
        values.put("font_size_arrow", 15);

        values.put("default_duration", 0);
        values.put("default_bgm_relative_path", "");
        values.put("default_color", "#FFFFFF");
        values.put("default_ringtone_uri_string", "");
        values.put("default_read_out_loud_pattern_id", ReadOutLoudPattern.ID_WHICH_NOT_READ_OUT_LOUD);

        getDB().insert(getTable(), values);
    }

    /**
     * Copies the first settings row into the static Settings fields. Boolean.parseBoolean gives
     * false for null or any text other than "true" (case ignored).
     */
    public void loadSettings() {

        String query = "select * from " + getTable() + ";";
        Cursor c = getDB().getReadableDatabase().rawQuery(query, null);
        c.moveToFirst();

        Settings.isTTS = Boolean.parseBoolean(c.getString(c.getColumnIndex("tts")));
        Settings.isBGM = Boolean.parseBoolean(c.getString(c.getColumnIndex("bgm")));
        Settings.isRingtone = Boolean.parseBoolean(c.getString(c.getColumnIndex("ringtone")));
        Settings.isVib = Boolean.parseBoolean(c.getString(c.getColumnIndex("vib")));
        Settings.isAutoPause = Boolean.parseBoolean(c.getString(c.getColumnIndex("auto_pause")));
        Settings.isVoiceCommand = Boolean.parseBoolean(c.getString(c.getColumnIndex("voice_command")));
        // These two columns are read only when the table has them. Otherwise Settings keeps its
        // current values.
        if (c.getColumnIndex("tts_in_manner_mode") != -1) {
            Settings.TtsInMannerMode = Boolean.parseBoolean(c.getString(c.getColumnIndex("tts_in_manner_mode")));
        }
        if (c.getColumnIndex("ringtone_in_manner_mode") != -1) {
            Settings.RingtoneInMannerMode = Boolean.parseBoolean(c.getString(c.getColumnIndex("ringtone_in_manner_mode")));
        }

        Settings.isCountdown = Boolean.parseBoolean(c.getString(c.getColumnIndex("countdown")));
        Settings.durationCountdown = c.getInt(c.getColumnIndex("duration_countdown"));
        Settings.colorCountdown = c.getString(c.getColumnIndex("color_countdown"));
        Settings.ringtoneCountdown = c.getString(c.getColumnIndex("ringtone_countdown"));
        Settings.bgmRelativePathCountdown = c.getString(c.getColumnIndex("bgm_relative_path_countdown"));
        Settings.readOutLoudPatternIdCountdown = c.getInt(c.getColumnIndex("read_out_loud_pattern_id_countdown"));

        Settings.fontSizeTaskListLabel = c.getInt(c.getColumnIndex("font_size_task_list_label"));
        Settings.fontSizeTaskLabel = c.getInt(c.getColumnIndex("font_size_task_label"));
        Settings.fontSizeRemainingTime = c.getInt(c.getColumnIndex("font_size_remaining_time"));
        Settings.fontSizeTaskListElement = c.getInt(c.getColumnIndex("font_size_task_list_element"));
        Settings.fontSizeBGM = c.getInt(c.getColumnIndex("font_size_bgm"));
        Settings.fontSizeArrow = c.getInt(c.getColumnIndex("font_size_arrow"));

        // Read as a long, unlike the other numeric columns.
        Settings.defaultDuration = c.getLong(c.getColumnIndex("default_duration"));
        Settings.defaultBgmRelativePath = c.getString(c.getColumnIndex("default_bgm_relative_path"));
        Settings.defaultColor = c.getString(c.getColumnIndex("default_color"));
        Settings.defaultRingtoneUriString = c.getString(c.getColumnIndex("default_ringtone_uri_string"));
        Settings.defaultReadOutLoudPatternId = c.getInt(c.getColumnIndex("default_read_out_loud_pattern_id"));

        c.close();

        // Must run after default_ringtone_uri_string is loaded, since it tests that field.
        setDefaultUriIfEmpty();
    }

    /**
     * When no default ringtone is stored, takes the first entry of RingtoneManager.TYPE_ALL and
     * persists it. Column 2 (collection URI) and column 0 (row id) are joined by "/" into that
     * ringtone's URI, e.g. ".../media" + "/" + "12". With no ringtones the value stays empty and
     * is checked again on the next load.
     */
    private void setDefaultUriIfEmpty() {

        if(Settings.defaultRingtoneUriString == null
                || Settings.defaultRingtoneUriString.equals("")) {
            RingtoneManager manager = new RingtoneManager(context);
            manager.setType(RingtoneManager.TYPE_ALL);
            Cursor cursor = manager.getCursor();

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                Settings.defaultRingtoneUriString = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
                updateDefaultRingtoneUriString(Settings.defaultRingtoneUriString);
            }
            // The cursor is closed whether or not it had rows.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void updateFontSize() {

        ContentValues values = new ContentValues();
        values.put("font_size_task_list_label", Settings.fontSizeTaskListLabel);
        values.put("font_size_task_label", Settings.fontSizeTaskLabel);
        values.put("font_size_remaining_time", Settings.fontSizeRemainingTime);
        values.put("font_size_task_list_element", Settings.fontSizeTaskListElement);
        values.put("font_size_bgm", Settings.fontSizeBGM);
        values.put("font_size_arrow", Settings.fontSizeArrow);
        getDB().update(getTable(), values);
    }

    /**
     * Values come from the Countdown instance, not from Settings, so Countdown must be updated
     * before calling this. The countdown on/off flag is written only through update(key, val).
     */
    public void updateCountdown() {

        ContentValues values = new ContentValues();
        values.put("duration_countdown", Countdown.getInstance().getDuration());
        values.put("bgm_relative_path_countdown", Countdown.getInstance().getBgmRelativePath());
        values.put("ringtone_countdown", Countdown.getInstance().getRingtoneUriString());
        values.put("color_countdown", Countdown.getInstance().getColorString());
        values.put("read_out_loud_pattern_id_countdown", Countdown.getInstance().getReadOutLoudPatternId());
        getDB().update(getTable(), values);
    }

    public void updateDefaultRingtoneUriString(String newUri) {

        ContentValues values = new ContentValues();
        values.put("default_ringtone_uri_string", newUri);
        getDB().update(getTable(), values);
    }

    /**
     * key must be one of the text flag columns. The value is stored as "true" or "false", then
     * mirrored into Settings. Keys that setValue does not know are stored but not mirrored.
     */
    public void update(String key, boolean val) {

        ContentValues values = new ContentValues();
        values.put(key, Boolean.toString(val));
        getDB().update(getTable(), values);

        setValue(key, val);
    }

    /**
     * Makes the given task's values the defaults for new tasks. This method does not update the
     * Settings default fields.
     */
    public void updateDefaultValues(Task t) {

        ContentValues values = new ContentValues();
        values.put("default_duration", t.getDuration());
        values.put("default_bgm_relative_path", t.getBgmRelativePath());
        values.put("default_color", t.getColorString());
        values.put("default_ringtone_uri_string", t.getRingtoneUriString());
        values.put("default_read_out_loud_pattern_id", t.getReadOutLoudPatternId());
        getDB().update(getTable(), values);
    }

    /**
     * Writes the current Settings value, so that field must be set before calling this.
     */
    void updateDefaultReadOutLoudPatternId() {

        ContentValues values = new ContentValues();
        values.put("default_read_out_loud_pattern_id", Settings.defaultReadOutLoudPatternId);
        getDB().update(getTable(), values);
    }

    /**
     * Keys not listed here are ignored.
     */
    private void setValue(String key, boolean val) {

        if(key.equals("tts")) {
            Settings.isTTS = val;
        }
        else if(key.equals("bgm")) {
            Settings.isBGM = val;
        }
        else if(key.equals("ringtone")) {
            Settings.isRingtone = val;
        }
        else if(key.equals("vib")) {
            Settings.isVib = val;
        }
        else if(key.equals("auto_pause")) {
            Settings.isAutoPause = val;
        }
        else if(key.equals("voice_command")) {
            Settings.isVoiceCommand = val;
        }
        else if(key.equals("countdown")) {
            Settings.isCountdown = val;
        }
        else if(key.equals("tts_in_manner_mode")) {
            Settings.TtsInMannerMode = val;
        }
        else if (key.equals("ringtone_in_manner_mode")) {
            Settings.RingtoneInMannerMode = val;
        }
    }

    /**
     * Values are always put by column name, so this column order need not match
     * insertInitialValue.
     */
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
