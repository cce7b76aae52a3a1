/*
 * Adds an integer update_checkpoint column to MENU_TENDER_TYPES; existing rows read 0, since a NOT
 * NULL added column must carry a default in SQLite.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddMenuLocationUpdateCheckpointColumn extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE MENU_TENDER_TYPES ADD COLUMN update_checkpoint integer not null default 0;");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        //No triggers to update.
    }
}
