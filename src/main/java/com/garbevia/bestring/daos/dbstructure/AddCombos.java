/*
 * Upgrade step that adds a product class and rebuilds PRODUCT so that price is stored as text. It
 * also adds COMBO_SELECTION and a trigger that removes a product's combo selections before the
 * product is deleted.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddCombos extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        //Product class
        db.execSQL("ALTER TABLE PRODUCT ADD COLUMN product_class integer not null default 0");
        // This runs before the rebuild because the new PRODUCT table has no custom column. After
        // the copy, product_class 2 is all that remains of custom = 1.
        db.execSQL("UPDATE PRODUCT SET product_class = 2 where custom = 1");

        //Change price to text
        db.execSQL("ALTER TABLE PRODUCT RENAME TO PRODUCT_OLD;");
        db.execSQL("CREATE TABLE PRODUCT (id integer primary key, menu_id int not null, display_name text not null, description text, price text not null, tax_rate double not null, printer_type integer not null default 1, attributes text, product_class integer not null default 0, price_change text not null default '0',pc_suggested_price text not null default '0', FOREIGN KEY(menu_id) REFERENCES MENU(id));");
        // CAST turns a stored 2.5 into '2.5'. attributes, price_change and pc_suggested_price are
        // not copied, so copied rows get null, '0' and '0'.
        db.execSQL("INSERT INTO PRODUCT (id,menu_id,display_name,description,price,tax_rate,product_class,printer_type) SELECT id,menu_id,display_name,description,CAST(price AS TEXT),tax_rate,product_class,printer_type FROM PRODUCT_OLD;");
        db.execSQL("DROP TABLE PRODUCT_OLD;");

        //Combo selection table
        db.execSQL("CREATE TABLE COMBO_SELECTION (id integer primary key, product_id integer not null, display_text text not null, position integer not null, products text not null, FOREIGN KEY(product_id) REFERENCES PRODUCT(id));");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        //Delete combo selections
        db.execSQL("CREATE TRIGGER delete_product BEFORE DELETE ON PRODUCT BEGIN" +
                "  DELETE FROM COMBO_SELECTION WHERE product_id = old.id;" +
                " END;");
    }
}
