/*
 * Plays a looping background track for the current timer task and follows the executor's lifecycle
 * callbacks. Starting a task reloads the MediaPlayer only when its relative path differs from the
 * previously finished task's path, so consecutive tasks that share a track continue without
 * restarting. pause, manner mode and the phone's non-idle state pause the player, while resume,
 * manner mode off and idle resume it through play. reset and finishList forget the previous path
 * and release the player. executeWakeLockIfNecessary starts the wake lock only when no background
 * music is in use.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.Settings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.TimerService;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.ExecutorState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.receivers.MannerModeChangedListener;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.receivers.MyWakeLock;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.receivers.PhoneStateChangedListener;

import java.io.File;

public class BGMPlayer implements TaskListExecutorComponent, MannerModeChangedListener, PhoneStateChangedListener {

    private final String TAG = "BGMPLAYER";

    private MediaPlayer bgm;
    private String previousTaskPath = null;

    private Handler handler = new Handler();
    private float vol = 0;
    private final int DELAY = 180;
    /**
     * Raises the volume by 0.01 every 180 ms until it reaches 1.0 or the player is released.
     * Starting from the 0.1 set in fadeIn, that is about 90 steps, roughly 16 seconds.
     */
    private Runnable handlerCallBack = new Runnable() {
        @Override
        public void run() {
            if (vol < 1.0f && null != bgm) {
                vol += 0.01;//up to 1 in steps of 0.01
                setVolume(vol);
                handler.postDelayed(this, DELAY);
            }
        }
    };


    private TimerService timerService;
    private MyWakeLock myWakeLock;

    @Override
    public void onCreateService(TimerService timerService) {
        this.timerService = timerService;
        timerService.getMannerModeReceiver().addListener(this);

        timerService.getPhone().addListener(this);

        myWakeLock = new MyWakeLock(timerService, this);
    }

    @Override
    public void onDestroyService(TimerService timerService) {
        release();
    }


    @Override
    public void startList() {
    }

    @Override
    public void start(Task startTask) {

        task = startTask;

        // previousTaskPath is null after reset or finishList, so the first task of a list gets a
        // newly created player.
        if (!startTask.getBgmRelativePath().equals(previousTaskPath)) {
            release();
            create(startTask.getBgmRelativePath());
        }

        play();
        executeWakeLockIfNecessary();
    }


    @Override
    public void resume(Task task) {
        play();
        executeWakeLockIfNecessary();
    }

    private void play() {
        if (!Settings.isBGM) {
            return;
        }

        if (!TimerService.needNotifying(false)) {
            return;
        }

        if (bgm != null) {
            // Seeks to the current position before start. play returns early when the BGM setting
            // is off or needNotifying(false) returns false.
            bgm.seekTo(bgm.getCurrentPosition());
            bgm.start();
        }
    }



    @Override
    public void pause(Task pauseTask) {
        if (bgm != null) {
            bgm.pause();
        }
    }

    @Override
    public void reset() {
        previousTaskPath = null;

        release();
        myWakeLock.stop();
    }

    @Override
    public void finish(Task finishedTask) {
        // Remembering the finished task's track lets start keep the same player for the next task.
        previousTaskPath = finishedTask.getBgmRelativePath();
    }

    @Override
    public void finishList() {

        previousTaskPath = null;

        release();
        myWakeLock.stop();
    }


    private void release() {
        if (bgm != null) {
            bgm.release();
            bgm = null;
        }
    }



    private void create(String relative_path) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), relative_path);

        if (file.exists()) {
            // MediaPlayer.create returns null when the file cannot be prepared, so each use of bgm
            // checks for null.
            bgm = MediaPlayer.create(timerService, Uri.fromFile(file));
            if (null != bgm) {
                bgm.setLooping(true);
            }
        } else {
            bgm = null;
        }
    }


    @Override
    public void MannerModeOn() {
        if (bgm != null) {
            bgm.pause();
        }
    }

    @Override
    public void MannerModeOff() {
        play();
    }


    @Override
    public void stateChanged(ExecutorState stateAfterTransition) {

    }

    @Override
    public void onIdle() {
        play();
    }

    @Override
    public void onNotIdle() {
        if (bgm != null) {
            bgm.pause();
        }
    }

    /**
     * Stops any earlier wake lock first, then starts it again only when there is no player or the
     * BGM setting is off.
     */
    private void executeWakeLockIfNecessary() {
        myWakeLock.stop();
        if (!isBgmNotUsed()) {
            return;
        }

        myWakeLock.execute();
        Log.e(TAG, "executeWakeLockIfNecessary");
    }

    private Task task;

    private boolean isBgmNotUsed() {
        return bgm == null || !Settings.isBGM;
    }


    void fadeIn() {
        // The fade runs only when text-to-speech or ringtone output is enabled. Any running fade
        // is cancelled before the volume drops to 0.1.
        if (bgm == null || !(Settings.isTTS || Settings.isRingtone)) {
            return;
        }

        handler.removeCallbacks(handlerCallBack);
        vol = 0.1f;
        setVolume(vol);
        handler.postDelayed(handlerCallBack, DELAY);
    }


    private void setVolume(float volume) {
        if (bgm != null) {
            bgm.setVolume(volume, volume);
        }
    }

}
