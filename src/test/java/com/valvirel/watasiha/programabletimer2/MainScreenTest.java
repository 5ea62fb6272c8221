/*
 * Runs task lists on the main screen from the app's start, and checks the task label, remaining
 * time, loop counters, notification and next alarm. save() writes lists straight to the database
 * in the form the editor stores them, and gives each a last-used time of Host.now() + 1, so the
 * list saved last is the one the app opens on launch. Time moves either by wait(), which idles the
 * main looper, or by host.fireNextAlarm(), which jumps to the next alarm. The timer's own thread
 * is waited for by polling in assertShownByNextTick(). Most tests run save, open or play, tap
 * buttons or answer dialogs, then read the screen.
 */
package com.valvirel.watasiha.programabletimer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.EditorActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.SettingsActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListListActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBControlStatement;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBLoop;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBTask;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBTaskList;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.MainActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Break;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Condition;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.ConditionForControlStatement;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Continue;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.ControlStatement;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Jump;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.JumpThenBreak;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.JumpThenContinue;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.SwitchContinue;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.myLoop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Running a list on the main screen, from the app's start, with the real service, timer and alarms.
 * The app's classes are instrumented so that their System.currentTimeMillis() follows the clock
 * that Host runs to each alarm, as a device's wall clock runs on while it waits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valvirel.watasiha.programabletimer2")
public class MainScreenTest {
    /**
     * One Host per test, ended in end().
     */
    private final Host host = new Host();

    /** The device's ringtones, which the settings screen lists. */
    @Before
    public void deviceHasRingtones() {
        Robolectric.setupContentProvider(EditorTest.Media.class, "media");
    }

    @After
    public void end() throws InterruptedException {
        host.end();
    }

    // ---- the user's steps ----

    /** Starts the app and taps the list's label in the list of lists ("open"). */
    private void open(String label) {
        // The list of lists is the screen the tests reach first through launch; the main screen is
        // left from it by tapping a row.
        host.launch();
        row(label, R.id.list_label);
    }

    private void row(String label, int button) {
        // Rows are matched by the exact text of their label; the first match is used.
        ViewGroup rows = host.top(TaskListListActivity.class).findViewById(R.id.lists);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.list_label)).getText().toString().equals(label)) {
                row.findViewById(button).performClick();
                host.settle();
                return;
            }
        }
        // An absent list fails with its name, rather than with a null view.
        throw new AssertionError("no list " + label);
    }

    private void tap(int id) {
        host.top().findViewById(id).performClick();
        host.settle();
    }

    private void tapText(String text) {
        // Host.withText looks for a view showing exactly this text under the top window.
        Host.withText(host.top().getWindow().getDecorView(), text).performClick();
        host.settle();
    }

    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        host.settle();
    }

    /** The clock runs on by the given seconds without reaching an alarm. */
    private void wait(int seconds) {
        // Callers keep the seconds below the time left to the next alarm, or use a duration that
        // the paused timer does not count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        host.settle();
    }

    /** The timer ticks once a second on its own thread: by the next tick the screen shows the time. */
    private void assertShownByNextTick(String expected, int id) throws InterruptedException {
        // Up to 150 rounds of 10 ms, about 1.5 s, which covers one tick of a one-second timer.
        for (int i = 0; i < 150 && !text(id).equals(expected); i++) {
            Thread.sleep(10);
            host.settle();
        }
        assertEquals(expected, text(id));
    }

    // ---- what the user sees ----

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    private String texts(int id) {
        StringBuilder b = new StringBuilder();
        Host.collectTexts(host.top().findViewById(id), b);
        return b.toString();
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 carries the running list. Its actions are, by the tests below: [0]
        // previous, [1] start/pause/resume, [2] next.
        return shadowOf(nm).getNotification(1);
    }

    private long secondsToNextAlarm() {
        AlarmManager am = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        // Milliseconds to the alarm, rounded to whole seconds, so 59 999 ms reads as 60.
        return Math.round((shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs() - Host.now()) / 1000.0);
    }

    /** Labels of the tasks run, alarm by alarm, until the list finishes. */
    private List<String> runToEnd() {
        List<String> run = new ArrayList<>();
        // At most 30 alarms, so a list that never finishes ends the run with a partial result that
        // the assertion shows. The regex strips the bracketed number, so "A(2)" is recorded as
        // "A".
        for (int i = 0; i < 30 && !text(R.id.taskLabel).equals("All timers finished"); i++) {
            run.add(text(R.id.taskLabel).replaceAll("\\(\\d+\\)", ""));
            host.fireNextAlarm();
        }
        return run;
    }

    // ---- lists built as the editor saves them: tasks of one minute, a root loop over all; the
    // last one built is the recently used list ----

    private void save(String label, Object[] elements, myLoop... loops) {
        DBTaskList lists = new DBTaskList(host.app);
        // The id is read before createNewList and then used for every write below, so the two must
        // agree.
        int id = lists.getNextId();
        lists.createNewList();
        // One millisecond after now, so this list is more recently used than any list saved before
        // it.
        lists.update(id, label, Host.now() + 1);
        ArrayList<Task> tasks = new ArrayList<>();
        ArrayList<ControlStatement> statements = new ArrayList<>();
        // An element's index is its position in the array, counting tasks and statements together:
        // in {"A", break, "B", "Z"}, B has index 2.
        for (int i = 0; i < elements.length; i++) {
            if (elements[i] instanceof String) {
                Task t = new Task(60 * 1000);
                t.setLabel((String) elements[i]);
                t.setIndex(i);
                tasks.add(t);
            } else {
                ((ControlStatement) elements[i]).setIndex(i);
                statements.add((ControlStatement) elements[i]);
            }
        }
        ArrayList<myLoop> all = new ArrayList<>(List.of(loops));
        // The root loop spans every element once and is appended after the given loops. By the
        // loop test, the third argument is the pass count: (0, 1, 2) over A and B gives A, B, A,
        // B, then Z.
        all.add(new myLoop(0, elements.length - 1, 1));
        new DBTask(host.app).update(id, tasks);
        new DBControlStatement(host.app).update(id, statements);
        new DBLoop(host.app).update(id, all);
    }

    private static <T extends ControlStatement> T when(T statement, int distance, int value) {
        // In the break list below, the condition (0, 2) holds on the second pass of the loop over
        // A..B, so that pass leaves the loop after A, giving [A, B, A, Z].
        statement.add(new ConditionForControlStatement(Condition.Operator.EQUAL, distance, value));
        return statement;
    }

    private static <T extends Jump> T to(T jump, int destination) {
        // The destination is an element's array index, as save() sets it.
        jump.setDestinationIndex(destination);
        return jump;
    }

    // ---- the tests ----

    @Test
    public void openShowsTheListItsLoopCountersAndTheCurrentTask() throws InterruptedException {
        save("two", new Object[]{"A", "B"});
        host.launch();
        // Launch shows the main screen first, on the list saved last; the assertion message is the
        // screen as recorded.
        assertTrue(host.shownScreens.get(0), host.shownScreens.get(0).startsWith("MainActivity: [two] [ 1/ 1] [ 1/ 1] [→] [0:01:00 A]"));
        row("Sample: loops and breaks", R.id.list_label);
        assertEquals("Sample: loops and breaks", text(R.id.listLabel));
        String list = texts(R.id.task_list_views);
        // The sample list shows its one- and five-minute tasks and a loop of ten passes.
        assertTrue(list, list.contains("[0:01:00 ]") && list.contains("[0:05:00 ]") && list.contains("[ 1/10]") && list.contains("[ 1/ 1]"));
        tap(R.id.start_pause_resume);
        // 30 s into the first one-minute task, half of it remains, so the progress bar's minimum
        // width is half the label's width.
        wait(30);
        assertEquals("(1)", text(R.id.taskLabel));
        assertShownByNextTick("0:00:30", R.id.remainingTime);
        TextView bar = host.top().findViewById(R.id.progressBar);
        assertEquals(host.top().findViewById(R.id.listLabel).getWidth() / 2, bar.getMinWidth());
    }

    @Test
    public void startRunsOneTaskPerAlarmThenFinishesAndStopNotifyingResets() {
        save("two", new Object[]{"A", "B"});
        open("two");
        tap(R.id.start_pause_resume);
        assertEquals("A(1)", text(R.id.taskLabel));
        // The task lasts 60 s, so its alarm is 60 s away.
        assertEquals(60, secondsToNextAlarm());
        host.fireNextAlarm();
        assertEquals("B(1)", text(R.id.taskLabel));
        host.fireNextAlarm();
        assertEquals("All timers finished", text(R.id.taskLabel));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The finished dialog's "stop notifying" closes it and resets, which clears the task label
        // and sets the notification text to "Reset".
        Host.withText(dialog.getWindow().getDecorView(), "stop notifying").performClick();
        host.settle();
        assertFalse(dialog.isShowing());
        assertEquals("", text(R.id.taskLabel));
        assertEquals("Reset", notification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pauseAndResumeFromOneButtonKeepTheRemainingTime() throws InterruptedException {
        save("two", new Object[]{"A", "B"});
        open("two");
        tap(R.id.start_pause_resume);
        wait(20);
        // Pausing at 20 s; the 600 s that follow do not count, so 40 s remain, and resuming sets
        // the alarm 40 s ahead.
        tap(R.id.start_pause_resume);
        assertEquals("resume", notification().actions[1].title.toString());
        wait(600);
        assertEquals("0:00:40", notification().extras.getString(Notification.EXTRA_TEXT));
        tap(R.id.start_pause_resume);
        assertEquals("pause", notification().actions[1].title.toString());
        assertEquals(40, secondsToNextAlarm());
        assertShownByNextTick("0:00:40", R.id.remainingTime);
        host.fireNextAlarm();
        assertEquals("B(1)", text(R.id.taskLabel));
    }

    @Test
    public void skipNextAndPreviousRestoreLoopCountersAndPendingJumpOrRestartTheTask() {
        // A, then a jump to C when the loop's counter is 2 (ending in a break), then B, C, and the
        // loop over A..C running three times, then Z.
        save("jtb", new Object[]{"A", when(to(new JumpThenBreak(), 3), 0, 2), "B", "C", "Z"}, new myLoop(0, 3, 3));
        open("jtb");
        tap(R.id.start_pause_resume);
        tap(R.id.skip_next);
        tap(R.id.skip_next);
        assertEquals("C(1)", text(R.id.taskLabel));
        tap(R.id.skip_next);
        // Skipping past C starts the loop's second pass, and its counter shows 2 of 3.
        assertEquals("A(2)", text(R.id.taskLabel));
        assertTrue(texts(R.id.task_list_views), texts(R.id.task_list_views).contains("[ 2/ 3]"));
        // Straight after the skip, previous goes back to C and restores the counter to its first
        // pass.
        tap(R.id.skip_previous);
        assertEquals("C(1)", text(R.id.taskLabel));
        assertFalse(texts(R.id.task_list_views), texts(R.id.task_list_views).contains("[ 2/ 3]"));
        wait(3);
        // Three seconds into C, previous restarts C instead, and the alarm is again a full minute
        // away.
        tap(R.id.skip_previous);
        assertEquals("C(1)", text(R.id.taskLabel));
        assertEquals(60, secondsToNextAlarm());
        tap(R.id.skip_next);
        tap(R.id.skip_next);
        // On the second pass the jump fires: A(2) goes to C(2), skipping B.
        assertEquals("C(2)", text(R.id.taskLabel));
        tap(R.id.skip_next);
        assertEquals("Z(1)", text(R.id.taskLabel));
        // back to C, with the break its jump left pending: it leaves the loop again
        tap(R.id.skip_previous);
        assertEquals("C(2)", text(R.id.taskLabel));
        tap(R.id.skip_next);
        assertEquals("Z(1)", text(R.id.taskLabel));
    }

    @Test
    public void resetAsksWhileCountingOrPausedAndNotWhenIdle() {
        open("pomodoro");
        tap(R.id.start_pause_resume);
        tap(R.id.reset);
        // "No" keeps the list running.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Do something(1)", text(R.id.taskLabel));
        // The list is counting, so this pauses it, and reset then asks again, this time while
        // paused.
        tap(R.id.start_pause_resume);
        tap(R.id.reset);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", text(R.id.taskLabel));
        AlarmManager am = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(am).peekNextScheduledAlarm());
        // While idle, reset shows no dialog, so the latest dialog stays the one from before.
        Dialog asked = ShadowDialog.getLatestDialog();
        tap(R.id.reset);
        assertTrue(asked == ShadowDialog.getLatestDialog());
        tap(R.id.start_pause_resume);
        assertEquals("Do something(1)", text(R.id.taskLabel));
    }

    @Test
    public void loopsAndControlStatementsPickTheNextTaskByLoopCounters() {
        save("loop", new Object[]{"A", "B", "Z"}, new myLoop(0, 1, 2));
        save("break", new Object[]{"A", when(new Break(), 0, 2), "B", "Z"}, new myLoop(0, 2, 3));
        save("continue", new Object[]{"A", when(new Continue(), 0, 1), "B", "Z"}, new myLoop(0, 2, 2));
        save("jump", new Object[]{"A", when(to(new Jump(), 3), 0, 2), "B", "Z"}, new myLoop(0, 2, 3));
        save("jumpThenBreak", new Object[]{"A", when(to(new JumpThenBreak(), 3), 0, 2), "B", "C", "Z"}, new myLoop(0, 3, 3));
        save("jumpThenContinue", new Object[]{"A", when(to(new JumpThenContinue(), 2), 0, 1), "B", "C", "Z"}, new myLoop(0, 3, 3));
        SwitchContinue sw = new SwitchContinue();
        sw.add(when(to(new JumpThenContinue(), 3), 0, 1));
        sw.add(when(to(new JumpThenContinue(), 2), 0, 2));
        save("switch", new Object[]{"A", sw, "B", "C", "Z"}, new myLoop(0, 3, 3));
        // In the switch list, pass 1 has counter 1 and jumps to C, pass 2 jumps to B, and pass 3
        // matches neither condition and runs A, B, C, giving [A, C, A, B, A, B, C, Z].
        String[][] expected = {
                {"loop", "[A, B, A, B, Z]"},
                {"break", "[A, B, A, Z]"},
                {"continue", "[A, A, B, Z]"},
                {"jump", "[A, B, A, Z]"},
                {"jumpThenBreak", "[A, B, C, A, C, Z]"},
                {"jumpThenContinue", "[A, B, A, B, C, A, B, C, Z]"},
                {"switch", "[A, C, A, B, A, B, C, Z]"}};
        host.launch();
        for (String[] list : expected) {
            // Play loads and starts the list. The finished dialog's positive button is answered
            // before going back to the list of lists for the next one.
            row(list[0], R.id.play);
            assertEquals(list[0], list[1], runToEnd().toString());
            answer(AlertDialog.BUTTON_POSITIVE);
            tap(R.id.listlist);
        }
    }

    @Test
    public void tapATaskToStartFromItAfterConfirming() {
        open("pomodoro");
        tapText("0:30:00 Long rest");
        // Tapping a task asks first; "No" leaves the list idle with an empty label.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("", text(R.id.taskLabel));
        tapText("0:30:00 Long rest");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Long rest(1)", text(R.id.taskLabel));
        // Starting from "Long rest", the 30 minutes are 1800 s.
        assertEquals(1800, secondsToNextAlarm());
        host.fireNextAlarm();
        assertEquals("Do something(1)", text(R.id.taskLabel));
        // After "Long rest" the loop starts again at "Do something" on its second pass of three.
        assertTrue(texts(R.id.task_list_views), texts(R.id.task_list_views).contains("[ 2/ 3]"));
    }

    @Test
    public void tapALoopCounterToSetIt() {
        open("pomodoro");
        List<View> counters = new ArrayList<>();
        // findViewsWithText takes an ArrayList<View>, hence the raw cast. The loop keeps the last
        // match whose id is the loop counter.
        host.top().findViewById(R.id.task_list_views).findViewsWithText((ArrayList<View>) (List) counters, " 1/ 3", View.FIND_VIEWS_WITH_TEXT);
        View inner = null;
        for (View v : counters) if (v.getId() == R.id.loop_counter) inner = v;
        inner.performClick();
        host.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.count)).setText("4");
        // 4 is above the loop's 3 passes and is refused, so the dialog stays open.
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.count)).setText("99999999999");
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.count)).setText("3");
        dialog.findViewById(R.id.ok).performClick();
        host.settle();
        assertFalse(dialog.isShowing());
        assertEquals(" 3/ 3", ((TextView) inner).getText().toString());
        tap(R.id.start_pause_resume);
        // With the counter set to its last pass, the first alarm goes on to "Long rest".
        host.fireNextAlarm();
        assertEquals("Long rest(1)", text(R.id.taskLabel));
    }

    @Test
    public void countdownBeforeEachTaskAndAutoPauseAtTheNextCountdown() {
        save("two", new Object[]{"A", "B"});
        open("two");
        tap(R.id.settings);
        // The settings screen toggles the countdown and auto-pause on; back leaves the list of
        // lists on top, so the list is opened again.
        host.top(SettingsActivity.class).findViewById(R.id.countdown).performClick();
        host.top().findViewById(R.id.autoPause).performClick();
        host.back();
        row("two", R.id.list_label);
        tap(R.id.start_pause_resume);
        assertEquals("countdown to A(1)", text(R.id.taskLabel));
        // A 5 s countdown comes before each task.
        assertEquals(5, secondsToNextAlarm());
        host.fireNextAlarm();
        assertEquals("A(1)", text(R.id.taskLabel));
        assertEquals("pause", notification().actions[1].title.toString());
        host.fireNextAlarm();
        assertEquals("countdown to B(1)", text(R.id.taskLabel));
        // Auto-pause stops at the countdown to the next task, so the notification offers resume.
        assertEquals("resume", notification().actions[1].title.toString());
        tap(R.id.start_pause_resume);
        host.fireNextAlarm();
        assertEquals("B(1)", text(R.id.taskLabel));
    }

    @Test
    public void notificationShowsTheTaskAndItsButtonsDriveTheExecutor() throws Exception {
        save("two", new Object[]{"A", "B"});
        open("two");
        assertEquals("start", notification().actions[1].title.toString());
        // Actions are sent as PendingIntents, as the notification's own buttons would send them;
        // action 1 starts the list.
        notification().actions[1].actionIntent.send();
        host.settle();
        assertEquals("A(1)", text(R.id.taskLabel));
        assertTrue(notification().extras.getString(Notification.EXTRA_TITLE), notification().extras.getString(Notification.EXTRA_TITLE).startsWith("two"));
        assertTrue(notification().extras.getString(Notification.EXTRA_TITLE), notification().extras.getString(Notification.EXTRA_TITLE).endsWith(" - A(1)"));
        notification().actions[1].actionIntent.send();
        host.settle();
        assertEquals("resume", notification().actions[1].title.toString());
        // Paused at once, the full minute is still left.
        assertEquals("0:01:00", notification().extras.getString(Notification.EXTRA_TEXT));
        notification().actions[2].actionIntent.send();
        host.settle();
        // Action 2 goes to the next task and action 0 back to the previous one.
        assertEquals("B(1)", text(R.id.taskLabel));
        notification().actions[0].actionIntent.send();
        host.settle();
        assertEquals("A(1)", text(R.id.taskLabel));
        notification().actions[1].actionIntent.send();
        host.settle();
        assertEquals("pause", notification().actions[1].title.toString());
        // Resuming from the restarted A leaves a full minute.
        assertEquals(60, secondsToNextAlarm());
    }

    @Test
    public void buttonsOpenEditorListsSettingsAndHelpAskingFirstWhileRunning() {
        open("pomodoro");
        tap(R.id.help);
        // Help shows a "How to use" dialog; settings, the list of lists and the editor open with
        // no question while idle.
        assertEquals("How to use", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        tap(R.id.settings);
        host.top(SettingsActivity.class);
        host.back();
        row("pomodoro", R.id.list_label);
        tap(R.id.listlist);
        row("pomodoro", R.id.list_label);
        tap(R.id.edit);
        host.top(EditorActivity.class);
        host.back();
        row("pomodoro", R.id.list_label);
        tap(R.id.start_pause_resume);
        tap(R.id.edit);
        // While running, edit asks first; "No" stays on the main screen with the list still
        // running.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Do something(1)", text(R.id.taskLabel));
        tap(R.id.edit);
        answer(AlertDialog.BUTTON_POSITIVE);
        host.top(EditorActivity.class);
        host.back();
        row("pomodoro", R.id.list_label);
        tap(R.id.start_pause_resume);
        tap(R.id.listlist);
        // Going to the list of lists while running also asks first.
        answer(AlertDialog.BUTTON_POSITIVE);
        host.top(TaskListListActivity.class);
    }

    @Test
    public void playFromTheListOfListsOrTheEditorLoadsAndStarts() {
        save("two", new Object[]{"A", "B"});
        host.launch();
        // Play from the list of lists loads and starts the list.
        row("two", R.id.play);
        assertEquals("two", text(R.id.listLabel));
        assertEquals("A(1)", text(R.id.taskLabel));
        tap(R.id.edit);
        // Edit while running asks; "Yes" opens the editor, whose play button starts the list again
        // from its first task.
        answer(AlertDialog.BUTTON_POSITIVE);
        tap(R.id.play);
        host.top(MainActivity.class);
        assertEquals("A(1)", text(R.id.taskLabel));
        assertEquals(60, secondsToNextAlarm());
    }
}
