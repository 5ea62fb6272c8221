package com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents;

import android.media.Ringtone;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.Settings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.TimerService;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.CountState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.ExecutorState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.FinishState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.IdleState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorstates.PauseState;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.receivers.MannerModeChangedListener;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.receivers.PhoneStateChangedListener;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.mUtil;

/**
 * Plays the finished task's ringtone once per finish and cuts it off after maxDurationMs. Every
 * other lifecycle event stops it.
 */
public class RingtonePlayer implements TaskListExecutorComponent, MannerModeChangedListener, PhoneStateChangedListener {

    private TimerService timerService;
    private Handler handler;
    private Runnable handlerCallback;
    private Ringtone ringtone;
    /**
     * Upper bound on one playback: 8000 ms, that is 8 seconds.
     */
    private static final long maxDurationMs = 8000L;

    public RingtonePlayer() {
    }

    private void createRingtone(String uriString) {
        Uri uri = Uri.parse(uriString);
        ringtone = mUtil.createRingtone(timerService, uri);
    }

    /**
     * Created lazily on the thread that first calls play, so the Handler is bound to that thread's
     * Looper.
     */
    private Handler getHandler(){
        if(handler == null){
            handler = new Handler();
        }
        return handler;
    }

    /**
     * Cached so that removeCallbacks in play matches the very Runnable posted earlier. A fresh
     * lambda on each call would never be removed.
     */
    private Runnable getHandlerCallback(){
        if(handlerCallback == null){
            handlerCallback =()->
            {
                stop();
            };
        }
        return handlerCallback;
    }

    public void play() {
        //IsManner, IsSilentがfalseの場合だけ鳴らす
        if (Settings.isRingtone && ringtone != null && TimerService.needNotifying(Settings.RingtoneInMannerMode)) {
            Log.e(getClass().getSimpleName(),"play ringtone ="+ (ringtone == null));
            //リングトーンを鳴らし、maxDurationMs後に止める
            try {
                // Drops a pending stop from an earlier play, so it cannot cut this ringtone short
                // before its own 8 seconds run out.
                getHandler().removeCallbacks(getHandlerCallback());
                ringtone.play();
                getHandler().postDelayed(getHandlerCallback(), maxDurationMs);
            } catch (Exception e) {
                // On any failure the ringtone is stopped, so it never keeps sounding without a
                // scheduled stop.
                ringtone.stop();
                Log.e(getClass().getSimpleName(), "play ringtone  occurs exception");
            }
        }
    }

    private void stop(){
        if(ringtone != null) ringtone.stop();
    }

    private void stop(Ringtone ringtone){
        if(ringtone != null) ringtone.stop();
    }


    @Override
    public void MannerModeOn() {
        stop();
    }

    @Override
    public void MannerModeOff() {
    //無視
    }

    @Override
    public void stateChanged(ExecutorState state) {

        if(state instanceof IdleState || state instanceof CountState || state instanceof PauseState){
        }else if(state instanceof FinishState){
        }
    }

    @Override
    public void onCreateService(TimerService timerService) {
        // createRingtone passes timerService as the context, so finish relies on this having run
        // first.
        this.timerService = timerService;
        timerService.getMannerModeReceiver().addListener(this);
        timerService.getPhone().addListener(this);
    }

    @Override
    public void onDestroyService(TimerService timerService) {
        stop();
    }

    @Override
    public void startList() {
        stop();
    }

    @Override
    public void start(Task task) {
    }

    @Override
    public void resume(Task task) {
        stop();
    }

    @Override
    public void pause(Task task) {
        stop();
    }

    @Override
    public void reset() {
        stop();
    }

    @Override
    public void finish(Task task) {
        // Stops the previous ringtone before createRingtone overwrites the field. Once
        // overwritten, stop() can no longer reach the old one.
        stop();
        createRingtone(task.getRingtoneUriString());
        play();
    }

    @Override
    public void finishList() {
    }

    @Override
    public void onIdle() {
        //無視
    }

    @Override
    public void onNotIdle() {
        stop();
    }
}
