/*
 * Drives the editor through Host as a user would: it taps views, fills and picks in the latest
 * dialog or popup menu, and then reads the outcome from the visible texts or, after leaving with
 * back, from the database classes. Each gesture helper ends with host.settle, so any activity,
 * service or dialog the gesture started is in place before the next step. A stub media-store
 * provider answers ringtone queries with two titles, which setUp registers before each test while
 * raising the music volume. The test itself then waits in end for the app's worker threads.
 */
package com.valvirel.watasiha.programabletimer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.EditorActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.TaskListListActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBControlStatement;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBLoop;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBTask;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBTaskList;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.MainActivity;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.ControlStatement;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.myLoop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The editor: lists, timers, loops and control statements, used as a user does. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /** The device's media store: two internal ringtones under authority "media". */
    public static class Media extends ContentProvider {
        /**
         * Row id n carries TITLES[n-1], so ids run 1..2; pickRingtone derives URIs from this
         * order, e.g. "Chime" is .../media/2.
         */
        static final String[] TITLES = {"Bell", "Chime"};

        /**
         * Answers only paths under /internal/audio/media; any other path gets an empty cursor that
         * still has the requested columns.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.getPath().startsWith("/internal/audio/media")) return cursor;
            // A last segment of "media" lists every title, while a number such as "2" selects that
            // one row.
            String last = uri.getLastPathSegment();
            for (int id = 1; id <= TITLES.length; id++) {
                if (!last.equals("media") && !last.equals("" + id)) continue;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Each requested column is filled: "_id" with the id, any "title…" column or
                    // "_display_name" with the title, and every other column with null, so unknown
                    // projections still yield rows.
                    row[i] = projection[i].equals("_id") ? (Object) id : projection[i].startsWith("title") || projection[i].equals("_display_name") ? TITLES[id - 1] : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "audio/ogg"; }
        /**
         * The store is read-only: insert gives no Uri, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Host host;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(Media.class, "media");
        host = new Host();
        // the device's media volume is up, so ringtones are heard
        AudioManager audio = (AudioManager) host.app.getSystemService(android.content.Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    @After
    public void end() throws InterruptedException {
        // Waits for the app's worker threads, such as the ringtone loader, so they post nothing
        // into the next test.
        host.end();
    }


    /**
     * The settle after the click lets whatever the click started appear before the caller looks at
     * the screen.
     */
    private void tap(View v) {
        v.performClick();
        host.settle();
    }

    /**
     * Rows of the list of lists, in displayed order; index 0 is the top row.
     */
    private View row(Activity a, int index) {
        return ((ViewGroup) a.findViewById(R.id.lists)).getChildAt(index);
    }

    /** Launches the app and taps "edit" on the list of lists' row. */
    private EditorActivity editList(int index) {
        host.launch();
        // Opening the editor from the row's "edit" button, not the row itself, which leads to the
        // main screen instead.
        tap(row(host.top(TaskListListActivity.class), index).findViewById(R.id.edit));
        return host.top(EditorActivity.class);
    }

    /**
     * The most recently shown dialog, so each helper acts on whichever dialog the last tap opened.
     */
    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /**
     * Runs the item on the latest popup menu, the one the preceding tap on a menu button opened.
     */
    private void menu(int id) {
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
        host.settle();
    }

    /**
     * Only the latest toast text is returned, so a repeated message cannot be told apart from an
     * earlier one without ShadowToast.reset.
     */
    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /** Sets the add-timer dialog's pickers to h:m10m1:s10s1 and its label. */
    private static void timer(Dialog d, String label, int... digits) {
        type(d, R.id.name, label);
        int[] pickers = {R.id.hour, R.id.minute10, R.id.minute1, R.id.second10, R.id.second1};
        // The digits fill the pickers in order hour, tens and ones of minutes, then tens and ones
        // of seconds, e.g. 1,2,3,4,5 sets 1:23:45. Fewer than five digits throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pickers.length; i++) ((NumberPicker) d.findViewById(pickers[i])).setValue(digits[i]);
    }

    private ArrayList<Task> savedTasks(int listId) {
        // Reads from the database, not the screen; the tests leave the editor with back first, so
        // this shows what was stored.
        return new DBTask(host.app).select(listId);
    }

    private static String texts(View v) {
        // Visible texts of the subtree, each as " [text]", in view order.
        StringBuilder s = new StringBuilder();
        Host.collectTexts(v, s);
        return s.toString();
    }

    private EditorActivity editByLabel(String label) {
        ViewGroup rows = host.top(TaskListListActivity.class).findViewById(R.id.lists);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The closing bracket makes the first text match exactly, so "Work" does not pick the
            // row labelled "Work copy".
            if (texts(rows.getChildAt(i)).startsWith(" [" + label + "]")) {
                tap(rows.getChildAt(i).findViewById(R.id.edit));
                return host.top(EditorActivity.class);
            }
        }
        // No row matched: the failure names the label that was sought.
        throw new AssertionError(label);
    }

    private static ViewGroup rows(EditorActivity editor) {
        // The element list's first child holds one view per task-list element, in list order.
        return (ViewGroup) ((ViewGroup) editor.findViewById(R.id.tasklist_elements)).getChildAt(0);
    }

    /** Taps the view showing exactly this text in the latest dialog. */
    private void pick(String text) {
        // withText gives null when no view shows the text, and the tap then fails with a
        // NullPointerException.
        tap(Host.withText(dialog().getWindow().getDecorView(), text));
    }

    /** Ringtone rows arrive one by one from a background thread, as on a device; the tapped one previews. */
    private void pickRingtone(String title, int button) throws InterruptedException {
        ViewGroup group = dialog().findViewById(R.id.radio_group);
        // Waits up to 100 rounds of 20 ms, about 2 s, until both titles are present, settling each
        // round so posted rows are added.
        for (int i = 0; i < 100 && group.getChildCount() < Media.TITLES.length; i++) {
            Thread.sleep(20);
            host.settle();
        }
        pick(title);
        // The URI is rebuilt from the title's position, e.g. "Bell" gives .../media/1.
        Uri ringtone = Uri.parse("content://media/internal/audio/media/" + (Arrays.asList(Media.TITLES).indexOf(title) + 1));
        // Picking a title previews it; the dialog's button, whether ok or cancel, must stop the
        // preview.
        assertTrue(host.playing(ringtone));
        tap(dialog().findViewById(button));
        assertTrue(!host.playing(ringtone));
    }

    /** A song in the Music folder of external storage, as a device has it. */
    private static void song() throws java.io.IOException {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        // An empty file is enough, because Host plays any data source that is not a folder as a
        // one-second sound.
        new File(music, "song.mp3").createNewFile();
    }

    private static String label(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void createNewListFromListOfListsEditorMenuAndStartWithNoList() {
        DBTaskList lists = new DBTaskList(host.app);
        // With both seeded lists, ids 0 and 1, removed, launching opens the editor directly rather
        // than the list of lists.
        lists.delete(host.app, 0);
        lists.delete(host.app, 1);
        host.launch();
        EditorActivity editor = host.top(EditorActivity.class);
        int first = editor.getListId();
        ((EditText) editor.findViewById(R.id.list_label)).setText("first");
        tap(editor.findViewById(R.id.list_menu));
        menu(R.id.create_new_list);
        // Creating a new list first stores the current one under its typed label, then empties the
        // label field for the new list.
        assertEquals("first", lists.getLabel(first));
        assertEquals("", ((EditText) editor.findViewById(R.id.list_label)).getText().toString());
        int blank = editor.getListId();
        host.back();
        // A list left without a label is stored as "id" followed by its id.
        assertEquals("id" + blank, lists.getLabel(blank));
        tap(host.top(TaskListListActivity.class).findViewById(R.id.create_new_list));
        editor = host.top(EditorActivity.class);
        // A new list starts with one row: a zero-length timer shown as 0:00:00.
        assertEquals(" [0:00:00 ]", texts(rows(editor).getChildAt(0).findViewById(R.id.label)));
        ((EditText) editor.findViewById(R.id.list_label)).setText("third");
        host.back();
        assertEquals("third", lists.getLabel(editor.getListId()));
        // The list of lists shows newest first: the third list, then the blank one, then the
        // first.
        assertEquals(" [third] [Play] [Edit] [Menu] [id" + blank + "] [Play] [Edit] [Menu] [first] [Play] [Edit] [Menu]",
                texts(host.top(TaskListListActivity.class).findViewById(R.id.lists)));
    }

    @Test
    public void addTimerWithEveryFieldThenNextThenOneWithoutReadOut() throws Exception {
        song();
        EditorActivity editor = editList(0);
        tap(editor.findViewById(R.id.addTimer));
        Dialog d = dialog();
        // An all-zero duration is rejected and the dialog stays open for another try.
        timer(d, "run", 0, 0, 0, 0, 0);
        tap(d.findViewById(R.id.ok));
        assertEquals("Invalid input", toast());
        timer(d, "run", 1, 2, 3, 4, 5);
        tap(d.findViewById(R.id.color_button));
        pick("#e74c3c");
        tap(d.findViewById(R.id.end_sound_button));
        pickRingtone("Chime", R.id.ok);
        tap(d.findViewById(R.id.bgm_button));
        // Choosing background music asks for a permission; the test grants it and hands the result
        // straight to the editor.
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        shadowOf(host.app).grantPermissions(request.requestedPermissions);
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // The picker shows the path without the Music folder, but the dialog and the database keep
        // "/Music/song.mp3".
        pick("/song.mp3");
        tap(d.findViewById(R.id.read_out_loud_pattern_button));
        pick("sample");
        assertEquals("#e74c3c Chime /Music/song.mp3 sample", label(d, R.id.color_selected) + " " + label(d, R.id.end_sound_selected)
                + " " + label(d, R.id.bgm_selected) + " " + label(d, R.id.read_out_loud_pattern_tv));
        // "next" keeps the timer and clears the dialog for another one instead of closing it.
        tap(d.findViewById(R.id.next));
        assertTrue(d.isShowing());
        assertEquals("", label(d, R.id.name) + label(d, R.id.read_out_loud_pattern_tv));
        timer(d, "walk", 0, 0, 1, 0, 0);
        // "no read-out" is stored as pattern id -1, while the "sample" pattern is id 1.
        tap(d.findViewById(R.id.no_read_out));
        tap(d.findViewById(R.id.ok));
        assertTrue(!d.isShowing());
        host.back();
        ArrayList<Task> tasks = savedTasks(0);
        // Three seeded tasks plus the two new ones, which are appended at positions 3 and 4.
        assertEquals(5, tasks.size());
        Task run = tasks.get(3), walk = tasks.get(4);
        // 1:23:45 is (1·60+23)·60+45 = 5025 s = 5025000 ms, and Chime is ringtone 2.
        assertEquals("run " + ((1 * 60 + 23) * 60 + 45) * 1000L + " #e74c3c content://media/internal/audio/media/2 /Music/song.mp3 1",
                run.getLabel() + " " + run.getDuration() + " " + run.getColorString() + " " + run.getRingtoneUriString() + " " + run.getBgmRelativePath() + " " + run.getReadOutLoudPatternId());
        assertEquals("walk 60000 -1", walk.getLabel() + " " + walk.getDuration() + " " + walk.getReadOutLoudPatternId());
    }

    @Test
    public void editTimerByTappingItsRow() {
        EditorActivity editor = editList(0);
        // Tapping a timer's label opens the edit dialog for that timer, filled with its fields.
        tap(rows(editor).getChildAt(2).findViewById(R.id.label));
        Dialog d = dialog();
        assertEquals("Rest", label(d, R.id.name));
        // The edit dialog has no "next" button, since it changes one existing timer.
        assertEquals(null, d.findViewById(R.id.next));
        // 0:07:30 is 7·60+30 = 450 s, stored as 450000 ms.
        timer(d, "Stretch", 0, 0, 7, 3, 0);
        tap(d.findViewById(R.id.ok));
        assertEquals("0:07:30 Stretch", ((TextView) rows(editor).getChildAt(2).findViewById(R.id.label)).getText().toString());
        host.back();
        // Row 2 is the list's second task: one of the rows above it is not a task, so its
        // savedTasks position is 1.
        Task rest = savedTasks(0).get(1);
        assertEquals("Stretch 450000 1", rest.getLabel() + " " + rest.getDuration() + " " + rest.getReadOutLoudPatternId());
    }

    /** The loop bar in the given nesting column that shows this count. */
    private static View bar(EditorActivity editor, int depth, String count) {
        // The viewer's first child holds one column per nesting depth, with the outermost at index
        // 0.
        ViewGroup viewer = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.looplist_viewer)).getChildAt(0);
        View bar = Host.withText(viewer.getChildAt(depth), count);
        while (!bar.hasOnClickListeners()) bar = (View) bar.getParent();
        return bar;
    }

    private void loop(String start, String end, String count) {
        Dialog d = dialog();
        type(d, R.id.start_index, start);
        type(d, R.id.end_index, end);
        type(d, R.id.number_of_times, count);
        tap(d.findViewById(R.id.ok));
    }

    @Test
    public void addEditAndDeleteLoops() {
        EditorActivity editor = editList(0);
        tap(editor.findViewById(R.id.addLoop));
        // A start after the end is rejected.
        loop("4", "3", "2");
        assertEquals("Invalid input", toast());
        // This range is rejected as well, though its start is below its end.
        loop("2", "3", "2");
        assertEquals("Invalid input", toast());
        loop("0", "1", "2");
        assertTrue(!dialog().isShowing());
        tap(editor.findViewById(R.id.addLoop));
        // A loop inside 0-1, itself inside the seeded loops, would go past the allowed nesting
        // depth.
        loop("0", "0", "2");
        assertEquals("Loops cannot be nested this deep.", toast());
        loop("3", "4", "2");
        assertTrue(!dialog().isShowing());
        tap(bar(editor, 2, "2"));
        // The dialog opened from a bar is filled with that loop's start, end and count.
        assertEquals("3 4 2", label(dialog(), R.id.start_index) + " " + label(dialog(), R.id.end_index) + " " + label(dialog(), R.id.number_of_times));
        loop("3", "4", "5");
        tap(bar(editor, 3, "2"));
        loop("1", "2", "2"); // 0-1 shifted by one overlaps only its own old section
        assertTrue(!dialog().isShowing());
        tap(bar(editor, 3, "2"));
        // Deleting from the loop dialog asks for confirmation first.
        tap(dialog().findViewById(R.id.delete));
        confirm();
        host.back();
        StringBuilder saved = new StringBuilder();
        for (myLoop l : new DBLoop(host.app).select(0)) saved.append(l.getStartIndex()).append("-").append(l.getEndIndex()).append("x").append(l.getNum()).append(" ");
        // Saved as start-end x count; the loop moved to 1-2 is gone, and the 3-4 loop keeps its
        // new count of 5.
        assertEquals("0-4x3 0-2x3 3-4x5 ", saved.toString());
    }

    /** Fills one condition (distance, operator, value, destination) and taps "add condition". */
    private void condition(String distance, int operator, String value, String destination) {
        Dialog d = dialog();
        type(d, R.id.distance, distance);
        ((RadioGroup) d.findViewById(R.id.operators)).check(operator);
        type(d, R.id.value, value);
        // Only switch conditions and jumps need a destination, so other calls pass null.
        if (destination != null) type(d, R.id.destination, destination);
        tap(d.findViewById(R.id.addCondition));
    }

    @Test
    public void addAndEditControlStatementsAndSwitch() {
        host.launch();
        // A new list holds one timer at index 0, so the added statements take indices 1 to 6.
        tap(host.top(TaskListListActivity.class).findViewById(R.id.create_new_list));
        EditorActivity editor = host.top(EditorActivity.class);
        int[] kinds = {R.id.addBreak, R.id.addContinue, R.id.addJump, R.id.addJumpThenBreak, R.id.addJumpThenContinue};
        for (int i = 0; i < kinds.length; i++) {
            tap(editor.findViewById(R.id.addControlStatement));
            menu(kinds[i]);
            // With no condition yet, ok is rejected.
            tap(dialog().findViewById(R.id.ok));
            assertEquals("Invalid input", toast());
            // Without this reset, the previous "Invalid input" would satisfy the next assertion
            // even if no new toast appeared.
            ShadowToast.reset();
            // An empty distance is rejected for these statements.
            condition("", R.id.larger, "2", null);
            assertEquals("Invalid input", toast());
            condition("1", R.id.larger, "" + i, null);
            // The three jump kinds, i = 2..4, also need a destination.
            if (i >= 2) type(dialog(), R.id.destination, "0");
            tap(dialog().findViewById(R.id.ok));
            assertTrue(!dialog().isShowing());
        }
        tap(editor.findViewById(R.id.addControlStatement));
        menu(R.id.addSwitch);
        // In a switch an empty distance is accepted and shows no "d" in the label ("=1→0").
        condition("", R.id.equal, "1", "0");
        condition("2", R.id.smaller, "3", "2");
        tap(dialog().findViewById(R.id.ok));
        // Row 1 is the Break added first; its condition gains a "multiple of" test, shown as "&
        // 5|d0".
        tap(rows(editor).getChildAt(1).findViewById(R.id.label));
        condition("0", R.id.multiple, "5", null);
        tap(dialog().findViewById(R.id.ok));
        // Row 6 is the switch, which gets a third branch, "!=4→1".
        tap(rows(editor).getChildAt(6).findViewById(R.id.label));
        condition("", R.id.not_equal, "4", "1");
        tap(dialog().findViewById(R.id.ok));
        String shown = texts(rows(editor));
        int id = editor.getListId();
        host.back();
        String saved = "";
        for (ControlStatement c : new DBControlStatement(host.app).select(id)) saved += c.getIndex() + " " + c.getLabelForView() + "|";
        // Each saved statement is shown as its index and its label, which carries the condition
        // text.
        assertEquals("1 Break\nif d1>0 & 5|d0|2 Continue\nif d1>1|3  → 0: \nif d1>2|4  → 0 break: \nif d1>3|5  → 0 continue: \nif d1>4|"
                + "6 switch =1→0, d2<3→2, !=4→1, |", saved);
        assertTrue(shown, shown.contains("[Break\nif d1>0 & 5|d0] [Menu]") && shown.contains("[switch =1→0, d2<3→2, !=4→1, ]"));
    }

    /** Delivers a drag event to the view's own handler, as the system does while a drag passes over it. */
    private static void drag(View v, int action) throws ReflectiveOperationException {
        // callDragEventHandler is not public, so it is reached through reflection to make the
        // view's own drag listener run.
        java.lang.reflect.Method handler = View.class.getDeclaredMethod("callDragEventHandler", DragEvent.class);
        handler.setAccessible(true);
        handler.invoke(v, DragEventBuilder.newBuilder().setAction(action).build());
    }

    @Test
    public void rowMenuCopiesAndDeletesAndTheHandleMovesARow() throws Exception {
        EditorActivity editor = editList(0);
        // Row 0 is copied through its row menu; row 1 is then deleted after confirming.
        tap(rows(editor).getChildAt(0).findViewById(R.id.menu));
        menu(R.id.copy);
        tap(rows(editor).getChildAt(1).findViewById(R.id.menu));
        menu(R.id.delete);
        confirm();
        View first = rows(editor).getChildAt(0);
        // A touch down on the handle starts the drag; entering row 1 moves the dragged row there,
        // and the drag's end commits the move.
        first.findViewById(R.id.drag_handle).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        drag(rows(editor).getChildAt(1), DragEvent.ACTION_DRAG_ENTERED);
        drag(first, DragEvent.ACTION_DRAG_ENDED);
        host.back();
        StringBuilder saved = new StringBuilder();
        for (Task t : savedTasks(0)) saved.append(t.getIndex()).append(" ").append(t.getLabel()).append(", ");
        // Index 2 belongs to an element that is not a task; the list still holds one control
        // statement.
        assertEquals("0 Rest, 1 Do something, 3 Long rest, 4 Do something, ", saved.toString());
        assertEquals(1, new DBControlStatement(host.app).select(0).size());
    }

    @Test
    public void multiSelectSetsFieldsOnSelectedTimersAndDeletes() throws Exception {
        song();
        // Granting the storage permission ahead means the music choice below opens the file list
        // without asking first.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        EditorActivity editor = editList(0);
        // A long click on a row opens the multi-choice bar.
        rows(editor).getChildAt(0).findViewById(R.id.label).performLongClick();
        host.settle();
        View bar = ((ViewGroup) editor.findViewById(R.id.viewForMultiChoiceCommand)).getChildAt(0);
        tap(bar.findViewById(R.id.selectAll));
        tap(bar.findViewById(R.id.colorSelected));
        pick("#3498db");
        tap(bar.findViewById(R.id.rolSelected));
        pick("sample");
        tap(bar.findViewById(R.id.ringtoneSelected));
        tap(dialog().findViewById(R.id.ok)); // nothing checked: the end sounds stay
        tap(bar.findViewById(R.id.ringtoneSelected));
        // Cancel keeps the earlier end sounds even though Bell was previewed.
        pickRingtone("Bell", R.id.cancel);
        tap(bar.findViewById(R.id.ringtoneSelected));
        pickRingtone("Chime", R.id.ok);
        tap(bar.findViewById(R.id.bgmSelected));
        pick("/song.mp3");
        tap(bar.findViewById(R.id.deselectAll));
        // Deselecting everything closes the bar, leaving its container empty.
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.viewForMultiChoiceCommand)).getChildCount());
        rows(editor).getChildAt(1).findViewById(R.id.label).performLongClick();
        tap(bar.findViewById(R.id.deleteSelected));
        confirm();
        host.back();
        // Every task left after the deletion carries all four values set on the whole selection.
        for (Task t : savedTasks(0)) {
            assertEquals("#3498db content://media/internal/audio/media/2 /Music/song.mp3 1",
                    t.getColorString() + " " + t.getRingtoneUriString() + " " + t.getBgmRelativePath() + " " + t.getReadOutLoudPatternId());
        }
        assertEquals(1, new DBControlStatement(host.app).select(0).size());
    }

    @Test
    public void editorMenuAndButtons() {
        EditorActivity editor = editList(0);
        DBTaskList lists = new DBTaskList(host.app);
        ((EditText) editor.findViewById(R.id.list_label)).setText("Work");
        tap(editor.findViewById(R.id.list_menu));
        menu(R.id.save);
        assertEquals("Saved", toast());
        assertEquals("Work", lists.getLabel(0));
        tap(editor.findViewById(R.id.list_menu));
        menu(R.id.copy);
        assertEquals("Copied", toast());
        // The copy takes the highest id so far.
        int copy = lists.getNextId() - 1;
        // The copy is labelled "Work copy" and has the original's three tasks.
        assertEquals("Work copy 3", lists.getLabel(copy) + " " + savedTasks(copy).size());
        tap(editor.findViewById(R.id.settings));
        assertEquals("SettingsActivity", host.top().getClass().getSimpleName());
        host.back();
        // Back from settings leaves the list of lists on top, which editByLabel needs.
        editor = editByLabel("Work");
        tap(editor.findViewById(R.id.play));
        Activity main = host.top(MainActivity.class);
        // Play makes the service's executor run list 0.
        assertEquals(0, host.service.get().getExecutor().getCurrentListId());
        assertTrue(!host.service.get().getExecutor().isIdlingOrFinishing());
        tap(main.findViewById(R.id.edit));
        // Editing from the main screen while the list runs asks for confirmation before the editor
        // opens.
        confirm();
        editor = host.top(EditorActivity.class);
        assertEquals("Work", ((EditText) editor.findViewById(R.id.list_label)).getText().toString());
        tap(editor.findViewById(R.id.list_menu));
        menu(R.id.start_activity_list);
        editor = editByLabel("Work copy");
        tap(editor.findViewById(R.id.list_menu));
        menu(R.id.delete);
        confirm();
        assertTrue(!lists.exist(copy));
        assertTrue(!texts(host.top(TaskListListActivity.class).findViewById(R.id.lists)).contains("Work copy"));
        // Deleting the list also removes its tasks, loops and control statements.
        assertEquals(0, savedTasks(copy).size() + new DBLoop(host.app).select(copy).size() + new DBControlStatement(host.app).select(copy).size());
    }

    @Test
    public void openExistingListFromListOfListsAndFromMainScreen() {
        EditorActivity editor = editList(1);
        String sample = texts(editor.findViewById(R.id.root));
        // The loop viewer's counts and the first rows appear in this order.
        assertTrue(sample, sample.startsWith(" [Sample: loops and breaks]") && sample.contains("[8] [1] [10] [e] [10] [e] [10] [e] [10] [e] [10] [Move] [0:01:00 ] [ : ] [Menu] [Move] [Break\nif d0=1]"));
        host.back();
        // The sample list is now in row 0, since the list just edited moves to the top; tapping
        // its label opens the main screen.
        tap(row(host.top(TaskListListActivity.class), 0).findViewById(R.id.list_label));
        tap(host.top(MainActivity.class).findViewById(R.id.edit));
        assertEquals(sample, texts(host.top(EditorActivity.class).findViewById(R.id.root)));
    }
}
