/*
 * Keeps read-out-loud patterns in the "readOutLoudPattern" table, each with an integer id, a name,
 * an encoded code string and a memo. New ids come from getNextId, which is one above the current
 * maximum, and create, copy and update write rows through it. The select methods return an empty
 * string for the not-read-out-loud sentinel id or for an id with no row. Deleting or merging a
 * pattern also touches other tables: delete clears references to it in tasks and in the countdown
 * and default settings, and insert(Cursor) redirects task references when an identical pattern
 * already exists.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.Settings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Countdown;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.readoutloud.ReadOutLoudPattern;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.DialogReadOutLoudPatternList;

public class DBReadOutLoudPattern extends DBAbstract implements MergeInf {

    public DBReadOutLoudPattern(Context c) {
        super(c);
    }

    /**
     * With rows 0 and 1 present, the new row gets id 2 and the label "pattern2", with empty code
     * and memo.
     */
    public int create() {
        int id = getNextId();
        ContentValues values = new ContentValues();
        values.put(Columns.ID, id);
        values.put(Columns.LABEL, "pattern" + id);
        values.put(Columns.CODE, "");
        values.put(Columns.MEMO, "");
        getDB().insert(getTable(), values);
        return id;
    }

    public String selectCode(int id) {

        if (id == ReadOutLoudPattern.ID_WHICH_NOT_READ_OUT_LOUD || !exist(id)) {
            return "";
        }
        else {
            return getDB().selectString(getTable(), Columns.CODE, getIdWhereClause(id));
        }
    }

    public String selectLabel(int id) {
        if (id == ReadOutLoudPattern.ID_WHICH_NOT_READ_OUT_LOUD || !exist(id)) {
            return "";
        }
        else {
            return getDB().selectString(getTable(), Columns.LABEL, getIdWhereClause(id));
        }
    }

    public String selectMemo(int id) {

        if (id == ReadOutLoudPattern.ID_WHICH_NOT_READ_OUT_LOUD || !exist(id)) {
            return "";
        }
        else {
            return getDB().selectString(getTable(), Columns.MEMO, getIdWhereClause(id));
        }
    }

    /**
     * Hands every pattern's id, name and memo to the dialog in name order, and the code column is
     * not read.
     */
    public void transDataTo(DialogReadOutLoudPatternList container) {
        String query = "select id,name,memo from " + getTable() + " order by name;";
        Cursor c = getDB().getReadableDatabase().rawQuery(query, null);
        while (c.moveToNext()) {
            container.add(
                    c.getInt(c.getColumnIndex(Columns.ID)),
                    c.getString(c.getColumnIndex(Columns.LABEL)),
                    c.getString(c.getColumnIndex(Columns.MEMO))
            );
        }
        c.close();
    }

    /**
     * The cursor must sit on a row holding id, name, code and memo. A stored row equal in all
     * three text fields counts as the same pattern whatever its id, so it is not inserted a second
     * time.
     */
    public void insert(Cursor c) {
        int id = c.getInt(c.getColumnIndex(Columns.ID));
        String name = c.getString(c.getColumnIndex(Columns.LABEL));
        String code = c.getString(c.getColumnIndex(Columns.CODE));
        String memo = c.getString(c.getColumnIndex(Columns.MEMO));

        int newId = selectId(name, code, memo);
        if (newId == -1) {
            //名前とcodeとmemoとが同じパターンがなかった場合、新規挿入
            ContentValues values = new ContentValues();
            values.put(Columns.ID, id);
            values.put(Columns.LABEL, name);
            values.put(Columns.CODE, code);
            values.put(Columns.MEMO, memo);
            myDatabase.getInstance(context).insert(
                    getTable(),
                    values
            );
        }
        else {
            //古いIDを持つタスクのpatternIdをnewIdに変更する
            ContentValues values = new ContentValues();
            values.put(Columns.READ_OUT_LOUD_PATTERN_ID, newId);
            // Every task whose read_out_loud_pattern_id equals the incoming id is pointed at the
            // matching stored id. For example, an incoming pattern 5 identical to stored pattern 2
            // turns each task reference 5 into 2.
            myDatabase.getInstance(context).update(
                    (new DBTask(context)).getTable(),
                    "read_out_loud_pattern_id=" + id,
                    values
            );
        }
    }

    /**
     * Returns the id of the last matching row the cursor yields, or -1 when none match.
     * String.valueOf turns a null argument into the text "null", so a null field only matches a
     * stored "null".
     */
    int selectId(String name, String code, String memo) {
        myDatabase DB = getDB();
        Cursor c = DB.getReadableDatabase().query(
                getTable(),
                new String[]{Columns.ID},
                "name=? and code=? and memo=?",
                new String[]{String.valueOf(name), String.valueOf(code), String.valueOf(memo)},
                null,
                null,
                null
        );

        int result = -1;
        while(c.moveToNext()) {
            result = c.getInt(c.getColumnIndex(Columns.ID));
        }
        c.close();
        return result;
    }

    /**
     * The code column gets the pattern's encodeForDB output, stored next to its memo and label.
     */
    public void update(ReadOutLoudPattern pattern) {
        String where = getIdWhereClause(pattern.getId());
        ContentValues values = new ContentValues();
        values.put(Columns.CODE, pattern.encodeForDB());
        values.put(Columns.MEMO, pattern.getMemo());
        values.put(Columns.LABEL, pattern.getLabel());
        getDB().update(getTable(), where, values);
    }

    /**
     * The row goes first, then DBTask handles the tasks that referred to the id. Each Settings
     * field that pointed at the id falls back to ID_WHICH_NOT_READ_OUT_LOUD and is written back.
     */
    public void delete(int id) {
        String where = getIdWhereClause(id);

        getDB().delete(getTable(), where);
        (new DBTask(context)).readOutLoudPatternWasDeleted(id);

        if(Settings.readOutLoudPatternIdCountdown == id) {
            Settings.readOutLoudPatternIdCountdown = ReadOutLoudPattern.ID_WHICH_NOT_READ_OUT_LOUD;
            // The Countdown instance must be changed before updateCountdown, because that method
            // reads its values from Countdown rather than from Settings.
            Countdown.getInstance().setReadOutLoudPatternId(ReadOutLoudPattern.ID_WHICH_NOT_READ_OUT_LOUD);
            (new DBSettings(context)).updateCountdown();
        }
        if(Settings.defaultReadOutLoudPatternId == id) {
            Settings.defaultReadOutLoudPatternId = ReadOutLoudPattern.ID_WHICH_NOT_READ_OUT_LOUD;
            (new DBSettings(context)).updateDefaultReadOutLoudPatternId();
        }
    }

    public void copy(int id) {
        // create already inserts a row labelled "pattern<newId>", and the update below overwrites
        // its label, memo and code. If id has no row, the copy gets the label " copy" and empty
        // code and memo.
        int newId = create();

        String where = getIdWhereClause(newId);
        ContentValues values = new ContentValues();
        values.put(Columns.LABEL, selectLabel(id) + " copy");
        values.put(Columns.MEMO, selectMemo(id));
        values.put(Columns.CODE, selectCode(id));

        getDB().update(getTable(), where, values);
    }

    private boolean exist(int id) {

        String query = "select id from " + getTable() + " where " + getIdWhereClause(id);
        Cursor c = getDB().getReadableDatabase().rawQuery(query, null);
        // True when at least one row carries the id.
        boolean isExistence = c.getCount() > 0;
        c.close();
        return isExistence;
    }

    int getNextId() {
        // With ids 0 and 1 stored, this returns 2.
        return getDB().getMaxValue(getTable(), Columns.ID) + 1;
    }

    private String getIdWhereClause(int id) {
        return "id=" + id;
    }

    /**
     * Seeds two patterns with the fixed ids 0 and 1, which getNextId then steps past.
     */
    void insertInitialValue() {

        ContentValues values = new ContentValues();
        values.put(Columns.ID, 0);
        values.put(Columns.LABEL, "10%");
        values.put(Columns.CODE, "%,-1,10 or <,5000,-1 or <,31000,-1 & %,5000,-1 or <,61000,-1 & %,10000,-1");
        values.put(Columns.MEMO, "");
        getDB().insert(getTable(), values);

        values.clear();
        values.put(Columns.ID, 1);
        values.put(Columns.LABEL, "sample");
        values.put(Columns.CODE, "<,11000,-1 or <,31000,-1 & %,5000,-1 or <,61000,-1 & %,10000,-1 or <,300000,-1 & %,30000,-1 or <,600000,-1 & %,60000,-1 or <,1800000,-1 & %,300000,-1 or <,3600000,-1 & %,600000,-1 or >,3600000,-1 & %,1800000,-1");
        values.put(Columns.MEMO, "");
        getDB().insert(getTable(), values);
    }

    @Override
    public String[] getAttributes() {
        // No column is declared a key, so distinct ids rely on getNextId and on the ids that
        // insert(Cursor) carries in.
        return new String[] {
                "id integer",
                "name text",
                "code text",
                "memo text"
        };
    }

    @Override
    public String getTable() {
        return "readOutLoudPattern";
    }
}
