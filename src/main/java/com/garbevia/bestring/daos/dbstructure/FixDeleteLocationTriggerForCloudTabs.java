/*
 * Trigger-only upgrade: drops delete_location and delete_location_group if present and recreates
 * only the latter, which clears a group's cashless tags and cloud tabs before the group row goes.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class FixDeleteLocationTriggerForCloudTabs extends AndroidDatabaseUpgrade {
	@Override
	protected void upgradeTables(SQLiteDatabase database) {
	}

	@Override
	protected void upgradeTriggers(SQLiteDatabase database) {
		// IF EXISTS keeps each drop from failing when that trigger is absent.
		database.execSQL("DROP TRIGGER IF EXISTS delete_location;");
		database.execSQL("DROP TRIGGER IF EXISTS delete_location_group;");
		database.execSQL(
				"CREATE TRIGGER delete_location_group " +
						"BEFORE DELETE ON LOCATION_GROUP " +
						"BEGIN " +
						" DELETE FROM CASHLESS_TAG WHERE location_group_id = old.id; " +
						" DELETE FROM CLOUD_TAB WHERE location_group_id = old.id; " +
						"END;");
	}
}
