/*
 * Keeps three date strings in LAST_UPDATED_DATE for the users, credit card list and cashless tag
 * list, filed under a company id and location group id. Insert, update and query restrictions all
 * identify a row by that pair, and no separate id is read or written. The dates are stored and
 * returned as plain strings, and nothing here parses them.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.models.LastUpdatedDate;

public class LastUpdatedDateDao extends BaseDao<LastUpdatedDate> {

    public LastUpdatedDateDao(Context context) {
        super(context);
    }

    private static final String COMPANY_ID_COLUMN = "company_id";
    private static final String LOCATION_GROUP_ID_COLUMN = "location_group_id";
    private static final String USERS_DATE_COLUMN = "users";
    /**
     * This constant and the next one are column names too, despite lacking the COLUMN suffix.
     */
    private static final String CREDIT_CARD_LIST_DATE = "credit_card_list";
    private static final String CASHLESS_TAG_LIST_DATE = "cashless_tag_list";

    @Override
    protected String getInsertStatementString() {
        String sql = "INSERT OR REPLACE INTO " + getTableName() + " ("
                + COMPANY_ID_COLUMN + ","
                + LOCATION_GROUP_ID_COLUMN + ","
                + USERS_DATE_COLUMN + ","
                + CREDIT_CARD_LIST_DATE + ","
                + CASHLESS_TAG_LIST_DATE
                + ") VALUES (?,?,?,?,?)";
        return sql;
    }

    @Override
    protected void fillInInsertStatement(LastUpdatedDate object, SQLiteStatement insertStatement) {
        insertStatement.bindLong(1, object.getCompanyId());
        insertStatement.bindLong(2, object.getLocationGroupId());
        // Null dates are stored as empty strings on insert. The update binds them without this
        // guard, and SQLiteStatement.bindString throws IllegalArgumentException for a null value.
        insertStatement.bindString(3, object.getUsersDate() == null ? "" : object.getUsersDate());
        insertStatement.bindString(4, object.getCreditCardListDate() == null ? "" : object.getCreditCardListDate());
        insertStatement.bindString(5, object.getCashlessTagListDate() == null ? "" : object.getCashlessTagListDate());
    }

    @Override
    protected String getUpdateStatementString() {
        String sql = "UPDATE " + getTableName() + " SET "
                + USERS_DATE_COLUMN + " = ?, "
                + CREDIT_CARD_LIST_DATE + " = ?, "
                + CASHLESS_TAG_LIST_DATE + " = ? "
                + " WHERE " + COMPANY_ID_COLUMN + " = ? AND " + LOCATION_GROUP_ID_COLUMN + " = ?";

        return sql;
    }

    @Override
    protected void fillInUpdateStatement(LastUpdatedDate object, SQLiteStatement updateStatement) {
        updateStatement.bindString(1, object.getUsersDate());
        updateStatement.bindString(2, object.getCreditCardListDate());
        updateStatement.bindString(3, object.getCashlessTagListDate());
        updateStatement.bindLong(4, object.getCompanyId());
        updateStatement.bindLong(5, object.getLocationGroupId());
    }

    @Override
    protected LastUpdatedDate getObject(Cursor cursor) {
        LastUpdatedDate object = new LastUpdatedDate();
        object.setCompanyId(cursor.getLong(cursor.getColumnIndexOrThrow(COMPANY_ID_COLUMN)));
        object.setLocationGroupId(cursor.getLong(cursor.getColumnIndexOrThrow(LOCATION_GROUP_ID_COLUMN)));
        object.setUsersDate(cursor.getString(cursor.getColumnIndexOrThrow(USERS_DATE_COLUMN)));
        object.setCreditCardListDate(cursor.getString(cursor.getColumnIndexOrThrow(CREDIT_CARD_LIST_DATE)));
        object.setCashlessTagListDate(cursor.getString(cursor.getColumnIndexOrThrow(CASHLESS_TAG_LIST_DATE)));
        return object;
    }

    @Override
    protected void loadChildren(LastUpdatedDate object) {}

    @Override
    protected void saveChildren(LastUpdatedDate object, SQLiteDatabase db) throws SQLiteException {}

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(LastUpdatedDate object) {
        // Both conditions are always added, even for zero. With company 5 and group 2, the values
        // are "5" and "2". A model with company 0 matches rows whose company_id is 0 rather than
        // every company.
        SqlRestrictionsWrapper wrapper = new SqlRestrictionsWrapper();
        wrapper.addRestriction(COMPANY_ID_COLUMN + " = ?");
        wrapper.addRestrictionValue(Long.toString(object.getCompanyId()));
        wrapper.addRestriction(LOCATION_GROUP_ID_COLUMN + " = ?");
        wrapper.addRestrictionValue(Long.toString(object.getLocationGroupId()));
        return wrapper;
    }

    @Override
    protected String getTableName() {
        return "LAST_UPDATED_DATE";
    }
}
