/*
 * Keeps a service busy by playing a looping sound at zero volume. execute creates the SilentBGM
 * holder on first use and starts the player with the service as its context. stop releases that
 * player. A later execute builds a fresh player, so the pair can be called again in any order.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.receivers;

import android.app.Service;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.BGMPlayer;

public class MyWakeLock {

    private final String TAG = getClass().getSimpleName();

    private Service service;
    private SilentBGM silentBGM;

    public MyWakeLock() {
    }

    private BGMPlayer bgmPlayer;

    /**
     * The service passed here is the Context the silent player is created from in execute.
     */
    public MyWakeLock(Service s, BGMPlayer bgmPlayer) {
        service = s;
        this.bgmPlayer = bgmPlayer;
    }

    public void execute() {
        getSilentBGM().play(service);
        Log.e(TAG, "execute");
    }

    public void stop() {
        getSilentBGM().release();
        Log.e(TAG, "stop");
    }

    /**
     * Lazy creation means stop before any execute finds no player and returns without doing
     * anything.
     */
    private SilentBGM getSilentBGM() {
        if (silentBGM == null) {
            silentBGM = new SilentBGM();
        }
        return silentBGM;
    }

    // Plays a muted looping sound to keep the service alive
    private class SilentBGM {
        private MediaPlayer bgm;

        private void play(Context context) {
            // A second execute() replaces the player it started before.
            release();
            bgm = MediaPlayer.create(context, R.raw.task_start_next_loop);
            // Zero on both channels keeps the sound inaudible while playback still runs and loops.
            bgm.setVolume(0f, 0f);
            bgm.setLooping(true);
            bgm.start();
        }

        private void release() {
            // Nulling the field after release makes repeated stop calls and the release at the
            // start of play harmless.
            if (bgm != null) {
                bgm.release();
                bgm = null;
            }
        }
    }
}
