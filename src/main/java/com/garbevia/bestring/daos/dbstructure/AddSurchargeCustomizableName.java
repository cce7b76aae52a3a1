/*
 * Adds two surcharge flags to MENU_TENDER_TYPES, plus a display-name flag and display-name column
 * to LOCATION_GROUP. All four are NOT NULL integers defaulting to 0, so existing rows start with
 * the flags off.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddSurchargeCustomizableName extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE MENU_TENDER_TYPES ADD COLUMN credit_surcharge_enabled integer not null default 0");

        db.execSQL("ALTER TABLE MENU_TENDER_TYPES ADD COLUMN open_loop_surcharge_enabled integer not null default 0");

        db.execSQL("ALTER TABLE LOCATION_GROUP ADD COLUMN surcharge_display_name_enabled integer not null default 0");

        db.execSQL("ALTER TABLE LOCATION_GROUP ADD COLUMN surcharge_display_name integer not null default 0");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        //No triggers to update.
    }
}
