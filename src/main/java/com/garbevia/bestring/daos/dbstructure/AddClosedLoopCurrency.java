/*
 * Upgrade step that rebuilds MENU_TENDER_TYPES with open loop and loaded funds columns and adds
 * LOADED_FUNDS_SPONSOR. It replaces the single CASHLESS_TAG table with a tag table plus three
 * detail tables. Existing tag rows are discarded, while tender type rows are copied across. The
 * trigger step redefines the location group and company delete triggers to cover the new tables,
 * and adds a trigger that removes a tag's details before the tag itself is deleted.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddClosedLoopCurrency extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        //Add allowed loaded funds sponsors to menu tender types table
        db.execSQL("ALTER TABLE MENU_TENDER_TYPES RENAME TO MENU_TENDER_TYPES_OLD;");
        // The table is renamed, rebuilt, copied and dropped so that columns can be renamed and
        // removed, which ALTER TABLE ADD COLUMN alone cannot do. The new table must exist before
        // the copy below reads from the renamed one.
        db.execSQL("CREATE TABLE MENU_TENDER_TYPES (location_id integer not null, menu_id integer not null, cash_enabled integer not null, fast_cash_enabled integer not null, cash_calculator_display_type integer not null, credit_manual_enabled integer not null, credit_manual_signature_enabled integer not null, credit_swipe_enabled integer not null, credit_swipe_signature_enabled integer not null, credit_chip_enabled integer not null, credit_chip_validation_method integer not null, open_loop_enabled integer not null, open_loop_signature_enabled integer not null, sponsor_loaded_funds_enabled integer not null default 0, allowed_sponsor_ids text, patron_loaded_funds_enabled integer not null default 0, FOREIGN KEY (menu_id) REFERENCES MENU(id), FOREIGN KEY (location_id) REFERENCES LOCATION(id), PRIMARY KEY (location_id, menu_id));");
        // cashless_enabled and cashless_signature_enabled carry over as open_loop_enabled and
        // open_loop_signature_enabled. The loaded funds flags are not listed, so copied rows get 0
        // for them, and allowed_sponsor_ids is null.
        db.execSQL("INSERT INTO MENU_TENDER_TYPES (location_id, menu_id, cash_enabled, fast_cash_enabled, cash_calculator_display_type, credit_manual_enabled, credit_manual_signature_enabled, credit_swipe_enabled, credit_swipe_signature_enabled, credit_chip_enabled, credit_chip_validation_method, open_loop_enabled, open_loop_signature_enabled) SELECT location_id, menu_id, cash_enabled, fast_cash_enabled, cash_calculator_display_type, credit_manual_enabled, credit_manual_signature_enabled, credit_swipe_enabled, credit_swipe_signature_enabled, credit_chip_enabled, credit_chip_validation_method, cashless_enabled, cashless_signature_enabled FROM MENU_TENDER_TYPES_OLD;");
        db.execSQL("DROP TABLE MENU_TENDER_TYPES_OLD;");

        //Add loaded funds sponsor table
        db.execSQL("CREATE TABLE LOADED_FUNDS_SPONSOR (id integer primary key, location_group_id integer not null, name text not null, FOREIGN KEY(location_group_id) REFERENCES LOCATION_GROUP(id));");

        //Replace cashless tag table and add closed loop tables
        db.execSQL("DROP TABLE CASHLESS_TAG;");
        // The stored cashless tag list is cleared in every LAST_UPDATED_DATE row at the same time
        // the old tag rows are dropped.
        db.execSQL("UPDATE LAST_UPDATED_DATE SET cashless_tag_list = '';");
        // Tags are now keyed on an integer id. uid becomes a plain column and is no longer part of
        // the key.
        db.execSQL("CREATE TABLE CASHLESS_TAG (id integer primary key, uid text not null, location_group_id integer not null, status integer not null, FOREIGN KEY (location_group_id) REFERENCES LOCATION_GROUP(id));");
        // cashless_tag_id is the primary key here, so each tag has at most one open loop row.
        // patron_profile_id is now an integer.
        db.execSQL("CREATE TABLE CASHLESS_TAG_OPEN_LOOP (cashless_tag_id integer primary key, status integer not null, email text not null, pin text not null, patron_profile_id integer not null, FOREIGN KEY (cashless_tag_id) REFERENCES CASHLESS_TAG(id));");
        // This table and the sponsor table have their own id, so each can hold several rows per
        // tag.
        db.execSQL("CREATE TABLE CASLESS_TAG_PATRON_LOADED_FUNDS (id integer primary key, cashless_tag_id integer not null, email text not null, pin text not null, balance integer not null, FOREIGN KEY (cashless_tag_id) REFERENCES CASHLESS_TAG(id));");
        db.execSQL("CREATE TABLE CASHLESS_TAG_SPONSOR_LOADED_FUNDS (id integer primary key, cashless_tag_id integer not null, sponsor_id integer not null, email text not null, original_amount integer not null, balance integer not null, FOREIGN KEY (cashless_tag_id) REFERENCES CASHLESS_TAG(id));");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        //Delete loaded funds sponsor on location group delete
        db.execSQL("DROP TRIGGER IF EXISTS delete_location_group;");
        // The old delete_location_group trigger is dropped first because CREATE TRIGGER fails when
        // the name already exists. The new body also clears the CLOUD_TAB and LOADED_FUNDS_SPONSOR
        // rows of the deleted group.
        db.execSQL("CREATE TRIGGER delete_location_group BEFORE DELETE ON LOCATION_GROUP BEGIN" +
                "  DELETE FROM CASHLESS_TAG WHERE location_group_id = old.id;" +
                "  DELETE FROM CLOUD_TAB WHERE location_group_id = old.id;" +
                "  DELETE FROM LOADED_FUNDS_SPONSOR WHERE location_group_id = old.id;" +
                " END;");

        //Delete cashless tag details on cashless tag delete
        db.execSQL("CREATE TRIGGER delete_cashless_tag BEFORE DELETE ON CASHLESS_TAG BEGIN" +
                "  DELETE FROM CASHLESS_TAG_OPEN_LOOP WHERE cashless_tag_id = old.id;" +
                "  DELETE FROM CASLESS_TAG_PATRON_LOADED_FUNDS WHERE cashless_tag_id = old.id;" +
                "  DELETE FROM CASHLESS_TAG_SPONSOR_LOADED_FUNDS WHERE cashless_tag_id = old.id;" +
                " END;");

        //Delete company data
        db.execSQL("DROP TRIGGER IF EXISTS delete_company;");
        // This trigger has no WHERE clauses, so deleting any one COMPANY row empties every listed
        // table for all companies. Child tables are listed before their parents, such as the tag
        // detail tables before CASHLESS_TAG and PAGES_PRODUCTS before PAGE.
        db.execSQL("CREATE TRIGGER delete_company BEFORE DELETE ON COMPANY BEGIN" +
                "  DELETE FROM LOADED_FUNDS_SPONSOR;" +
                "  DELETE FROM CASHLESS_TAG_OPEN_LOOP;" +
                "  DELETE FROM CASLESS_TAG_PATRON_LOADED_FUNDS;" +
                "  DELETE FROM CASHLESS_TAG_SPONSOR_LOADED_FUNDS;" +
                "  DELETE FROM CASHLESS_TAG;" +
                "  DELETE FROM PAGES_PRODUCTS;" +
                "  DELETE FROM PAGE;" +
                "  DELETE FROM CATEGORY;" +
                "  DELETE FROM HISTORICAL_ORDER_PAYMENT;" +
                "  DELETE FROM HISTORICAL_ORDER;" +
                "  DELETE FROM TAB_PRODUCTS;" +
                "  DELETE FROM TAB;" +
                "  DELETE FROM CREDIT_CARD;" +
                "  DELETE FROM PRODUCT;" +
                "  DELETE FROM MENU_TENDER_TYPES;" +
                "  DELETE FROM MENU_RECEIPT_OPTIONS;" +
                "  DELETE FROM MENU;" +
                "  DELETE FROM LOCATIONS_MENUS;" +
                "  DELETE FROM LOCATIONS_USERS;" +
                "  DELETE FROM LOCATION_GROUPS_LOCATIONS;" +
                "  DELETE FROM LOCATION;" +
                "  DELETE FROM USER;" +
                "  DELETE FROM COMPANIES_LOCATION_GROUPS;" +
                "  DELETE FROM LAST_UPDATED_DATE;" +
                "  DELETE FROM LOCATION_GROUP;" +
                " END;");
    }
}
