/*
 * Schema upgrade that adds a text column to MENU and fills it with each row's admin_code.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddVoidAdminCode extends AndroidDatabaseUpgrade {
	@Override
	protected void upgradeTables(SQLiteDatabase database) {
		database.execSQL(
				"ALTER TABLE MENU ADD COLUMN void_admin_code text not null default ''"
		);
		// Must run after the ALTER so the column exists; without it every existing menu would keep
		// the empty default.
		database.execSQL(
				"UPDATE MENU SET void_admin_code = admin_code"
		);
	}

	@Override
	protected void upgradeTriggers(SQLiteDatabase database) {
	}
}
