/*
 * Turns ringer-mode broadcasts into a two-state signal. Vibrate mode sets the shared
 * TimerService.isMannerMode flag and calls MannerModeOn on every registered listener. Any other
 * mode clears the flag and calls MannerModeOff. Listeners sit in a plain list that is added to one
 * at a time and emptied all at once with clearListener.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.TimerService;

import java.util.ArrayList;

public class MannerModeReceiver extends BroadcastReceiver {
    private final String TAG = getClass().getSimpleName();
    private ArrayList<MannerModeChangedListener> listeners = new ArrayList<>();

    @Override
    public void onReceive(Context c, Intent i) {
        if (i.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
            // A broadcast without the extra reads as -1, which is not vibrate, so it takes the off
            // branch.
            int ringerMode = i.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
            if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                TimerService.isMannerMode = true;
                for (MannerModeChangedListener listener : listeners) {
                    listener.MannerModeOn();
                }
                Log.e(TAG, "onreceive mannerModeOn");
            } else {
                TimerService.isMannerMode = false;
                for (MannerModeChangedListener listener : listeners) {
                    listener.MannerModeOff();
                }
                Log.e(TAG, "onreceive mannerModeOff");
            }
        }

        Log.e(TAG, "onreceive listener.size = " + listeners.size());
    }

    /**
     * No duplicate check: a listener added twice is called twice for each broadcast until
     * clearListener runs.
     */
    public void addListener(MannerModeChangedListener listener) {
        listeners.add(listener);
        Log.e(TAG, "addlistener listener.size = " + listeners.size());
    }

    public void clearListener() {
        listeners.clear();
        Log.e(TAG, "clearlistener listener.size = " + listeners.size());
    }
}
