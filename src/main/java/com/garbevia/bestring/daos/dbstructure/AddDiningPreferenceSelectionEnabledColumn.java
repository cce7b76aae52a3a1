/*
 * Adds the dining_preference_selection_enabled flag to MENU with default 0, so existing menus
 * start with it off. This upgrade changes no triggers.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddDiningPreferenceSelectionEnabledColumn extends AndroidDatabaseUpgrade
{
    @Override
    protected void upgradeTables(SQLiteDatabase db)
    {
        db.execSQL("ALTER TABLE MENU ADD COLUMN dining_preference_selection_enabled integer not null default 0");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db)
    {
        
    }
}
