/*
 * Rebuilds the MENU table so that the single tip switch and its display-type code become separate
 * flags, one for each kind of tip button. The old table is renamed aside and a new MENU is
 * created. The kept columns are copied across, the new flags are set from the old tip_enabled and
 * tip_display_type values, and only then is the old table dropped. The flag updates read MENU_OLD
 * through subqueries, so they must run between the copy and the DROP.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

/**
 * Supplies only a table step for the upgrade; its trigger step does nothing.
 */
public class RefactorMenuTips extends AndroidDatabaseUpgrade {

	/**
	 * The old MENU must hold every column named in the SELECT lists below, including
	 * menu_tax_type, tip_enabled and tip_display_type, or the statement fails and the upgrade
	 * stops.
	 */
	@Override
	protected void upgradeTables(SQLiteDatabase db) {
		// Rename table
		db.execSQL("ALTER TABLE MENU RENAME TO MENU_OLD;");

		// The four tip button flags default to 0 and the copy below never names them, so a menu
		// keeps every tip button off unless an UPDATE below switches it on. INSERT ... SELECT
		// pairs columns by position, which is how the old tip_button_values lands in
		// tip_amount_values.
		db.execSQL("CREATE TABLE MENU ("
											+ "id integer primary key, "
											+ "name text not null, "
											+ "tab_enabled integer not null, "
											+ "cloud_tab_enabled integer not null default 0, "
											+ "service_fee_enabled integer not null, "
											+ "service_fee_tax_rate real, "
											+ "currency integer not null, "
											+ "employee_discount_percentage real not null, "
											+ "menu_tax_type integer not null, "
											+ "order_sending_type integer not null, "
											+ "open_cash_drawer_payment_type text not null, "
											+ "admin_code text not null, "
											+ "cashless_admin_code text not null, "
											+ "void_admin_code text not null default '', "
											+ "past_orders_manager_code_required integer not null default 0, "
											+ "standalone_enabled integer not null default 0, "
											+ "dining_preference_selection_enabled integer not null default 0, "
											+ "order_note_enabled integer not null default 1, "
											+ "button_color_enabled integer not null default 1, "
											+ "tip_amount_buttons_enabled integer not null default 0, "
											+ "tip_amount_values text not null default '[1,5,10]', "
											+ "tip_percentage_buttons_enabled integer not null default 0, "
											+ "tip_percentage_values text not null default '[15,20,25]', "
											+ "tip_manual_entry_enabled integer not null default 0, "
											+ "tip_minus_plus_one_buttons_enabled integer not null default 0"
											+ ");");

		// Put old menu data in the new table (old tip_button_values go to tip_amount_values)
		db.execSQL("INSERT INTO MENU (" + "id,"
																	+ "name,"
																	+ "tab_enabled,"
																	+ "cloud_tab_enabled,"
																	+ "service_fee_enabled,"
																	+ "service_fee_tax_rate,"
																	+ "currency,"
																	+ "employee_discount_percentage,"
																	+ "menu_tax_type,"
																	+ "order_sending_type,"
																	+ "open_cash_drawer_payment_type,"
																	+ "admin_code,"
																	+ "cashless_admin_code,"
																	+ "void_admin_code,"
																	+ "past_orders_manager_code_required,"
																	+ "standalone_enabled,"
																	+ "dining_preference_selection_enabled,"
																	+ "order_note_enabled,"
																	+ "button_color_enabled,"
																	+ "tip_amount_values,"
																	+ "tip_percentage_values" + ") SELECT "
																	+ "id,"
																	+ "name,"
																	+ "tab_enabled,"
																	+ "cloud_tab_enabled,"
																	+ "service_fee_enabled,"
																	+ "service_fee_tax_rate,"
																	+ "currency,"
																	+ "employee_discount_percentage,"
																	+ "menu_tax_type,"
																	+ "order_sending_type,"
																	+ "open_cash_drawer_payment_type,"
																	+ "admin_code,"
																	+ "cashless_admin_code,"
																	+ "void_admin_code,"
																	+ "past_orders_manager_code_required,"
																	+ "standalone_enabled,"
																	+ "dining_preference_selection_enabled,"
																	+ "order_note_enabled,"
																	+ "button_color_enabled,"
																	+ "tip_button_values,"
																	+ "tip_percentage_values"
																	+ " FROM MENU_OLD;");

		// Set old Tip Display value to new tip structured buttons
		db.execSQL("UPDATE MENU SET " + "tip_amount_buttons_enabled = 1, "
																		+ "tip_percentage_buttons_enabled = 1, "
																		+ "tip_minus_plus_one_buttons_enabled = 1 "
								+ "WHERE id IN (SELECT id FROM MENU_OLD" +
															" WHERE tip_enabled = 1 AND tip_display_type = 0" + ");");

		// A menu with tip_enabled = 1 and tip_display_type = 1 gets manual entry, percentage and
		// plus/minus one buttons, while its amount buttons stay 0. The previous UPDATE handled
		// type 0, which turns on amount instead of manual entry.
		db.execSQL("UPDATE MENU SET " + "tip_manual_entry_enabled = 1, "
																		+ "tip_percentage_buttons_enabled = 1, "
																		+ "tip_minus_plus_one_buttons_enabled = 1 "
								+ "WHERE id IN (SELECT id FROM MENU_OLD" +
															" WHERE " +
															"MENU_OLD.tip_enabled = 1 AND " +
															"MENU_OLD.tip_display_type = 1" + ");");

		// Type 2 turns on just the percentage and plus/minus one buttons. Each UPDATE matches a
		// different tip_display_type, so a menu is touched by at most one of them. Menus with
		// tip_enabled other than 1, or with any other type, keep all four flags at 0.
		db.execSQL("UPDATE MENU SET " + "tip_percentage_buttons_enabled = 1, "
																		+ "tip_minus_plus_one_buttons_enabled = 1 "
								+ "WHERE id IN (SELECT id FROM MENU_OLD" +
															" WHERE " +
															"MENU_OLD.tip_enabled = 1 AND " +
															"MENU_OLD.tip_display_type = 2" + ");");

		// Delete old table
		db.execSQL("DROP TABLE MENU_OLD;");
	}

	@Override
	protected void upgradeTriggers(SQLiteDatabase db) {
		// No triggers being changed so do nothing
	}
}
