/*
 * Wraps AlarmManager so that a fixed broadcast action reaches TimerService when an alarm goes off.
 * init builds the PendingIntent aimed at InfoTransferBroadcastReceiver, registers a receiver for
 * the same action with the service as its listener, and gets the AlarmManager. set, setRepeating
 * and cancel all use that same PendingIntent, so init must run first, and isManagerNull shows
 * whether it has.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

class Alarm {
    private AlarmManager alarmManager;
    private PendingIntent sender;
    private InfoTransferBroadcastReceiver infoTransferBroadcastReceiver;

    void init(TimerService timerService) {
        Intent intent = new Intent(timerService, InfoTransferBroadcastReceiver.class);
        intent.setAction("com.valvirel.watasiha.programabletimer2.tasklistexecutor.component.Timer.finish");
        // Request code 0 and the same intent each time give one PendingIntent, so a new set
        // replaces any alarm already scheduled with it.
        sender = PendingIntent.getBroadcast(timerService, 0, intent, 0);
        registerReceiver(timerService, "com.valvirel.watasiha.programabletimer2.tasklistexecutor.component.Timer.finish");
        alarmManager = (AlarmManager)timerService.getSystemService(Context.ALARM_SERVICE);
    }

    void onDestroy(TimerService timerService) {
        // The listener is cleared before the receiver is unregistered.
        infoTransferBroadcastReceiver.removeListener();
        timerService.unregisterReceiver(infoTransferBroadcastReceiver);
    }

    private void registerReceiver(TimerService timerService, String action) {
        infoTransferBroadcastReceiver = new InfoTransferBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        infoTransferBroadcastReceiver.setListener(timerService);
        timerService.registerReceiver(infoTransferBroadcastReceiver, intentFilter);
    }


    /**
     * The time is wall-clock milliseconds, as RTC_WAKEUP uses; newer versions get an alarm-clock
     * alarm, KitKat an exact one, and older versions plain set.
     */
    void set(long going_off_time_ms) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)   // on or after M
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(going_off_time_ms, null), sender);
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)     // on or after K
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, going_off_time_ms, sender);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, going_off_time_ms, sender);
    }

    void setRepeating(long interval_ms) {
        // The first alarm goes off at once, then again every interval_ms.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval_ms, sender);
    }

    void cancel() {
        alarmManager.cancel(sender);
    }

    boolean isManagerNull() {return alarmManager == null;}
}
