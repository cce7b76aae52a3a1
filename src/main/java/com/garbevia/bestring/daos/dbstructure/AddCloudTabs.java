/*
 * Upgrade step that adds a cloud_tab_enabled flag to MENU, defaulting to 0, and a CLOUD_TAB table
 * tied to a location and a menu. Its triggers delete the cloud tabs of a location or a menu when
 * that row is deleted. delete_menu is rebuilt so it also clears products, categories, location
 * links, receipt options, tender types and tabs.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddCloudTabs extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        //Add cloud tab enabled column
        db.execSQL("ALTER TABLE MENU ADD COLUMN cloud_tab_enabled integer not null default 0");

        //Cloud Tab table
        db.execSQL("CREATE TABLE CLOUD_TAB (id integer primary key, order_id integer not null, location_id integer not null, menu_id integer not null, name text not null, status integer not null, icon_id integer not null, total_items_count integer not null, total number not null, locked number not null, FOREIGN KEY (location_id) REFERENCES LOCATION(id), FOREIGN KEY (menu_id) REFERENCES MENU(id));");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        //Remove cloud tabs on location delete
        db.execSQL("CREATE TRIGGER delete_location BEFORE DELETE ON LOCATION BEGIN" +
                "  DELETE FROM CLOUD_TAB WHERE location_id = old.id;" +
                " END;");

        //Remove products, categories, tabs, etc. on menu delete
        db.execSQL("DROP TRIGGER IF EXISTS delete_menu;");
        // The earlier delete_menu is dropped first because a trigger name can exist only once. The
        // BEFORE DELETE body runs for each menu row removed and matches child rows on old.id.
        db.execSQL("CREATE TRIGGER delete_menu BEFORE DELETE ON MENU BEGIN" +
                "  DELETE FROM PRODUCT WHERE menu_id = old.id;" +
                "  DELETE FROM CATEGORY WHERE menu_id = old.id;" +
                "  DELETE FROM LOCATIONS_MENUS WHERE menu_id = old.id;" +
                "  DELETE FROM MENU_RECEIPT_OPTIONS WHERE menu_id = old.id;" +
                "  DELETE FROM MENU_TENDER_TYPES WHERE menu_id = old.id;" +
                "  DELETE FROM TAB WHERE menu_id = old.id;" +
                "  DELETE FROM CLOUD_TAB WHERE menu_id = old.id;" +
                " END;");
    }
}
