/*
 * Adds past_orders_manager_code_required to MENU; the NOT NULL column needs a default, and 0
 * leaves every existing menu without the requirement.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddPastOrdersManagerCodeRequiredColumn extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE MENU ADD COLUMN past_orders_manager_code_required integer not null default 0");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        //No triggers to update.
    }
}
