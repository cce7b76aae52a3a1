/*
 * Rebuilds BATCHED_LOGS with only an autoincrement id and a JSON text column; dropping it first
 * discards every stored row.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class ChangeBatchedLogsTable extends AndroidDatabaseUpgrade {
	@Override
	protected void upgradeTables(SQLiteDatabase database) {
		database.execSQL("DROP TABLE BATCHED_LOGS;");
		database.execSQL("CREATE TABLE BATCHED_LOGS (id integer primary key autoincrement, json text not null);");
	}

	@Override
	protected void upgradeTriggers(SQLiteDatabase database) {
	}
}
