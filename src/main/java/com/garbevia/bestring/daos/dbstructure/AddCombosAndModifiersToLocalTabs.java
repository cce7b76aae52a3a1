/*
 * Rebuilds TAB_PRODUCTS so that each tab line can also hold product, sub-product and modifier
 * JSON, then recreates the trigger that clears a tab's lines. upgradeTables moves the rows through
 * a temporary TAB_PRODUCTS_OLD table in four steps: rename, create, copy, drop. upgradeTriggers
 * then attaches delete_tab to TAB again.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddCombosAndModifiersToLocalTabs extends AndroidDatabaseUpgrade
{
    @Override
    protected void upgradeTables(SQLiteDatabase db)
    {
        //combo products and modifiers
        db.execSQL("ALTER TABLE TAB_PRODUCTS RENAME TO TAB_PRODUCTS_OLD;");
        db.execSQL("CREATE TABLE TAB_PRODUCTS (id integer primary key autoincrement, tab_id integer not null, product_id integer not null, product_display_name text not null, product_price text not null, product_tax_rate real not null, counter integer not null, status integer not null, discount_percentage real default 0, discounts text not null default '[]', unit_price text not null, product_json text not null default 'null', sub_products_json text not null default '[]', modifiers_json text not null default '[]', FOREIGN KEY(tab_id) REFERENCES TAB(id));");
        // The copy names only the older columns, so existing rows take the defaults: product_json
        // gets the string 'null', and sub_products_json and modifiers_json get '[]'. Copying id
        // keeps every existing line's key.
        db.execSQL("INSERT INTO TAB_PRODUCTS (id, tab_id, product_id, product_display_name, product_price, product_tax_rate, counter, status, discount_percentage, discounts,unit_price) SELECT id, tab_id, product_id, product_display_name, product_price, product_tax_rate, counter, status, discount_percentage, discounts,unit_price FROM  TAB_PRODUCTS_OLD;");
        // The old table is dropped only after the copy, so rows still exist in one of the two
        // tables if a step before this one fails.
        db.execSQL("DROP TABLE TAB_PRODUCTS_OLD;");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db)
    {
        // Dropping first lets the CREATE succeed whether or not delete_tab already exists. CREATE
        // TRIGGER fails on a name that is taken.
        db.execSQL("DROP TRIGGER IF EXISTS delete_tab;");
        db.execSQL("CREATE TRIGGER delete_tab BEFORE DELETE ON TAB BEGIN " +
        " DELETE FROM TAB_PRODUCTS WHERE tab_id = old.id; END;");
    }
}
