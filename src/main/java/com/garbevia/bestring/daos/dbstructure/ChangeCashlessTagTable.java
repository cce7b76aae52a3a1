/*
 * Replaces CASHLESS_TAG with a new column set that includes optional ol_pin and
 * ol_patron_profile_id fields; the drop discards every stored tag.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class ChangeCashlessTagTable extends AndroidDatabaseUpgrade {
	@Override
	protected void upgradeTables(SQLiteDatabase database) {
		database.execSQL("DROP TABLE CASHLESS_TAG");
		database.execSQL("CREATE TABLE CASHLESS_TAG (id integer primary key, uid text not null, location_group_id integer not null, email text not null, ol_status integer not null, ol_pin text, ol_patron_profile_id integer, FOREIGN KEY (location_group_id) REFERENCES LOCATION_GROUP(id));");
		// Resets cashless_tag_list to an empty string in every LAST_UPDATED_DATE row, so that
		// value no longer describes the emptied table.
		database.execSQL("UPDATE LAST_UPDATED_DATE SET cashless_tag_list = '';");
	}

	@Override
	protected void upgradeTriggers(SQLiteDatabase database) {
	}
}
