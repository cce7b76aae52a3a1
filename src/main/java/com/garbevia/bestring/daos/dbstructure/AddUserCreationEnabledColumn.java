/*
 * Schema upgrade adding an integer column to LOCATION_GROUP; the default 0 fills every existing
 * row, and no triggers change.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddUserCreationEnabledColumn extends AndroidDatabaseUpgrade {
	@Override
	protected void upgradeTables(SQLiteDatabase database) {
		database.execSQL(
				"ALTER TABLE LOCATION_GROUP ADD COLUMN user_creation_enabled integer not null default 0"
		);
	}

	@Override
	protected void upgradeTriggers(SQLiteDatabase database) {
	}
}
