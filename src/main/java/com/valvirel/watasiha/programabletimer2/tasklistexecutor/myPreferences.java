/*
 * Persists app settings in the private SharedPreferences file "settings" through one lazily
 * created shared instance. The remove-ads expiry is the only value reached from outside, stored
 * and read as a long; the private read and write overloads for int, String and long pick the
 * matching getter or putter by argument type.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor;

import android.content.Context;
import android.content.SharedPreferences;

public class myPreferences {
    private static myPreferences instance;
    private final String REMOVE_ADS_EXPIRE = "remove_ads_expire";
    private myPreferences(){}
    public static myPreferences getInstance(){
        if(instance == null){
            instance = new myPreferences();
        }
        return instance;
    }

    private final static String FILE_NAME = "settings";

    /**
     * val is a long, so this reaches the long overload; the key must always be read back as a
     * long, since SharedPreferences throws ClassCastException when a key is read with another
     * type.
     */
    public void writeRemoveAdsExpire(Context context, long val){write(context, REMOVE_ADS_EXPIRE, val);}
    public long readRemoveAdsExpire(Context context){
        // Returns -1 until a value has been written, so callers see -1 when no expiry is stored.
        return read(context,REMOVE_ADS_EXPIRE,-1L);
    }

    private static int read(Context context, String key, int defValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sharedPref.getInt(key, defValue);
    }
    private void write(Context context, String key, int value) {
        SharedPreferences sharedPref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        // apply updates the in-memory values at once and writes them to disk in the background
        // without reporting failure.
        editor.apply();
    }
    private String read(Context context, String key, String defValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sharedPref.getString(key, defValue);
    }
    private void write(Context context, String key, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }
    private long read(Context context, String key, long defValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sharedPref.getLong(key, defValue);
    }
    private void write(Context context, String key, long value) {
        SharedPreferences sharedPref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(key, value);
        editor.apply();
    }
}
