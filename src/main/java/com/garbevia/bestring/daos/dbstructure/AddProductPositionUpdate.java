/*
 * Adds a position integer to PAGES_PRODUCTS; every existing page-product row gets the default 0,
 * so they all start with the same position.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddProductPositionUpdate extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE PAGES_PRODUCTS ADD COLUMN position integer not null default 0");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        // Noop
    }
}
