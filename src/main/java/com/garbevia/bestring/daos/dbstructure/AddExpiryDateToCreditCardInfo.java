/*
 * Deletes all stored credit cards and clears the cashless_tag_list value, then adds expiry month
 * and year columns to CREDIT_CARD.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddExpiryDateToCreditCardInfo extends AndroidDatabaseUpgrade
{
    @Override
    protected void upgradeTables(SQLiteDatabase db)
    {
        //get fresh credit card info from server.
        db.execSQL("DELETE FROM CREDIT_CARD");
        // UPDATE OR IGNORE sets an empty string on every LAST_UPDATED_DATE row and does nothing
        // when the table has no rows. A row that hits a constraint conflict is skipped, so the
        // upgrade does not fail on it.
        db.execSQL("UPDATE OR IGNORE LAST_UPDATED_DATE SET cashless_tag_list = ''");

        // The table is empty at this point, so the '00' default fills only cards inserted later
        // without an expiry.
        db.execSQL("ALTER TABLE CREDIT_CARD ADD COLUMN expiry_month text not null default '00'");
        db.execSQL("ALTER TABLE CREDIT_CARD ADD COLUMN expiry_year text not null default '00'");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db)
    {
        
    }
}
