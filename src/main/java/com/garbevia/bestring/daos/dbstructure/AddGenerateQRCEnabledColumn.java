/*
 * Adds the generate_qrc_enabled flag to LOCATION_GROUP, set to 0 for every existing group.
 * Triggers are left unchanged.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddGenerateQRCEnabledColumn extends AndroidDatabaseUpgrade
{

    @Override
    protected void upgradeTables(SQLiteDatabase db)
    {
        db.execSQL("ALTER TABLE LOCATION_GROUP ADD COLUMN generate_qrc_enabled integer not null default 0;");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db)
    {

    }
}
