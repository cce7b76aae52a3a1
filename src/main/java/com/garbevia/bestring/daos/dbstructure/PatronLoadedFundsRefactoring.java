/*
 * Rebuilds the cashless tag tables around a patron id, dropping their stored rows, and creates a
 * new PATRON table. Each rebuilt child table references CASHLESS_TAG(id). Two other cashless tag
 * tables keep their structure but are emptied, and the cashless_tag_list value is cleared at the
 * end.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class PatronLoadedFundsRefactoring extends AndroidDatabaseUpgrade {
	@Override
	protected void upgradeTables(SQLiteDatabase database) {
		// The recreated table ties each tag to a required patron_id and requires a pin and
		// human_readable_number.
		database.execSQL("DROP TABLE CASHLESS_TAG;");
		database.execSQL(
			"CREATE TABLE CASHLESS_TAG (" +
				"id integer primary key, " +
				"uid text not null, " +
				"location_group_id integer not null, " +
				"status integer not null, " +
				"human_readable_number text not null, " +
				"pin text not null, " +
				"patron_id integer not null, " +
				"FOREIGN KEY (location_group_id) REFERENCES LOCATION_GROUP(id)" +
				");"
		);
		// cashless_tag_id is the primary key, so each tag has at most one open-loop row.
		database.execSQL("DROP TABLE CASHLESS_TAG_OPEN_LOOP;");
		database.execSQL(
			"CREATE TABLE CASHLESS_TAG_OPEN_LOOP (" +
				"cashless_tag_id integer primary key, " +
				"status integer not null, " +
				"patron_payment_profile_id integer not null, " +
				"credit_card_type integer not null, " +
				"FOREIGN KEY (cashless_tag_id) REFERENCES CASHLESS_TAG(id)" +
				");"
		);
		database.execSQL("DROP TABLE CASLESS_TAG_PATRON_LOADED_FUNDS;");
		// Loaded-funds rows link to a tag through cashless_tag_id, and the balance is stored as
		// text rather than a number.
		database.execSQL(
			"CREATE TABLE CASHLESS_TAG_PATRON_LOADED_FUNDS (" +
				"id integer primary key, " +
				"cashless_tag_id integer not null, " +
				"balance text not null, " +
				"FOREIGN KEY (cashless_tag_id) REFERENCES CASHLESS_TAG(id)" +
				");"
		);
		// PATRON is created with no drop before it, so this step requires that no PATRON table
		// exists yet; every contact field is required text and last_updated an integer.
		database.execSQL(
				"CREATE TABLE PATRON (" +
						"id integer primary key, " +
						"first_name text not null, " +
						"last_name text not null, " +
						"email text not null, " +
						"phone text not null, " +
						"emergency_contact_name text not null, " +
						"emergency_contact_phone text not null, " +
						"allergies text not null," +
						"last_updated integer not null" +
				");"
		);
		// These two tables are emptied, not rebuilt, so their columns stay as they were.
		database.execSQL("DELETE FROM CASHLESS_TAG_ITEM_TOKEN;");
		database.execSQL("DELETE FROM CASHLESS_TAG_SPONSOR_LOADED_FUNDS;");
		// Blanks cashless_tag_list in every LAST_UPDATED_DATE row, just as the earlier
		// CASHLESS_TAG rebuild does.
		database.execSQL("UPDATE LAST_UPDATED_DATE SET cashless_tag_list = '';");
	}

	@Override
	protected void upgradeTriggers(SQLiteDatabase database) {
	}
}
