/*
 * Reads and writes task rows in the tasks table, where each row belongs to a list through
 * task_list_id and holds a position through idx. Callers edit a list as a whole: update deletes
 * every row of a list and reinserts the given tasks, while copy and copyToAnotherList read rows
 * with select and write them back under another list id. Both select methods turn rows into Task
 * objects through setValues. The Cursor-based insert and selectForMerging serve Merger, which
 * inserts backup rows and compares lists by flattened row strings.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Task;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.readoutloud.ReadOutLoudPattern;

import java.util.ArrayList;

public class DBTask extends DBAbstract implements MergeInf {

    public DBTask(Context context) {
        super(context);
    }

    /**
     * Seeds two lists: list 0 gets three labeled tasks of 25, 5 and 30 minutes at idx 0, 2 and 4,
     * and list 1 gets five unlabeled tasks at idx 0, 2, 4, 6 and 8. One Task object is reused,
     * which works because insert copies its fields into fresh ContentValues on each call; fields
     * not set here, such as color or vibration, keep whatever the Task held from construction.
     */
    @Override
    void insertInitialValue() {
        Task task = new Task(25 * 60 * 1000);
        task.setIndex(0);
        task.setLabel(context.getString(R.string.do_something));
        task.setReadOutLoudPatternId(0);
        insert(0, task);
        task.setDuration(5 * 60 * 1000);
        task.setLabel(context.getString(R.string.rest));
        task.setIndex(2);
        task.setReadOutLoudPatternId(1);
        insert(0, task);
        task.setDuration(30 * 60 * 1000);
        task.setLabel(context.getString(R.string.long_rest));
        task.setIndex(4);
        task.setReadOutLoudPatternId(0);
        insert(0, task);
        for (int i = 0; i < 5; i++) {
            // (i + 1) minutes in milliseconds, so i = 2 gives 3 * 60 * 1000 = 180000.
            task.setDuration((i + 1) * 60 * 1000);
            task.setLabel("");
            task.setReadOutLoudPatternId(ReadOutLoudPattern.ID_WHICH_NOT_READ_OUT_LOUD);
            task.setIndex(i * 2);
            insert(1, task);
        }
    }

    /**
     * Update one list. (Delete -> insert)
     */
    public void update(int taskListId, ArrayList<Task> tasks) {
        // Each task keeps the idx it carries, so the stored order comes from task.getIndex(), not
        // from its position in the ArrayList; an empty ArrayList leaves the list with no task
        // rows.
        String whereClause = "task_list_id=" + taskListId;
        myDatabase.getInstance(context).delete(getTable(), whereClause);
        for (Task task : tasks) {
            insert(taskListId, task);
        }
    }

    /**
     * Runs across all lists: every task that pointed at the removed pattern is switched to
     * ReadOutLoudPattern.ID_WHICH_NOT_READ_OUT_LOUD.
     */
    public void readOutLoudPatternWasDeleted(int patternId) {
        String whereClause = "read_out_loud_pattern_id = " + patternId;
        ContentValues cv = new ContentValues();
        cv.put(Columns.READ_OUT_LOUD_PATTERN_ID, ReadOutLoudPattern.ID_WHICH_NOT_READ_OUT_LOUD);
        getDB().update(getTable(), whereClause, cv);
    }

    /**
     * Removes only task rows; the list row itself is removed by DBTaskList.delete, which calls
     * this.
     */
    public void delete(int taskListId) {
        String whereClause = "task_list_id=" + taskListId;
        getDB().delete(getTable(), whereClause);
    }

    /**
     * Copies every task of one list into another, keeping each idx, so the destination gets the
     * same positions; rows already in the destination are left in place.
     */
    public void copy(int copyTargetTaskListId, int destTaskListId) {
        for (Task task : select(copyTargetTaskListId)) {
            insert(destTaskListId, task);
        }
    }

    /**
     * Appends one task, found by list id and idx, to the end of another list. If no row matches,
     * select returns a new Task(0) with nothing read from the database, and that is what gets
     * inserted.
     */
    public void copyToAnotherList(int copyTargetTaskListId, int taskIndex, int destTaskListId) {
        Task task = select(copyTargetTaskListId, taskIndex);
        // idx becomes the row count of the destination list, e.g. 3 tasks there give idx 3.
        task.setIndex(getCount(destTaskListId));
        insert(destTaskListId, task);
    }

    /**
     * Counts rows by running the full query and reading Cursor.getCount; the cursor is closed
     * before returning.
     */
    private int getCount(int taskListId) {
        String sql = "select * from " + getTable() + " where task_list_id=" + taskListId + ";";
        Cursor c = getDB().getReadableDatabase().rawQuery(sql, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Writes one row under the given list id, taking every other column from the Task.
     */
    private void insert(int taskListId, Task task) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.TASK_LIST_ID, taskListId);
        cv.put(Columns.INDEX, task.getIndex());
        cv.put(Columns.LABEL, task.getLabel());
        cv.put(Columns.DURATION, task.getDuration());
        cv.put(Columns.COLOR, task.getColorString());
        cv.put(Columns.BGM_RELATIVE_PATH, task.getBgmRelativePath());
        cv.put(Columns.RINGTONE_URI_STRING, task.getRingtoneUriString());
        cv.put(Columns.VIB_PATTERN_ID, task.getVibPatternId());
        cv.put(Columns.READ_OUT_LOUD_PATTERN_ID, task.getReadOutLoudPatternId());
        myDatabase.getInstance(context).insert(getTable(), cv);
    }

    /**
     * Row copy used by Merger: each column is looked up by name, so the backup cursor's column
     * order does not matter, and task_list_id is taken as stored, which by then has been shifted
     * by Merger.updateIds.
     */
    @Override
    public void insert(Cursor c) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.TASK_LIST_ID, c.getInt(c.getColumnIndex(Columns.TASK_LIST_ID)));
        cv.put(Columns.INDEX, c.getInt(c.getColumnIndex(Columns.INDEX)));
        cv.put(Columns.LABEL, c.getString(c.getColumnIndex(Columns.LABEL)));
        cv.put(Columns.DURATION, c.getInt(c.getColumnIndex(Columns.DURATION)));
        cv.put(Columns.COLOR, c.getString(c.getColumnIndex(Columns.COLOR)));
        cv.put(Columns.BGM_RELATIVE_PATH, c.getString(c.getColumnIndex(Columns.BGM_RELATIVE_PATH)));
        cv.put(Columns.RINGTONE_URI_STRING, c.getString(c.getColumnIndex(Columns.RINGTONE_URI_STRING)));
        cv.put(Columns.VIB_PATTERN_ID, c.getInt(c.getColumnIndex(Columns.VIB_PATTERN_ID)));
        cv.put(Columns.READ_OUT_LOUD_PATTERN_ID, c.getInt(c.getColumnIndex(Columns.READ_OUT_LOUD_PATTERN_ID)));
        myDatabase.getInstance(context).insert(getTable(), cv);
    }

    /**
     * Returns the tasks of one list in the order SQLite yields them; the query has no order by, so
     * callers that need position order go by each Task's idx. An unknown list id gives an empty
     * list.
     */
    public ArrayList<Task> select(int taskListId) {
        String sql = "select * from " + getTable() + " where task_list_id=" + taskListId + ";";
        Cursor c = getDB().getReadableDatabase().rawQuery(sql, null);
        ArrayList<Task> tasks = new ArrayList<>();
        while (c.moveToNext()) {
            Task task = new Task(0);
            setValues(task, c);
            tasks.add(task);
        }
        c.close();
        return tasks;
    }

    /**
     * If several rows share the list id and idx, the loop overwrites the Task with each in turn,
     * so the last row read wins.
     */
    private Task select(int taskListId, int taskIndex) {
        String sql = "select * from " + getTable() + " where task_list_id=" + taskListId + " and " +
                "idx=" + taskIndex + ";";
        Cursor c = getDB().getReadableDatabase().rawQuery(sql, null);
        Task task = new Task(0);
        while (c.moveToNext()) {
            setValues(task, c);
        }
        c.close();
        return task;
    }

    /**
     * Column declarations for the tasks table, each a name followed by its SQLite type; the where
     * clauses in this class use the literal names task_list_id and idx.
     */
    @Override
    public String[] getAttributes() {
        return new String[] {
                "task_list_id integer",
                "idx integer",
                "name text",
                "duration integer",
                "color text",
                "bgm_relative_path text",
                "ringtone_uri_string text",
                "vib_pattern_id integer",
                "read_out_loud_pattern_id integer"};
    }

    @Override
    public String getTable() {
        return "tasks";
    }

    /**
     * Turns each row of a list into one string for Merger's list comparison, appending duration,
     * ringtone, BGM path, vibration id, label, color, idx and read-out-loud id in that fixed order
     * with no separator. task_list_id is left out, so equal tasks in different lists give equal
     * strings; duration 60000, null ringtone and BGM, vibration 0, label "Rest", color "C", idx 2
     * and pattern 1 become "60000nullnull0RestC21", since StringBuilder appends a null String as
     * null.
     */
    public ArrayList<String> selectForMerging(int taskListId) {
        String sql = "select * from " + getTable() + " where task_list_id=" + taskListId + ";";
        Cursor c = getDB().getReadableDatabase().rawQuery(sql, null);
        ArrayList<String> oneListTasks = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            // Resets the shared builder so each row's string starts empty.
            sb.setLength(0);
            sb.append(c.getLong(c.getColumnIndex(Columns.DURATION)));
            sb.append(c.getString(c.getColumnIndex(Columns.RINGTONE_URI_STRING)));
            sb.append(c.getString(c.getColumnIndex(Columns.BGM_RELATIVE_PATH)));
            sb.append(c.getInt(c.getColumnIndex(Columns.VIB_PATTERN_ID)));
            sb.append(c.getString(c.getColumnIndex(Columns.LABEL)));
            sb.append(c.getString(c.getColumnIndex(Columns.COLOR)));
            sb.append(c.getInt(c.getColumnIndex(Columns.INDEX)));
            sb.append(c.getInt(c.getColumnIndex(Columns.READ_OUT_LOUD_PATTERN_ID)));
            oneListTasks.add(sb.toString());
        }
        c.close();
        return oneListTasks;
    }

    /**
     * Copies the current cursor row into an existing Task; the caller positions the cursor and
     * closes it.
     */
    private void setValues(Task task, Cursor c) {
        task.setDuration(c.getLong(c.getColumnIndex(Columns.DURATION)));
        task.setRingtoneUriString(c.getString(c.getColumnIndex(Columns.RINGTONE_URI_STRING)));
        task.setBgmRelativePath(c.getString(c.getColumnIndex(Columns.BGM_RELATIVE_PATH)));
        task.setVibPatternId(c.getInt(c.getColumnIndex(Columns.VIB_PATTERN_ID)));
        task.setLabel(c.getString(c.getColumnIndex(Columns.LABEL)));
        task.setColor(c.getString(c.getColumnIndex(Columns.COLOR)));
        task.setIndex(c.getInt(c.getColumnIndex(Columns.INDEX)));
        task.setReadOutLoudPatternId(c.getInt(c.getColumnIndex(Columns.READ_OUT_LOUD_PATTERN_ID)));
    }
 }
