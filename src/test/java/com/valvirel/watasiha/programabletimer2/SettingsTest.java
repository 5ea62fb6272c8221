/*
 * Drives the settings screen through Host, which keeps the activity stack, the timer service and
 * pending permission requests, and checks three things. Each change is stored at once: it is read
 * back through DBSettings into the static Settings fields, or shown again after reopening. Dialogs
 * opened from settings store their choices. The main screen and the editor then use those stored
 * values. Each test gets a fresh Host and a media provider that supplies the ringtone list, and
 * views are found by their visible text, searched recursively through activities and dialog
 * windows.
 */
package com.valvirel.watasiha.programabletimer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.speech.RecognitionService;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.view.ViewGroup;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.content.Context;
import android.media.AudioManager;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.Settings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.SettingsActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListListActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.EditorActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBReadOutLoudPattern;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBSettings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBTask;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.MainActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;

/** The settings screen, reached from the list of lists, and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Host host;


    @Before
    public void setUp() {
        // A new Host per test, so no activity stack or service carries over between tests.
        host = new Host();
        Robolectric.setupContentProvider(EditorTest.Media.class, "media");
        // the device's media volume is up, so ringtones are heard
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    @After
    public void end() throws InterruptedException {
        host.end();
    }

    /**
     * Static so the static helpers can reach the application without a Host.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Installs a speech recognition service so the device reports one; without it the voice
     * command box is absent from the settings layout.
     */
    private static void recogniser() {
        ComponentName name = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        shadowOf(app().getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app().getPackageManager()).addIntentFilterForService(name, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    /** Launch, then the settings button of the list of lists. */
    private SettingsActivity openSettings() {
        // Launches only once; reopen() reaches here with the list of lists already on the stack.
        if (host.stack.isEmpty()) host.launch();
        host.top(TaskListListActivity.class).findViewById(R.id.settings).performClick();
        return host.top(SettingsActivity.class);
    }

    /**
     * Back closes settings, and a new SettingsActivity is built, so its boxes can only show what
     * was stored, not state left in the old instance.
     */
    private SettingsActivity reopen() {
        host.back();
        return openSettings();
    }

    /**
     * If the id is missing, findViewById gives null and isChecked throws a NullPointerException.
     */
    private static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    /** The view showing exactly this text, searched from root. */
    private static View find(View root, String text) {
        // Depth-first in child order; the first exact match wins, and contentEquals lets styled
        // text match too. Returns null when nothing matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Always the most recently shown dialog, so each call must follow directly the click that
     * opened the wanted dialog.
     */
    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static View find(Dialog d, String text) {
        // A dialog has its own window, so the search starts at that window's decor view rather
        // than the activity's.
        return find(d.getWindow().getDecorView(), text);
    }

    /** The row of the list of lists that shows this list. */
    private View listRow(String label) {
        // The label's direct parent is taken as the row; a missing label throws a
        // NullPointerException here.
        return (View) find(host.top(TaskListListActivity.class).findViewById(R.id.lists), label).getParent();
    }

    /**
     * Minutes and seconds are split into tens and ones pickers, e.g. 2 min 30 s gives minute10 0,
     * minute1 2, second10 3, second1 0.
     */
    private static void setTime(Dialog d, int hour, int minute, int second) {
        ((NumberPicker) d.findViewById(R.id.hour)).setValue(hour);
        ((NumberPicker) d.findViewById(R.id.minute10)).setValue(minute / 10);
        ((NumberPicker) d.findViewById(R.id.minute1)).setValue(minute % 10);
        ((NumberPicker) d.findViewById(R.id.second10)).setValue(second / 10);
        ((NumberPicker) d.findViewById(R.id.second1)).setValue(second % 10);
    }

    /** A music file on the device's storage, as the BGM browser lists it. */
    private static String musicFile() throws Exception {
        // Three bytes so that the file exists and is non-empty; the path is returned relative to
        // external storage with a leading slash, the form the BGM fields store.
        File file = new File(Environment.getExternalStorageDirectory(), "tick.mp3");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return "/tick.mp3";
    }

    /** In a timer dialog: colour, end sound, BGM (the storage permission is granted when asked) and pattern. */
    private void choose(Dialog timer, String colour, String ringtone, String bgm, String pattern) throws InterruptedException {
        timer.findViewById(R.id.color_button).performClick();
        // The colour dialog lists its colours as text such as "#3498db", so a colour is picked by
        // that text.
        find(latest(), colour).performClick();

        timer.findViewById(R.id.end_sound_button).performClick();
        Dialog ringtones = latest();
        // Up to 50 tries of 100 ms, about five seconds; if "Chime" is still missing, find returns
        // null and the click below throws.
        for (int i = 0; i < 50 && find(ringtones, ringtone) == null; i++) {
            Thread.sleep(100); // the list fills from a worker thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        find(ringtones, ringtone).performClick();
        ringtones.findViewById(R.id.ok).performClick();

        timer.findViewById(R.id.bgm_button).performClick();
        host.settle();
        // The BGM browser may first ask for storage access; granting it lets the file list appear
        // before the song is picked.
        if (!host.systemRequests.isEmpty()) host.answerPermissionRequest(true);
        find(latest(), bgm).performClick();

        timer.findViewById(R.id.read_out_loud_pattern_button).performClick();
        find(latest(), pattern).performClick();
        // Lets the pattern choice reach the timer dialog before its OK is pressed.
        host.settle();
    }

    @Test
    public void eachCheckboxIsStoredAtOnceAndShownAgainAfterReopening() {
        // The order matters: before[0] is tts, before[5] countdown and before[7] ringtone in
        // manner mode, as the asserts below index them.
        int[] boxes = {R.id.tts, R.id.bgm, R.id.ringtone, R.id.vib, R.id.autoPause, R.id.countdown,
                R.id.tts_in_manner_mode, R.id.ringtone_in_manner_mode};
        SettingsActivity settings = openSettings();
        boolean[] before = new boolean[boxes.length];
        for (int i = 0; i < boxes.length; i++) {
            before[i] = checked(settings, boxes[i]);
            settings.findViewById(boxes[i]).performClick();
        }
        Settings.isTTS = before[0]; // read back from the table, not left from the click
        new DBSettings(settings).loadSettings();
        assertEquals(!before[0], Settings.isTTS);
        assertEquals(!before[5], Settings.isCountdown);
        assertEquals(!before[7], Settings.RingtoneInMannerMode);
        // Every box must show the flipped value in a new instance, which proves each click was
        // stored.
        settings = reopen();
        for (int i = 0; i < boxes.length; i++) assertEquals("box " + i, !before[i], checked(settings, boxes[i]));
    }

    @Test
    public void voiceCommandNeedsTheMicrophoneAndARecogniser() {
        SettingsActivity settings = openSettings();
        // No recogniser is installed yet, so the box is not in the layout.
        assertNull(settings.findViewById(R.id.voiceCommand));

        recogniser();
        settings = reopen();
        settings.findViewById(R.id.voiceCommand).performClick();
        assertFalse(checked(settings, R.id.voiceCommand));
        // Without the microphone permission, the first tap leaves the box unchecked and only asks
        // for RECORD_AUDIO.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        host.answerPermissionRequest(false);
        // A denied request keeps the setting off after reopening.
        assertFalse(checked(reopen(), R.id.voiceCommand));

        reopen().findViewById(R.id.voiceCommand).performClick();
        // Once granted, the box still needs another tap after reopening before it turns on.
        host.answerPermissionRequest(true);
        settings = reopen();
        settings.findViewById(R.id.voiceCommand).performClick();
        assertTrue(checked(settings, R.id.voiceCommand));
        assertTrue(checked(reopen(), R.id.voiceCommand));
        // The static flag follows the stored box.
        assertTrue(Settings.isVoiceCommand);
    }

    @Test
    public void countdownDetailsAreStoredAndUsedByTheNextRunsCountdown() throws Exception {
        String bgm = musicFile();
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.countdown).performClick();
        settings.findViewById(R.id.countdown_detail_settings).performClick();
        Dialog countdown = latest();
        // 0 h 0 min 12 s gives 12000 ms, as asserted below.
        setTime(countdown, 0, 0, 12);
        choose(countdown, "#3498db", "Chime", bgm, "sample");
        countdown.findViewById(R.id.ok).performClick();

        new DBSettings(settings).loadSettings();
        assertEquals(12000, Settings.durationCountdown);
        assertEquals("#3498db", Settings.colorCountdown);
        assertEquals("content://media/internal/audio/media/2", Settings.ringtoneCountdown);
        assertEquals(bgm, Settings.bgmRelativePathCountdown);
        // Pattern ids as these tests show them: "10%" is 0, "sample" is 1, and a newly created
        // pattern gets 2.
        assertEquals(1, Settings.readOutLoudPatternIdCountdown);

        host.back();
        // pomodoro's run starts with the countdown, which takes the colour, duration (within a
        // second) and BGM set above.
        listRow("pomodoro").findViewById(R.id.play).performClick();
        Activity main = host.top(MainActivity.class);
        assertEquals(Color.parseColor("#3498db"), ((ColorDrawable) main.findViewById(R.id.root).getBackground()).getColor());
        assertTrue(host.service.get().getExecutor().getCurrentTaskLabel().startsWith("countdown"));
        assertEquals(12000, host.service.get().getExecutor().getRemainingTime(), 1000);
        assertTrue(host.playing(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), bgm))));
        // Ending the countdown plays its chosen end sound, media/2.
        host.fireNextAlarm();
        assertTrue(host.playing(Uri.parse("content://media/internal/audio/media/2")));
    }

    @Test
    public void fontSizesGrowAndShrinkInThePreviewAndTheMainScreenUsesThem() {
        // Parallel arrays: each font target's radio button and its preview text. The steps apply
        // +5, -1, +1, -5, +5, +1, a net +6 sp for every target.
        int[] targets = {R.id.rb_list_label, R.id.rb_timer_label, R.id.rb_remaining_time, R.id.rb_element, R.id.rb_BGM, R.id.rb_arrow};
        int[] previews = {R.id.listLabel, R.id.taskLabel, R.id.remainingTime, R.id.element, R.id.bgm, R.id.arrow};
        int[] steps = {R.id.plus5, R.id.minus1, R.id.plus1, R.id.minus5, R.id.plus5, R.id.plus1};
        int[] by = {5, -1, 1, -5, 5, 1};
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.font_size_button).performClick();
        Dialog fonts = latest();
        int[] sizes = new int[targets.length];
        for (int t = 0; t < targets.length; t++) {
            // Selecting a target makes the step buttons resize only that preview; sizes[t] starts
            // from its current size.
            fonts.findViewById(targets[t]).performClick();
            sizes[t] = sp((TextView) fonts.findViewById(previews[t]));
            for (int i = 0; i < steps.length; i++) {
                fonts.findViewById(steps[i]).performClick();
                sizes[t] += by[i];
                assertEquals(sizes[t], sp((TextView) fonts.findViewById(previews[t])));
            }
        }
        fonts.findViewById(R.id.ok).performClick();

        host.back();
        // Tapping the list's label, not Play, opens the main screen as well.
        find(host.top(TaskListListActivity.class).findViewById(R.id.lists), "pomodoro").performClick();
        Activity main = host.top(MainActivity.class);
        // Main-screen views in target order; the element and BGM targets show up in label and
        // info.
        int[] shown = {R.id.listLabel, R.id.taskLabel, R.id.remainingTime, R.id.label, R.id.info, R.id.arrow};
        for (int t = 0; t < targets.length; t++) assertEquals("target " + t, sizes[t], sp((TextView) main.findViewById(shown[t])));
    }

    private static int sp(TextView v) {
        // Pixels divided by scaledDensity and rounded back to sp, e.g. 24 px at scaledDensity 1.5
        // gives 16.
        return Math.round(v.getTextSize() / v.getResources().getDisplayMetrics().scaledDensity);
    }

    @Test
    public void readOutLoudPatternsAreCreatedEditedCopiedAndDeletedAndClearedWhereUsed() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.read_out_loud_pattern_button).performClick();
        latest().findViewById(R.id.create).performClick();
        Dialog or = latest();
        ((EditText) or.findViewById(R.id.pattern_label)).setText("mine");
        // Within an AND dialog, each condition is set first and then added with addCondition; OK
        // returns the group to the OR dialog.
        or.findViewById(R.id.addCondition).performClick();
        Dialog and = latest();
        and.findViewById(R.id.smaller).performClick();
        ((NumberPicker) and.findViewById(R.id.minute1)).setValue(1);
        and.findViewById(R.id.addCondition).performClick();
        and.findViewById(R.id.input_by_percent).performClick();
        and.findViewById(R.id.multiple).performClick();
        ((NumberPicker) and.findViewById(R.id.percent)).setValue(25);
        and.findViewById(R.id.addCondition).performClick();
        and.findViewById(R.id.ok).performClick();
        or.findViewById(R.id.addCondition).performClick();
        and = latest();
        ((NumberPicker) and.findViewById(R.id.second10)).setValue(3);
        and.findViewById(R.id.addCondition).performClick();
        and.findViewById(R.id.ok).performClick();
        or.findViewById(R.id.ok).performClick();
        DBReadOutLoudPattern patterns = new DBReadOutLoudPattern(settings);
        assertEquals("mine", patterns.selectLabel(2));
        // Traced: under 1 min is "<,60000,-1", a multiple of 25% is "%,-1,25", and the second
        // group's 30 s default match is "=,30000,-1". Conditions are joined by " & ", groups by "
        // or ".
        assertEquals("<,60000,-1 & %,-1,25 or =,30000,-1", patterns.selectCode(2));

        settings.findViewById(R.id.read_out_loud_pattern_button).performClick();
        // Tapping a pattern's label opens its editor; the memo is stored on row 2.
        find(latest(), "mine").performClick();
        ((EditText) latest().findViewById(R.id.memo)).setText("each minute");
        latest().findViewById(R.id.ok).performClick();
        assertEquals("each minute", patterns.selectMemo(2));

        settings.findViewById(R.id.read_out_loud_pattern_button).performClick();
        Dialog list = latest();
        ((View) find(list, "mine").getParent().getParent()).findViewById(R.id.menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.copy, 0);
        // A copy appears at once in the open list, labelled with " copy" appended.
        assertNotNull(find(list, "mine copy"));
        list.findViewById(R.id.close).performClick();

        // the pattern is chosen for the countdown, the defaults and a timer of the editor
        settings.findViewById(R.id.countdown_detail_settings).performClick();
        Dialog countdown = latest();
        countdown.findViewById(R.id.read_out_loud_pattern_button).performClick();
        find(latest(), "mine").performClick();
        countdown.findViewById(R.id.ok).performClick();
        settings.findViewById(R.id.task_default_values).performClick();
        Dialog defaults = latest();
        defaults.findViewById(R.id.read_out_loud_pattern_button).performClick();
        find(latest(), "mine").performClick();
        defaults.findViewById(R.id.ok).performClick();
        host.back();
        listRow("pomodoro").findViewById(R.id.edit).performClick();
        EditorActivity editor = host.top(EditorActivity.class);
        ((ViewGroup) editor.findViewById(R.id.tasklist_elements)).findViewById(R.id.label).performClick();
        Dialog timer = latest();
        timer.findViewById(R.id.read_out_loud_pattern_button).performClick();
        find(latest(), "mine").performClick();
        assertEquals("mine", ((TextView) timer.findViewById(R.id.read_out_loud_pattern_tv)).getText().toString());
        timer.findViewById(R.id.ok).performClick();
        // Leaving the editor for settings stores the timer's pattern, so task 0 of list 0 reads id
        // 2.
        editor.findViewById(R.id.settings).performClick();
        settings = host.top(SettingsActivity.class);
        assertEquals(2, new DBTask(settings).select(0).get(0).getReadOutLoudPatternId());

        settings.findViewById(R.id.read_out_loud_pattern_button).performClick();
        list = latest();
        ((View) find(list, "mine").getParent().getParent()).findViewById(R.id.menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.delete, 0);
        // Deletion waits for the confirmation dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertNull(find(list, "mine"));
        assertNotNull(find(list, "mine copy"));
        // Deleting "mine" resets every user of it to -1: the timer, the countdown and the
        // defaults, while "mine copy" stays.
        assertEquals(-1, new DBTask(settings).select(0).get(0).getReadOutLoudPatternId());
        new DBSettings(settings).loadSettings();
        assertEquals(-1, Settings.readOutLoudPatternIdCountdown);
        assertEquals(-1, Settings.defaultReadOutLoudPatternId);
    }

    @Test
    public void taskDefaultValuesAreStoredAndTheEditorsNextNewTimerStartsFromThem() throws Exception {
        String bgm = musicFile();
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.task_default_values).performClick();
        Dialog defaults = latest();
        // 0:02:30 is (2 × 60 + 30) × 1000 = 150000 ms.
        setTime(defaults, 0, 2, 30);
        choose(defaults, "#e74c3c", "Chime", bgm, "10%");
        defaults.findViewById(R.id.ok).performClick();

        // Cleared first so that only loadSettings can restore 150000.
        Settings.defaultDuration = 0;
        new DBSettings(settings).loadSettings();
        assertEquals(150000, Settings.defaultDuration);
        assertEquals("#e74c3c", Settings.defaultColor);
        assertEquals("content://media/internal/audio/media/2", Settings.defaultRingtoneUriString);
        assertEquals(bgm, Settings.defaultBgmRelativePath);
        assertEquals(0, Settings.defaultReadOutLoudPatternId);

        host.back();
        listRow("pomodoro").findViewById(R.id.edit).performClick();
        host.top(EditorActivity.class).findViewById(R.id.addTimer).performClick();
        Dialog timer = latest();
        // A new timer starts from the defaults: 2 min 30 s shows minute1 2 and second10 3.
        assertEquals(2, ((NumberPicker) timer.findViewById(R.id.minute1)).getValue());
        assertEquals(3, ((NumberPicker) timer.findViewById(R.id.second10)).getValue());
        assertEquals("#e74c3c", ((TextView) timer.findViewById(R.id.color_selected)).getText().toString());
        assertEquals("Chime", ((TextView) timer.findViewById(R.id.end_sound_selected)).getText().toString());
        assertEquals(bgm, ((TextView) timer.findViewById(R.id.bgm_selected)).getText().toString());
        assertEquals("10%", ((TextView) timer.findViewById(R.id.read_out_loud_pattern_tv)).getText().toString());
        timer.findViewById(R.id.ok).performClick();
        host.top().findViewById(R.id.settings).performClick(); // the editor saves as it pauses
        host.settle();
        Task added = null;
        // The new timer is found by its 150000 ms duration; if none has it, added stays null and
        // the next line throws.
        for (Task t : new DBTask(app()).select(0)) if (t.getDuration() == 150000) added = t;
        assertEquals("#e74c3c", added.getColorString());
        assertEquals("content://media/internal/audio/media/2", added.getRingtoneUriString());
        assertEquals(bgm, added.getBgmRelativePath());
        assertEquals(0, added.getReadOutLoudPatternId());
    }

    @Test
    public void backReturnsToTheScreenThatOpenedSettings() {
        openSettings();
        host.back();
        // Back from settings opened from the list of lists returns to it.
        assertEquals(TaskListListActivity.class, host.top().getClass());

        listRow("pomodoro").findViewById(R.id.edit).performClick();
        host.top(EditorActivity.class).findViewById(R.id.settings).performClick();
        host.top(SettingsActivity.class);
        host.back();
        // Settings opened from the editor leads back to the list of lists, not the editor.
        assertEquals(TaskListListActivity.class, host.top().getClass());

        listRow("pomodoro").findViewById(R.id.play).performClick();
        host.top(MainActivity.class).findViewById(R.id.settings).performClick();
        host.top(SettingsActivity.class);
        host.back();
        // Settings opened from the main screen returns to it, and only that screen remains on the
        // stack.
        assertEquals(MainActivity.class, host.top().getClass());
        assertEquals(1, host.stack.size());
    }
}
