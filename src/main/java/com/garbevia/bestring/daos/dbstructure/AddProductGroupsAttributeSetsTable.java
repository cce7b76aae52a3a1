/*
 * Creates a join table linking product groups to attribute sets with a priority, keyed on the
 * pair. It also adds a trigger that deletes a group's links before the group row goes.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddProductGroupsAttributeSetsTable extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE PRODUCT_GROUPS_ATTRIBUTE_SETS (product_group_id integer not null, attribute_set_id integer not null, priority integer not null, FOREIGN KEY (product_group_id) REFERENCES PRODUCT_GROUP(id),PRIMARY KEY (product_group_id, attribute_set_id));");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        // This is a plain CREATE TRIGGER with no preceding DROP, so it fails if a trigger named
        // delete_product_group already exists.
        db.execSQL("CREATE TRIGGER delete_product_group BEFORE DELETE ON PRODUCT_GROUP BEGIN  DELETE FROM PRODUCT_GROUPS_ATTRIBUTE_SETS WHERE product_group_id = old.id; END;");
    }
}
