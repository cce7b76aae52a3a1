/*
 * Adds an integer dining_preference column to TAB, with 0 for existing tabs. No triggers change,
 * so upgradeTriggers is empty.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddDiningPreferenceColumn extends AndroidDatabaseUpgrade
{
    @Override
    protected void upgradeTables(SQLiteDatabase db)
    {
        db.execSQL("ALTER TABLE TAB ADD COLUMN dining_preference integer not null default 0");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db)
    {

    }
}
