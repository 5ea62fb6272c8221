/*
 * Stores the control statements of each task list in the "controlStatement" table, one row per
 * statement keyed by task_list_id with its index, label and encoded conditions. update replaces a
 * list's rows wholesale, copy duplicates them under another id, and select rebuilds
 * ControlStatement objects by choosing a subclass from the stored label. insert(Cursor) copies a
 * row from any cursor having these columns, and selectForMerging flattens each row to one string.
 * Through DBAbstract, lists 0 and 1 are seeded when myDatabase has no record of this table yet.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Break;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Condition;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.ConditionForControlStatement;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Continue;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.ControlStatement;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.Jump;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.JumpThenBreak;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.JumpThenContinue;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.executorcomponents.Tasklist.SwitchContinue;

import java.util.ArrayList;

public class DBControlStatement extends DBAbstract implements MergeInf{
    public DBControlStatement(Context context) {
        super(context);
    }



    public void update(int taskListId, ArrayList<ControlStatement> list){
        // Deleting every row for the id first leaves the table holding exactly the given list for
        // it; an empty list simply clears that id.
        String whereClause = Columns.TASK_LIST_ID + "=" + taskListId;
        myDatabase.getInstance(context).delete(getTable(), whereClause);
        for(ControlStatement con : list){
            insert(taskListId, con);
        }
    }

    /**
     * Values are read into ContentValues at call time, so a caller may reuse and re-index one
     * object across calls, as insertInitialValue does.
     */
    private void insert(int taskListId, ControlStatement con){
        ContentValues cv = new ContentValues();
        cv.put(Columns.TASK_LIST_ID, taskListId);
        cv.put(Columns.INDEX, con.getIndex());
        cv.put(Columns.LABEL, con.getLabel());
        cv.put(Columns.CONDITIONS, con.getConditionsStringForDB());

        myDatabase.getInstance(context).insert(getTable(),cv);
    }


    @Override
    public void insert(Cursor cursor) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.TASK_LIST_ID, cursor.getInt(cursor.getColumnIndex(Columns.TASK_LIST_ID)));
        cv.put(Columns.INDEX, cursor.getInt(cursor.getColumnIndex(Columns.INDEX)));
        cv.put(Columns.LABEL, cursor.getString(cursor.getColumnIndex(Columns.LABEL)));
        cv.put(Columns.CONDITIONS, cursor.getString(cursor.getColumnIndex(Columns.CONDITIONS)));

        myDatabase.getInstance(context).insert(getTable(),cv);
    }
    public void delete(int listId){
        String whereClause = Columns.TASK_LIST_ID + "=" + listId;
        getDB().delete(getTable(), whereClause);
    }

    /**
     * Unlike update, rows already under dstListId are kept, so copying the same source twice
     * doubles them.
     */
    public void copy(int srcListId, int dstListId){
        ArrayList<ControlStatement> list = select(srcListId);
        for(ControlStatement con : list){
            insert(dstListId, con);
        }
    }
    public ArrayList<ControlStatement> select(int targetListId){
        String sql = "select * from " + getTable() + " where " + Columns.TASK_LIST_ID +"="+ targetListId+";";
        Cursor c = getDB().getReadableDatabase().rawQuery(sql, null);
        ControlStatement con;
        ArrayList<ControlStatement> list = new ArrayList<>();
        String temp;
        while(c.moveToNext()){
            temp = c.getString(c.getColumnIndex(Columns.LABEL));
            // The label picks the subclass: "Break", "Jump", "JumpThenContinue", "JumpThenBreak"
            // and "SwitchContinue" must match exactly, and any other label, "Continue" included,
            // yields Continue.
            if(temp.equals("Break")){
                con = new Break();
            }
            else if(temp.equals("Jump")){
                con = new Jump();
            }
            else if(temp.equals("JumpThenContinue")){
                con = new JumpThenContinue();
            }
            else if(temp.equals("JumpThenBreak")){
                con = new JumpThenBreak();
            }
            else if(temp.equals("SwitchContinue")){
                con = new SwitchContinue();
            }
            else{
                con = new Continue();
            }

            // Index and conditions are applied only after the subclass is chosen; decode parses
            // the stored conditions text.
            con.setIndex(c.getInt(c.getColumnIndex(Columns.INDEX)));
            con.decode(c.getString(c.getColumnIndex(Columns.CONDITIONS)));
            list.add(con);
        }
        c.close();
        return list;
    }

    public ArrayList<String> selectForMerging(int targetListId){
        String sql = "select * from " + getTable() + " where " + Columns.TASK_LIST_ID +"="+ targetListId+";";
        Cursor c = getDB().getReadableDatabase().rawQuery(sql, null);
        ArrayList<String> list = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        while(c.moveToNext()){
            // The builder is reset for each row; a row with label "Break", index 3 and conditions
            // text c gives "Break3" followed by c.
            builder.setLength(0);
            builder.append(c.getString(c.getColumnIndex(Columns.LABEL)));
            builder.append(c.getInt(c.getColumnIndex(Columns.INDEX)));
            builder.append(c.getString(c.getColumnIndex(Columns.CONDITIONS)));
            list.add(builder.toString());
        }
        c.close();
        return list;
    }



    @Override
    void insertInitialValue(){
        // Seeds list 0 with two Break statements, at indexes 1 and 3, that share the condition
        // (EQUAL, 0, 3).
        ControlStatement con = new Break();
        con.add(new ConditionForControlStatement(Condition.Operator.EQUAL,0,3));
        con.setIndex(1);
        insert(0, con);
        con.setIndex(3);
        insert(0, con);

        con = new Break();
        con.add(new ConditionForControlStatement(Condition.Operator.EQUAL,0,1));
        // For list 1, i = 0..3 gives indexes 1, 3, 5 and 7, each with the condition (EQUAL, 0, 1).
        for(int i = 0; i<4; i++){
            con.setIndex(1+ 2*i);
            insert(1, con);
        }

    }

    @Override
    String[] getAttributes(){
        // Each entry is a column definition such as "task_list_id integer" or "conditions text".
        String[] attributes ={
                Columns.TASK_LIST_ID + Columns.INTEGER,
                Columns.INDEX + Columns.INTEGER,
                Columns.LABEL + Columns.TEXT,
                Columns.CONDITIONS + Columns.TEXT,
        };
        return attributes;
    }

    @Override
    public String getTable(){return "controlStatement";}

}
