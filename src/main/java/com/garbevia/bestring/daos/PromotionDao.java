/*
 * Persists Promotion objects in the LOADED_FUNDS_SPONSOR table, keyed by id and grouped by
 * location_group_id, by supplying SQL text, parameter binding, row mapping and prototype filters
 * to BaseDao. Alongside those overrides, getPromotionsByLocationGroupIdAsMap runs its own query
 * and indexes the results by id. Updates change only the name, so a promotion's group stays fixed
 * once inserted.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.Promotion;

import java.util.HashMap;
import java.util.Map;

public class PromotionDao extends BaseDao<Promotion> {

    private static final String NAME_COLUMN = "name";
    private static final String LOCATION_GROUP_ID_COLUMN = "location_group_id";


    public PromotionDao(Context context) {
        super(context);
    }

    public PromotionDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    /**
     * INSERT OR REPLACE overwrites a row that collides on a unique key, such as an existing id,
     * instead of raising a constraint error.
     */
    @Override
    protected String getInsertStatementString() {
        StringBuilder insertStatement = new StringBuilder();
        insertStatement.append("INSERT OR REPLACE INTO ");
        insertStatement.append(getTableName());
        insertStatement.append(" (");
        insertStatement.append("id").append(",");
        insertStatement.append(NAME_COLUMN).append(",");
        insertStatement.append(LOCATION_GROUP_ID_COLUMN);
        insertStatement.append(") VALUES (?,?,?)");
        return insertStatement.toString();
    }

    @Override
    protected void fillInInsertStatement(Promotion obj, SQLiteStatement sqLiteStatement) {
        // Indexes 1 to 3 follow the column order of the insert string. bindString rejects a null
        // name.
        sqLiteStatement.bindLong(1, obj.getId());
        sqLiteStatement.bindString(2, obj.getName());
        sqLiteStatement.bindLong(3, obj.getLocationGroupId());
    }

    @Override
    protected String getUpdateStatementString() {
        StringBuilder updateStatement = new StringBuilder();
        updateStatement.append("UPDATE ");
        updateStatement.append(getTableName());
        updateStatement.append(" SET ");
        updateStatement.append(NAME_COLUMN).append(" = ?");
        updateStatement.append(" WHERE ");
        updateStatement.append("id").append(" = ?");
        return updateStatement.toString();
    }

    @Override
    protected void fillInUpdateStatement(Promotion obj, SQLiteStatement sqLiteStatement) {
        // The id binds to index 2 because the WHERE placeholder comes after the single SET
        // placeholder.
        sqLiteStatement.bindString(1, obj.getName());
        sqLiteStatement.bindLong(2, obj.getId());
    }

    @Override
    protected Promotion getObject(Cursor cursor) {
        Promotion lfs = new Promotion();
        lfs.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        lfs.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN)));
        lfs.setLocationGroupId(cursor.getLong(cursor.getColumnIndexOrThrow(LOCATION_GROUP_ID_COLUMN)));
        return lfs;
    }

    /**
     * Each positive field adds one equality restriction, with its value as a string, in
     * id-then-group order. With both fields zero, no restriction is added.
     */
    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(Promotion prototypeObj) {
        SqlRestrictionsWrapper sqlRestrictions = new SqlRestrictionsWrapper();
        if (prototypeObj.getId() > 0) {
            sqlRestrictions.addRestriction("id" + " = ?");
            sqlRestrictions.addRestrictionValue(Long.toString(prototypeObj.getId()));
        }
        if( prototypeObj.getLocationGroupId() > 0){
            sqlRestrictions.addRestriction(LOCATION_GROUP_ID_COLUMN + " = ?");
            sqlRestrictions.addRestrictionValue(Long.toString(prototypeObj.getLocationGroupId()));
        }
        return sqlRestrictions;
    }

    /**
     * Reads every promotion whose location_group_id equals groupId and returns them keyed by id.
     * An empty result gives an empty map.
     */
    public Map<Long, Promotion> getPromotionsByLocationGroupIdAsMap(long groupId){
        String query = "select * from " + getTableName() + " where " + LOCATION_GROUP_ID_COLUMN + " = ?;";
        String[] params = new String[] { String.valueOf(groupId) };
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, params);
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            Promotion promotion;
            Map<Long, Promotion> promotions = new HashMap<>();
            while (!cursor.isAfterLast()) {
                promotion = getObject(cursor);
                // Rows that share an id overwrite each other in the map, and the last row read
                // wins.
                promotions.put(promotion.getId(), promotion);
                cursor.moveToNext();
            }
            cursor.close();
            return promotions;
        } finally {
            // Closing in finally releases the database even if the query or the row mapping
            // throws.
            db.close();
        }
    }

    @Override
    protected String getTableName() {
        return "LOADED_FUNDS_SPONSOR";
    }

    /**
     * Promotions have no child records, so these hooks are empty.
     */
    @Override
    protected void loadChildren(Promotion model) {

    }

    @Override
    protected void saveChildren(Promotion model, SQLiteDatabase db) throws SQLiteException {

    }
}
