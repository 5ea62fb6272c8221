/*
 * Independent static helpers for UI, sound, network and text. getRandomColor builds on getRandom,
 * and the String form of toOrdinal parses its input and passes it to the int form. Time's
 * getCurrentTimeWithUnit relies on isSettingLanguageJapanese to pick its output format. The
 * remaining methods stand alone.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class mUtil {

    /**
     * Both bounds are inclusive. For example, 1 and 6 give a separation of 6, so 1 + [0, 6) is
     * truncated by the cast to a value from 1 to 6.
     */
    public static int getRandom(int minInclusiveInt, int maxIncludiveInt) {
        double minInclusiveDouble = minInclusiveInt;
        double separation = maxIncludiveInt + 1 - minInclusiveInt;
        double randomDouble = Math.random();
        double randomDoubleInRange = minInclusiveDouble + separation * randomDouble;
        return (int) randomDoubleInRange;
    }

    public static int getRandomColor() {
        int r = getRandom(0, 255);
        int g = getRandom(0, 255);
        int b = getRandom(0, 255);
        return Color.rgb(r, g, b);
    }

    public static void hideActionBar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) actionBar.hide();
    }

    public static void startActivity(Activity activity, Class cls) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(activity.getClass().toString(), "a");
        activity.startActivity(intent);
    }

    public static boolean isSettingLanguageJapanese() {
        return Locale.getDefault().getLanguage().equals("ja");
    }

    public static Ringtone createRingtone(Context context, Uri uri) {
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        setAudioStreamType(ringtone);
        return ringtone;
    }

    private static void setAudioStreamType(Ringtone ringtone) {
        // Before Lollipop no attributes are set, and the ringtone keeps its default stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ringtone.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA).build());
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as not connected.
        if (cm.getActiveNetworkInfo() != null)
            return cm.getActiveNetworkInfo().isConnected();
        else
            return false;
    }

    /**
     * The teen check avoids wrong suffixes: 21 gives "21st", but 11 and 111 give "11th" and
     * "111th". Negative numbers have a negative remainder, so -1 gives "-1th".
     */
    public static String toOrdinal(int number) {
        int ordinal = number % 10;
        if (ordinal == 1 && number % 100 != 11)
            return number + "st";
        else if (ordinal == 2 && number % 100 != 12)
            return number + "nd";
        else if (ordinal == 3 && number % 100 != 13)
            return number + "rd";
        else
            return number + "th";
    }

    public static String toOrdinal(String number) {
        // Blank or non-numeric input yields an empty string. parseInt does not trim, so " 5" also
        // fails and returns "".
        if (number == null || number.trim().equals("")) return "";
        int numberInt = 0;
        try {
            numberInt = Integer.parseInt(number);
        } catch (Exception e) {
            return "";
        }
        return toOrdinal(numberInt);
    }
}
