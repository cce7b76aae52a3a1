/*
 * Persists SponsorLoadedFunds rows in CASHLESS_TAG_SPONSOR_LOADED_FUNDS; each row links a cashless
 * tag to a sponsor and holds an email, an original amount and a balance. Money values stay exact
 * because they are stored as BigDecimal text and parsed back in getObject. In getQueryRestrictions
 * a positive id overrides the tag and sponsor filters. Updates rewrite only the email and the
 * amounts, so the tag and sponsor links set at insert stay fixed.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.cashless.SponsorLoadedFunds;

import java.math.BigDecimal;

public class SponsorLoadedFundsDao extends BaseDao<SponsorLoadedFunds> {

    private static final String CASHLESS_TAG_ID = "cashless_tag_id";
    private static final String SPONSOR_ID_COLUMN = "sponsor_id";
    private static final String EMAIL_COLUMN = "email";
    private static final String ORIGINAL_AMOUNT_COLUMN = "original_amount";
    private static final String BALANCE_COLUMN = "balance";

    public SponsorLoadedFundsDao(Context context) {
        super(context);
    }

    public SponsorLoadedFundsDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getInsertStatementString() {
        StringBuilder insertStatement = new StringBuilder();
        // REPLACE INTO is SQLite's short form of INSERT OR REPLACE, so a row colliding on a unique
        // key such as id is overwritten.
        insertStatement.append("REPLACE INTO ");
        insertStatement.append(getTableName());
        insertStatement.append(" (");
        insertStatement.append("id").append(",");
        insertStatement.append(CASHLESS_TAG_ID).append(",");
        insertStatement.append(SPONSOR_ID_COLUMN).append(",");
        insertStatement.append(EMAIL_COLUMN).append(",");
        insertStatement.append(ORIGINAL_AMOUNT_COLUMN).append(",");
        insertStatement.append(BALANCE_COLUMN);
        insertStatement.append(") VALUES (?,?,?,?,?,?)");
        return insertStatement.toString();
    }

    @Override
    protected void fillInInsertStatement(SponsorLoadedFunds obj, SQLiteStatement sqLiteStatement) {
        sqLiteStatement.bindLong(1, obj.getId());
        sqLiteStatement.bindLong(2, obj.getCashlessTagId());
        sqLiteStatement.bindLong(3, obj.getSponsorId());
        // A null email is stored as an empty string, so getObject returns "" for it rather than
        // null.
        sqLiteStatement.bindString(4, obj.getEmail() == null ? "" : obj.getEmail());
        // Amounts are stored as BigDecimal.toString text, which keeps the scale. 10.50 is stored
        // as "10.50" and parsed back with scale 2, and a value printed in exponent form, such as
        // 1E+3, also parses back unchanged. Both amounts must be non-null.
        sqLiteStatement.bindString(5, obj.getOriginalAmount().toString());
        sqLiteStatement.bindString(6, obj.getBalance().toString());
    }

    /**
     * The SET clause covers three columns and the id placeholder is fourth, which matches the
     * indexes in fillInUpdateStatement.
     */
    @Override
    protected String getUpdateStatementString() {
        StringBuilder updateStatement = new StringBuilder();
        updateStatement.append("UPDATE ");
        updateStatement.append(getTableName());
        updateStatement.append(" SET ");
        updateStatement.append(EMAIL_COLUMN).append(" = ?, ");
        updateStatement.append(ORIGINAL_AMOUNT_COLUMN).append(" = ?, ");
        updateStatement.append(BALANCE_COLUMN).append(" = ? ");
        updateStatement.append(" WHERE ");
        updateStatement.append("id").append(" = ? ");
        return updateStatement.toString();
    }

    @Override
    protected void fillInUpdateStatement(SponsorLoadedFunds obj, SQLiteStatement sqLiteStatement) {
        sqLiteStatement.bindString(1, obj.getEmail() == null ? "" : obj.getEmail());
        sqLiteStatement.bindString(2, obj.getOriginalAmount().toString());
        sqLiteStatement.bindString(3, obj.getBalance().toString());
        sqLiteStatement.bindLong(4, obj.getId());
    }

    @Override
    protected SponsorLoadedFunds getObject(Cursor cursor) {
        SponsorLoadedFunds lfs = new SponsorLoadedFunds();
        lfs.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        lfs.setCashlessTagId(cursor.getLong(cursor.getColumnIndexOrThrow(CASHLESS_TAG_ID)));
        lfs.setSponsorId(cursor.getLong(cursor.getColumnIndexOrThrow(SPONSOR_ID_COLUMN)));
        lfs.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(EMAIL_COLUMN)));
        // new BigDecimal throws NumberFormatException if the stored text is not a decimal number,
        // and NullPointerException on a null column value.
        lfs.setOriginalAmount(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(ORIGINAL_AMOUNT_COLUMN))));
        lfs.setBalance(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(BALANCE_COLUMN))));
        return lfs;
    }

    /**
     * A positive id alone selects the row, and the other fields are then ignored. Otherwise each
     * positive tag or sponsor id adds a restriction, in that order. Tag 5 and sponsor 9 give
     * cashless_tag_id = ? and sponsor_id = ? with values "5" then "9", and all fields zero give no
     * restriction.
     */
    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(SponsorLoadedFunds prototypeObj) {
        SqlRestrictionsWrapper sqlRestrictions = new SqlRestrictionsWrapper();
        if (prototypeObj.getId() > 0) {
            sqlRestrictions.addRestriction("id" + " = ?");
            sqlRestrictions.addRestrictionValue(Long.toString(prototypeObj.getId()));
        }
        else{
            if(prototypeObj.getCashlessTagId() > 0){
                sqlRestrictions.addRestriction(CASHLESS_TAG_ID + " = ?");
                sqlRestrictions.addRestrictionValue(Long.toString(prototypeObj.getCashlessTagId()));
            }
            if(prototypeObj.getSponsorId() > 0){
                sqlRestrictions.addRestriction(SPONSOR_ID_COLUMN + " = ?");
                sqlRestrictions.addRestrictionValue(Long.toString(prototypeObj.getSponsorId()));
            }
        }

        return sqlRestrictions;
    }

    @Override
    protected String getTableName() {
        return "CASHLESS_TAG_SPONSOR_LOADED_FUNDS";
    }

    /**
     * No child records belong to these rows, so both hooks are empty.
     */
    @Override
    protected void loadChildren(SponsorLoadedFunds model) {

    }

    @Override
    protected void saveChildren(SponsorLoadedFunds model, SQLiteDatabase db) throws SQLiteException {

    }
}
