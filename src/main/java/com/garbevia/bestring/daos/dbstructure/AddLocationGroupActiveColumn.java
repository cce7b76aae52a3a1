/*
 * Adds an active flag to LOCATION_GROUP; SQLite fills every existing row with the default 1, and
 * no trigger changes.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddLocationGroupActiveColumn extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE LOCATION_GROUP ADD COLUMN active integer not null default 1;");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        //No triggers to update
    }
}
