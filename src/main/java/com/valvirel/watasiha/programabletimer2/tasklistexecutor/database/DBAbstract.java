/*
 * Base for table helpers: the constructor creates the subclass's table, and when myDatabase has no
 * record of that class yet it seeds the table through insertInitialValue and then records the
 * class, so seeding runs once.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.database;

import android.content.Context;

public abstract class DBAbstract {
    protected Context context;
    DBAbstract(Context context){
        this.context = context;

        createTable();
        if(!getDB().tableExist(getClass())){
            insertInitialValue();
            getDB().tableCreated(getClass());
        }


    }

    abstract String[] getAttributes();
    abstract String getTable();

    private void createTable(){
        myDatabase.getInstance(context).createTable(getTable(), getAttributes());
    }
    abstract void insertInitialValue();

    protected myDatabase getDB(){return myDatabase.getInstance(context);}

}
