/*
 * Adds image_url to PRODUCT_GROUP as a NOT NULL integer defaulting to 0, so every existing group
 * holds 0 there.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddProductGroupImages extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE PRODUCT_GROUP ADD COLUMN image_url integer not null default 0");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        //No triggers
    }
}
