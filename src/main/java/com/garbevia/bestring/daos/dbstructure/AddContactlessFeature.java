/*
 * Adds fixed-tip and signature settings to LOCATION_GROUP as new columns, then redefines two
 * cascade-delete triggers. Deleting a CASHLESS_TAG row now also removes its
 * CASHLESS_TAG_ITEM_TOKEN rows. Deleting a COMPANY row now empties CASHLESS_TAG_ITEM_TOKEN along
 * with the other company-wide tables.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddContactlessFeature extends AndroidDatabaseUpgrade
{
    @Override
    protected void upgradeTables(SQLiteDatabase db)
    {
        //new fixed tip fields
        db.execSQL("ALTER TABLE LOCATION_GROUP ADD COLUMN fixed_tip_enabled integer not null default 0");
        // Existing groups get 0 for both fixed-tip columns, so fixed tipping starts off with a
        // zero percentage until something writes these values.
        db.execSQL("ALTER TABLE LOCATION_GROUP ADD COLUMN fixed_tip_percentage real not null default 0");
        //signature option ON/OFF
        db.execSQL("ALTER TABLE LOCATION_GROUP ADD COLUMN force_disable_signature integer not null default 0");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db)
    {
        // Drop-then-create replaces the whole trigger body, so every child delete the trigger
        // should run must be listed again in the CREATE below.
        db.execSQL("DROP TRIGGER IF EXISTS delete_cashless_tag;");
        // The trigger runs before the tag row goes and removes each child row whose
        // cashless_tag_id equals the deleted id, so no child row is left pointing at a removed
        // tag.
        db.execSQL("CREATE TRIGGER delete_cashless_tag BEFORE DELETE ON CASHLESS_TAG BEGIN " +
        " DELETE FROM CASHLESS_TAG_OPEN_LOOP WHERE cashless_tag_id = old.id; " +
        " DELETE FROM CASHLESS_TAG_PATRON_LOADED_FUNDS WHERE cashless_tag_id = old.id; " +
        " DELETE FROM CASHLESS_TAG_SPONSOR_LOADED_FUNDS WHERE cashless_tag_id = old.id; " +
        " DELETE FROM CASHLESS_TAG_ITEM_TOKEN WHERE cashless_tag_id = old.id; END;");

        //clean roll back for company
        db.execSQL("DROP TRIGGER IF EXISTS delete_company;");
        // None of these DELETEs has a WHERE clause, so deleting any one COMPANY row empties every
        // listed table. Children such as CASHLESS_TAG_ITEM_TOKEN and PAGES_PRODUCTS are cleared
        // before the CASHLESS_TAG and PAGE rows they refer to.
        db.execSQL("CREATE TRIGGER delete_company BEFORE DELETE ON COMPANY BEGIN " +
        " DELETE FROM LOADED_FUNDS_SPONSOR; " +
        " DELETE FROM CASHLESS_TAG_OPEN_LOOP; " +
        " DELETE FROM CASHLESS_TAG_PATRON_LOADED_FUNDS; " +
        " DELETE FROM CASHLESS_TAG_SPONSOR_LOADED_FUNDS; " +
        " DELETE FROM CASHLESS_TAG_ITEM_TOKEN; " +
        " DELETE FROM CASHLESS_TAG; " +
        " DELETE FROM PAGES_PRODUCTS; " +
        " DELETE FROM PAGE; " +
        " DELETE FROM CATEGORY; " +
        " DELETE FROM HISTORICAL_ORDER_PAYMENT; " +
        " DELETE FROM HISTORICAL_ORDER; " +
        " DELETE FROM TAB_PRODUCTS; " +
        " DELETE FROM TAB; " +
        " DELETE FROM CREDIT_CARD; " +
        " DELETE FROM PRODUCT_ATTRIBUTE; " +
        " DELETE FROM PRODUCT_ATTRIBUTE_SET; " +
        " DELETE FROM PRODUCT_GROUP; " +
        " DELETE FROM PRODUCT; " +
        " DELETE FROM MENU_TENDER_TYPES; " +
        " DELETE FROM MENU_RECEIPT_OPTIONS; " +
        " DELETE FROM MENU; " +
        " DELETE FROM LOCATIONS_MENUS; " +
        " DELETE FROM LOCATIONS_USERS; " +
        " DELETE FROM LOCATION_GROUPS_LOCATIONS; " +
        " DELETE FROM LOCATION; " +
        " DELETE FROM USER; " +
        " DELETE FROM COMPANIES_LOCATION_GROUPS; " +
        " DELETE FROM LAST_UPDATED_DATE; " +
        " DELETE FROM LOCATION_GROUP; END;");
    }
}
