package com.valvirel.watasiha.programabletimer2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.SettingsActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListExecutor;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListListActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBTask;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.MainActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.TTS;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What a running list says, plays and senses, from the app's start through Host, with Android's
 * shadows as the device: speech, BGM and the muted keep-alive loop, the end sound, vibration,
 * manner mode and calls, voice command; and the banner ad area's rule. The app's classes are
 * instrumented so that their wall clock runs on with the looper's, as a device's does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valvirel.watasiha.programabletimer2")
public class RunningOutputsTest {
    /** The device's first ringtone, which a fresh install takes as its timers' end sound. */
    private static final String RINGTONE = "content://media/internal/audio/media/1";
    private Host host;

    @Before
    public void device() {
        host = new Host();
        Robolectric.setupContentProvider(EditorTest.Media.class, "media");
        ((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
    }

    @After
    public void end() throws InterruptedException {
        host.end();
    }

    @Test
    public void speechNamesTheTaskAtStartAndResumeTheRemainingTimeAsItsPatternSaysAndTheListsEnd() throws Exception {
        MainActivity main = play();
        await(() -> said().contains("Do something 1st . 25 minutes . Do something 1st . 25 minutes ."));
        run(150); // pattern "10%": every tenth of the 25 minutes, by percent
        await(() -> said().contains("90% 22 minutes 30 seconds left"));
        main.findViewById(R.id.start_pause_resume).performClick();
        main.findViewById(R.id.start_pause_resume).performClick();
        host.settle(); // a new engine speaks at resume
        await(() -> said().contains("Do something 1st . 22 minutes 30 seconds ."));
        host.fireNextAlarm();
        run(150); // "Rest", pattern "sample": below 5 minutes, every 30 seconds
        await(() -> said().contains("Rest 1st . 5 minutes . Rest 1st . 5 minutes .") && said().contains("2 minutes 30 seconds left"));
        for (int i = 0; i < 50 && !executor().isFinishing(); i++) main.findViewById(R.id.skip_next).performClick();
        host.settle();
        assertTrue(said().toString(), said().contains("pomodoro All timers finished"));
    }

    @Test
    public void bgmPlaysWhileItsTimerCountsElseTheMutedLoopKeepsTheServiceAlive() throws Exception {
        File song = bgmOfFirstTimer();
        MainActivity main = play();
        MediaPlayer bgm = player(Uri.fromFile(song).toString());
        assertTrue(bgm.isPlaying() && bgm.isLooping());
        assertNull(player("raw"));
        await(() -> !said().isEmpty());
        assertEquals("makes way while speech talks", 0.1f, shadowOf(bgm).getLeftVolume(), 0.001f);
        run(20);
        assertEquals(1f, shadowOf(bgm).getLeftVolume(), 0.011f);
        main.findViewById(R.id.start_pause_resume).performClick();
        assertFalse(bgm.isPlaying());
        main.findViewById(R.id.start_pause_resume).performClick();
        assertTrue(bgm.isPlaying());
        host.fireNextAlarm(); // "Rest" has no BGM
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(bgm).getState());
        MediaPlayer keepAlive = player("raw");
        assertTrue(keepAlive.isPlaying() && keepAlive.isLooping());
        assertEquals(0f, shadowOf(keepAlive).getLeftVolume(), 0f);
    }

    @Test
    public void theTimersEndSoundPlaysWhenItEnds() {
        play();
        assertNull(player(RINGTONE));
        host.fireNextAlarm();
        assertTrue(player(RINGTONE).isPlaying());
    }

    @Test
    public void vibratesOnTheCountdownsLastSecondsAtATasksEndAndAtTheListsEnd() throws Exception {
        host.launch();
        settings(R.id.countdown);
        MainActivity main = play();
        ShadowVibrator vibrator = shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE));
        run(2); // the 5 s countdown has 3 s left: a pulse each second
        await(() -> vibrator.getPattern() != null);
        assertArrayEquals(new long[]{0, 500}, vibrator.getPattern());
        assertEquals(-1, vibrator.getRepeat());
        host.fireNextAlarm(); // the countdown ends, "Do something" counts
        host.fireNextAlarm();
        assertArrayEquals(new long[]{0, 1000}, vibrator.getPattern());
        for (int i = 0; i < 50 && !executor().isFinishing(); i++) main.findViewById(R.id.skip_next).performClick();
        assertEquals("ten rounds of two pulses", 41, vibrator.getPattern().length);
    }

    @Test
    public void mannerModeAndCallsKeepItQuietButSpeechAndEndSoundMaySoundInMannerMode() throws Exception {
        File song = bgmOfFirstTimer();
        MainActivity main = play();
        MediaPlayer bgm = player(Uri.fromFile(song).toString());
        ringer(AudioManager.RINGER_MODE_VIBRATE);
        assertFalse(bgm.isPlaying());
        ringer(AudioManager.RINGER_MODE_NORMAL);
        assertTrue(bgm.isPlaying());
        TelephonyManager phone = (TelephonyManager) host.service.get().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(bgm.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(bgm.isPlaying());
        ringer(AudioManager.RINGER_MODE_VIBRATE);
        host.fireNextAlarm(); // "Do something" ends in manner mode
        assertQuiet("Rest");
        ringer(AudioManager.RINGER_MODE_NORMAL);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        host.fireNextAlarm(); // "Rest" ends during a call
        assertQuiet("Do something 2nd");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        ringer(AudioManager.RINGER_MODE_VIBRATE);
        settings(R.id.tts_in_manner_mode, R.id.ringtone_in_manner_mode);
        host.fireNextAlarm(); // "Do something" ends in manner mode
        assertTrue(player(RINGTONE).isPlaying());
        await(() -> said().contains("Rest 2nd . 5 minutes . Rest 2nd . 5 minutes ."));
    }

    @Test
    public void afterAnAutoPauseARecognisedNextResumesTheList() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ComponentName recogniser = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        shadowOf(host.app.getPackageManager()).addServiceIfNotPresent(recogniser);
        shadowOf(host.app.getPackageManager()).addIntentFilterForService(recogniser, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        host.launch();
        settings(R.id.autoPause, R.id.voiceCommand);
        MainActivity main = play();
        host.fireNextAlarm(); // "Rest" starts, then pauses itself
        assertTrue(executor().isPausing());
        await(() -> said().contains("auto pause"));
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertTrue(recognizer.getLastRecognizerIntent() != null && !recognizer.isDestroyed());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("text")));
        recognizer.triggerOnResults(results);
        host.settle();
        assertTrue(executor().isPausing());
        assertTrue(recognizer.isDestroyed()); // no command word: a new session listens
        recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertTrue(recognizer.getLastRecognizerIntent() != null && !recognizer.isDestroyed());
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("text", "next")));
        recognizer.triggerOnResults(results);
        host.settle();
        assertTrue(executor().isCounting());
        assertTrue(recognizer.isDestroyed());
        await(() -> said().contains("Rest 1st . 5 minutes ."));
    }

    @Test
    public void theAdAreaIsShownOnResumeUnlessHiddenForFifteenMinutesAfterAClick() {
        host.launch();
        View ad = host.top(TaskListListActivity.class).findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.performClick();
        assertEquals(View.GONE, ad.getVisibility());
        long until = Host.now() + 15 * 60 * 1000;
        assertEquals(until, host.app.getSharedPreferences("settings", Context.MODE_PRIVATE).getLong("remove_ads_expire", 0));
        run(15 * 60 - 1);
        host.top().findViewById(R.id.settings).performClick();
        assertEquals(View.GONE, host.top(SettingsActivity.class).findViewById(R.id.adView).getVisibility());
        run(1);
        host.back();
        ad = host.top(TaskListListActivity.class).findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.performClick();
        run(15 * 60);
        host.stack.get(host.stack.size() - 1).pause().resume(); // the screen goes off and on
        ad = host.top().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.performClick(); // the shown banner is a live one, not the one the last click destroyed
        assertEquals(View.GONE, ad.getVisibility());
    }

    /** Launches the app if need be and taps Play on "pomodoro" in the list of lists. */
    private MainActivity play() {
        if (host.stack.isEmpty()) host.launch();
        ViewGroup rows = host.top(TaskListListActivity.class).findViewById(R.id.lists);
        rows.getChildAt(0).findViewById(R.id.play).performClick();
        return host.top(MainActivity.class);
    }

    /** Taps the boxes of the settings screen, opened from the screen on top, and goes back. */
    private void settings(int... boxes) {
        host.top().findViewById(R.id.settings).performClick();
        SettingsActivity settings = host.top(SettingsActivity.class);
        for (int box : boxes) settings.findViewById(box).performClick();
        host.back();
    }

    /** A song under external storage, set as the BGM of pomodoro's "Do something" timer. */
    private File bgmOfFirstTimer() throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
        song.getParentFile().mkdirs();
        Files.write(song.toPath(), new byte[]{0});
        host.launch();
        DBTask db = new DBTask(host.app);
        ArrayList<Task> tasks = db.select(0);
        for (Task t : tasks) if (t.getLabel().equals("Do something")) t.setBgmRelativePath("/Music/song.mp3");
        db.update(0, tasks);
        return song;
    }

    /** Once the speaking threads are done: no end sound played, and the next task was not named. */
    private void assertQuiet(String next) throws InterruptedException {
        Thread.sleep(50);
        for (int i = 0; i < 300 && Thread.getAllStackTraces().values().stream().anyMatch(t -> Arrays.stream(t).anyMatch(f -> f.getClassName().startsWith(TTS.class.getName()))); i++) Thread.sleep(10);
        host.settle();
        assertFalse(player(RINGTONE).isPlaying());
        assertFalse(said().toString(), said().toString().contains(next));
    }

    /** The ringer mode changes as the system broadcasts it. */
    private void ringer(int mode) {
        ((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
        host.app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, mode));
        host.settle();
    }

    private TaskListExecutor executor() {
        return host.service.get().getExecutor();
    }

    /** The newest player made for the source ("raw" for the app's raw sound). */
    private MediaPlayer player(String source) {
        for (int i = host.players.size() - 1; i >= 0; i--) {
            ShadowMediaPlayer s = shadowOf(host.players.get(i));
            if (source.equals(String.valueOf(s.getSourceUri())) || source.equals("raw") && s.getSourceResId() == R.raw.task_start_next_loop) return host.players.get(i);
        }
        return null;
    }

    /** What the current speech engine was given to say, spaces folded. */
    private List<String> said() {
        List<String> texts = new ArrayList<>();
        for (String s : shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList()) texts.add(s.trim().replaceAll("\\s+", " "));
        return texts;
    }

    /** Lets the clock run; the main thread does what falls due. */
    private void run(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits for the timer's next tick (a java.util.Timer thread) or a speaking thread to deliver. */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            host.settle();
        }
        assertTrue(said().toString(), done.getAsBoolean());
    }
}
