/*
 * Schema upgrade adding an integer column to VOIDED_ORDER; existing rows receive 0 from the column
 * default.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddVoidReason extends AndroidDatabaseUpgrade {
	@Override
	protected void upgradeTables(SQLiteDatabase database) {
		database.execSQL(
				"ALTER TABLE VOIDED_ORDER ADD COLUMN void_reason integer not null default 0"
		);
	}

	@Override
	protected void upgradeTriggers(SQLiteDatabase database) {
	}
}
