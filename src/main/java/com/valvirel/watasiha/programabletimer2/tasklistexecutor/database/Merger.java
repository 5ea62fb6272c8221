/*
 * Merges a backup database into the live one on a background AsyncTask. The backup file is copied
 * to pt2backup.db and edited there: list and read-out-loud pattern ids are shifted past the live
 * ones, every row of five tables is inserted through MergeInf, and newly added lists identical to
 * existing ones are deleted again; settings can optionally be replaced from the backup. Before any
 * change the live database file is copied to pt2copy.db, which is copied back if any step throws,
 * and both copies are deleted at the end whether or not the merge worked.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.database;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Countdown;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.mFile;

import java.util.ArrayList;

public class Merger {

    private Context context;
    /**
     * File name of the working copy of the backup, kept in the backup directory.
     */
    public static final String DB_NAME = "pt2backup.db";
    private static final String DB_COPY = "pt2copy.db";
    /**
     * Boundary captured before inserting: live list ids are below it and merged ones at or above
     * it, and it is also the offset added to every backup list id.
     */
    private int nextListIdBeforeMerging;
    /**
     * Same boundary and offset for read-out-loud pattern ids.
     */
    private int nextReadOutLoudIdBeforeMerging;
    private DBTaskList dbTaskList;
    private DBTask dbTask;
    private DBControlStatement dbControlStatement;
    private DBLoop dbLoop;
    private DBReadOutLoudPattern dbReadOutLoudPattern;

    public Merger(Context context) {
        this.context = context;
    }

    /** onMerged runs on the UI thread after a successful merge. */
    public void execute(boolean isOverwriteSettings, Runnable onMerged) {
        // Starts the whole merge off the UI thread; this method returns at once.
        MergeBackup mergeBackup = new MergeBackup(context, isOverwriteSettings, onMerged);
        mergeBackup.execute();
    }

    /**
     * Copies the live database file beside itself under DB_COPY so restoreDatabaseCopy can roll
     * back.
     */
    private void copyDatabase() {
        mFile.getInstance().copy(Backup.getInstance().getDatabaseFilesPath(context),
                getDatabaseCopyPath());
    }

    private void restoreDatabaseCopy() {
        mFile.getInstance().copy(getDatabaseCopyPath(), Backup.getInstance().getDatabaseFilesPath(context));
    }

    private void deleteDatabaseCopy() {
        mFile.deleteDirectory(getDatabaseCopyPath());
    }

    /**
     * The id shifts below edit this copy, not the backup file itself.
     */
    private void copyAndRenameBackup() {
        mFile.getInstance().copy(Backup.getInstance().getDir(context) + myDatabase.DB_NAME, getBackupCopyPath());
    }

    /**
     * Helpers are created inside the background task, just before setNextId needs them.
     */
    private void setInstances() {
        dbTaskList = new DBTaskList(context);
        dbTask = new DBTask(context);
        dbControlStatement = new DBControlStatement(context);
        dbLoop = new DBLoop(context);
        dbReadOutLoudPattern = new DBReadOutLoudPattern(context);
    }

    /**
     * Get the next IDs before merging for updating IDs
     */
    private void setNextId() {
        // Read before insertData so the values describe only the live data; e.g. live lists 0 and
        // 1 give 2.
        nextListIdBeforeMerging = dbTaskList.getNextId();
        nextReadOutLoudIdBeforeMerging = dbReadOutLoudPattern.getNextId();
    }

    /**
     * Opens the renamed backup copy, the same path getBackupCopyPath returns.
     */
    private SQLiteDatabase openDB() {
        return SQLiteDatabase.openOrCreateDatabase(Backup.getInstance().getDir(context) + DB_NAME, null);
    }

    /**
     * Shift the IDs in the backup database so that they follow the current ones.
     */
    private void updateIds(SQLiteDatabase db) {
        // Shifts list ids in the list table and in the three child tables by the same offset, so
        // each backup row still points at its list; with offset 2, backup lists 0, 1 and 3 become
        // 2, 3 and 5.
        updateValue(db, dbTaskList.getTable(), Columns.ID, nextListIdBeforeMerging);
        updateValue(db, dbTask.getTable(), Columns.TASK_LIST_ID, nextListIdBeforeMerging);
        updateValue(db, dbLoop.getTable(), Columns.TASK_LIST_ID, nextListIdBeforeMerging);
        updateValue(db, dbControlStatement.getTable(), Columns.TASK_LIST_ID, nextListIdBeforeMerging);
        updateValue(db, dbReadOutLoudPattern.getTable(), Columns.ID,
                nextReadOutLoudIdBeforeMerging);
        // Task pattern ids move with the pattern table, except rows holding -1, which are left
        // unchanged.
        String whereClause = "read_out_loud_pattern_id!=-1";
        updateValue(db, dbTask.getTable(), Columns.READ_OUT_LOUD_PATTERN_ID,
                nextReadOutLoudIdBeforeMerging, whereClause);
    }

    private void insertData(SQLiteDatabase db) {
        // Copies every row of each table, in this order, from the shifted backup into the live
        // database; how a row is written is up to each table's insert.
        MergeInf[] tables = {dbTaskList, dbTask, dbReadOutLoudPattern, dbLoop, dbControlStatement};
        for (int i = 0; i < tables.length; i++) {
            insertData(tables[i], db);
        }
    }

    private void deleteCopiedRenamedBackup() {
        mFile.deleteDirectory(getBackupCopyPath());
        mFile.deleteDirectory(getBackupCopyPath() + "-journal");
    }

    /**
     * Delete duplicate lists.
     */
    private void deleteDuplicateLists() {
        ArrayList<Integer> listIdsToDelete = new ArrayList<>();
        // Old ids are the lists present before merging, new ids the ones just inserted; new lists
        // are compared only with old ones, not with each other.
        ArrayList<Integer> oldIds = getListIds("id < " + nextListIdBeforeMerging);
        ArrayList<Integer> newIds = getListIds("id >= " + nextListIdBeforeMerging);
        // A new list is marked at its first match; marked lists are deleted with all their rows
        // once the scan is done, so the lists compared do not change during it.
        for (int newId : newIds) {
            for (int oldId : oldIds) {
                if (equals(oldId, newId)) {
                    listIdsToDelete.add(newId);
                    break;
                }
            }
        }

        // Delete duplicate lists
        for (Integer listId : listIdsToDelete) {
            dbTaskList.delete(context, listId);
        }
    }

    /**
     * Queries the same database the DB helpers read, with a raw where clause such as id < 2.
     */
    private ArrayList<Integer> getListIds(String whereClause) {
        ArrayList<Integer> ids = new ArrayList<>();
        SQLiteDatabase db = dbTaskList.getDB().getReadableDatabase();
        Cursor c = db.query(dbTaskList.getTable(), new String[] {Columns.ID}, whereClause,
                null, null, null, null);
        while (c.moveToNext()) {
            ids.add(c.getInt(c.getColumnIndex(Columns.ID)));
        }
        c.close();
        return ids;
    }

    /**
     * Two lists are equal when their labels match and their loops, control statements and tasks
     * give matching flattened rows; checking stops at the first difference.
     */
    private boolean equals(int listId1, int listId2) {
        if (!dbTaskList.getLabel(listId1).equals(dbTaskList.getLabel(listId2))) {
            return false;
        }
        if (!equalsLoop(listId1, listId2)) {
            return false;
        }
        if (!equalsControlStatements(listId1, listId2)) {
            return false;
        }
        if (!equalsTasks(listId1, listId2)) {
            return false;
        }
        return true;
    }

    private boolean equalsLoop(int listId1, int listId2) {
        return equals(dbLoop.selectForMerging(listId1), dbLoop.selectForMerging(listId2));
    }

    private boolean equalsControlStatements(int listId1, int listId2) {
        return equals(dbControlStatement.selectForMerging(listId1), dbControlStatement.selectForMerging(listId2));
    }

    private boolean equalsTasks(int listId1, int listId2) {
        return equals(dbTask.selectForMerging(listId1), dbTask.selectForMerging(listId2));
    }

    /**
     * True if both lists have the same size and every string of the first is found in the second.
     */
    private boolean equals(ArrayList<String> strings1, ArrayList<String> strings2) {
        if (strings1.size() != strings2.size()) {
            return false;
        }
        // Order does not matter: [a, b] equals [b, a] because each string is searched for in the
        // whole second list.
        for (String s1 : strings1) {
            boolean found = false;
            for (String s2 : strings2) {
                found = s1.equals(s2);
                if (found) {
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the live settings row with the first settings row of the backup copy, then reloads
     * settings and rebuilds the Countdown instance so the new values take effect.
     */
    private void overwriteSettings(SQLiteDatabase db) {
        DBSettings dbSettings = new DBSettings(context);
        String settingsTable = dbSettings.getTable();
        Cursor c = db.query(settingsTable, null, null, null, null, null, null);
        ContentValues cv = new ContentValues();
        // Each column is copied as an int when stored as an integer and as a string otherwise.
        c.moveToFirst();
        for (String columnName : c.getColumnNames()) {
            if (c.getType(c.getColumnIndex(columnName)) == Cursor.FIELD_TYPE_INTEGER) {
                cv.put(columnName, c.getInt(c.getColumnIndex(columnName)));
            } else {
                cv.put(columnName, c.getString(c.getColumnIndex(columnName)));
            }
        }
        c.close();
        // updateIds shifted the backup's pattern ids, and a pattern equal to a live one was not
        // inserted: each pattern setting takes the live id of the backup's pattern it names.
        for (String key : new String[] {Columns.READ_OUT_LOUD_PATTERN_ID_COUNTDOWN, Columns.DEFAULT_READ_OUT_LOUD_PATTERN_ID}) {
            // Example: a backup setting of 2 with offset 3 looks up row 5 in the shifted copy, and
            // selectId finds the live id of the pattern with that label, code and memo; if the
            // copy has no such row the setting keeps its unshifted backup value.
            Cursor p = db.query(dbReadOutLoudPattern.getTable(), null, "id=?",
                    new String[] {String.valueOf(cv.getAsInteger(key) + nextReadOutLoudIdBeforeMerging)}, null, null, null);
            if (p.moveToFirst()) cv.put(key, dbReadOutLoudPattern.selectId(p.getString(p.getColumnIndex(Columns.LABEL)),
                    p.getString(p.getColumnIndex(Columns.CODE)), p.getString(p.getColumnIndex(Columns.MEMO))));
            p.close();
        }
        // Written only after both pattern ids are mapped, so the update holds the final values.
        myDatabase.getInstance(context).update(settingsTable, cv);
        dbSettings.loadSettings();
        Countdown.recreateInstance();
    }

    private String getBackupCopyPath() {
        return Backup.getInstance().getDir(context) + DB_NAME;
    }

    /**
     * Puts the rollback copy beside the live file by swapping the database name in its path for
     * DB_COPY.
     */
    private String getDatabaseCopyPath() {
        return Backup.getInstance().getDatabaseFilesPath(context).replace(myDatabase.DB_NAME, DB_COPY);
    }

    /**
     * Reads the backup through the opened copy and hands each row to the table's insert, which
     * writes to the live database.
     */
    private void insertData(MergeInf table, SQLiteDatabase db) {
        Cursor c = db.rawQuery("select * from " + table.getTable() + ";", null);
        while (c.moveToNext()) {
            table.insert(c);
        }
        c.close();
    }

    /**
     * Adds offset to the column in every row, e.g. offset 2 turns 0 and 1 into 2 and 3.
     */
    private void updateValue(SQLiteDatabase db, String table, String column, int offset) {
        db.execSQL("update " + table + " set " + column + "=" + column + "+" + offset +";");
    }

    /**
     * Same shift, applied only to rows matching the where clause.
     */
    private void updateValue(SQLiteDatabase db, String table, String column, int offset, String whereStatements) {
        db.execSQL("update " + table + " set " + column + "=" + column + "+" + offset + " where " + whereStatements +";");
    }

    //========================================================================================
    // OnPostExecute is executed on UI thread.
    //========================================================================================
    private class MergeBackup extends AsyncTask<String, Boolean, Boolean> {

        /**
         * Non-cancelable dialog shown for the whole run and dismissed in onPostExecute.
         */
        private ProgressDialog progressDialog;
        private Context context;
        private boolean isOverwriteSettings;
        private Runnable onMerged;

        MergeBackup(Context context, boolean isOverwriteSettings, Runnable onMerged) {
            this.context = context;
            this.isOverwriteSettings = isOverwriteSettings;
            this.onMerged = onMerged;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("merging...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Starts true and is cleared only by an exception, which also triggers the rollback.
            boolean isSucceeded = true;
            SQLiteDatabase db = null;

            try {
                // Create a copy of the database for restoring if some exceptions are occurred.
                copyDatabase();

                // Create a copy and rename the database for ID update, insert.
                copyAndRenameBackup();
                setInstances();

                // Save next IDs before merging for updating IDs.
                setNextId();

                // Open the renamed backup database.
                db = openDB();
                updateIds(db);
                insertData(db);
                deleteDuplicateLists();
                if (isOverwriteSettings) {
                    overwriteSettings(db);
                }
            } catch (Exception e) {
                isSucceeded = false;
                // Copies the pre-merge file back over the live database, undoing every insert and
                // delete made so far.
                restoreDatabaseCopy();
            } finally {
                // Cleanup runs on success and failure: the copy is closed before its file is
                // deleted, and the live database's journal file is removed as well.
                if (db != null) db.close();
                mFile.deleteDirectory(Backup.getInstance().getDatabaseFilesPath(context) + "-journal");
                deleteCopiedRenamedBackup();
                deleteDatabaseCopy();
            }
            return isSucceeded;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            int title, message;
            if (result) {
                // The callback runs only when the merge succeeded, before the result dialog is
                // shown.
                onMerged.run();
                title = R.string.title_succeeded_merging;
                message = R.string.message_succeeded_merging;
            } else {
                title = R.string.title_failed_merging;
                message = R.string.message_failed_merging;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            AlertDialog alertDialog =
                    builder.setTitle(title).setMessage(message).create();
            alertDialog.show();
        }
    }
}
