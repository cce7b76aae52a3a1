/*
 * Replaces the delete_menu trigger so that deleting a MENU row first removes the rows in six
 * tables whose menu_id matches it. No table is changed.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class UpdateDeleteMenuTrigger extends AndroidDatabaseUpgrade {

	@Override
	protected void upgradeTables(SQLiteDatabase db) {
		// No tables being added or changed so do nothing
	}

	@Override
	protected void upgradeTriggers(SQLiteDatabase db) {
		db.execSQL("DROP TRIGGER IF EXISTS delete_menu;");
		// old.id is the id of the menu row being deleted. Because the trigger runs BEFORE DELETE,
		// the dependent rows are removed while that menu still exists.
		db.execSQL("CREATE TRIGGER delete_menu BEFORE DELETE ON MENU" +
							" BEGIN" +
								"  DELETE FROM PRODUCT WHERE menu_id = old.id;" +
								"  DELETE FROM CATEGORY WHERE menu_id = old.id;" +
								"  DELETE FROM LOCATIONS_MENUS WHERE menu_id = old.id;" +
								"  DELETE FROM MENU_RECEIPT_OPTIONS WHERE menu_id = old.id;" +
								"  DELETE FROM MENU_TENDER_TYPES WHERE menu_id = old.id;" +
								"  DELETE FROM TAB WHERE menu_id = old.id;" +
							" END;");
	}
}
