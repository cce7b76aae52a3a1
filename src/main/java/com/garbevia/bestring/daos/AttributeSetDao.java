/*
 * Maps AttributeSet models to rows of the PRODUCT_ATTRIBUTE_SET table for BaseDao. The array of
 * attribute ids is stored as one text column and parsed back with Gson when read. findMapByExample
 * filters on id and menu id, reads the cursor into a map keyed by id, and always closes the
 * cursor. The child load and save hooks do nothing.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.AttributeSet;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AttributeSetDao extends BaseDao<AttributeSet> {

    private static final String MENU_ID_COLUMN = "menu_id";
    private static final String NAME_COLUMN = "name";
    private static final String ATTRIBUTES_COLUMN = "attributes";

    public AttributeSetDao(Context context) {
        super(context);
    }

    public AttributeSetDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getInsertStatementString() {
        // On a uniqueness conflict SQLite replaces the existing row with this one, not updating it
        // in place.
        return "INSERT OR REPLACE INTO " + getTableName()
                + " (id,menu_id,name,attributes) VALUES (?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(AttributeSet attributeSet, SQLiteStatement insertStatement) {
        insertStatement.bindLong(1, attributeSet.getId());
        insertStatement.bindLong(2, attributeSet.getMenuId());
        insertStatement.bindString(3, attributeSet.getName());
        // Arrays.toString turns ids 1, 2 and 3 into "[1, 2, 3]", which is also a valid JSON array,
        // so getObject can read it back with Gson. A null array becomes the text "null", and an
        // empty one becomes "[]".
        insertStatement.bindString(4, Arrays.toString(attributeSet.getAttributes()));
    }

    @Override
    protected String getUpdateStatementString() {
        // The update changes only the name and attributes. menu_id keeps its inserted value.
        return "UPDATE " + getTableName()
                + " SET name = ?, attributes = ?  WHERE id = ? ";
    }

    @Override
    protected void fillInUpdateStatement(AttributeSet attributeSet, SQLiteStatement updateStatement) {
        updateStatement.bindString(1, attributeSet.getName());
        updateStatement.bindString(2, Arrays.toString(attributeSet.getAttributes()));
        updateStatement.bindLong(3, attributeSet.getId());
    }

    @Override
    protected AttributeSet getObject(Cursor cursor) {
        AttributeSet attributeSet = new AttributeSet();

        attributeSet.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        attributeSet.setMenuId(cursor.getLong(cursor.getColumnIndexOrThrow(MENU_ID_COLUMN)));
        attributeSet.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN)));

        // Parsing "[1, 2, 3]" gives a Long array of three elements. The stored text "null" parses
        // to a null array, so a null written through the insert comes back as null.
        Gson gson = new Gson();
        String attributesJson = cursor.getString(cursor.getColumnIndexOrThrow(ATTRIBUTES_COLUMN));
        attributeSet.setAttributes(gson.fromJson(attributesJson, Long[].class));

        return attributeSet;
    }

    @Override
    protected void loadChildren(AttributeSet attributeSet) {

    }

    @Override
    protected void saveChildren(AttributeSet attributeSet, SQLiteDatabase db) throws SQLiteException {

    }

    /**
     * Only id and menu id values above 0 become restrictions, so an example with both at 0 adds
     * none. Unlike AttributeDao, the name is never used as a filter.
     */
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(AttributeSet example) {
        SqlRestrictionsWrapper wrapper = new SqlRestrictionsWrapper();

        if (example.getId() > 0) {
            wrapper.addRestriction("id = ?");
            wrapper.addRestrictionValue(Long.toString(example.getId()));

        }

        if (example.getMenuId() > 0) {
            wrapper.addRestriction(MENU_ID_COLUMN + " = ?");
            wrapper.addRestrictionValue(Long.toString(example.getMenuId()));
        }

        return wrapper;
    }

    public synchronized Map<Long, AttributeSet> findMapByExample(AttributeSet example)  {
        SqlRestrictionsWrapper wrapper = getQueryRestrictions(example);

        // The cursor is closed in the finally block whether or not getMap completes.
        Cursor cursor = getCursor(null,wrapper.getRestrictions(),wrapper.getRestrictionValues(),null,null,null,null);

        try {
            return getMap(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Starts at the cursor's current row without moving to the first row, so getCursor must leave
     * the cursor positioned there. A repeated id keeps the last row read.
     */
    protected synchronized Map<Long,AttributeSet> getMap(Cursor cursor) {
        Map<Long,AttributeSet> items = new HashMap<>();
        while (!cursor.isAfterLast()) {
            AttributeSet item = getObject(cursor);
            items.put(item.getId(), item);
            cursor.moveToNext();
        }
        return items;
    }

    @Override
    protected String getTableName() {
        return "PRODUCT_ATTRIBUTE_SET";
    }
}
