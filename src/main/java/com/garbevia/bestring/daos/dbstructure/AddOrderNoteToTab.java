/*
 * Adds an order_note text column to TAB; existing tabs receive the empty string rather than NULL,
 * and no trigger changes.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddOrderNoteToTab extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE TAB ADD COLUMN order_note text not null default ''");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        //No triggers to update.
    }
}
