/*
 * Adds a position column with no default to PRODUCT_ATTRIBUTE, so existing attributes hold NULL
 * until a value is written. Triggers are unchanged.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddItemAttributesPosition extends AndroidDatabaseUpgrade
{
    @Override
    protected void upgradeTables(SQLiteDatabase db)
    {
        db.execSQL("ALTER TABLE PRODUCT_ATTRIBUTE ADD COLUMN position integer;");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db)
    {
        
    }
}
