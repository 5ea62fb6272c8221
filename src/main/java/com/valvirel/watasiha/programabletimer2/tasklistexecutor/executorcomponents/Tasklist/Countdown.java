/*
 * Single shared countdown task whose duration, sounds, color and read-out pattern come from
 * Settings. Its label, count and index follow the task given to setAfterCountdown. That task must
 * be set before getCount or getIndex is called, or they throw NullPointerException.
 * updateSettingsValuesAndDB writes the current values back into Settings and then stores them
 * through DBSettings.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist;

import android.content.Context;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.Settings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBSettings;

public class Countdown extends Task{
    private static Countdown instance;
    private Task afterCountdown;
    private TaskList taskList;

    private Countdown(long durationCountdown) {
        super(durationCountdown);
        setLabel("");
        setBgmRelativePath(Settings.bgmRelativePathCountdown);
        setRingtoneUriString(Settings.ringtoneCountdown);
        setColor(Settings.colorCountdown);
        setReadOutLoudPatternId(Settings.readOutLoudPatternIdCountdown);
    }

    public static void recreateInstance() {
        // Replaces the shared instance so later getInstance calls see the current Settings values.
        // The old instance keeps its own values and links.
        instance = new Countdown(Settings.durationCountdown);
    }

    public static Countdown getInstance() {
        if (instance == null) {
            instance = new Countdown(Settings.durationCountdown);
        }
        return instance;
    }

    @Override
    public String getLabel() {
        if (afterCountdown == null) {
            return "countdown";
        } else {
            return "countdown to " + afterCountdown.getLabel();
        }
    }

    @Override
    public int getCount() {
        // Counts one more than the following task: if that task's count is 3, this gives 4.
        return afterCountdown.getCount() + 1;
    }

    @Override
    public int getIndex() {
        return afterCountdown.getIndex();
    }

    void setTaskList(TaskList taskList) {
        this.taskList = taskList;
    }

    public void updateSettingsValuesAndDB(Context context) {
        Settings.durationCountdown=getDuration();
        Settings.bgmRelativePathCountdown=getBgmRelativePath();
        Settings.ringtoneCountdown=getRingtoneUriString();
        Settings.colorCountdown= getColorString();
        Settings.readOutLoudPatternIdCountdown=getReadOutLoudPatternId();
        new DBSettings(context).updateCountdown();
    }

    void setAfterCountdown(Task afterCountdown) {
        this.afterCountdown=afterCountdown;
    }
}
