/*
 * Replaces the delete_company trigger so that deleting a COMPANY row first empties a fixed list of
 * other tables. No table is changed.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class UpdateDeleteCompanyTrigger extends AndroidDatabaseUpgrade {

	@Override
	protected void upgradeTables(SQLiteDatabase db) {
		// No tables being added or changed so do nothing
	}

	@Override
	protected void upgradeTriggers(SQLiteDatabase db) {
		// Dropping with IF EXISTS first lets the CREATE below succeed whether or not the trigger
		// already exists.
		db.execSQL("DROP TRIGGER IF EXISTS delete_company;");
		// The DELETEs have no WHERE clause, so all rows of each listed table go, whichever company
		// row is being deleted. They run in list order, so PAGES_PRODUCTS, TAB_PRODUCTS and
		// PRODUCT are cleared before the PAGE, TAB and MENU rows they refer to.
		db.execSQL("CREATE TRIGGER delete_company BEFORE DELETE ON COMPANY" +
							" BEGIN" +
								"  DELETE FROM PAGES_PRODUCTS;" +
								"  DELETE FROM PAGE;" +
								"  DELETE FROM CATEGORY;" +
								"  DELETE FROM HISTORICAL_ORDER_PAYMENT;" +
								"  DELETE FROM HISTORICAL_ORDER;" +
								"  DELETE FROM TAB_PRODUCTS;" +
								"  DELETE FROM TAB;" +
								"  DELETE FROM CREDIT_CARD;" +
								"  DELETE FROM PRODUCT;" +
								"  DELETE FROM MENU_TENDER_TYPES;" +
								"  DELETE FROM MENU_RECEIPT_OPTIONS;" +
								"  DELETE FROM MENU;" +
								"  DELETE FROM LOCATIONS_MENUS;" +
								"  DELETE FROM LOCATIONS_USERS;" +
								"  DELETE FROM LOCATION_GROUPS_LOCATIONS;" +
								"  DELETE FROM LOCATION;" +
								"  DELETE FROM USER;" +
								"  DELETE FROM COMPANIES_LOCATION_GROUPS;" +
								"  DELETE FROM LAST_UPDATED_DATE;" +
								"  DELETE FROM LOCATION_GROUP;" +
							" END;");
	}
}
