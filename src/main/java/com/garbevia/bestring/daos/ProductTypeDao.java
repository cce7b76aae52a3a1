/*
 * Maps ProductType objects to rows of the PRODUCT_TYPE table through the BaseDao overrides: the
 * table name, SQL text for insert and update, binders that fill those placeholders, a row reader
 * and a filter built from a prototype object. The insert and getObject use the same four columns,
 * so a saved object reads back with the same id, name, tax rate and group id. Updates touch only
 * name and tax rate.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.ProductType;

public class ProductTypeDao extends BaseDao<ProductType> {

    private final static String NAME_COLUMN = "name";
    private final static String TAX_RATE_COLUMN = "tax_rate";
    private final static String LOCATION_ID_COLUMN = "location_id";

    public ProductTypeDao(Context context) {
        super(context);
    }

    public ProductTypeDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    /**
     * INSERT OR REPLACE makes SQLite drop a row that conflicts on a unique key and insert this
     * one, so saving an existing id overwrites it instead of failing. The column order here fixes
     * the bind indexes used in fillInInsertStatement.
     */
    @Override
    public String getInsertStatementString() {
        StringBuilder insertStatement = new StringBuilder();
        insertStatement.append("INSERT OR REPLACE INTO ");
        insertStatement.append(getTableName());
        insertStatement.append(" (");
        insertStatement.append("id").append(", ");
        insertStatement.append(NAME_COLUMN).append(", ");
        insertStatement.append(TAX_RATE_COLUMN).append(", ");
        insertStatement.append(LOCATION_ID_COLUMN);
        insertStatement.append(") VALUES (?,?,?,?)");
        return insertStatement.toString();
    }

    @Override
    public void fillInInsertStatement(ProductType obj, SQLiteStatement sqLiteStatement) {
        // Positions are 1-based and follow the column list, with the menu group id stored in the
        // location_id column. Android's bindString rejects null, so the name must be set.
        sqLiteStatement.bindLong(1, obj.getId());
        sqLiteStatement.bindString(2, obj.getName());
        sqLiteStatement.bindDouble(3, obj.getTaxRate());
        sqLiteStatement.bindLong(4, obj.getMenuGroupId());
    }

    /**
     * Only name and tax_rate change, so location_id keeps its insert-time value. The id binds last
     * because its placeholder follows the SET clause.
     */
    @Override
    protected String getUpdateStatementString() {
        StringBuilder updateStatement = new StringBuilder();
        updateStatement.append("UPDATE ");
        updateStatement.append(getTableName());
        updateStatement.append(" SET ");
        updateStatement.append(NAME_COLUMN).append(" = ?, ");
        updateStatement.append(TAX_RATE_COLUMN).append(" = ?");
        updateStatement.append(" WHERE ");
        updateStatement.append("id").append(" = ?");
        return updateStatement.toString();
    }

    @Override
    protected void fillInUpdateStatement(ProductType obj, SQLiteStatement sqLiteStatement) {
        sqLiteStatement.bindString(1, obj.getName());
        sqLiteStatement.bindDouble(2, obj.getTaxRate());
        sqLiteStatement.bindLong(3, obj.getId());
    }

    @Override
    protected ProductType getObject(Cursor cursor) {
        ProductType productType = new ProductType();
        // getColumnIndexOrThrow throws if the cursor lacks any of the four columns, for example
        // after a query that projects only id.
        productType.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        productType.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN)));
        productType.setTaxRate(cursor.getDouble(cursor.getColumnIndexOrThrow(TAX_RATE_COLUMN)));
        productType.setMenuGroupId(cursor.getLong(cursor.getColumnIndexOrThrow(LOCATION_ID_COLUMN)));
        return productType;
    }

    /**
     * Each positive field adds one equality filter, so a zero or negative value leaves that field
     * unfiltered. A prototype with id 0 and group 7 yields only location_id = ? with "7"; one with
     * id 3 and group 7 yields both, with values "3" then "7".
     */
    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(ProductType prototypeObj) {
        SqlRestrictionsWrapper sqlRestrictions = new SqlRestrictionsWrapper();

        if (  prototypeObj.getId() > 0) {
            sqlRestrictions.addRestriction("id" + " = ?");
            sqlRestrictions.addRestrictionValue(Long.toString(prototypeObj.getId()));
        }

        if (prototypeObj.getMenuGroupId() > 0) {
            sqlRestrictions.addRestriction(LOCATION_ID_COLUMN + " = ?");
            sqlRestrictions.addRestrictionValue(Long.toString(prototypeObj.getMenuGroupId()));
        }

        return sqlRestrictions;
    }

    @Override
    protected String getTableName() {
        return "PRODUCT_TYPE";
    }

    /**
     * Product types have no child records, so both child hooks do nothing.
     */
    @Override
    protected void loadChildren(ProductType model) {

    }

    @Override
    protected void saveChildren(ProductType model, SQLiteDatabase db) throws SQLiteException {

    }
}
