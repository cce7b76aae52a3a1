/*
 * Upgrade step that adds a reverse UID flag to location groups, a tag list field to
 * LAST_UPDATED_DATE and a CASHLESS_TAG table, and drops WRISTBAND. It also adds a trigger that
 * removes a location group's tags when that group is deleted.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddCashless extends AndroidDatabaseUpgrade {

    @Override
    protected void upgradeTables(SQLiteDatabase db) {
        //Add reverse UID enabled column
        db.execSQL("ALTER TABLE LOCATION_GROUP ADD COLUMN reverse_uid_enabled integer not null default 0");

        //Cashless Tag table
        db.execSQL("ALTER TABLE LAST_UPDATED_DATE ADD COLUMN cashless_tag_list text not null default ''");
        // The composite primary key lets one uid appear once per location group.
        db.execSQL("CREATE TABLE CASHLESS_TAG (uid text not null, location_group_id integer not null, email text not null, ol_status integer not null, ol_pin text not null, ol_patron_profile_id text, FOREIGN KEY (location_group_id) REFERENCES LOCATION_GROUP(id), PRIMARY KEY (uid, location_group_id));");
        // WRISTBAND is dropped without its rows being copied anywhere.
        db.execSQL("DROP TABLE WRISTBAND;");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db) {
        //Delete cashless tag on location group delete
        db.execSQL("CREATE TRIGGER delete_location_group BEFORE DELETE ON LOCATION_GROUP BEGIN" +
                "  DELETE FROM CASHLESS_TAG WHERE location_group_id = old.id;" +
                " END;");
    }
}
