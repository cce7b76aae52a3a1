/*
 * Schema upgrade that adds a text column to TAB_PRODUCTS, giving every existing row the text '[]';
 * it installs no triggers.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddTimestampsToTabProducts extends AndroidDatabaseUpgrade {
	@Override
	protected void upgradeTables(SQLiteDatabase database) {
		database.execSQL(
				"ALTER TABLE TAB_PRODUCTS ADD COLUMN adding_timestamps text not null default '[]'"
		);
	}

	@Override
	protected void upgradeTriggers(SQLiteDatabase database) {
	}
}
