/*
 * Lets Merger name a table and copy one backup row into it.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.database;

import android.database.Cursor;

public interface MergeInf {
    String getTable();
    void insert(Cursor cursor);
}
