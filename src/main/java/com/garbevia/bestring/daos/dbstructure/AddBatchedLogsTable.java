/*
 * Upgrade step that creates the BATCHED_LOGS table, which holds log entries as a type number and
 * JSON text under an autoincrement id. It adds no triggers.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddBatchedLogsTable extends AndroidDatabaseUpgrade{

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE BATCHED_LOGS (id integer primary key autoincrement, type integer not null, json text not null);");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {}
}
