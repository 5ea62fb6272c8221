/*
 * Manages the taskLists table, one row per list with an id, a name and a recently used time, and
 * ties a list's lifecycle to the rows that belong to it. delete and copy act on the list row and
 * then call DBTask, DBControlStatement and DBLoop with the same list id, keeping those tables
 * keyed to the list. New ids come from getNextId, which Merger also reads to decide how far to
 * shift backup ids. Listing methods return id and name pairs sorted by recent use or by name.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.valvirel.watasiha.programabletimer2.R;

import java.util.ArrayList;

public class DBTaskList extends DBAbstract implements MergeInf {

    public DBTaskList(Context context) {
        super(context);
    }

    @Override
    void insertInitialValue() {
        long initialUsedTime = System.currentTimeMillis();
        insert(0, "pomodoro", initialUsedTime);
        insert(1, context.getString(R.string.label_sample_list2), initialUsedTime);
    }

    public void update(int id, String label, long lastUsedTime) {
        String whereClause = "id=" + id;
        // A blank or whitespace-only label is replaced by "id" plus the number, e.g. id 7 becomes
        // id7; any other label is stored untrimmed.
        if (label.trim().equals("")) {
            label = "id" + id;
        }
        ContentValues cv = new ContentValues();
        cv.put(Columns.LABEL, label);
        cv.put(Columns.RECENTLY_USED_TIME, lastUsedTime);
        getDB().update(getTable(), whereClause, cv);
    }

    /**
     * Stamps the list with the current time so selectRecentlyUsedId and the used-time ordering put
     * it first.
     */
    public void updateUsedTime(int id) {
        String whereClause = "id=" + id;
        ContentValues cv = new ContentValues();
        cv.put(Columns.RECENTLY_USED_TIME, System.currentTimeMillis());
        getDB().update(getTable(), whereClause, cv);
    }

    /**
     * Returns the id with the largest recently_used_time, or -1 when there are no lists.
     */
    public int selectRecentlyUsedId() {
        String sql = "select id from " + getTable() + " order by "
                + "recently_used_time desc;";
        Cursor c = getDB().getReadableDatabase().rawQuery(sql, null);
        if (c.getCount() == 0) {
            c.close();
            return -1;
        }
        c.moveToFirst();
        int id = c.getInt(c.getColumnIndex(Columns.ID));
        c.close();
        return id;
    }

    public String getLabel(int listId) {
        return getDB().selectString(getTable(), Columns.LABEL, "id=" + listId);
    }

    private void insert(int id, String label, long initialUsedTime) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.ID, id);
        cv.put(Columns.LABEL, label);
        cv.put(Columns.RECENTLY_USED_TIME, initialUsedTime);
        getDB().insert(getTable(), cv);
    }

    @Override
    public void insert(Cursor c) {
        insert(c.getInt(c.getColumnIndex(Columns.ID)),
                c.getString(c.getColumnIndex(Columns.LABEL)),
                c.getLong(c.getColumnIndex(Columns.RECENTLY_USED_TIME)));
    }

    /**
     * The new list starts with an empty label; unlike update, insert does not replace a blank
     * label.
     */
    public void createNewList() {
        insert(getNextId(), "", System.currentTimeMillis());
    }

    /**
     * The Context builds the other table helpers; the list row is removed first, then its tasks,
     * control statements and loops.
     */
    public void delete(Context c, int taskListId) {
        getDB().delete(getTable(), "id=" + taskListId);
        new DBTask(c).delete(taskListId);
        new DBControlStatement(c).delete(taskListId);
        new DBLoop(c).delete(taskListId);
    }

    /**
     * Creates a new list named after the source plus " copy", e.g. Work becomes Work copy, and
     * keeps the source's used time rather than the current time, so the copy does not move to the
     * top of the recent ordering. Precondition: copyTargetId exists, since the first row is read
     * right after moveToFirst.
     */
    public void copy(Context c, int copyTargetId) {
        // Register list name
        String sql = "select * from " + getTable() + " where id=" + copyTargetId + ";";
        Cursor cursor = getDB().getReadableDatabase().rawQuery(sql, null);
        cursor.moveToFirst();
        String copyName = cursor.getString(cursor.getColumnIndex(Columns.LABEL)) + " copy";
        long usedTime = cursor.getLong(cursor.getColumnIndex(Columns.RECENTLY_USED_TIME));
        cursor.close();
        // The new id is taken once so the same id goes to the list row and all three child-table
        // copies.
        int newListId = getNextId();
        insert(newListId, copyName, usedTime);

        // Register tasks
        new DBTask(c).copy(copyTargetId, newListId);
        new DBControlStatement(c).copy(copyTargetId, newListId);
        new DBLoop(c).copy(copyTargetId, newListId);
    }

    public ArrayList<Pair<Integer, String>> getListIdAndLabelPairsOrderByUsedTime() {
        String sql = "select id,name from " + getTable() + " order by "
                + "recently_used_time desc;";
        return getListIdAndLabelPairsSub(sql);
    }

    public ArrayList<Pair<Integer, String>> getListIdAndLabelPairsOrderByLabel() {
        String sql = "select id,name from " + getTable() + " order by "
                + "name asc;";
        return getListIdAndLabelPairsSub(sql);
    }

    /**
     * Runs a query selecting id and name and collects the pairs in query order.
     */
    private ArrayList<Pair<Integer, String>> getListIdAndLabelPairsSub(String sql) {
        ArrayList<Pair<Integer, String>> pairs = new ArrayList<>();
        Cursor c = getDB().getReadableDatabase().rawQuery(sql, null);
        while (c.moveToNext()) {
            int listId = c.getInt(c.getColumnIndex(Columns.ID));
            String label = c.getString(c.getColumnIndex(Columns.LABEL));
            pairs.add(new Pair<>(listId, label));
        }
        c.close();
        return pairs;
    }

    private int getMaxId() {
        return getDB().getMaxValue(getTable(), Columns.ID);
    }

    @Override
    public String[] getAttributes() {
        return new String[] {"id integer", "name text", "recently_used_time integer"};
    }

    public boolean exist(int id) {
        String sql = "select id from " + getTable() + " where id=" + id + ";";
        Cursor c = getDB().getReadableDatabase().rawQuery(sql, null);
        int count = c.getCount();
        c.close();
        return count != 0 ? true : false;
    }

    @Override
    public String getTable() {
        return  "taskLists";
    }

    /**
     * Returns 0 for an empty table, otherwise the largest id plus one, so ids 0, 1 and 5 give 6
     * and gaps left by deletions are not reused.
     */
    public int getNextId() {
        int rowCount = getDB().getRowCount(getTable());
        if (rowCount == 0) {
            return 0;
        } else {
            return getMaxId() + 1;
        }
    }
}
