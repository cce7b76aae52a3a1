/*
 * Upgrade step that adds button_color_enabled to MENU. Existing menus get 1 from the default,
 * which SQLite requires when adding a not null column. No triggers change.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddButtonColorEnabledColumn extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE MENU ADD COLUMN button_color_enabled integer not null default 1");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {}
}
