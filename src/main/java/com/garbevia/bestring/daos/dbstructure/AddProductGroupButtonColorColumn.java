/*
 * Adds a nullable button_color text column to PRODUCT_GROUP; existing groups read NULL since no
 * default is declared.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddProductGroupButtonColorColumn extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE PRODUCT_GROUP ADD COLUMN button_color text");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        //No triggers to update.
    }
}
