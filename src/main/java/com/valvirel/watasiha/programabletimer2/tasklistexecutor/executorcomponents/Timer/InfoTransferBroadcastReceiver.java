/*
 * Forwards each received broadcast to one listener held in a static field, and only logs when none
 * is set.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InfoTransferBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so the listener set on one instance is the one used by every instance that receives
     * a broadcast.
     */
    private static InfoTransferBroadcastReceiverInterface listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("ITBroadcastReceiver", "onreceive");
        if (listener != null)
            listener.wakeupAlarm();
        else
            Log.e("ITBroadcastReceiver", "onreceive listener == null");
    }
    public void setListener(InfoTransferBroadcastReceiverInterface listener) {
        this.listener = listener;
    }
    public void removeListener() {
        this.listener = null;
    }
}
