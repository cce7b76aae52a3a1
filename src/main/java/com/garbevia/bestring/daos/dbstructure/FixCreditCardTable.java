/*
 * Recreates CREDIT_CARD with expiry month and year added to its columns and its primary key,
 * discarding all stored cards.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class FixCreditCardTable extends AndroidDatabaseUpgrade {
	@Override
	protected void upgradeTables(SQLiteDatabase database) {
		database.execSQL("DROP TABLE CREDIT_CARD;");
		// Blanks credit_card_list in every LAST_UPDATED_DATE row so that value no longer describes
		// the emptied table; it touches another table, so its place between drop and create does
		// not matter.
		database.execSQL("UPDATE LAST_UPDATED_DATE SET credit_card_list = '';");
		database.execSQL("CREATE TABLE CREDIT_CARD " +
				"(location_group_id integer not null, " +
				"first_six text not null, " +
				"last_four text not null, " +
				"expiry_month text not null, " +
				"expiry_year text not null, " +
				"email text, " +
				"status integer not null, " +
				"FOREIGN KEY(location_group_id) REFERENCES LOCATION_GROUP(id), " +
				"PRIMARY KEY(location_group_id, first_six, last_four, expiry_month, expiry_year));"
		);
	}

	@Override
	protected void upgradeTriggers(SQLiteDatabase database) {
	}
}
