/*
 * Adds order_note_enabled to MENU as a NOT NULL integer; existing menus get 1, so the note option
 * starts on for them.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddOrderNoteEnabledColumn extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE MENU ADD COLUMN order_note_enabled integer not null default 1");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        //No triggers to update.
    }
}
