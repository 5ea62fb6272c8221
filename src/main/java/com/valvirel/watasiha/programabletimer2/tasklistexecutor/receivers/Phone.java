/*
 * Mirrors the phone's call state. On construction it registers a PhoneStateListener with
 * TelephonyManager. Each callback writes a static idle flag, which isIdle reads, and calls the
 * registered PhoneStateChangedListener objects. CALL_STATE_IDLE sets the flag and calls onIdle.
 * Any other state, ringing or off-hook, clears it and calls onNotIdle.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.receivers;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;

public class Phone {
    private final String TAG = getClass().getSimpleName();
    /**
     * Static, so it holds the latest state reported to any Phone instance; it reads true until the
     * first non-idle callback arrives.
     */
    private static boolean idle = true;
    private ArrayList<PhoneStateChangedListener> listeners = new ArrayList<>();

    /**
     * Field initializers run before this body, so phoneStateListener and listeners already exist
     * when listen registers the callback.
     */
    public Phone(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public static boolean isIdle() {
        return idle;
    }

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                idle = true;
                for (PhoneStateChangedListener listener : listeners) {
                    listener.onIdle();
                }
                Log.e(TAG, "state = idle");
            } else {
                idle = false;
                for (PhoneStateChangedListener listener : listeners) {
                    listener.onNotIdle();
                }
                Log.e(TAG, "state = notidle");
            }
            Log.e(TAG, "state = 0");
        }
    };

    /**
     * Listeners are kept until clearListener; adding the same one twice makes it fire twice.
     */
    public void addListener(PhoneStateChangedListener listener) {
        listeners.add(listener);
    }

    public void clearListener() {
        listeners.clear();
    }
}
