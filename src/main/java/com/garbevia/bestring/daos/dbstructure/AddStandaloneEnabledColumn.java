/*
 * Adds standalone_enabled to MENU as a NOT NULL integer defaulting to 0, which every existing menu
 * receives.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddStandaloneEnabledColumn extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE MENU ADD COLUMN standalone_enabled integer not null default 0");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        //No triggers to update.
    }
}
