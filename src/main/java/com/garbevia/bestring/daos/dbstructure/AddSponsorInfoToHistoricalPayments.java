/*
 * Adds sponsor_id and sponsor_name to HISTORICAL_ORDER_PAYMENT; existing payments receive 0 and
 * the text 'N/A', so neither column is NULL on old rows.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddSponsorInfoToHistoricalPayments extends AndroidDatabaseUpgrade{
	@Override
	protected void upgradeTables(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE HISTORICAL_ORDER_PAYMENT ADD COLUMN sponsor_id integer not null default 0");

		db.execSQL("ALTER TABLE HISTORICAL_ORDER_PAYMENT ADD COLUMN sponsor_name text not null default 'N/A'");
	}

	@Override
	protected void upgradeTriggers(SQLiteDatabase db) {
		// No triggers to update
	}
}
