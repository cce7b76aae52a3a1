/*
 * Upgrade step that adds cash_coin_rounding_mode to MENU_TENDER_TYPES, defaulting to 0 for
 * existing rows, with no trigger changes.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddCashCoinRoundingUp extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE MENU_TENDER_TYPES ADD COLUMN cash_coin_rounding_mode integer not null default 0");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {

    }
}
