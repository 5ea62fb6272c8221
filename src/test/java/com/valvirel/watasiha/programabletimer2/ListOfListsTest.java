/*
 * Drives the screen that lists the task lists, with the app started through a Host, and checks
 * what it shows and what lands in the database through the DB* helper classes. Each test calls
 * start(), then acts on rows found by their label text and on menu items chosen by id. The lists
 * field is refreshed by start() and rows(), and option() reads it, so one of those must run before
 * option(). Backup and merge finish asynchronously: until() polls, and dialogAfter() waits for a
 * result dialog that differs from the one seen before and is not a ProgressDialog.
 */
package com.valvirel.watasiha.programabletimer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.EditorActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.Settings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.SettingsActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListListActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.Backup;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBControlStatement;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBLoop;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBReadOutLoudPattern;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBSettings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBTask;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBTaskList;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.MainActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Countdown;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The list of lists: sorting, row buttons and menu, new list, settings, backup, merge and back. */
@RunWith(RobolectricTestRunner.class)
public class ListOfListsTest {
    /**
     * A new Host for each test instance; end() closes it after the test.
     */
    private final Host host = new Host();

    /**
     * JUnit runs this after every test, passed or failed, so each test's Host is ended before the
     * next test makes its own.
     */
    @After
    public void end() throws InterruptedException {
        host.end();
    }
    /**
     * The last list-of-lists screen looked up; option() builds its menu on it.
     */
    private TaskListListActivity lists;

    private TaskListListActivity start() {
        // Registers the media provider before the app launches, so the app's queries to the
        // "media" authority reach a provider.
        Robolectric.setupContentProvider(EditorTest.Media.class, "media");
        host.launch();
        return lists = host.top(TaskListListActivity.class);
    }

    /**
     * Labels in child order, so an index here is also the position of that row in the container,
     * which row() relies on.
     */
    private List<String> rows() {
        lists = host.top(TaskListListActivity.class);
        ViewGroup container = lists.findViewById(R.id.lists);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            labels.add(((TextView) container.getChildAt(i).findViewById(R.id.list_label)).getText().toString());
        }
        return labels;
    }

    private View row(String label) {
        ViewGroup container = host.top(TaskListListActivity.class).findViewById(R.id.lists);
        // indexOf gives -1 for an unknown label, and getChildAt(-1) returns null, so a wrong label
        // fails on the next call with a NullPointerException.
        return container.getChildAt(rows().indexOf(label));
    }

    private void tap(String label, int button) {
        row(label).findViewById(button).performClick();
        host.settle();
    }

    private void deleteRow(String label) {
        // Deletion asks first: the row menu's Delete opens a confirmation, and its positive button
        // is pressed.
        rowMenu(label, R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private void rowMenu(String label, int item) {
        tap(label, R.id.menu);
        // The latest popup is the one the row's menu button just opened; performIdentifierAction
        // runs the item with that id as if the user had chosen it.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        host.settle();
    }

    /** The options menu (AppCompat's is not kept by Robolectric: BUILD-NOTES). */
    private void option(int item) {
        // The PopupMenu serves only as a source of a Menu for the activity to fill in; its anchor
        // is never shown.
        PopupMenu menu = new PopupMenu(lists, lists.getWindow().getDecorView());
        lists.onCreateOptionsMenu(menu.getMenu());
        lists.onOptionsItemSelected(menu.getMenu().findItem(item));
        host.settle();
    }

    /** Lets the app's AsyncTask finish: its work runs on a background thread, onPostExecute on the main looper. */
    private void until(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, before the assertion below fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            host.settle();
        }
        assertTrue(done.getAsBoolean());
    }

    private AlertDialog dialogAfter(AlertDialog before) throws InterruptedException {
        // ProgressDialog extends AlertDialog, so without the instanceof check the progress dialog
        // shown during the work would count as the result.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog d) {
        return shadowOf(d).getTitle().toString();
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    private void passTime() {
        // Moves the main looper's clock on by one second and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private File backupFile() {
        // The path is getDir's string with "pt2.db" appended directly.
        return new File(Backup.getInstance().getDir(host.app) + "pt2.db");
    }

    private AlertDialog createBackup() throws InterruptedException {
        // Kept so that dialogAfter() can tell the new result dialog from one an earlier step left
        // showing.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        option(R.id.create_backup);
        return dialogAfter(before);
    }

    private AlertDialog merge(int button) throws InterruptedException {
        option(R.id.merge_backup);
        // The merge first asks a question; the chosen button decides how it runs, and the dialog
        // after it holds the result.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(button).performClick();
        return dialogAfter(question);
    }

    /** A list's content as the merge compares it: tasks, loops and control statements. */
    private String content(int listId) {
        // The empty string makes this a string concatenation of the three results; a list with
        // nothing in it reads "[][][]".
        return "" + new DBTask(host.app).selectForMerging(listId) + new DBLoop(host.app).selectForMerging(listId)
                + new DBControlStatement(host.app).selectForMerging(listId);
    }

    private int id(String label) {
        // A linear search by label; -1 when no list carries it.
        for (android.util.Pair<Integer, String> p : new DBTaskList(host.app).getListIdAndLabelPairsOrderByLabel()) if (p.second.equals(label)) return p.first;
        return -1;
    }

    private List<String> listLabels() {
        List<String> labels = new ArrayList<>();
        for (android.util.Pair<Integer, String> p : new DBTaskList(host.app).getListIdAndLabelPairsOrderByLabel()) labels.add(p.second);
        return labels;
    }

    @Test
    public void listsSortByLastUseThenByLabelWithAlternatingRows() {
        start();
        // The sample list is renamed "zebra", which leaves two lists: "zebra" and "pomodoro".
        tap("Sample: loops and breaks", R.id.edit);
        ((EditText) host.top(EditorActivity.class).findViewById(R.id.list_label)).setText("zebra");
        passTime();
        host.back();
        // Sorted by last use, the list just edited comes first.
        assertEquals(Arrays.asList("zebra", "pomodoro"), rows());
        ViewGroup container = lists.findViewById(R.id.lists);
        // Rows alternate: the first has a grey background and the second has none.
        assertEquals(0xffbbbbbb, ((ColorDrawable) container.getChildAt(0).getBackground()).getColor());
        assertNull(container.getChildAt(1).getBackground());
        option(R.id.sort_by_label);
        assertEquals(Arrays.asList("pomodoro", "zebra"), rows());
        option(R.id.sort_by_used_time);
        assertEquals(Arrays.asList("zebra", "pomodoro"), rows());
    }

    @Test
    public void rowOpensPlaysAndEditsItsList() {
        start();
        tap("Sample: loops and breaks", R.id.list_label);
        MainActivity main = host.top(MainActivity.class);
        // Tapping a row's label loads its list (id 1 here) without starting it; the play button
        // below loads and starts it.
        assertEquals(1, host.service.get().getExecutor().getCurrentListId());
        assertFalse(host.service.get().getExecutor().isCounting());
        main.findViewById(R.id.listlist).performClick();
        tap("pomodoro", R.id.edit);
        assertEquals("pomodoro", ((EditText) host.top(EditorActivity.class).findViewById(R.id.list_label)).getText().toString());
        host.back();
        tap("Sample: loops and breaks", R.id.play);
        host.top(MainActivity.class);
        assertEquals(1, host.service.get().getExecutor().getCurrentListId());
        assertTrue(host.service.get().getExecutor().isCounting());
    }

    @Test
    public void rowMenuCopiesAListWithItsContentAndDeletesAfterConfirmation() {
        start();
        // With ids 0 and 1 taken, the copy gets id 2 and its label gets the suffix " copy".
        rowMenu("pomodoro", R.id.copy);
        assertTrue(rows().contains("pomodoro copy"));
        assertEquals("pomodoro copy", new DBTaskList(host.app).getLabel(2));
        assertEquals(content(0), content(2));
        // More than the six characters of "[][][]", so the copy actually carries tasks and is not
        // merely equal to an empty list.
        assertTrue(content(2).length() > 10);

        rowMenu("pomodoro copy", R.id.delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the list being deleted, and the list is still there until the
        // positive button is pressed.
        assertTrue(message(confirm).endsWith("pomodoro copy"));
        assertTrue(new DBTaskList(host.app).exist(2));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(Arrays.asList("pomodoro", "Sample: loops and breaks"), rows());
        assertFalse(new DBTaskList(host.app).exist(2));
        // Deleting the list also removed its tasks, loops and control statements.
        assertEquals("[][][]", content(2));

        // rows() is evaluated once, so the loop goes over a fixed copy of the labels while the
        // rows are removed.
        for (String label : rows()) {
            rowMenu(label, R.id.delete);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.settle();
        }
        lists.findViewById(R.id.create_new_list).performClick();
        assertEquals(0, host.top(EditorActivity.class).getListId()); // an empty table starts at id 0
    }

    @Test
    public void newListOpensTheEditorOnAnEmptyListAndSettingsOpen() {
        start();
        lists.findViewById(R.id.create_new_list).performClick();
        EditorActivity editor = host.top(EditorActivity.class);
        // A new list takes the next free id, 2, and is stored at once with an empty label and no
        // content.
        assertEquals(2, editor.getListId());
        assertEquals("", ((EditText) editor.findViewById(R.id.list_label)).getText().toString());
        assertTrue(new DBTaskList(host.app).exist(2));
        assertEquals("[][][]", content(2));
        host.back();
        // A list with an empty label is shown as "id" followed by its id.
        assertTrue(rows().contains("id2"));
        lists.findViewById(R.id.settings).performClick();
        host.top(SettingsActivity.class);
    }

    @Test
    public void backupCopiesTheDatabaseAndNamesTheFolder() throws InterruptedException {
        start();
        AlertDialog done = createBackup();
        assertEquals("Backup created", title(done));
        assertTrue(message(done).contains(Backup.getInstance().getDir(host.app)));
        // The copy is opened read-only, straight from the file, and its taskLists table is read in
        // id order: pomodoro is id 0 and the sample is id 1.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(backupFile().getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select name from taskLists order by id", null)) {
            List<String> names = new ArrayList<>();
            while (c.moveToNext()) names.add(c.getString(0));
            assertEquals(Arrays.asList("pomodoro", "Sample: loops and breaks"), names);
        }
    }

    @Test
    public void mergeAddsTheBackupsListsAndPatternsBesideTheLiveOnesAndYesTakesItsSettings() throws InterruptedException {
        start();
        option(R.id.merge_backup);
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Backup not found", title(none));
        assertTrue(message(none).contains(Backup.getInstance().getDir(host.app)));

        // the backup: a pattern of the user's own for the countdown, the built-in "10%" for new timers
        DBReadOutLoudPattern patterns = new DBReadOutLoudPattern(host.app);
        // Copying pattern 1 ("sample") makes pattern 2, "sample copy", which the countdown then
        // uses.
        patterns.copy(1);
        Countdown.getInstance().setReadOutLoudPatternId(2);
        new DBSettings(host.app).updateCountdown();
        Task defaults = new Task(1000L);
        defaults.setReadOutLoudPatternId(0);
        new DBSettings(host.app).updateDefaultValues(defaults);
        String sample = content(1);
        createBackup();

        // then the live data changes: a list deleted and one copied, the pattern replaced, a setting
        deleteRow("Sample: loops and breaks");
        rowMenu("pomodoro", R.id.copy);
        patterns.delete(2);
        // The deleted id 2 is reused for a new pattern, so in the live data id 2 no longer names
        // the backup's pattern 2.
        assertEquals(2, patterns.create());
        new DBSettings(host.app).update("vib", false);

        // "No" merges lists and patterns but keeps the live settings, so vib stays false below.
        AlertDialog done = merge(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Merge complete", title(done));
        // the backup's pomodoro equals the live one and is dropped; its sample list comes back
        assertEquals(Arrays.asList("Sample: loops and breaks", "pomodoro", "pomodoro copy"), listLabels());
        // the screen shows them at once, without being reopened
        List<String> shown = rows();
        Collections.sort(shown);
        assertEquals(listLabels(), shown);
        assertEquals(sample, content(id("Sample: loops and breaks")));
        // The backup's "sample copy" comes back at id 5, beside the live id 2 "pattern2".
        assertEquals(Arrays.asList("10%", "sample", "pattern2", "", "", "sample copy"), patternLabels(patterns, 6));
        new DBSettings(host.app).loadSettings();
        assertFalse(Settings.isVib);

        // again with "Yes": every list and pattern is there already; the backup's settings are taken,
        // their pattern ids naming the same patterns as in the backup
        merge(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Sample: loops and breaks", "pomodoro", "pomodoro copy"), listLabels());
        assertEquals(Arrays.asList("10%", "sample", "pattern2", "", "", "sample copy", "", "", ""), patternLabels(patterns, 9));
        new DBSettings(host.app).loadSettings();
        assertTrue(Settings.isVib);
        // The backup's countdown setting was id 2, and after the merge it points to the id
        // labelled "sample copy" (5), not to the live id 2.
        assertEquals("sample copy", patterns.selectLabel(Settings.readOutLoudPatternIdCountdown));
        assertEquals("sample copy", patterns.selectLabel(Countdown.getInstance().getReadOutLoudPatternId()));
        assertEquals("10%", patterns.selectLabel(Settings.defaultReadOutLoudPatternId));
    }

    private static List<String> patternLabels(DBReadOutLoudPattern patterns, int n) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < n; i++) labels.add(patterns.selectLabel(i));
        return labels;
    }

    @Test
    public void aBackupThatFailsToMergeLeavesTheLiveDataAndSaysSo() throws InterruptedException {
        start();
        createBackup();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(backupFile().getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // A backup with no settings rows is enough to make the merge fail.
            db.execSQL("delete from settings");
        }
        deleteRow("Sample: loops and breaks");
        List<String> before = listLabels();

        AlertDialog done = merge(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Merge failed", title(done));
        assertEquals(before, listLabels());
        assertEquals(Collections.singletonList("pomodoro"), rows());
        // Nothing was left under id 2, so the failed merge wrote no partial list.
        assertEquals("[][][]", content(2));
    }

    @Test
    public void backReturnsToTheMainScreenWhichFinishes() {
        start();
        host.back();
        // Back from the list of lists goes to the main screen, which finishes in turn, so the
        // host's stack ends up empty.
        assertTrue(host.stack.isEmpty());
    }
}
