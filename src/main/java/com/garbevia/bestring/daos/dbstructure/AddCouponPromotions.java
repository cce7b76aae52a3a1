/*
 * Adds coupon promotions: a PROMOTION_COUPON_CONFIG table tied to location groups, coupon settings
 * on MENU_TENDER_TYPES, and a rebuilt MENU table. MENU is rebuilt by rename, create, copy, drop,
 * so existing menus keep their ids and values under the new definition. The delete_location_group
 * trigger is then redefined so that removing a group also removes its coupon configs.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddCouponPromotions extends AndroidDatabaseUpgrade
{
    @Override
    protected void upgradeTables(SQLiteDatabase db)
    {
        // Each coupon config belongs to one location group through location_group_id, which is the
        // column the delete_location_group trigger below matches on.
        db.execSQL("CREATE TABLE PROMOTION_COUPON_CONFIG (id integer primary key, location_group_id integer not null, name text not null, amount real not null," +
                " FOREIGN KEY (location_group_id) REFERENCES LOCATION_GROUP(id));");

        // Renaming frees the name MENU for the new definition. The old rows stay readable as
        // MENU_OLD until the copy.
        db.execSQL("ALTER TABLE MENU RENAME TO MENU_OLD;");

        db.execSQL("CREATE TABLE MENU (id integer primary key, name text not null, tip_enabled integer not null, tip_display_type integer not null, tip_button_values text not null default '[1,5,10]'," +
                "tip_percentage_values text not null default '[15,20,25]',tab_enabled integer not null, cloud_tab_enabled integer not null default 0, service_fee_enabled integer not null, service_fee_tax_rate real, currency integer not null, employee_discount_percentage real not null, tax_inclusive integer not null, inclusive_tax_rate real, order_sending_type integer not null, open_cash_drawer_payment_type text not null, admin_code text not null, cashless_admin_code text not null, void_admin_code text not null default '');");

        // The copy lists every column of the new definition, so MENU_OLD must already have all
        // nineteen, including cloud_tab_enabled and void_admin_code. If any is missing, the INSERT
        // fails. The defaults declared above therefore apply only to menus inserted later.
        db.execSQL("INSERT INTO MENU (id,name,tip_enabled,tip_display_type,tip_button_values,tip_percentage_values,tab_enabled,cloud_tab_enabled,service_fee_enabled," +
                "service_fee_tax_rate,currency,employee_discount_percentage,tax_inclusive,inclusive_tax_rate,order_sending_type,open_cash_drawer_payment_type,admin_code,cashless_admin_code,void_admin_code) " +
                "SELECT id,name,tip_enabled,tip_display_type,tip_button_values,tip_percentage_values,tab_enabled,cloud_tab_enabled,service_fee_enabled," +
                "service_fee_tax_rate,currency,employee_discount_percentage,tax_inclusive,inclusive_tax_rate,order_sending_type,open_cash_drawer_payment_type,admin_code,cashless_admin_code,void_admin_code FROM MENU_OLD;");


        // MENU_OLD is dropped only after its rows have been copied into the new MENU.
        db.execSQL("DROP TABLE MENU_OLD;");

        // Existing tender rows get coupon_enabled 0 and an empty allowed_coupon_ids string, so
        // coupons start off everywhere.
        db.execSQL("ALTER TABLE MENU_TENDER_TYPES ADD COLUMN coupon_enabled integer not null default 0");
        db.execSQL("ALTER TABLE MENU_TENDER_TYPES ADD COLUMN allowed_coupon_ids text not null default ''");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db)
    {
        // CREATE TRIGGER defines the whole body, so the earlier deletes for cashless tags, cloud
        // tabs and sponsors are repeated next to the new coupon-config delete.
        db.execSQL("DROP TRIGGER IF EXISTS delete_location_group;");
        db.execSQL("CREATE TRIGGER delete_location_group BEFORE DELETE ON LOCATION_GROUP BEGIN " +
        " DELETE FROM CASHLESS_TAG WHERE location_group_id = old.id; " +
        " DELETE FROM CLOUD_TAB WHERE location_group_id = old.id; " +
        " DELETE FROM LOADED_FUNDS_SPONSOR WHERE location_group_id = old.id; " +
        " DELETE FROM PROMOTION_COUPON_CONFIG WHERE location_group_id = old.id; END;");
    }
}
