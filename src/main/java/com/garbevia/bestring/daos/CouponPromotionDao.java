/*
 * Persists coupon configurations in PROMOTION_COUPON_CONFIG, writing the amount as the text of a
 * BigDecimal and parsing it back with the BigDecimal constructor. Inserts replace clashing rows,
 * updates change name and amount by id, and getQueryRestrictions filters by id and location group
 * when they are positive. getCouponsByLocationGroupIdAsMap reads every coupon of one location
 * group through getObject and indexes them by id.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.models.Coupon;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class CouponPromotionDao extends BaseDao<Coupon> {
    private static final String NAME_COLUMN = "name";
    private static final String AMOUNT_COLUMN = "amount";
    private static final String LOCATION_GROUP_ID_COLUMN = "location_group_id";

    public CouponPromotionDao(Context pContext) {
        super(pContext);
    }

    /**
     * A coupon has no child rows, so both child hooks in this class do nothing.
     */
    @Override
    protected void saveChildren(Coupon pObject, SQLiteDatabase pDatabase) throws SQLiteException {

    }

    @Override
    protected String getTableName() {
        return "PROMOTION_COUPON_CONFIG";
    }

    @Override
    protected String getInsertStatementString() {
        // INSERT OR REPLACE overwrites a row that clashes on a unique key; the four placeholders
        // follow the column order listed here.
        return "INSERT OR REPLACE INTO " + getTableName()
                +" ("
                +ID_COLUMN+","
                +NAME_COLUMN+","
                +AMOUNT_COLUMN+","
                +LOCATION_GROUP_ID_COLUMN
        +")"
                + " VALUES (?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(Coupon pObject, SQLiteStatement pStatement) {
        pStatement.bindLong(1, pObject.getId());
        pStatement.bindString(2, pObject.getName());
        // BigDecimal.toString keeps the scale, so 2.50 is stored as "2.50", and may use exponent
        // form such as "1E+3", which the constructor in getObject parses back to the same value.
        pStatement.bindString(3, pObject.getAmount().toString());
        pStatement.bindLong(4, pObject.getLocationGroupId());
    }

    @Override
    protected String getUpdateStatementString() {
        // Location group stays as inserted; the parameters are name, amount, then id.
        return "UPDATE " + getTableName()
                +" SET "
                + NAME_COLUMN + " = ?, "
                + AMOUNT_COLUMN + " = ?"
                + " WHERE "
                + ID_COLUMN + " = ?";
    }

    @Override
    protected void fillInUpdateStatement(Coupon pObject, SQLiteStatement pStatement) {
        pStatement.bindString(1, pObject.getName());
        pStatement.bindString(2, pObject.getAmount().toString());
        pStatement.bindLong(3, pObject.getId());
    }

    @Override
    protected void loadChildren(Coupon pObject) {

    }

    @Override
    protected Coupon getObject(Cursor pCursor) {
        Coupon returnValue = new Coupon();

        returnValue.setId(pCursor.getInt(pCursor.getColumnIndexOrThrow(ID_COLUMN)));
        returnValue.setName(pCursor.getString(pCursor.getColumnIndexOrThrow(NAME_COLUMN)));
        // The amount is read back as text, so the stored decimal value is kept exactly.
        returnValue.setAmount(new BigDecimal(pCursor.getString(pCursor.getColumnIndexOrThrow(AMOUNT_COLUMN))));
        returnValue.setLocationGroupId(pCursor.getLong(pCursor.getColumnIndexOrThrow(LOCATION_GROUP_ID_COLUMN)));

        return returnValue;
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(Coupon pObject) {
        SqlRestrictionsWrapper returnValue = new SqlRestrictionsWrapper();

        if(pObject.getId() > 0){
            returnValue.addRestriction(ID_COLUMN + " = ?");
            returnValue.addRestrictionValue(Long.toString(pObject.getId()));
        }

        if(pObject.getLocationGroupId() > 0){
            returnValue.addRestriction(LOCATION_GROUP_ID_COLUMN + " = ?");
            returnValue.addRestrictionValue(Long.toString(pObject.getLocationGroupId()));
        }

        return returnValue;
    }

    /**
     * Gets a {@link java.util.Map} keyed by the coupon ID to a {@link com.garbevia.bestring.models.Coupon} object with the coupons that match the location group ID restriction.
     *
     * @param locationGroupId The location group ID to restrict to the search.
     * @return A {@link java.util.Map} with the coupons. Empty if there isn't a single coupon in the location group ID.
     */
    public Map<Long, Coupon> getCouponsByLocationGroupIdAsMap(long locationGroupId) {

        Map<Long, Coupon> returnValue;
        // Every column is selected because getObject reads each one by name and would throw if any
        // were missing.
        String query = "select * from " +
                getTableName() +
                " where " + LOCATION_GROUP_ID_COLUMN + " = ?;";
        String[] queryArgs = {String.valueOf(locationGroupId)};
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, queryArgs);

            // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
            // skipped.
            cursor.moveToFirst();
            returnValue = new HashMap<>();
            while (!cursor.isAfterLast()) {

                Coupon coupon = getObject(cursor);
                // Keys are the coupon ids, so two rows with the same id leave only the later one
                // in the map.
                returnValue.put(coupon.getId(), coupon);

                cursor.moveToNext();
            }
            cursor.close();
        } finally {
            db.close();
        }

        return returnValue;
    }
}
