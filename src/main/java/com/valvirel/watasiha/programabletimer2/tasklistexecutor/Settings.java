/*
 * Holds the app's settings as mutable static fields, with defaults set in the static initializer,
 * and builds the default task that new timers start from. Other classes read the fields directly;
 * MySpeechRecognizer, for example, checks isVoiceCommand before it listens.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.readoutloud.ReadOutLoudPattern;

public class Settings {
    ////基本設定////
    public static boolean isVib;
    public static boolean isBGM;
    public static boolean isRingtone;
    public static boolean RingtoneInMannerMode;
    public static boolean isTTS;
    public static boolean TtsInMannerMode;
    public static int fontSizeTaskListLabel;
    public static int fontSizeTaskLabel;
    public static int fontSizeRemainingTime;
    public static int fontSizeArrow;
    public static int fontSizeBGM;
    public static int fontSizeTaskListElement;

    public static String defaultColor;

    ////カウントダウン////
    public static boolean isCountdown;
    public static String ringtoneCountdown;
    public static String bgmRelativePathCountdown;
    public static String colorCountdown;
    public static long durationCountdown;
    public static int readOutLoudPatternIdCountdown;

    ////デフォルトタスク////
    public static int defaultReadOutLoudPatternId;
    /**
     * Not assigned in the static block, so by Java field defaults it starts as null and
     * defaultDuration as 0.
     */
    public static String defaultRingtoneUriString;
    public static String defaultBgmRelativePath;
    public static long defaultDuration;

    ////Voice Command////
    public static boolean isVoiceCommand;

    ////その他////
    public static boolean isAutoPause;


    static {
        ////基本設定////
        isVib = true;
        isBGM = true;
        isRingtone = true;
        RingtoneInMannerMode = false;
        isTTS = true;
        TtsInMannerMode = false;
        fontSizeTaskListLabel = 60;
        fontSizeTaskLabel = 60;
        fontSizeRemainingTime = 60;
        fontSizeArrow = 10;
        fontSizeBGM = 15;
        fontSizeTaskListElement = 15;
        defaultColor = "#ffffff";

        ////カウントダウン////
        isCountdown = false;
        ringtoneCountdown = "";
        bgmRelativePathCountdown = "";
        colorCountdown = "#ffffff";
        durationCountdown = 5000;
        readOutLoudPatternIdCountdown = ReadOutLoudPattern.ID_WHICH_NOT_READ_OUT_LOUD;

        ////デフォルトタスク////
        defaultReadOutLoudPatternId = ReadOutLoudPattern.ID_WHICH_NOT_READ_OUT_LOUD;
        defaultBgmRelativePath = "";

        ////Voice Command////
        isVoiceCommand = false;

        ////その他////
        isAutoPause = false;
    }
    /**
     * Builds a new Task on each call from the current default fields, so a change to those fields
     * affects tasks made afterwards; the duration, pattern id and color are passed in as values
     * and the strings are immutable, so a later change to these fields does not alter a task
     * already built.
     */
    static public Task getDefaultTask(){
        Task task = new Task(defaultDuration);
        task.setReadOutLoudPatternId(defaultReadOutLoudPatternId);
        task.setRingtoneUriString(defaultRingtoneUriString);
        task.setBgmRelativePath(defaultBgmRelativePath);
        task.setColor(defaultColor);

        return task;
    }

}
