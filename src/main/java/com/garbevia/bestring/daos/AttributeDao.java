/*
 * Maps Attribute models to rows of the PRODUCT_ATTRIBUTE table by supplying BaseDao with SQL
 * strings, statement binding and cursor-to-object conversion. findMapByExample turns the set
 * fields of an example into query restrictions, opens a cursor through getCursor, and collects the
 * rows into a map keyed by id, closing the cursor afterwards. The child load and save hooks do
 * nothing.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.Attribute;

import java.util.HashMap;
import java.util.Map;

public class AttributeDao extends BaseDao<Attribute> {

    private static final String MENU_ID_COLUMN = "menu_id";
    private static final String NAME_COLUMN = "name";
    private static final String POSITION_COLUMN = "position";

    public AttributeDao(Context context) {
        super(context);
    }

    public AttributeDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getInsertStatementString() {
        // On a uniqueness conflict SQLite deletes the existing row and inserts this one, so saving
        // an attribute whose key already exists overwrites that row.
        return "INSERT OR REPLACE INTO " + getTableName()
                + " (id,menu_id,name,position) VALUES (?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(Attribute attribute, SQLiteStatement insertStatement) {
        // Bind indices are 1-based and follow the column order in the insert string: id, menu_id,
        // name, position.
        insertStatement.bindLong(1, attribute.getId());
        insertStatement.bindLong(2, attribute.getMenuId());
        insertStatement.bindString(3, attribute.getName());
        // A null position is stored as 0, and because getObject reads it back with getInt, it
        // returns as 0 and not null.
        insertStatement.bindLong(4, (attribute.getPosition() != null) ? attribute.getPosition() : 0);
    }

    @Override
    protected String getUpdateStatementString() {
        // Only name and position change on update, so an attribute cannot move to another menu
        // through this statement.
        return "UPDATE " + getTableName()
                + " SET name = ?,position = ?  WHERE id = ? ";
    }

    @Override
    protected void fillInUpdateStatement(Attribute attribute, SQLiteStatement updateStatement) {
        updateStatement.bindString(1, attribute.getName());
        updateStatement.bindLong(2, (attribute.getPosition() != null) ? attribute.getPosition() : 0);
        updateStatement.bindLong(3, attribute.getId());
    }

    @Override
    protected Attribute getObject(Cursor cursor) {
        Attribute attribute = new Attribute();

        attribute.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        attribute.setMenuId(cursor.getLong(cursor.getColumnIndexOrThrow(MENU_ID_COLUMN)));
        attribute.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN)));
        attribute.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow(POSITION_COLUMN)));

        return attribute;
    }

    @Override
    protected void loadChildren(Attribute attribute) {

    }

    @Override
    protected void saveChildren(Attribute attribute, SQLiteDatabase db) throws SQLiteException {

    }

    /**
     * Adds one restriction per set field: id above 0, menu id above 0, and a name that is neither
     * null nor empty. For example, id 0, menu id 5 and a null name yield only "menu_id = ?" with
     * the value "5". Position is never used as a filter.
     */
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(Attribute example) {
        SqlRestrictionsWrapper wrapper = new SqlRestrictionsWrapper();

        if (example.getId() > 0) {
            wrapper.addRestriction("id = ?");
            wrapper.addRestrictionValue(Long.toString(example.getId()));
        }

        if (example.getMenuId() > 0) {
            wrapper.addRestriction(MENU_ID_COLUMN + " = ?");
            wrapper.addRestrictionValue(Long.toString(example.getMenuId()));
        }

        if (example.getName() != null && !example.getName().isEmpty()) {
            wrapper.addRestriction(NAME_COLUMN + " = ?");
            wrapper.addRestrictionValue(example.getName());
        }

        return wrapper;
    }

    public synchronized Map<Long, Attribute> findMapByExample(Attribute example)  {
        SqlRestrictionsWrapper wrapper = getQueryRestrictions(example);

        // The cursor is closed in the finally block even if building the map throws.
        Cursor cursor = getCursor(null,wrapper.getRestrictions(),wrapper.getRestrictionValues(),null,null,null,null);

        try {
            return getMap(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads from the cursor's current row onward without calling moveToFirst, so the cursor must
     * already be on its first row. If two rows share an id, the later one replaces the earlier one
     * in the map.
     */
    protected synchronized Map<Long,Attribute> getMap(Cursor cursor) {
        Map<Long,Attribute> items = new HashMap<Long,Attribute>();
        while (!cursor.isAfterLast()) {
            Attribute item = getObject(cursor);
            items.put(item.getId(), item);
            cursor.moveToNext();
        }
        return items;
    }

    @Override
    protected String getTableName() {
        return "PRODUCT_ATTRIBUTE";
    }
}
