/*
 * Rebuilds MENU to introduce tax-by-payment settings and adds credit and open-loop surcharge
 * percentages to MENU_TENDER_TYPES. MENU is recreated through a rename, create, copy and drop
 * sequence. This lets the old tax_inclusive value be carried into menu_tax_type while the new
 * columns take their defaults.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddTaxTypeByPayment extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        //**********************************
        //Tax type by payment - Menu.java
        //**********************************
        db.execSQL("ALTER TABLE MENU RENAME TO MENU_OLD;");

        // The new MENU adds tax_by_payment_enabled and the cash and digital tax calculation types,
        // with defaults 0, -1 and -1; tax_inclusive is no longer declared.
        db.execSQL("CREATE TABLE MENU (id integer primary key, name text not null, tip_enabled integer not null, tip_display_type integer not null, tip_button_values text not null default '[1,5,10]',tip_percentage_values text not null default '[15,20,25]',tab_enabled integer not null, cloud_tab_enabled integer not null default 0, service_fee_enabled integer not null, service_fee_tax_rate real, currency integer not null, employee_discount_percentage real not null, tax_by_payment_enabled integer not null default 0, menu_tax_type integer not null, cash_tax_calculation_type integer not null default -1, digital_tax_calculation_type integer not null default -1, order_sending_type integer not null, open_cash_drawer_payment_type text not null, admin_code text not null, cashless_admin_code text not null, void_admin_code text not null default '', past_orders_manager_code_required integer not null default 0);");

        // the old tax_inclusive column becomes menu_tax_type
        db.execSQL("INSERT INTO MENU (id,name,tip_enabled,tip_display_type,tip_button_values,tip_percentage_values,tab_enabled,cloud_tab_enabled,service_fee_enabled,service_fee_tax_rate,currency,employee_discount_percentage,menu_tax_type,order_sending_type,open_cash_drawer_payment_type,admin_code,cashless_admin_code,void_admin_code,past_orders_manager_code_required) SELECT id,name,tip_enabled,tip_display_type,tip_button_values,tip_percentage_values,tab_enabled,cloud_tab_enabled,service_fee_enabled,service_fee_tax_rate,currency,employee_discount_percentage,tax_inclusive,order_sending_type,open_cash_drawer_payment_type,admin_code,cashless_admin_code,void_admin_code,past_orders_manager_code_required FROM MENU_OLD;");

        // The insert leaves out tax_by_payment_enabled and both calculation types, so every
        // migrated menu reads 0, -1 and -1 for them. Only after that copy is the old table
        // dropped.
        db.execSQL("DROP TABLE MENU_OLD;");

        //**********************************
        //Tax type by payment - MenuTenderType.java
        //**********************************
        db.execSQL("ALTER TABLE MENU_TENDER_TYPES ADD COLUMN credit_surcharge_percentage real not null default 0;");
        // Both percentages are NOT NULL reals defaulting to 0, so existing tender rows begin with
        // a surcharge percentage of 0.
        db.execSQL("ALTER TABLE MENU_TENDER_TYPES ADD COLUMN open_loop_surcharge_percentage real not null default 0;");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        //No triggers to update
    }
}
