/*
 * Rebuilds CLOUD_TAB scoped by location group and menu, dropping its old rows, and provides a
 * static helper that deletes every shared preference whose key starts with the cloud-tab
 * last-updated prefix. The helper is not called by the upgrade steps, so a caller has to run it
 * separately.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class FilterCloudTabsByLocationGroup extends AndroidDatabaseUpgrade {
	@Override
	protected void upgradeTables(SQLiteDatabase database) {
		database.execSQL("DROP TABLE CLOUD_TAB;");
		database.execSQL("CREATE TABLE CLOUD_TAB (id integer primary key, order_id integer not null, location_group_id integer not null, menu_id integer not null, name text not null, status integer not null, icon_id integer not null, total_items_count integer not null, total number not null, locked number not null, FOREIGN KEY (location_group_id) REFERENCES LOCATION_GROUP(id), FOREIGN KEY (menu_id) REFERENCES MENU(id));");
	}

	@Override
	protected void upgradeTriggers(SQLiteDatabase database) {
	}

	public static void removeAllSharedPrefsForCloudTabs(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				"com.garbevia.bestring.pref.PREFERENCE_FILE_KEY",
				Context.MODE_PRIVATE
		);
		SharedPreferences.Editor editor = sharedPrefs.edit();

		// Walks a HashMap copy of all stored entries; removals only go into the editor, so the
		// loop never changes what it iterates over.
		for (String prefName : new HashMap<>(sharedPrefs.getAll()).keySet()) {
			if (prefName.startsWith("com.garbevia.bestring.pref.CLOUD_TAB_LAST_UPDATED_")) {
				editor.remove(prefName);
			}
		}

		// apply commits the staged removals in memory at once and writes them to disk in the
		// background, reporting no result.
		editor.apply();
	}
}
