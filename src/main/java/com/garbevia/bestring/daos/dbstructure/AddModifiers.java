/*
 * Adds modifier support. PRODUCT gains a modifier_ids text column defaulting to '[]', and new
 * TRAIT and MODIFIER tables are created. Two cleanup triggers are rebuilt so that deleting a menu
 * removes its modifiers and deleting a company also empties the modifier and trait tables.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddModifiers extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        // Existing products receive '[]' rather than NULL, so old rows hold an empty list in this
        // column.
        db.execSQL("ALTER TABLE PRODUCT ADD COLUMN modifier_ids text not null default '[]'");

        db.execSQL("CREATE TABLE TRAIT (id integer primary key, name text not null);");

        // MODIFIER rows belong to a menu through menu_id; trait_id has no declared foreign key,
        // and in the triggers below TRAIT rows are cleared by the company trigger but not by the
        // menu trigger.
        db.execSQL("CREATE TABLE MODIFIER (id integer primary key, menu_id integer not null, trait_id integer not null, modifier_action integer not null, price text not null, placement integer not null, FOREIGN KEY(menu_id) REFERENCES MENU(id));");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        // Both triggers are dropped and recreated with their complete bodies; the menu trigger
        // gains a MODIFIER delete matched on old.id.
        db.execSQL("DROP TRIGGER IF EXISTS delete_menu;");
        db.execSQL("CREATE TRIGGER delete_menu BEFORE DELETE ON MENU BEGIN  DELETE FROM PRODUCT WHERE menu_id = old.id;  DELETE FROM CATEGORY WHERE menu_id = old.id;  DELETE FROM LOCATIONS_MENUS WHERE menu_id = old.id;  DELETE FROM MENU_RECEIPT_OPTIONS WHERE menu_id = old.id;  DELETE FROM MENU_TENDER_TYPES WHERE menu_id = old.id;  DELETE FROM TAB WHERE menu_id = old.id;  DELETE FROM CLOUD_TAB WHERE menu_id = old.id;  DELETE FROM MODIFIER WHERE menu_id = old.id; END;");

        // The company trigger deletes from every listed table with no WHERE clause, so deleting
        // any company row clears all of them; MODIFIER and TRAIT are appended to that list.
        db.execSQL("DROP TRIGGER IF EXISTS delete_company;");
        db.execSQL("CREATE TRIGGER delete_company BEFORE DELETE ON COMPANY BEGIN  DELETE FROM LOADED_FUNDS_SPONSOR;  DELETE FROM CASHLESS_TAG_OPEN_LOOP;  DELETE FROM CASHLESS_TAG_PATRON_LOADED_FUNDS;  DELETE FROM CASHLESS_TAG_SPONSOR_LOADED_FUNDS;  DELETE FROM CASHLESS_TAG_ITEM_TOKEN;  DELETE FROM CASHLESS_TAG;  DELETE FROM PAGES_PRODUCTS;  DELETE FROM PAGE;  DELETE FROM CATEGORY;  DELETE FROM HISTORICAL_ORDER_PAYMENT;  DELETE FROM HISTORICAL_ORDER;  DELETE FROM TAB_PRODUCTS;  DELETE FROM TAB;  DELETE FROM CREDIT_CARD;  DELETE FROM PRODUCT_ATTRIBUTE;  DELETE FROM PRODUCT_ATTRIBUTE_SET;  DELETE FROM PRODUCT_GROUP;  DELETE FROM PRODUCT;  DELETE FROM MENU_TENDER_TYPES;  DELETE FROM MENU_RECEIPT_OPTIONS;  DELETE FROM MENU;  DELETE FROM LOCATIONS_MENUS;  DELETE FROM LOCATIONS_USERS;  DELETE FROM LOCATION_GROUPS_LOCATIONS;  DELETE FROM LOCATION;  DELETE FROM USER;  DELETE FROM COMPANIES_LOCATION_GROUPS;  DELETE FROM LAST_UPDATED_DATE;  DELETE FROM LOCATION_GROUP;  DELETE FROM MODIFIER;  DELETE FROM TRAIT; END;");
    }
}
