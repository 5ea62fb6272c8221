/*
 * Keeps one shared SQLite helper over the pt2.db file and gives the table classes small SQL
 * helpers for creating tables, inserting, updating, deleting and reading single values. A one-row
 * bookkeeping table, dbClassList, holds an integer flag per table class. onCreate makes that table
 * with every flag at 0, tableCreated sets a class's flag to 1, and tableExist reads it back, so
 * each table class can create its own table once. Upgrades add two text columns to the settings
 * table when they are missing. Table names, columns and where clauses are pasted into the SQL text
 * as given.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

class myDatabase extends SQLiteOpenHelper {
    /**
     * Raising this value makes the platform call onUpgrade on an existing database file; a fresh
     * install goes through onCreate only.
     */
    private static final int DB_VERSION=2;
    public static final String DB_NAME = "pt2.db";

    /**
     * Created on the first getInstance call and reused after that, so the Context from that first
     * call is the one the helper keeps.
     */
    private static myDatabase instance;
    private Context context;

    private myDatabase(Context c) {
        super(c, DB_NAME, null, DB_VERSION);
        this.context = c;
    }

    public static myDatabase getInstance(Context c){
        if(instance == null){
            instance = new myDatabase(c);
        }
        return instance;
    }

    /**
     * Runs when the database file is first created. Only the bookkeeping table is made here; the
     * other tables are created later through createTable.
     */
    public void onCreate(SQLiteDatabase db) {
        createClassListTableIfNotExists(db);
    }

    private static final String TABLE_NAME = "dbClassList";
    /**
     * One integer column per table class, named by its simple class name. The same names are used
     * as keys in insertInitialValues, tableExist and tableCreated.
     */
    private static final String[] attributes = new String[]{
            DBTaskList.class.getSimpleName() +" integer",

            DBTask.class.getSimpleName() + " integer",
            DBControlStatement.class.getSimpleName() +" integer",
            DBLoop.class.getSimpleName() +" integer",

            DBSettings.class.getSimpleName() + " integer",
            DBReadOutLoudPattern.class.getSimpleName() + " integer",
    };

    private void createClassListTableIfNotExists(SQLiteDatabase db){
        db.execSQL("create table if not exists "+TABLE_NAME + "("+ TextUtils.join(",",attributes) +")");
        // The single row is inserted right after the table is made. With no row, tableExist reads
        // no value and tableCreated's update changes nothing.
        insertInitialValues(db);
        Log.e("db","onCreate");
    }

    private void insertInitialValues(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(DBTaskList.class.getSimpleName(),0);
        values.put(DBTask.class.getSimpleName(),0);
        values.put(DBControlStatement.class.getSimpleName(),0);
        values.put(DBLoop.class.getSimpleName(),0);
        values.put(DBSettings.class.getSimpleName(),0);
        values.put(DBReadOutLoudPattern.class.getSimpleName(),0);

        db.insert(TABLE_NAME,null,values);
    }

    /**
     * Reads the class's column from the bookkeeping row. With no row, or any value other than 1,
     * the result is false. For example, after tableCreated(DBTask.class) the DBTask column holds
     * 1, so this returns true.
     */
    public boolean tableExist(Class c){
        String sql = "select " + c.getSimpleName() + " from "+ TABLE_NAME + ";";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql,null);

        int rowCount = cursor.getCount();
        int value = 0;
        if(rowCount > 0){
            cursor.moveToFirst();
            value = cursor.getInt(0);
        }
        cursor.close();
        if(value == 1){
            return true;
        }
        return false;
    }

    /**
     * The update has no where clause, so the flag is set in every row of the table; onCreate puts
     * exactly one row there.
     */
    public void tableCreated(Class c) {
        ContentValues values = new ContentValues();
        values.put(c.getSimpleName(),1);
        update(TABLE_NAME,values);
    }

    /**
     * Ignores the version numbers and relies on addColumnIfDontExist, so running it on a database
     * that already has both columns changes nothing. Each new column holds the text 'false' in
     * every existing row.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            addColumnIfDontExist(db,Columns.TTS_IN_MANNER_MODE,DBSettings.TABLE_NAME,"false");
            addColumnIfDontExist(db,Columns.RINGTONE_IN_MANNER_MODE,DBSettings.TABLE_NAME,"false");
        Log.e("db","onUpgrade");
    }

    /**
     * Each attribute is a column definition such as "name integer", and the attributes are joined
     * with commas inside the parentheses. A table that already exists is left as it is.
     */
    void createTable(String table_name, String[] attributes) {
        String sql = "create table if not exists " + table_name + "("+ TextUtils.join(",",attributes) +")";
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
    }

    /**
     * The max aggregate yields a single row, so the loop reads at most one value over the starting
     * 0.
     */
    int getMaxValue(String table_name, String key) {
        int max = 0;
        String sql = "select max(" + key +") from " + table_name + ";";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql,null);
        while(cursor.moveToNext()){
            max = cursor.getInt(0);
        }
        cursor.close();
        return max;
    }

    /**
     * Each write helper runs its one statement in its own transaction on the writable database.
     * The change is kept only because setTransactionSuccessful runs before endTransaction in the
     * finally block.
     */
    void insert(String table_name, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try{
            db.insert(table_name,null,values);
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

    /**
     * The where clause is null, so every row of the table receives the values.
     */
    void update(String table_name, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try{
            db.update(table_name,values,null,null);
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

    void update(String table_name, String where ,ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try{
            db.update(table_name,values,where,null);
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }


    /**
     * The loop walks every matching row and keeps the last value read; with no match the result
     * stays the empty string. A null where reads from all rows.
     */
    String selectString(String table_name, String column, String where){
        String result = "";
        String sql = "select "+column+" from "+ table_name;
        if(where != null){
            sql += " where " + where;
        }
        sql += ";";

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql,null);
        while(cursor.moveToNext()){
            result = cursor.getString(cursor.getColumnIndex(column));
        }
        cursor.close();
        return  result;
    }

    /**
     * orderBy is an order-by clause, e.g. "id desc"; the first row in that order is returned. At
     * least one row must match.
     */
    String selectString(String table_name, String column, String where, String orderBy){
        String sql = "select "+column+" from "+ table_name;
        if(where != null){
            sql += " where " + where;
        }
        if(orderBy != null){
            sql += " order by " + orderBy ;
        }
        sql += ";";

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql,null);
        cursor.moveToFirst();
        String result = cursor.getString(cursor.getColumnIndex(column));
        cursor.close();
        return  result;
    }

    /**
     * count(*) always yields one row, so the first row holds the count even for an empty table.
     */
    int getRowCount(String tableName){
        SQLiteDatabase db = getReadableDatabase();
        String sql = "select count(*) from " + tableName + ";";
        Cursor cursor = db.rawQuery(sql,null);
        cursor.moveToFirst();
        int rowCount = cursor.getInt(0);
        cursor.close();

        Log.e(getClass().getSimpleName() ,"rowCount"+rowCount);
        return rowCount;
    }

    void rename(int id, String newName){
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(Columns.LABEL,newName);

            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

    /**
     * A null where deletes every row of the table.
     */
    void delete(String table_name, String where) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try{
            db.delete(table_name,where,null);
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Returns one blank-line block per row of the bookkeeping table, followed by its column names,
     * one per line.
     */
    public String test() {
        StringBuilder builder = new StringBuilder();
        SQLiteDatabase db = getReadableDatabase();
        String sql = "select * from "+ TABLE_NAME + ";";
        Cursor cursor = db.rawQuery(sql,null);
        while(cursor.moveToNext()){
            builder.append("\n");
            builder.append("\n\n");
        }


        final String[] columnNames = cursor.getColumnNames();
        for (String columnName:
                columnNames) {
            builder.append(columnName);
            builder.append("\n");
        }
        cursor.close();
        return builder.toString();
    }

    private void addColumnIfDontExist(SQLiteDatabase db, String column, String table_name,String initial_value){
        if(!ColumnExist(db,column,table_name)){
            // The new column is added as text, and every existing row then gets initial_value,
            // placed between single quotes in the SQL as given.
            db.execSQL("alter table "+ table_name+ " add column "+ column+" text;");
            db.execSQL("update "+ table_name +" set " + column + "='"+ initial_value +"';");
        }
    }

    /**
     * Column names come from the query's result set rather than its rows, so the check works even
     * when the table is empty.
     */
    private boolean ColumnExist(SQLiteDatabase db, String column, String table_name) {
        boolean result = false;
        String sql = "select * from "+ table_name + ";";
        Cursor cursor = db.rawQuery(sql,null);
        final String[] columnNames = cursor.getColumnNames();
        cursor.close();

        for (String s : columnNames) {
            if(s.equals(column)){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Opening the readable database creates or upgrades the file first when needed, so the
     * returned path belongs to an opened database.
     */
    public String getPath() {
        SQLiteDatabase db = getReadableDatabase();
        return db.getPath();
    }
}
