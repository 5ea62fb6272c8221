package com.valvirel.watasiha.programabletimer2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.TimerService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The Android system's part for the app under Robolectric: starts the launcher activity, creates
 * TimerService when the app starts it and hands its binder to bindService, destroys it once it
 * stopped itself and nothing is bound, follows each activity the app starts or finishes, and
 * delivers a due alarm once to the manifest-declared receiver, as a device does.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public ServiceController<TimerService> service;
    private ServiceController<TimerService> prepared;
    /** Services of earlier installs in this JVM: their timer threads would tick into this one. */
    private static final List<TimerService> created = new ArrayList<>();
    /** Speech engines whose onInit the system has delivered. */
    private final java.util.Set<TextToSpeech> initialized = new java.util.HashSet<>();
    private int screens;
    public boolean savePictures;
    /** Each screen as it was shown: the activity's simple name, a colon and its visible texts. */
    public final List<String> shownScreens = new ArrayList<>();
    /** Intents for the system's own screens (no component), such as a permission request. */
    public final List<Intent> systemRequests = new ArrayList<>();
    /** Threads alive before this install: the app's own threads are the others. */
    private final java.util.Set<Thread> earlierThreads = Thread.getAllStackTraces().keySet();
    /** Every media player the app creates, in order: BGM, ringtones and the muted loop. */
    public final List<MediaPlayer> players = new ArrayList<>();

    /** Whether a player of this source is playing now (BGM files and ringtones alike). */
    public boolean playing(Uri uri) {
        for (MediaPlayer p : players) {
            try {
                if (p.isPlaying() && DataSource.toDataSource(app, uri).equals(shadowOf(p).getDataSource())) return true;
            } catch (IllegalStateException released) {
                // a released player plays nothing
            }
        }
        return false;
    }

    public Host() {
        // media files and ringtones play as on a device: every data source is a one-second sound,
        // except a folder, which a device cannot play (MediaPlayer.create gives null)
        ShadowMediaPlayer.setMediaInfoProvider(source -> isFolder(source) ? null : oneSecondSound());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        prepareService();
        resetStatics();
        endEarlierProcesses();
    }

    /**
     * A one-second sound. Robolectric's own end-of-sound event restarts a looping player and then
     * schedules the next event again, so the pending events double every loop; this one restarts it
     * after dropping what is pending, so a looping sound plays on as on a device.
     */
    private static ShadowMediaPlayer.MediaInfo oneSecondSound() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        info.events.clear();
        info.scheduleEventAtOffset(1000, (player, shadow) -> {
            shadow.doStop();
            if (player.isLooping()) {
                shadow.setCurrentPosition(0);
                shadow.doStart();
            } else {
                shadow.invokeCompletionListener();
            }
        });
        return info;
    }

    private static boolean isFolder(DataSource source) {
        try {
            java.lang.reflect.Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return new File(((String) f.get(source)).replaceFirst("^file://", "")).isDirectory();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The process of an earlier install is gone: its timer, a java.util.Timer thread, stops ticking. */
    private static void endEarlierProcesses() {
        try {
            for (TimerService s : created) {
                java.lang.reflect.Field timer = s.getExecutor().getClass().getDeclaredField("timer");
                timer.setAccessible(true);
                Object mTimer = timer.get(s.getExecutor());
                java.lang.reflect.Field thread = mTimer.getClass().getDeclaredField("timer");
                thread.setAccessible(true);
                if (thread.get(mTimer) != null) ((java.util.Timer) thread.get(mTimer)).cancel();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        created.clear();
    }

    /** A fresh install: the app's static singletons survive between tests in one JVM. */
    private static void resetStatics() {
        String p = "com.valvirel.watasiha.programabletimer2.tasklistexecutor.";
        String[][] fields = {{"database.myDatabase", "instance"}, {"database.Backup", "instance"},
                {"editor.SdCardExplore.Explore", "instance"}, {"editor.checkPermission.CheckPermission", "ourInstance"},
                {"util.mFile", "instance"}, {"myPreferences", "instance"}, {"executorcomponents.Tasklist.Countdown", "instance"},
                {"executorcomponents.TTS", "textToSpeech"}, {"executorcomponents.Timer.InfoTransferBroadcastReceiver", "listener"}};
        try {
            for (String[] f : fields) {
                java.lang.reflect.Field field = Class.forName(p + f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
            java.lang.reflect.Field idle = Class.forName(p + "receivers.Phone").getDeclaredField("idle");
            idle.setAccessible(true);
            idle.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.TimerService.isMannerMode = false;
    }

    /**
     * The test's end. One JVM runs every test, so the app's own worker threads (new Thread, named
     * Thread-N), such as the ringtone list's, run to their end here and post nothing into the next.
     */
    public void end() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!earlierThreads.contains(t) && t.getName().matches("Thread-\\d+")) t.join(5000);
        }
    }

    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(main);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> c) {
        settle();
        return c.cast(top());
    }

    /** Starts the activity the intent names over the current top one, then lets the app settle. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            int found = -1;
            for (int i = 0; i < stack.size(); i++) if (stack.get(i).get().getClass() == c) found = i;
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && found >= 0) {
                // standard launch mode: the activity and all above it go, then it is created anew
                while (stack.size() > found) remove(stack.size() - 1);
            }
            ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (previous != null) previous.pause();
            stopService();
            ActivityController<? extends Activity> next = Robolectric.buildActivity(c, intent).create().start().postCreate(null).resume();
            startServices();
            next.visible().windowFocusChanged(true);
            if (previous != null) previous.stop();
            stack.add(next);
            shown(next.get());
            settle();
            return top();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Finishes and destroys the activity at i; only the top one is resumed and is paused first. */
    private void remove(int i) {
        ActivityController<? extends Activity> gone = stack.remove(i);
        if (!gone.get().isFinishing()) gone.get().finish();
        if (i == stack.size()) gone.pause().stop();
        gone.destroy();
    }

    /** Back: the top activity gets the key and, if it finishes, the one under it comes back. */
    public void back() {
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Runs what the main thread has to do and plays the system's part until nothing changes. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!step()) return;
        }
    }

    /**
     * The TimerService instance the system creates on the app's next start of it. Its binder is
     * registered ahead, because Robolectric looks the binder up when bindService is called.
     */
    private void prepareService() {
        prepared = Robolectric.buildService(TimerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TimerService.class), prepared.get().onBind(null));
    }

    /** Creates TimerService when the app starts it, then hands it the start command. */
    private boolean startServices() {
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) return false;
        if (service == null) {
            service = prepared.create();
            created.add(service.get());
        }
        service.get().onStartCommand(started, 0, 1);
        return true;
    }

    /** Destroys TimerService once it has stopped itself and nothing is bound to it. */
    private boolean stopService() {
        if (service == null || !shadowOf(service.get()).isStoppedBySelf() || !shadowOf(app).getBoundServiceConnections().isEmpty()) return false;
        service.destroy();
        service = null;
        prepareService();
        return true;
    }

    /** The speech engine the app created has bound: onInit(SUCCESS) arrives on the main thread, as on a device. */
    private boolean initTextToSpeech() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts == null || !initialized.add(tts) || shadowOf(tts).isShutdown()) return false;
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return true;
    }

    private boolean step() {
        if (startServices() || stopService() || initTextToSpeech()) return true;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            // a system screen such as the permission dialog (ACTION_REQUEST_PERMISSIONS): kept for
            // answerPermissionRequest, or a test answers through onRequestPermissionsResult
            if (next != null && next.getComponent() == null) {
                systemRequests.add(next);
                return true;
            }
            if (next != null) {
                start(next);
                return true;
            }
            if (controller.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                remove(i);
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                    shown(top());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The user answers the oldest permission request: the system grants the permissions or not,
     * then hands the result to the activity that asked (onRequestPermissionsResult).
     */
    public void answerPermissionRequest(boolean grant) {
        settle();
        Intent request = systemRequests.remove(0);
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (grant) shadowOf(app).grantPermissions(names);
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, data);
        settle();
    }

    /**
     * The wall clock as the app reads it (through its timer). Where a test has the app's classes
     * instrumented, their System.currentTimeMillis() is the looper's clock, which runs on with
     * idleFor as a device's does; otherwise it is this machine's clock.
     */
    public static long now() {
        return new com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Timer.mTimer().getCurrentTimeMillis();
    }

    /** Lets the clock run to the next alarm and delivers it to the receiver the manifest declares. */
    public boolean fireNextAlarm() {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        if (alarm == null) return false;
        long wait = alarm.getTriggerAtMs() - now();
        if (wait > 0) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(wait));
        alarmManager.cancel(alarm.operation);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        try {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance();
            receiver.onReceive(app, intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle();
        return true;
    }

    /** Prints the screen's visible texts and, if asked, saves a picture of it under target/. */
    public void shown(Activity a) {
        View root = a.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + a.getClass().getSimpleName() + ":" + texts);
        shownScreens.add(a.getClass().getSimpleName() + ":" + texts);
        if (!savePictures) return;
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen-" + (++screens) + "-" + a.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view under v that shows exactly this text, or null. */
    public static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void collectTexts(View v, StringBuilder texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.append(" [").append(((TextView) v).getText()).append("]");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
