/*
 * Schema upgrade that adds two text columns to MENU, so existing menus get preset tip button and
 * tip percentage lists.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddTipSettingsValues extends AndroidDatabaseUpgrade {
	@Override
	protected void upgradeTables(SQLiteDatabase database) {
		// Each ALTER needs its own statement because SQLite adds only one column per ALTER TABLE.
		database.execSQL(
				"ALTER TABLE MENU ADD COLUMN tip_button_values text not null default '[1,5,10]'"
		);
		database.execSQL(
				"ALTER TABLE MENU ADD COLUMN tip_percentage_values text not null default '[15,20,25]'"
		);
	}

	@Override
	protected void upgradeTriggers(SQLiteDatabase database) {
	}
}
