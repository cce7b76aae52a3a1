/*
 * Drops columns from the MENU, PRODUCT and TAB_PRODUCTS tables by rebuilding each one in turn.
 * Each table is renamed to an _OLD name, recreated in its new shape, given the kept columns copied
 * by name, and then the old copy is dropped. Any column of an old table that its copy does not
 * name is lost with the dropped table. MENU is rebuilt first, then PRODUCT, then TAB_PRODUCTS,
 * which is the parent-to-child order of their foreign keys.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

/**
 * Supplies only a table step for the upgrade; its trigger step does nothing.
 */
public class RemoveMenuAndProductVersioning extends AndroidDatabaseUpgrade {

	/**
	 * The old tables must hold every column listed in the SELECTs. Ids are copied explicitly, so
	 * rows keep their primary keys, and the menu_id, tab_id and product_id values pointing at them
	 * stay valid after the rebuild.
	 */
	@Override
	protected void upgradeTables(SQLiteDatabase db) {
		// Update MENU table
		// Rename table
		db.execSQL("ALTER TABLE MENU RENAME TO MENU_OLD;");

		// All twenty columns declared here are filled by the copy below, so the defaults on the
		// tip value lists, cloud_tab_enabled and void_admin_code only apply to rows inserted
		// later. A null in an old not-null column would make the copy fail.
		db.execSQL("CREATE TABLE MENU (" +
									"id integer primary key, " +
									"name text not null, " +
									"tip_enabled integer not null, " +
									"tip_display_type integer not null, " +
									"tip_button_values text not null default '[1,5,10]'," +
									"tip_percentage_values text not null default '[15,20,25]'," +
									"tab_enabled integer not null, " +
									"cloud_tab_enabled integer not null default 0, " +
									"coupon_enabled integer not null, " +
									"service_fee_enabled integer not null, " +
									"service_fee_tax_rate real, " +
									"currency integer not null, " +
									"employee_discount_percentage real not null, " +
									"tax_inclusive integer not null, " +
									"inclusive_tax_rate real, " +
									"order_sending_type integer not null, " +
									"open_cash_drawer_payment_type text not null, " +
									"admin_code text not null, " +
									"cashless_admin_code text not null, " +
									"void_admin_code text not null default ''" +
									");");

		// Put old menu data in the new table
		db.execSQL("INSERT INTO MENU (" + "id,"
																	+ "name,"
																	+ "tip_enabled,"
																	+ "tip_display_type,"
																	+ "tip_button_values,"
																	+ "tip_percentage_values,"
																	+ "tab_enabled,"
																	+ "cloud_tab_enabled,"
																	+ "coupon_enabled,"
																	+ "service_fee_enabled,"
																	+ "service_fee_tax_rate,"
																	+ "currency,"
																	+ "employee_discount_percentage,"
																	+ "tax_inclusive,"
																	+ "inclusive_tax_rate,"
																	+ "order_sending_type,"
																	+ "open_cash_drawer_payment_type,"
																	+ "admin_code,"
																	+ "cashless_admin_code,"
																	+ "void_admin_code"
																	+ ") SELECT "
																	+ "id,"
																	+ "name,"
																	+ "tip_enabled,"
																	+ "tip_display_type,"
																	+ "tip_button_values,"
																	+ "tip_percentage_values,"
																	+ "tab_enabled,"
																	+ "cloud_tab_enabled,"
																	+ "coupon_enabled,"
																	+ "service_fee_enabled,"
																	+ "service_fee_tax_rate,"
																	+ "currency,"
																	+ "employee_discount_percentage,"
																	+ "tax_inclusive,"
																	+ "inclusive_tax_rate,"
																	+ "order_sending_type,"
																	+ "open_cash_drawer_payment_type,"
																	+ "admin_code,"
																	+ "cashless_admin_code,"
																	+ "void_admin_code"
																	+ " FROM MENU_OLD;");

		// Delete old table
		db.execSQL("DROP TABLE MENU_OLD;");

		// Update PRODUCT table
		// Rename table
		db.execSQL("ALTER TABLE PRODUCT RENAME TO PRODUCT_OLD;");

		// By this point MENU in the foreign key names the rebuilt table. All eight columns are
		// copied, so the printer_type default of 1 only matters for later inserts.
		db.execSQL("CREATE TABLE PRODUCT (" +
									"id integer primary key, " +
									"menu_id int not null, " +
									"display_name text not null, " +
									"description text, " +
									"price double not null, " +
									"tax_rate double not null, " +
									"custom integer not null, " +
									"printer_type integer not null default 1, " +
									"FOREIGN KEY(menu_id) REFERENCES MENU(id)" +
									");");
		// Put old product data in the new table
		db.execSQL("INSERT INTO PRODUCT (" + "id,"
																		+ "menu_id,"
																		+ "display_name,"
																		+ "description,"
																		+ "price,"
																		+ "tax_rate,"
																		+ "custom,"
																		+ "printer_type"
																		+ ") SELECT "
																		+ "id,"
																		+ "menu_id,"
																		+ "display_name,"
																		+ "description,"
																		+ "price,"
																		+ "tax_rate,"
																		+ "custom,"
																		+ "printer_type"
																		+ " FROM PRODUCT_OLD;");

		// Delete old table
		db.execSQL("DROP TABLE PRODUCT_OLD;");

		// Update TAB_PRODUCTS table
		// Rename table
		db.execSQL("ALTER TABLE TAB_PRODUCTS RENAME TO TAB_PRODUCTS_OLD;");

		// The copy inserts the old ids into this AUTOINCREMENT key explicitly, so existing rows
		// keep their ids and new rows are numbered after the largest one. Both foreign keys refer
		// to tables that are already in their final shape.
		db.execSQL("CREATE TABLE TAB_PRODUCTS (" +
									"id integer primary key autoincrement, " +
									"tab_id integer not null, " +
									"product_id integer not null, " +
									"product_display_name text not null, " +
									"product_price double not null, " +
									"product_tax_rate double not null, " +
									"counter integer not null, " +
									"status integer not null, " +
									"discount_percentage not null, " +
									"unit_price double not null, " +
									"FOREIGN KEY(tab_id) REFERENCES TAB(id), " +
									"FOREIGN KEY(product_id) REFERENCES PRODUCT(id)" +
									");");

		// Put old tab product data in the new table
		db.execSQL("INSERT INTO TAB_PRODUCTS (" + "id,"
																			+ "tab_id,"
																			+ "product_id,"
																			+ "product_display_name,"
																			+ "product_price,"
																			+ "product_tax_rate,"
																			+ "counter,"
																			+ "status,"
																			+ "discount_percentage,"
																			+ "unit_price"
																			+ ") SELECT "
																			+ "id,"
																			+ "tab_id,"
																			+ "product_id,"
																			+ "product_display_name,"
																			+ "product_price,"
																			+ "product_tax_rate,"
																			+ "counter,"
																			+ "status,"
																			+ "discount_percentage,"
																			+ "unit_price"
																			+ " FROM TAB_PRODUCTS_OLD;");

		// Delete old table
		db.execSQL("DROP TABLE TAB_PRODUCTS_OLD;");
	}

	@Override
	protected void upgradeTriggers(SQLiteDatabase db) {
		// No triggers being changed so do nothing
	}
}
