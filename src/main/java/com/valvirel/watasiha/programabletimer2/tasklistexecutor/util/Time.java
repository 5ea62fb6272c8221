/*
 * Time helpers of two kinds. The first is duration arithmetic that splits a millisecond count into
 * hours, minutes and seconds, or builds one back with convertToMillis. The second is clock
 * formatting, which reads calendar fields in the default time zone through getTime and joins them
 * with two-digit padding via padToTwoDigits. getCurrentTimeWithUnit uses mUtil's locale check to
 * choose between a Japanese unit form and getCurrentTime. A version check for sub-6-second timers
 * and the toast shown when it fails complete the class.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.util;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer2.R;

import java.util.Calendar;

public class Time {

    /**
     * Worked example: 3723500 ms gives allSec 3723, hour 1, remainder 123, minute 2, second 3, so
     * the result is "1:02:03". The leftover milliseconds are truncated. Hours are never padded and
     * can exceed 24.
     */
    public static String toString(long millis) {
        long allSec = millis / 1000;
        long hour = allSec / 3600;
        allSec = allSec % 3600;
        long minute = allSec / 60;
        allSec = allSec % 60;
        long second = allSec;

        String hourString = "" + hour;
        String minuteString = "" + minute;
        String secondString = "" + second;

        if (minute < 10) minuteString = "0" + minuteString;
        if (second < 10) secondString = "0" + secondString;

        return hourString + ":" + minuteString + ":" + secondString;
    }

    public static long getHour(long millis) {
        long allSec = millis / 1000;
        return allSec / 3600;
    }

    /**
     * Gives the minutes within the hour, 0 to 59, matching the minute part of toString.
     */
    public static long getMinute(long millis) {
        long allSec = millis / 1000;
        allSec = allSec % 3600;
        long minute = allSec / 60;
        return minute;
    }

    /**
     * allSec % 60 equals the seconds left after removing whole minutes, so it matches toString's
     * seconds without the hour step.
     */
    public static long getSecond(long millis) {
        long allSec = millis / 1000;
        long second = allSec % 60;
        return second;
    }

    /**
     * Array order is year, month, day, hour (24h), minute, second. One is added to the month
     * because Calendar.MONTH counts from zero.
     */
    public static int[] getTime(long millis) {
        int[] result = new int[6];
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        result[0] = calendar.get(Calendar.YEAR);
        result[1] = calendar.get(Calendar.MONTH) + 1;
        result[2] = calendar.get(Calendar.DATE);
        result[3] = calendar.get(Calendar.HOUR_OF_DAY);
        result[4] = calendar.get(Calendar.MINUTE);
        result[5] = calendar.get(Calendar.SECOND);
        return result;
    }

    public static String getCurrentTimeWithUnit() {
        int[] result = new int[3];
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        result[0] = calendar.get(Calendar.HOUR_OF_DAY);
        result[1] = calendar.get(Calendar.MINUTE);
        result[2] = calendar.get(Calendar.SECOND);
        // The Japanese form is not padded, so 9:05:03 becomes 9時5分3秒.
        if (mUtil.isSettingLanguageJapanese())
            return result[0] + "時" + result[1] + "分" + result[2] + "秒";
        else return getCurrentTime();
    }

    /**
     * Expects the six-element layout from getTime. The year is left as is and every other field
     * gets two-digit padding.
     */
    public static String getJoinedTime(int result[]) {
        return result[0] + "-" + padToTwoDigits(result[1]) + "-" + padToTwoDigits(result[2]) + " " +
                padToTwoDigits(result[3]) + ":" + padToTwoDigits(result[4]) + ":" + padToTwoDigits(result[5]);
    }

    public static String getCurrentTime() {
        return getFormattedTime(System.currentTimeMillis());
    }

    public static String getFormattedTime(long millis) {
        int[] time = getTime(millis);
        return getJoinedTimeWithoutDate(time);
    }

    /**
     * Uses only indexes 3 to 5 of a getTime array, giving HH:mm:ss.
     */
    public static String getJoinedTimeWithoutDate(int[] result) {
        return padToTwoDigits(result[3]) + ":" + padToTwoDigits(result[4]) + ":" + padToTwoDigits(result[5]);
    }

    /**
     * Only single-character strings get a leading zero: 7 becomes "07", and 12 and -5 stay
     * unchanged.
     */
    private static String padToTwoDigits(int value) {
        String result = "" + value;
        if (result.length() == 1) {
            result = "0" + value;
        }
        return result;
    }

    public static boolean canExecuteTimerWhoseDurationIsLessThan6Seconds() {
        // True on Marshmallow and later or on KitKat and earlier, so only the API levels in
        // between return false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || Build.VERSION_CODES.KITKAT >= Build.VERSION.SDK_INT;
    }

    public static void showMessageCantPauseOrCreateLessThan6SecondsTimer(Context context) {
        Toast.makeText(context, R.string.message_cant_pause_or_create_less_than_6seconds_timer, Toast.LENGTH_LONG).show();
    }

    /**
     * Inverse of toString's split: 1, 2, 3 gives 3723 seconds, so the result is 3723000 ms.
     */
    public static long convertToMillis(int hour, int minute, int second) {
        long result = 0;
        result += hour * 60 * 60;
        result += minute * 60;
        result += second;
        result = result * 1000;
        return result;
    }
}
