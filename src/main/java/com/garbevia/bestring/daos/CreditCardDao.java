/*
 * Keeps card records in CREDIT_CARD with no id column: a card is identified by its location group
 * together with its first six digits, last four digits, expiry month and expiry year. Updates
 * locate the row by those five values and change only email and status, and getQueryRestrictions
 * builds a filter from whichever of them a sample card has set. Status is stored by its enum
 * ordinal, and a missing email is written as an empty string.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.CreditCardStatus;
import com.garbevia.bestring.models.CreditCard;

public class CreditCardDao extends BaseDao<CreditCard>{
    private static final String LOCATION_GROUP_ID_COLUMN = "location_group_id";
    private static final String FIRST_SIX_COLUMN = "first_six";
    private static final String LAST_FOUR_COLUMN = "last_four";
    private static final String EXPIRY_MONTH_COLUMN = "expiry_month";
    private static final String EXPIRY_YEAR_COLUMN = "expiry_year";
    private static final String EMAIL_COLUMN = "email";
    private static final String STATUS_COLUMN = "status";

    public CreditCardDao(Context pContext) {
        super(pContext);
    }

    /**
     * A card has no child rows, so both child hooks in this class do nothing.
     */
    @Override
    protected void saveChildren(CreditCard pObject, SQLiteDatabase pDatabase) throws SQLiteException {

    }

    @Override
    protected String getTableName() {
        return "CREDIT_CARD";
    }

    @Override
    protected String getInsertStatementString() {
        // REPLACE INTO makes SQLite overwrite a row that clashes on a unique key instead of
        // failing; the seven placeholders follow the column order listed here.
        return "REPLACE INTO "+getTableName()
                +" ("+LOCATION_GROUP_ID_COLUMN+","+FIRST_SIX_COLUMN+","+LAST_FOUR_COLUMN
                +","+EXPIRY_MONTH_COLUMN+","+EXPIRY_YEAR_COLUMN+","+EMAIL_COLUMN+","+STATUS_COLUMN+") VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(CreditCard pObject, SQLiteStatement pStatement) {
        pStatement.bindLong(1,pObject.getLocationGroupId());
        pStatement.bindString(2,pObject.getFirstSix());
        pStatement.bindString(3,pObject.getLastFour());
        pStatement.bindString(4,pObject.getExpiryMonth());
        pStatement.bindString(5,pObject.getExpiryYear());
        // Android's bindString rejects null, so a null email is stored as an empty string, and
        // getObject then reads it back as empty rather than null.
        pStatement.bindString(6,pObject.getEmail() != null ? pObject.getEmail() : "");
        // Status is stored by ordinal, so reordering CreditCardStatus constants changes what
        // existing rows mean.
        pStatement.bindLong(7,pObject.getStatus().ordinal());
    }

    @Override
    protected String getUpdateStatementString() {
        // The WHERE clause uses the five identifying columns, bound as parameters 3 to 7 after the
        // new email and status.
        return "UPDATE "+getTableName()
                +" SET "+EMAIL_COLUMN+" = ?, "+STATUS_COLUMN+" = ? "
                +" WHERE "+LOCATION_GROUP_ID_COLUMN+" = ? "
                +" AND "+FIRST_SIX_COLUMN+" = ? "
                +" AND "+LAST_FOUR_COLUMN+" = ? "
                +" AND "+EXPIRY_MONTH_COLUMN+" = ? "
                +" AND "+EXPIRY_YEAR_COLUMN+" = ?";
    }

    @Override
    protected void fillInUpdateStatement(CreditCard pObject, SQLiteStatement pStatement) {
        pStatement.bindString(1,pObject.getEmail() != null ? pObject.getEmail() : "");
        pStatement.bindLong(2, pObject.getStatus().ordinal());
        pStatement.bindLong(3,pObject.getLocationGroupId());
        pStatement.bindString(4,pObject.getFirstSix());
        pStatement.bindString(5, pObject.getLastFour());
        pStatement.bindString(6, pObject.getExpiryMonth());
        pStatement.bindString(7, pObject.getExpiryYear());
    }

    @Override
    protected void loadChildren(CreditCard pObject) {

    }

    @Override
    protected CreditCard getObject(Cursor pCursor) {
        CreditCard returnValue = new CreditCard();

        returnValue.setLocationGroupId(pCursor.getLong(pCursor.getColumnIndexOrThrow(LOCATION_GROUP_ID_COLUMN)));
        returnValue.setFirstSix(pCursor.getString(pCursor.getColumnIndexOrThrow(FIRST_SIX_COLUMN)));
        returnValue.setLastFour(pCursor.getString(pCursor.getColumnIndexOrThrow(LAST_FOUR_COLUMN)));
        returnValue.setExpiryMonth(pCursor.getString(pCursor.getColumnIndexOrThrow(EXPIRY_MONTH_COLUMN)));
        returnValue.setExpiryYear(pCursor.getString(pCursor.getColumnIndexOrThrow(EXPIRY_YEAR_COLUMN)));
        returnValue.setEmail(pCursor.getString(pCursor.getColumnIndexOrThrow(EMAIL_COLUMN)));
        // A stored ordinal past the end of CreditCardStatus throws ArrayIndexOutOfBoundsException.
        returnValue.setStatus(CreditCardStatus.values()[pCursor.getInt(pCursor.getColumnIndexOrThrow(STATUS_COLUMN))]);

        return returnValue;
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(CreditCard pObject) {
        SqlRestrictionsWrapper returnValue = new SqlRestrictionsWrapper();

        if(pObject.getLocationGroupId() > 0){
            returnValue.addRestriction(LOCATION_GROUP_ID_COLUMN+" = ?");
            returnValue.addRestrictionValue(Long.toString(pObject.getLocationGroupId()));
        }

        if(pObject.getFirstSix() != null){
            returnValue.addRestriction(FIRST_SIX_COLUMN+" = ?");
            returnValue.addRestrictionValue(pObject.getFirstSix());
        }

        if(pObject.getLastFour() != null){
            returnValue.addRestriction(LAST_FOUR_COLUMN+" = ?");
            returnValue.addRestrictionValue(pObject.getLastFour());
        }

        if(pObject.getExpiryMonth() != null){
            returnValue.addRestriction(EXPIRY_MONTH_COLUMN+" = ?");
            returnValue.addRestrictionValue(pObject.getExpiryMonth());
        }

        if(pObject.getExpiryYear() != null){
            returnValue.addRestriction(EXPIRY_YEAR_COLUMN+" = ?");
            returnValue.addRestrictionValue(pObject.getExpiryYear());
        }

        return returnValue;
    }
}
