/*
 * Builds the full initial schema on an empty database: companies, location groups, locations,
 * users, menus with their receipt and tender settings, products, wristbands, cards, tabs, catalog
 * pages and order records. Tables are created first and triggers second, so each trigger's ON
 * table already exists. Most tables declare foreign keys, and the triggers add cascading deletes
 * down the menu, category, page and tab chains. Deleting any COMPANY row clears every table except
 * COMPANY, BATCHED_ORDER and VOIDED_ORDER.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseStructureCreator extends AndroidDatabaseUpgrade {
	@Override
	protected void upgradeTables(SQLiteDatabase database) {
		// COMPANY is the root table; the delete_company trigger below hangs the wipe of almost
		// every other table off deleting a row here.
		database.execSQL("CREATE TABLE COMPANY (id integer primary key, name text not null);");
		// logo is the only nullable column; type is stored as an integer code.
		database.execSQL("CREATE TABLE LOCATION_GROUP (id integer primary key, name text not null, type integer not null, logo text);");
		// The composite primary key allows only one last-updated row per company and location
		// group pair.
		database.execSQL("CREATE TABLE LAST_UPDATED_DATE (company_id integer not null, location_group_id integer not null, users text not null, credit_card_list int not null, FOREIGN KEY (company_id) REFERENCES COMPANY(id), FOREIGN KEY (location_group_id) REFERENCES LOCATION_GROUP(id), PRIMARY KEY (company_id, location_group_id));");
		// Join table between companies and location groups; the composite key keeps the same pair
		// from being linked twice.
		database.execSQL("CREATE TABLE COMPANIES_LOCATION_GROUPS (company_id integer not null, location_group_id integer not null, FOREIGN KEY (company_id) REFERENCES COMPANY(id),FOREIGN KEY (location_group_id) REFERENCES LOCATION_GROUP(id),PRIMARY KEY (company_id, location_group_id));");
		// Each user belongs to exactly one company through the required company_id;
		// LOCATIONS_USERS below links users to locations.
		database.execSQL("CREATE TABLE USER (id integer primary key, username text not null, password text not null, company_id integer not null, FOREIGN KEY(company_id) REFERENCES COMPANY(id));");
		// Each location belongs to one company; its ties to location groups live in
		// LOCATION_GROUPS_LOCATIONS.
		database.execSQL("CREATE TABLE LOCATION (id integer primary key, name text not null, logo_url text,company_id integer not null, FOREIGN KEY(company_id) REFERENCES COMPANY(id));");
		// This and the next two tables are many-to-many links with composite primary keys, so a
		// given pair can appear only once.
		database.execSQL("CREATE TABLE LOCATION_GROUPS_LOCATIONS (location_group_id integer not null, location_id integer not null, FOREIGN KEY (location_group_id) REFERENCES LOCATION_GROUP (id), FOREIGN KEY (location_id) REFERENCES LOCATION (id), PRIMARY KEY (location_group_id, location_id));");
		database.execSQL("CREATE TABLE LOCATIONS_USERS (location_id integer not null, user_id integer not null, FOREIGN KEY (location_id) REFERENCES LOCATION(id), FOREIGN KEY (user_id) REFERENCES USER(id), PRIMARY KEY (location_id, user_id));");
		// References MENU, which is only created a few statements later; SQLite accepts a foreign
		// key naming a table that does not exist yet.
		database.execSQL("CREATE TABLE LOCATIONS_MENUS (location_id integer not null, menu_id integer not null, FOREIGN KEY (location_id) REFERENCES LOCATION(id), FOREIGN KEY (menu_id) REFERENCES MENU(id), PRIMARY KEY (location_id, menu_id));");

		// Holds per-menu settings as integer flags and codes plus nullable rates; version is
		// required, and later upgrades add columns such as the tip value lists and
		// void_admin_code.
		database.execSQL("CREATE TABLE MENU (id integer primary key, name text not null, tip_enabled integer not null, tip_display_type integer not null, tab_enabled integer not null, coupon_enabled integer not null, service_fee_enabled integer not null, service_fee_tax_rate real, currency integer not null, employee_discount_percentage real not null, tax_inclusive integer not null, inclusive_tax_rate real, order_sending_type integer not null, open_cash_drawer_payment_type text not null, admin_code text not null, cashless_admin_code text not null, version integer not null);");

		// menu_id is the primary key, so each menu has at most one receipt options row.
		database.execSQL("CREATE TABLE MENU_RECEIPT_OPTIONS (menu_id integer primary key, enabled integer not null, address1 text, address2 text, header text, footer text, logo text, default_receipt_type integer not null, printable_payment_type text not null,merchant_copies integer not null, customer_copies integer not null, FOREIGN KEY(menu_id) REFERENCES MENU(id));");
		// One row per location and menu pair, holding an integer flag for each tender type and its
		// signature or validation setting.
		database.execSQL("CREATE TABLE MENU_TENDER_TYPES (location_id integer not null, menu_id integer not null, cash_enabled integer not null, fast_cash_enabled integer not null, credit_manual_enabled integer not null, credit_manual_signature_enabled integer not null, credit_swipe_enabled integer not null, credit_swipe_signature_enabled integer not null, credit_chip_enabled integer not null, credit_chip_validation_method integer not null, cashless_enabled integer not null, cashless_signature_enabled not null, FOREIGN KEY (menu_id) REFERENCES MENU(id), FOREIGN KEY (location_id) REFERENCES LOCATION(id), PRIMARY KEY (location_id, menu_id));");
		// price and tax_rate are declared double, which SQLite stores with REAL affinity.
		database.execSQL("CREATE TABLE PRODUCT (id integer primary key, menu_id int not null, display_name text not null, description text, price double not null, tax_rate double not null, custom integer not null, version int not null, FOREIGN KEY(menu_id) REFERENCES MENU(id));");

		// Tag records scoped to a location, each with a required text status and integer
		// timestamp.
		database.execSQL("CREATE TABLE WRISTBAND (id integer primary key, tag_uid text not null, location_id int not null, email text not null, status text not null, timestamp int not null, FOREIGN KEY(location_id) REFERENCES LOCATION(id));");
		// The key is location group plus first six and last four digits, so only one row can exist
		// per such triple; FixCreditCardTable later rebuilds this table with expiry fields in the
		// key.
		database.execSQL("CREATE TABLE CREDIT_CARD (location_group_id integer not null, first_six text not null, last_four text not null, email text, status integer not null, FOREIGN KEY(location_group_id) REFERENCES LOCATION_GROUP(id), PRIMARY KEY(location_group_id, first_six, last_four));");

		// Autoincrement ids are never reused after a tab is deleted; open_timestamp is required,
		// while close_timestamp, coupon, totals and the payment texts may be null.
		database.execSQL("CREATE TABLE TAB (id integer primary key autoincrement, location_id integer not null, menu_id integer not null, name text not null, status integer not null, tips real not null, service_fee_rate integer not null, service_fee_tax_rate real not null, coupon real, tab_total real, items_total_count integer, magtek_payment text, emv_payment text, open_timestamp integer not null, close_timestamp integer, FOREIGN KEY(menu_id) REFERENCES MENU(id), FOREIGN KEY(location_id) REFERENCES LOCATION(id));");
		// Each line keeps its own product version, name, price and tax rate next to product_id, so
		// those values stay put even if the PRODUCT row changes.
		database.execSQL("CREATE TABLE TAB_PRODUCTS (id integer primary key autoincrement, tab_id integer not null, product_id integer not null, product_version integer not null, product_display_name text not null, product_price double not null, product_tax_rate double not null, counter integer not null, status integer not null, discount_percentage not null, unit_price double not null, FOREIGN KEY(tab_id) REFERENCES TAB(id), FOREIGN KEY(product_id) REFERENCES PRODUCT(id));");

		// Catalog chain: menu, then category, then page, then PAGES_PRODUCTS placing products on
		// pages; the delete triggers below cascade down this chain.
		database.execSQL("CREATE TABLE CATEGORY (id integer primary key, name text not null, menu_id integer not null, FOREIGN KEY(menu_id) REFERENCES MENU(id));");
		database.execSQL("CREATE TABLE PAGE (id integer primary key, name text not null, category_id integer not null, FOREIGN KEY(category_id) REFERENCES CATEGORY(id));");
		// The UNIQUE pair keeps a product from being placed twice on the same page.
		database.execSQL("CREATE TABLE PAGES_PRODUCTS (id integer primary key autoincrement, page_id integer not null, product_id integer not null, FOREIGN KEY (page_id) REFERENCES PAGE(id), FOREIGN KEY (product_id) REFERENCES PRODUCT(id), UNIQUE (page_id, product_id));");

		// order_id is text and unique, so a second row with the same order_id violates the
		// constraint; this table declares no foreign keys.
		database.execSQL("CREATE TABLE BATCHED_ORDER (id integer primary key autoincrement, order_id text not null unique, order_json text not null, menu_id integer not null, location_id integer not null);");

		// Same order_id uniqueness as BATCHED_ORDER, plus required status, timestamp and total for
		// finished orders.
		database.execSQL("CREATE TABLE HISTORICAL_ORDER (id integer primary key autoincrement, order_id text not null unique, order_json text not null, menu_id integer not null, location_id integer not null, status integer not null, timestamp integer not null, total real not null, FOREIGN KEY(menu_id) REFERENCES MENU(id), FOREIGN KEY(location_id) REFERENCES LOCATION(id));");
		// email, uid and credit_card_name use collate nocase, so comparisons on them ignore ASCII
		// letter case.
		database.execSQL("CREATE TABLE HISTORICAL_ORDER_PAYMENT (id integer primary key autoincrement, historical_order_id integer not null, type integer not null, amount real not null, email text collate nocase, uid text collate nocase, credit_card_name text collate nocase, credit_card_last_four text, signature text,FOREIGN KEY (historical_order_id) REFERENCES HISTORICAL_ORDER(order_id));");

		// Same shape as BATCHED_ORDER; AddVoidReason later adds void_reason to it.
		database.execSQL("CREATE TABLE VOIDED_ORDER (id integer primary key autoincrement, order_id text not null unique, order_json text not null, menu_id integer not null, location_id integer not null);");
	}

	@Override
	protected void upgradeTriggers(SQLiteDatabase database) {
		// Fires before each COMPANY row is deleted and empties 21 tables with no WHERE clause, so
		// it clears rows belonging to every company. Children are removed before the parents they
		// reference, so the nested deletes still fire the per-row triggers below, but those find
		// nothing left to remove.
		database.execSQL("CREATE TRIGGER delete_company " +
			"BEFORE DELETE ON COMPANY " +
			"BEGIN " +
			" DELETE FROM PAGES_PRODUCTS; " +
			" DELETE FROM PAGE; " +
			" DELETE FROM CATEGORY; " +
			" DELETE FROM HISTORICAL_ORDER_PAYMENT; " +
			" DELETE FROM HISTORICAL_ORDER; " +
			" DELETE FROM TAB_PRODUCTS; " +
			" DELETE FROM TAB; " +
			" DELETE FROM CREDIT_CARD; " +
			" DELETE FROM WRISTBAND; " +
			" DELETE FROM PRODUCT; " +
			" DELETE FROM MENU_TENDER_TYPES; " +
			" DELETE FROM MENU_RECEIPT_OPTIONS; " +
			" DELETE FROM MENU; " +
			" DELETE FROM LOCATIONS_MENUS; " +
			" DELETE FROM LOCATIONS_USERS; " +
			" DELETE FROM LOCATION_GROUPS_LOCATIONS; " +
			" DELETE FROM LOCATION; " +
			" DELETE FROM USER; " +
			" DELETE FROM COMPANIES_LOCATION_GROUPS; " +
			" DELETE FROM LAST_UPDATED_DATE; " +
			" DELETE FROM LOCATION_GROUP; " +
			"END;");
		// Removes the menu's products and categories; each category delete fires delete_category
		// and then delete_page, cascading down to PAGES_PRODUCTS. Tabs, receipt options and tender
		// types for the menu are left in place here.
		database.execSQL("CREATE TRIGGER delete_menu " +
			"BEFORE DELETE ON MENU " +
			"BEGIN " +
			" DELETE FROM PRODUCT WHERE menu_id = old.id; " +
			" DELETE FROM CATEGORY WHERE menu_id = old.id; " +
			"END;");
		// Example: deleting category 7 removes every PAGE with category_id 7, and each of those
		// deletes fires delete_page.
		database.execSQL("CREATE TRIGGER delete_category " +
			"BEFORE DELETE ON CATEGORY " +
			"BEGIN " +
			" DELETE FROM PAGE WHERE category_id = old.id; " +
			"END;");
		database.execSQL("CREATE TRIGGER delete_page " +
			"BEFORE DELETE ON PAGE " +
			"BEGIN " +
			" DELETE FROM PAGES_PRODUCTS WHERE page_id = old.id; " +
			"END;");

		// Deleting a tab first removes its TAB_PRODUCTS lines, which point to it through tab_id.
		database.execSQL("CREATE TRIGGER delete_tab " +
			"BEFORE DELETE ON TAB " +
			"BEGIN " +
			" DELETE FROM TAB_PRODUCTS WHERE tab_id = old.id; " +
			"END;");
	}
}
