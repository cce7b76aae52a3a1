/*
 * Adds item-token storage. It creates a per-tag token table tied to CASHLESS_TAG and adds two
 * token settings to MENU_TENDER_TYPES. It then rebuilds the delete_cashless_tag trigger so that
 * removing a tag also removes its token rows.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddItemTokens extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        // Each row records a quantity for one promotion_id and email against a single cashless
        // tag, linked through the foreign key to CASHLESS_TAG(id).
        db.execSQL("CREATE TABLE CASHLESS_TAG_ITEM_TOKEN (id integer primary key, cashless_tag_id integer not null, promotion_id integer not null, email text not null, quantity integer not null, FOREIGN KEY (cashless_tag_id) REFERENCES CASHLESS_TAG(id));");

        db.execSQL("ALTER TABLE MENU_TENDER_TYPES ADD COLUMN item_token_enabled integer not null default 0");
        db.execSQL("ALTER TABLE MENU_TENDER_TYPES ADD COLUMN allowed_item_token_promo_ids text not null default ''");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        // SQLite cannot edit a trigger body in place, so the trigger is dropped and recreated with
        // its full cleanup list, now including the token table.
        db.execSQL("DROP TRIGGER IF EXISTS delete_cashless_tag;");
        db.execSQL("CREATE TRIGGER delete_cashless_tag BEFORE DELETE ON CASHLESS_TAG BEGIN  DELETE FROM CASHLESS_TAG_OPEN_LOOP WHERE cashless_tag_id = old.id;  DELETE FROM CASLESS_TAG_PATRON_LOADED_FUNDS WHERE cashless_tag_id = old.id;  DELETE FROM CASHLESS_TAG_SPONSOR_LOADED_FUNDS WHERE cashless_tag_id = old.id;  DELETE FROM CASHLESS_TAG_ITEM_TOKEN WHERE cashless_tag_id = old.id; END;");
    }
}
