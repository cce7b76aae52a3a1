/*
 * Adds cash-discount settings to MENU_TENDER_TYPES and LOCATION_GROUP, then converts stored money
 * amounts in six tables from numeric to text columns. Each conversion renames the table to an _OLD
 * name, creates the table again under its original name with the new types, copies every row with
 * CAST(... AS TEXT) on the amount columns, and drops the _OLD table. The order matters: the copy
 * needs both tables present, and dropping earlier would lose the rows.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddMultipleDiscounts extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        // These added columns are NOT NULL with defaults, so existing tender rows start with the
        // discount flag at 0 and a percentage of 0.
        db.execSQL("ALTER TABLE MENU_TENDER_TYPES ADD COLUMN cash_discount_enabled integer not null default 0");

        db.execSQL("ALTER TABLE MENU_TENDER_TYPES ADD COLUMN cash_discount_percentage real not null default 0");

        db.execSQL("ALTER TABLE LOCATION_GROUP ADD COLUMN cash_discount_display_name_enabled integer not null default 0");

        db.execSQL("ALTER TABLE LOCATION_GROUP ADD COLUMN cash_discount_display_name real not null default 0");

        //**********************************
        //Amount type conversion - PromotionCouponConfig.java
        //**********************************
        db.execSQL("ALTER TABLE PROMOTION_COUPON_CONFIG RENAME TO PROMOTION_COUPON_CONFIG_OLD;");

        // SQLite's ALTER TABLE cannot change a column's type, hence the rebuild, with amount now
        // declared text.
        db.execSQL("CREATE TABLE PROMOTION_COUPON_CONFIG (id integer primary key, location_group_id integer not null, name text not null, amount text not null, FOREIGN KEY (location_group_id) REFERENCES LOCATION_GROUP(id));");

        // The column list is explicit, so each row keeps its id; CAST turns a stored number such
        // as 2.5 into the text '2.5'.
        db.execSQL("INSERT INTO PROMOTION_COUPON_CONFIG (id, location_group_id, name, amount) SELECT id, location_group_id, name, CAST(amount AS TEXT) FROM  PROMOTION_COUPON_CONFIG_OLD;");

        // Until this drop runs, the original rows still sit in PROMOTION_COUPON_CONFIG_OLD.
        db.execSQL("DROP TABLE PROMOTION_COUPON_CONFIG_OLD;");

        //**********************************
        //Amount type conversion - HistoricalOrder.java
        //**********************************
        db.execSQL("ALTER TABLE HISTORICAL_ORDER RENAME TO HISTORICAL_ORDER_OLD;");

        // Same rebuild for orders: total becomes text, while order_id keeps its unique constraint
        // and id stays autoincrement.
        db.execSQL("CREATE TABLE HISTORICAL_ORDER (id integer primary key autoincrement, order_id text not null unique, order_json text not null, menu_id integer not null, location_id integer not null, status integer not null, timestamp integer not null, total text not null, type integer not null default 0 , FOREIGN KEY(menu_id) REFERENCES MENU(id), FOREIGN KEY(location_id) REFERENCES LOCATION(id));");

        // Copying id explicitly keeps each order's existing id instead of having new ones issued.
        db.execSQL("INSERT INTO HISTORICAL_ORDER (id, order_id, order_json, menu_id, location_id, status, timestamp, total, type) SELECT id, order_id, order_json, menu_id, location_id, status, timestamp, CAST(total AS TEXT), type FROM  HISTORICAL_ORDER_OLD;");

        db.execSQL("DROP TABLE HISTORICAL_ORDER_OLD;");

        //**********************************
        //Amount type conversion - HistoricalOrderPayment.java
        //**********************************
        db.execSQL("ALTER TABLE HISTORICAL_ORDER_PAYMENT RENAME TO HISTORICAL_ORDER_PAYMENT_OLD;");

        // Payment amount becomes text; email, uid and credit_card_name are declared with nocase
        // collation, so comparisons on them ignore case.
        db.execSQL("CREATE TABLE HISTORICAL_ORDER_PAYMENT (id integer primary key autoincrement, historical_order_id integer not null, type integer not null, amount text not null, email text collate nocase, uid text collate nocase, credit_card_name text collate nocase, credit_card_last_four text, signature text,FOREIGN KEY (historical_order_id) REFERENCES HISTORICAL_ORDER(order_id));");

        // Every column is copied across unchanged except amount, which is cast to text.
        db.execSQL("INSERT INTO HISTORICAL_ORDER_PAYMENT (id, historical_order_id, type, amount, email, uid, credit_card_name, credit_card_last_four, signature) SELECT id, historical_order_id, type, CAST(amount AS TEXT), email, uid, credit_card_name, credit_card_last_four, signature FROM  HISTORICAL_ORDER_PAYMENT_OLD;");

        db.execSQL("DROP TABLE HISTORICAL_ORDER_PAYMENT_OLD;");

        //**********************************
        //Amount type conversion - CashlessTagSponsorLoadedFunds.java
        //**********************************
        db.execSQL("ALTER TABLE CASHLESS_TAG_SPONSOR_LOADED_FUNDS RENAME TO CASHLESS_TAG_SPONSOR_LOADED_FUNDS_OLD;");

        // For sponsor-loaded funds on a tag, both original_amount and balance become text.
        db.execSQL("CREATE TABLE CASHLESS_TAG_SPONSOR_LOADED_FUNDS (id integer primary key, cashless_tag_id integer not null, sponsor_id integer not null, email text not null, original_amount text not null, balance text not null, FOREIGN KEY (cashless_tag_id) REFERENCES CASHLESS_TAG(id));");

        // Two casts here: a row with balance 7.25 lands as '7.25'.
        db.execSQL("INSERT INTO CASHLESS_TAG_SPONSOR_LOADED_FUNDS (id, cashless_tag_id, sponsor_id, email, original_amount, balance) SELECT id, cashless_tag_id, sponsor_id, email, CAST(original_amount AS TEXT), CAST(balance AS TEXT) FROM  CASHLESS_TAG_SPONSOR_LOADED_FUNDS_OLD;");

        db.execSQL("DROP TABLE CASHLESS_TAG_SPONSOR_LOADED_FUNDS_OLD;");

        //**********************************
        //Amount type conversion - Tab.java
        //**********************************
        db.execSQL("ALTER TABLE TAB RENAME TO TAB_OLD;");

        // tab_total becomes text, while tips remains declared real in the new table.
        db.execSQL("CREATE TABLE TAB (id integer primary key autoincrement, location_id integer not null, menu_id integer not null, name text not null, status integer not null, tips real not null, service_fee_rate integer not null, service_fee_tax_rate real not null, tab_total text, items_total_count integer, magtek_payment text, emv_payment text, open_timestamp integer not null, close_timestamp integer, FOREIGN KEY(menu_id) REFERENCES MENU(id), FOREIGN KEY(location_id) REFERENCES LOCATION(id));");

        // tips is cast to text but goes into a real column, where SQLite's type affinity turns a
        // numeric-looking string such as '3.5' back into the real 3.5.
        db.execSQL("INSERT INTO TAB (id, location_id, menu_id, name, status, tips, service_fee_rate, service_fee_tax_rate, tab_total, items_total_count, magtek_payment, emv_payment, open_timestamp, close_timestamp) SELECT id, location_id, menu_id, name, status, CAST(tips AS TEXT), service_fee_rate, service_fee_tax_rate, CAST(tab_total AS TEXT), items_total_count, magtek_payment, emv_payment, open_timestamp, close_timestamp FROM  TAB_OLD;");

        db.execSQL("DROP TABLE TAB_OLD;");

        //**********************************
        //Amount type conversion - TabProduct.java
        //**********************************
        db.execSQL("ALTER TABLE TAB_PRODUCTS RENAME TO TAB_PRODUCTS_OLD;");

        // product_price and unit_price become text, and a new discounts column is added with
        // default '[]'.
        db.execSQL("CREATE TABLE TAB_PRODUCTS (id integer primary key autoincrement, tab_id integer not null, product_id integer not null, product_display_name text not null, product_price text not null, product_tax_rate real not null, counter integer not null, status integer not null, discount_percentage real default 0, discounts text not null default '[]', unit_price text not null, adding_timestamps text not null, FOREIGN KEY(tab_id) REFERENCES TAB(id), FOREIGN KEY(product_id) REFERENCES PRODUCT(id));");

        // discounts is absent from the column list, so every copied row takes the '[]' default.
        db.execSQL("INSERT INTO TAB_PRODUCTS (id, tab_id, product_id, product_display_name, product_price, product_tax_rate, counter, status, discount_percentage, unit_price, adding_timestamps) SELECT id, tab_id, product_id, product_display_name, CAST(product_price AS TEXT), product_tax_rate, counter, status, discount_percentage, CAST(unit_price AS TEXT), adding_timestamps FROM  TAB_PRODUCTS_OLD;");

        db.execSQL("DROP TABLE TAB_PRODUCTS_OLD;");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        //No triggers to update.
    }
}
