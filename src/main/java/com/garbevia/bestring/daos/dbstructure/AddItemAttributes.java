/*
 * Adds product attribute support: attribute sets and attributes keyed by id together with menu,
 * product groups linked to attribute sets with a priority, an attributes column on PRODUCT, and a
 * rebuilt PAGES_PRODUCTS whose key now includes a type. upgradeTriggers adds cascade deletes for
 * pages, product groups and menus. It also redefines the company trigger so that a company delete
 * also empties the new tables.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddItemAttributes extends AndroidDatabaseUpgrade
{
    @Override
    protected void upgradeTables(SQLiteDatabase db)
    {
        // With the key (id, menu_id), the same attribute-set id can exist once in each menu.
        // Deleting a menu removes its rows through the menu_id match in delete_menu.
        db.execSQL("CREATE TABLE PRODUCT_ATTRIBUTE_SET (id integer not null, menu_id integer not null, name text, priority integer not null default 0, attributes text, PRIMARY KEY (id, menu_id),"
                + "FOREIGN KEY(menu_id) REFERENCES MENU(id));");

        db.execSQL("CREATE TABLE PRODUCT_ATTRIBUTE (id integer not null, menu_id integer not null, name text,"
                +" PRIMARY KEY (id, menu_id),FOREIGN KEY(menu_id) REFERENCES MENU(id));");

        // Product groups are keyed by id alone, unlike the attribute tables, so a group id is
        // unique across all menus.
        db.execSQL("CREATE TABLE PRODUCT_GROUP (id integer primary key, menu_id integer not null, display_name text, description text, products text,"
                +" FOREIGN KEY(menu_id) REFERENCES MENU(id));");

        // The key (product_group_id, attribute_set_id) links a set to a group at most once. The
        // priority value orders the sets within one group.
        db.execSQL("CREATE TABLE PRODUCT_GROUPS_ATTRIBUTE_SETS (product_group_id integer not null, attribute_set_id integer not null, priority integer not null,"
                + " FOREIGN KEY (product_group_id) REFERENCES PRODUCT_GROUP(id),PRIMARY KEY (product_group_id, attribute_set_id));");

        db.execSQL("ALTER TABLE PRODUCT ADD COLUMN attributes text;");


        // Renaming frees the name PAGES_PRODUCTS so the table can be recreated with the new type
        // column in its key.
        db.execSQL("ALTER TABLE PAGES_PRODUCTS RENAME TO PAGES_PRODUCTS_OLD;");

        // Because type is part of the key, the same id can sit on a page once for each type value.
        db.execSQL("CREATE TABLE PAGES_PRODUCTS (id integer not null, page_id integer not null, position integer not null, type integer not null default 0," +
                " FOREIGN KEY (page_id) REFERENCES PAGE(id), PRIMARY KEY (id, page_id, type));");

        // The old product_id becomes id, and type takes its default of 0 for every copied entry.
        // Each (product_id, page_id) pair in the old table must be unique, or the INSERT fails on
        // the new key (id, page_id, 0).
        db.execSQL("INSERT INTO PAGES_PRODUCTS (id, page_id, position) SELECT product_id, page_id, position FROM PAGES_PRODUCTS_OLD;");

        db.execSQL("DROP TABLE PAGES_PRODUCTS_OLD;");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db)
    {
        // The drop-then-create pair defines delete_page against the rebuilt PAGES_PRODUCTS,
        // clearing a page's entries of every type before the page row goes.
        db.execSQL("DROP TRIGGER IF EXISTS delete_page;");
        db.execSQL("CREATE TRIGGER delete_page BEFORE DELETE ON PAGE BEGIN " +
        " DELETE FROM PAGES_PRODUCTS WHERE page_id = old.id; END;");

        // There is no DROP before this CREATE, so the upgrade expects no delete_product_group
        // trigger to exist yet. CREATE TRIGGER fails on a name that is taken.
        db.execSQL("CREATE TRIGGER delete_product_group BEFORE DELETE ON PRODUCT_GROUP BEGIN " +
        " DELETE FROM PRODUCT_GROUPS_ATTRIBUTE_SETS WHERE product_group_id = old.id; END;");

        db.execSQL("DROP TRIGGER IF EXISTS delete_menu;");
        // Attribute tables and product groups are cleared before PRODUCT. Each PRODUCT_GROUP row
        // deleted here fires delete_product_group in turn, so that group's attribute-set links are
        // removed as well.
        db.execSQL("CREATE TRIGGER delete_menu BEFORE DELETE ON MENU BEGIN " +
        " DELETE FROM PRODUCT_ATTRIBUTE WHERE menu_id = old.id; " +
        " DELETE FROM PRODUCT_ATTRIBUTE_SET WHERE menu_id = old.id; " +
        " DELETE FROM PRODUCT_GROUP WHERE menu_id = old.id; " +
        " DELETE FROM PRODUCT WHERE menu_id = old.id; " +
        " DELETE FROM CATEGORY WHERE menu_id = old.id; " +
        " DELETE FROM LOCATIONS_MENUS WHERE menu_id = old.id; " +
        " DELETE FROM MENU_RECEIPT_OPTIONS WHERE menu_id = old.id; " +
        " DELETE FROM MENU_TENDER_TYPES WHERE menu_id = old.id; " +
        " DELETE FROM TAB WHERE menu_id = old.id; " +
        " DELETE FROM CLOUD_TAB WHERE menu_id = old.id; END;");

        //clean roll back for company
        db.execSQL("DROP TRIGGER IF EXISTS delete_company;");
        // PRODUCT_ATTRIBUTE, PRODUCT_ATTRIBUTE_SET and PRODUCT_GROUP are now in the list, so a
        // company delete empties them too. PRODUCT_GROUPS_ATTRIBUTE_SETS rows go through the
        // nested delete_product_group trigger.
        db.execSQL("CREATE TRIGGER delete_company BEFORE DELETE ON COMPANY BEGIN " +
        " DELETE FROM LOADED_FUNDS_SPONSOR; " +
        " DELETE FROM CASHLESS_TAG_OPEN_LOOP; " +
        " DELETE FROM CASHLESS_TAG_PATRON_LOADED_FUNDS; " +
        " DELETE FROM CASHLESS_TAG_SPONSOR_LOADED_FUNDS; " +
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
        " DELETE FROM LOCATIONS_USERS; "+
        " DELETE FROM LOCATION_GROUPS_LOCATIONS; " +
        " DELETE FROM LOCATION; " +
        " DELETE FROM USER; " +
        " DELETE FROM COMPANIES_LOCATION_GROUPS; " +
        " DELETE FROM LAST_UPDATED_DATE; " +
        " DELETE FROM LOCATION_GROUP; END;");
    }
}
