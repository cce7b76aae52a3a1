/*
 * Adds custom fees. CUSTOM_FEE holds each fee for a location group, and CUSTOM_FEE_SETTINGS turns
 * a fee on or off for one location and menu. The delete triggers for location groups, locations
 * and menus are then redefined so that removing any of these also removes the fee rows that
 * reference it.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddCustomFees extends AndroidDatabaseUpgrade
{
    @Override
    protected void upgradeTables(SQLiteDatabase db)
    {
        //Custom Fees
        db.execSQL("CREATE TABLE CUSTOM_FEE (id integer primary key, name text not null, type integer not null, applies_to integer not null, value real not null, taxable integer not null, enabled integer not null, deleted integer not null, location_group_id integer not null," +
                " FOREIGN KEY (location_group_id) REFERENCES LOCATION_GROUP(id));");
        // The composite primary key allows one setting row per (location, menu, fee) triple. A
        // second plain insert of the same triple fails on the key.
        db.execSQL("CREATE TABLE CUSTOM_FEE_SETTINGS (location_id integer not null, menu_id integer not null, custom_fee_id integer not null, enabled integer not null," +
                " FOREIGN KEY (location_id) REFERENCES LOCATION(id), FOREIGN KEY (menu_id) REFERENCES MENU(id), FOREIGN KEY (custom_fee_id) REFERENCES CUSTOM_FEE(id)," +
                "PRIMARY KEY (location_id, menu_id, custom_fee_id));");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db)
    {
        // The new body repeats every earlier delete (cashless tags, cloud tabs, sponsors, coupon
        // configs, item-token promotions) and adds CUSTOM_FEE. A delete left out here would no
        // longer run when a group is removed.
        db.execSQL("DROP TRIGGER IF EXISTS delete_location_group;");
        db.execSQL("CREATE TRIGGER delete_location_group BEFORE DELETE ON LOCATION_GROUP BEGIN " +
        " DELETE FROM CASHLESS_TAG WHERE location_group_id = old.id; " +
        " DELETE FROM CLOUD_TAB WHERE location_group_id = old.id; " +
        " DELETE FROM LOADED_FUNDS_SPONSOR WHERE location_group_id = old.id; " +
        " DELETE FROM PROMOTION_COUPON_CONFIG WHERE location_group_id = old.id; " +
        " DELETE FROM ITEM_TOKEN_PROMOTIONS WHERE location_group_id = old.id; " +
        " DELETE FROM CUSTOM_FEE WHERE location_group_id = old.id; END;");

        // A location's per-menu fee settings go with it, as do its cloud tabs.
        db.execSQL("DROP TRIGGER IF EXISTS delete_location;");
        db.execSQL("CREATE TRIGGER delete_location BEFORE DELETE ON LOCATION BEGIN " +
        " DELETE FROM CLOUD_TAB WHERE location_id = old.id; " +
        " DELETE FROM CUSTOM_FEE_SETTINGS WHERE location_id = old.id; END;");

        db.execSQL("DROP TRIGGER IF EXISTS delete_menu;");
        // The menu trigger clears that menu's CUSTOM_FEE_SETTINGS rows but leaves the CUSTOM_FEE
        // rows, which belong to a location group rather than to a menu.
        db.execSQL("CREATE TRIGGER delete_menu BEFORE DELETE ON MENU BEGIN " +
        " DELETE FROM PRODUCT WHERE menu_id = old.id; " +
        " DELETE FROM CATEGORY WHERE menu_id = old.id; " +
        " DELETE FROM LOCATIONS_MENUS WHERE menu_id = old.id; " +
        " DELETE FROM MENU_RECEIPT_OPTIONS WHERE menu_id = old.id; " +
        " DELETE FROM MENU_TENDER_TYPES WHERE menu_id = old.id; " +
        " DELETE FROM TAB WHERE menu_id = old.id; " +
        " DELETE FROM CLOUD_TAB WHERE menu_id = old.id; " +
        " DELETE FROM MODIFIER WHERE menu_id = old.id; " +
        " DELETE FROM CUSTOM_FEE_SETTINGS WHERE menu_id = old.id; END;");
    }
}
