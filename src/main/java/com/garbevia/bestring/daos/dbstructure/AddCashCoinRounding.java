/*
 * Upgrade step that adds cash_coin_rounding_enabled and cash_coin_rounding_type to
 * MENU_TENDER_TYPES, both 0 for existing rows. Each ALTER TABLE adds only one column, so two
 * statements are needed. No triggers change.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddCashCoinRounding extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE MENU_TENDER_TYPES ADD COLUMN cash_coin_rounding_enabled integer not null default 0");
        db.execSQL("ALTER TABLE MENU_TENDER_TYPES ADD COLUMN cash_coin_rounding_type integer not null default 0");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {

    }
}
