/*
 * Android service that owns the TaskListExecutor and keeps the CPU on with a partial wake lock
 * from onCreate until onDestroy. Clients bind and reach the instance through LocalBinder, and
 * start intents that carry an operation extra are passed to the executor. Alarm broadcasts arrive
 * in wakeupAlarm, which finishes the current task and starts the next while counting. The
 * ringer-mode receiver and Phone are set up on create and released on destroy, and needNotifying
 * combines the manner-mode flag with the phone state.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListExecutor;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.MainActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.receivers.MannerModeReceiver;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.receivers.Phone;

public class TimerService extends Service implements InfoTransferBroadcastReceiverInterface {
    private static final String TAG = "TimerService";
    /**
     * Static flag read by needNotifying.
     */
    public static boolean isMannerMode = false;

    private TaskListExecutor executor;
    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();
    private MannerModeReceiver mannerModeReceiver;
    private Phone phone;
    private PowerManager.WakeLock wakelock;

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceivers();
        executor = new TaskListExecutor(this);
        executor.onCreateService(this);
        Log.e(TAG, "onCreate");
        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; it is held for the whole
        // life of the service and released in onDestroy.
        wakelock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapp:" + "PartialWakelock");
        wakelock.acquire();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        // A null intent, or one without the operation extra, is ignored.
        if(intent != null && intent.getStringExtra("operation") != null)
            executor.executeNotificationOperation(intent.getStringExtra("operation"));
        // The system does not recreate the service after killing it unless a new start arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.onDestroyService(this);
        unregisterReceivers();
        Log.e(TAG, "onDestroy");
        wakelock.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e(TAG, "onUnbind");
        // Returning true makes the system call onRebind when clients bind again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.e(TAG, "onRebind");
    }

    public class LocalBinder extends Binder {
        public TimerService getService() {
            // Return this instance of TimerService so clients can call public methods
            return TimerService.this;
        }
    }

    @Override
    public void wakeupAlarm() {
        // Alarms that arrive while not counting are ignored; the task is finished before the next
        // one starts.
        if(executor.isCounting()){
            executor.finishTask();
            executor.startNextTask();
        }
        Log.e(TAG, "wakeupAlarm");
    }

    public TaskListExecutor getExecutor() {
        return executor;
    }

    public void onActivityPaused(MainActivity mainActivity) {
        getExecutor().removeComponent(mainActivity);
        // The service stops only once the executor is idle or finishing, so a running list
        // survives the activity pausing.
        if(executor.isIdlingOrFinishing()) {
            //nothing is running any more, so the service can stop
            stopSelf();
        }
    }

    public MannerModeReceiver getMannerModeReceiver() {
        return mannerModeReceiver;
    }

    public Phone getPhone() {
        return phone;
    }

    private void registerReceivers() {
        mannerModeReceiver = new MannerModeReceiver();
        IntentFilter mannerModeFilter = new IntentFilter();
        mannerModeFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        registerReceiver(mannerModeReceiver, mannerModeFilter);

        phone = new Phone(this);
    }

    private void unregisterReceivers() {
        mannerModeReceiver.clearListener();
        unregisterReceiver(mannerModeReceiver);

        phone.clearListener();
    }

    /**
     * True when manner mode is off or ignored and the phone is idle; with manner mode on and
     * ignoreMannerMode false it gives false.
     */
    public static boolean needNotifying(boolean ignoreMannerMode) {
        return (!TimerService.isMannerMode || ignoreMannerMode) &&
                Phone.isIdle();
    }
}
