/*
 * Replaces the delete_location and delete_menu triggers so that deleting a location or a menu also
 * clears matching rows in related tables, including CUSTOM_FEE_SETTINGS.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class FixDeleteTriggersForCustomFees extends AndroidDatabaseUpgrade {
	@Override
	protected void upgradeTables(SQLiteDatabase database) {
	}

	@Override
	protected void upgradeTriggers(SQLiteDatabase database) {
		// Dropping first, with IF EXISTS, lets the CREATE succeed whether or not an earlier step
		// left a trigger of this name.
		database.execSQL("DROP TRIGGER IF EXISTS delete_location;");
		database.execSQL("CREATE TRIGGER delete_location " +
				"BEFORE DELETE ON LOCATION " +
				"BEGIN " +
				" DELETE FROM CUSTOM_FEE_SETTINGS WHERE location_id = old.id; " +
				"END;");

		database.execSQL("DROP TRIGGER IF EXISTS delete_menu;");
		// Unlike the initial delete_menu, this one also clears the menu's location links, receipt
		// and tender settings, tabs, cloud tabs, modifiers and fees; where delete_tab is
		// installed, each TAB delete also removes that tab's TAB_PRODUCTS lines.
		database.execSQL("CREATE TRIGGER delete_menu " +
				"BEFORE DELETE ON MENU " +
				"BEGIN " +
				" DELETE FROM PRODUCT WHERE menu_id = old.id; " +
				" DELETE FROM CATEGORY WHERE menu_id = old.id; " +
				" DELETE FROM LOCATIONS_MENUS WHERE menu_id = old.id; " +
				" DELETE FROM MENU_RECEIPT_OPTIONS WHERE menu_id = old.id; " +
				" DELETE FROM MENU_TENDER_TYPES WHERE menu_id = old.id; " +
				" DELETE FROM TAB WHERE menu_id = old.id; " +
				" DELETE FROM CLOUD_TAB WHERE menu_id = old.id; " +
				" DELETE FROM MODIFIER WHERE menu_id = old.id; " +
				" DELETE FROM CUSTOM_FEE_SETTINGS WHERE menu_id = old.id; " +
				"END;");
	}
}
