/*
 * Adds printer_type to PRODUCT as a NOT NULL integer; existing products are given 1, not 0, by the
 * declared default.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddProductPrinterType extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE PRODUCT ADD COLUMN printer_type integer not null default 1");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        //No triggers to update
    }
}
