/*
 * Adds an ITEM_TOKEN_PROMOTIONS table tied to location groups and a product_catalog_id column on
 * PRODUCT. It then redefines delete_location_group so that removing a group also removes its
 * item-token promotions.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddItemTokenByProductPromotions extends AndroidDatabaseUpgrade
{
    @Override
    protected void upgradeTables(SQLiteDatabase db)
    {
        // product_catalog_ids is stored as a single text value per promotion, so the promotion
        // table has no separate link table to products.
        db.execSQL("CREATE TABLE ITEM_TOKEN_PROMOTIONS (id integer primary key, location_group_id integer not null, name text not null, status integer not null default 0,"
                + " redemption_rule integer not null, product_catalog_ids text not null, FOREIGN KEY(location_group_id) REFERENCES LOCATION_GROUP(id));");

        // Every existing product gets the default 0 as its product_catalog_id.
        db.execSQL("ALTER TABLE PRODUCT ADD COLUMN product_catalog_id text not null default 0;");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db)
    {
        db.execSQL("DROP TRIGGER IF EXISTS delete_location_group;");
        // The new trigger body repeats the four earlier deletes, because CREATE TRIGGER replaces
        // the whole body. Leaving one out would stop that cleanup when a group is deleted.
        db.execSQL("CREATE TRIGGER delete_location_group BEFORE DELETE ON LOCATION_GROUP BEGIN " +
        " DELETE FROM CASHLESS_TAG WHERE location_group_id = old.id; " +
        " DELETE FROM CLOUD_TAB WHERE location_group_id = old.id; " +
        " DELETE FROM LOADED_FUNDS_SPONSOR WHERE location_group_id = old.id; " +
        " DELETE FROM PROMOTION_COUPON_CONFIG WHERE location_group_id = old.id; " +
        " DELETE FROM ITEM_TOKEN_PROMOTIONS WHERE location_group_id = old.id; END;");
    }
}
