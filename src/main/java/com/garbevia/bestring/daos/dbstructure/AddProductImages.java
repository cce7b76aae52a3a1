/*
 * Adds product_image_enabled to MENU and image_url to PRODUCT, both NOT NULL integers defaulting
 * to 0, so existing menus and products start at 0.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddProductImages extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE MENU ADD COLUMN product_image_enabled integer not null default 0");

        db.execSQL("ALTER TABLE PRODUCT ADD COLUMN image_url integer not null default 0");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        //No triggers
    }
}
