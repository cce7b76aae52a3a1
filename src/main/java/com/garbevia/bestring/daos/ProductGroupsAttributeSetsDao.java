/*
 * Stores the links between product groups and attribute sets: each row holds a group id, an
 * attribute set id and a priority, with no id column of its own. A row is identified by its group
 * and attribute-set pair. Updates match on both and change only the priority, while queries filter
 * on the group id alone. deleteByProductGroupId clears all of a group's links in one call so that
 * a caller can rewrite them.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.models.ProductGroupAttributeSet;

public class ProductGroupsAttributeSetsDao extends BaseDao<ProductGroupAttributeSet> {
    /**
     * Log tag, set to the fully qualified class name.
     */
    private static final String TAG = ProductGroupsAttributeSetsDao.class.getName();

    private static final String PRODUCT_GROUP_ID_COLUMN = "product_group_id";
    private static final String ATTRIBUTE_SET_ID_COLUMN = "attribute_set_id";
    private static final String PRIORITY_COLUMN = "priority";


    /**
     * Only this one-argument constructor exists, so every instance gets whatever fetch type
     * BaseDao's one-argument constructor sets.
     */
    public ProductGroupsAttributeSetsDao(Context context) {
        super(context);
    }


    @Override
    protected String getInsertStatementString() {
        final StringBuilder sb = new StringBuilder();
        // With INSERT OR REPLACE, a pair that clashes with an existing row under a unique
        // constraint replaces that row instead of failing.
        sb.append("INSERT OR REPLACE INTO ").append(getTableName());
        sb.append(" (");
        sb.append(PRODUCT_GROUP_ID_COLUMN).append(",");
        sb.append(ATTRIBUTE_SET_ID_COLUMN).append(",");
        sb.append(PRIORITY_COLUMN);
        sb.append(") VALUES (?,?,?)");
        return sb.toString();
    }

    @Override
    protected void fillInInsertStatement(ProductGroupAttributeSet obj, SQLiteStatement statement) {
        statement.bindLong(1, obj.getProductGroupId());
        statement.bindLong(2, obj.getAttributeSetId());
        statement.bindLong(3, obj.getPriority());
    }

    @Override
    protected String getUpdateStatementString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ").append(getTableName());
        sb.append(" SET ");
        sb.append(PRIORITY_COLUMN).append(" = ? ");
        sb.append("WHERE ");
        sb.append(PRODUCT_GROUP_ID_COLUMN).append(" = ? AND ");
        sb.append(ATTRIBUTE_SET_ID_COLUMN).append(" = ?");
        return sb.toString();
    }

    @Override
    protected void fillInUpdateStatement(ProductGroupAttributeSet obj, SQLiteStatement statement) {
        // Priority binds first because its placeholder comes before the two WHERE keys.
        statement.bindLong(1, obj.getPriority());
        statement.bindLong(2, obj.getProductGroupId());
        statement.bindLong(3, obj.getAttributeSetId());
    }

    @Override
    protected ProductGroupAttributeSet getObject(Cursor cursor) {
        final ProductGroupAttributeSet object = new ProductGroupAttributeSet();
        object.setProductGroupId(cursor.getLong(cursor.getColumnIndexOrThrow(PRODUCT_GROUP_ID_COLUMN)));
        object.setAttributeSetId(cursor.getLong(cursor.getColumnIndexOrThrow(ATTRIBUTE_SET_ID_COLUMN)));
        object.setPriority(cursor.getInt(cursor.getColumnIndexOrThrow(PRIORITY_COLUMN)));

        return object;
    }

    @Override
    protected void loadChildren(ProductGroupAttributeSet obj) {
        //do nothing
    }

    @Override
    protected void saveChildren(ProductGroupAttributeSet obj, SQLiteDatabase database)
            throws SQLiteException {
        //do nothing
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(ProductGroupAttributeSet example) {
        SqlRestrictionsWrapper restrictionsWrapper = new SqlRestrictionsWrapper();

        // Only the group id can filter. An example with a group id of zero or less adds no
        // restriction.
        if (example.getProductGroupId() > 0) {
            restrictionsWrapper.addRestriction(PRODUCT_GROUP_ID_COLUMN + " = ?");
            restrictionsWrapper.addRestrictionValue(Long.toString(example.getProductGroupId()));
        }

        return restrictionsWrapper;
    }

    public void deleteByProductGroupId(SQLiteDatabase database, long productGroupId) {
        // Any exception is logged and swallowed, so the caller cannot tell whether the delete ran.
        // It works on the passed database rather than opening one, so it runs inside any
        // transaction that database has open.
        try {
            database.delete(
                    getTableName(),
                    PRODUCT_GROUP_ID_COLUMN + " = ?",
                    new String[]{String.valueOf(productGroupId)}
            );
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    protected String getTableName() {
        return "PRODUCT_GROUPS_ATTRIBUTE_SETS";
    }
}
