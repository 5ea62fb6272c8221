/*
 * Stores each task list's loops in the "loops" table, one row per loop holding task_list_id, start
 * index, end index and number. update replaces a list's rows wholesale by deleting them all and
 * inserting the given list, and copy duplicates one id's rows under another. select and
 * selectForMerging run the same query, but the second returns each loop's toString text instead of
 * the object. insert(Cursor) adds a row read column by column from another cursor.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.myLoop;

import java.util.ArrayList;

public class DBLoop extends DBAbstract implements MergeInf {

    public DBLoop(Context c) {
        super(c);
    }

    public void update(int taskListId, ArrayList<myLoop> loopList) {

        String where = "task_list_id=" + taskListId;

        //削除
        myDatabase DB = myDatabase.getInstance(context);
        // Deleting before inserting keeps rows from piling up across saves, and an empty list
        // leaves the task list with no loops.
        DB.delete(getTable(), where);

        //登録
        for(myLoop loop : loopList) {
            insert(taskListId, loop);
        }
    }

    private void insert(int taskListId, myLoop l) {

        ContentValues values = new ContentValues();
        values.put(Columns.TASK_LIST_ID, taskListId);
        values.put(Columns.START_INDEX, l.getStartIndex());
        values.put(Columns.END_INDEX, l.getEndIndex());
        values.put(Columns.NUMBER, l.getNum());
        myDatabase.getInstance(context).insert(
                getTable(),
                values
        );
    }

    public void delete(int taskListId) {
        getDB().delete(
                getTable(),
                "task_list_id=" + taskListId
        );
    }

    public void copy(int oldId, int newId) {
        // oldId keeps its rows, and if newId already has loops these are added to them rather than
        // swapped in.
        for(myLoop l : select(oldId)) {
            insert(newId, l);
        }
    }

    /**
     * Rows come back in database order, since the query has no order by clause, and each becomes a
     * myLoop built from start, end and number in that order.
     */
    public ArrayList<myLoop> select(int taskListId) {

        String query = "select * from " + getTable()
                + " where task_list_id=" + taskListId + ";";
        Cursor c = getDB().getReadableDatabase().rawQuery(query, null);

        ArrayList<myLoop> result = new ArrayList<>();
        while(c.moveToNext()) {
            result.add(
                    new myLoop(
                            c.getInt(c.getColumnIndex(Columns.START_INDEX)),
                            c.getInt(c.getColumnIndex(Columns.END_INDEX)),
                            c.getInt(c.getColumnIndex(Columns.NUMBER))
                    )
            );
        }
        c.close();
        return result;
    }

    public ArrayList<String> selectForMerging(int taskListId) {

        String query = "select * from " + getTable()
                + " where task_list_id=" + taskListId + ";";
        Cursor c = getDB().getReadableDatabase().rawQuery(query, null);

        ArrayList<String> loopList_str = new ArrayList<>();
        while(c.moveToNext()) {
            loopList_str.add(
                    new myLoop(
                            c.getInt(c.getColumnIndex(Columns.START_INDEX)),
                            c.getInt(c.getColumnIndex(Columns.END_INDEX)),
                            c.getInt(c.getColumnIndex(Columns.NUMBER))
                    ).toString()
            );
        }
        c.close();
        return loopList_str;
    }

    /**
     * The cursor must sit on a row that has these four columns, and the task_list_id comes from
     * that row, not from a parameter.
     */
    public void insert(Cursor c) {

        ContentValues values = new ContentValues();
        values.put(Columns.TASK_LIST_ID, c.getInt(c.getColumnIndex(Columns.TASK_LIST_ID)));
        values.put(Columns.START_INDEX, c.getInt(c.getColumnIndex(Columns.START_INDEX)));
        values.put(Columns.END_INDEX, c.getInt(c.getColumnIndex(Columns.END_INDEX)));
        values.put(Columns.NUMBER, c.getInt(c.getColumnIndex(Columns.NUMBER)));

        myDatabase.getInstance(context).insert(
                getTable(),
                values
        );
    }

    /**
     * Task list 0 gets two loops from 0, one to 4 and one to 2, each with number 3. Task list 1
     * gets a 0-to-8 loop with number 1, then for i from 0 to 4 single-index loops at 0, 2, 4, 6
     * and 8, each with number 10.
     */
    void insertInitialValue() {

        myLoop loop1 = new myLoop(0, 4, 3);
        myLoop loop2 = new myLoop(0, 2, 3);
        insert(0, loop1);
        insert(0, loop2);

        myLoop loop3 = new myLoop(0, 8, 1);
        insert(1, loop3);
        myLoop loop4;
        for(int i = 0; i < 5; ++i) {
            loop4 = new myLoop(2 * i, 2 * i, 10);
            insert(1, loop4);
        }
    }

    @Override
    public String[] getAttributes() {
        return new String[]{
                "task_list_id integer",
                "start_index integer",
                "end_index integer",
                "number integer"
        };
    }

    @Override
    public String getTable() {
        return "loops";
    }
}
