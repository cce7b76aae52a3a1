/*
 * Maps custom fees to and from the CUSTOM_FEE table by overriding the BaseDao hooks for insert and
 * update SQL, parameter binding, row decoding and example-based filtering. Enums are stored as
 * their ordinal, the decimal value as its text form and booleans as 1 or 0. getObject reverses
 * each of these encodings, so the binding methods and getObject must change together. Custom fees
 * have no child rows, so both child hooks do nothing.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.CustomFeeApplicationType;
import com.garbevia.bestring.enums.CustomFeeType;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.CustomFee;

import java.math.BigDecimal;

public class CustomFeeDao extends BaseDao<CustomFee> {


    /**
     * Column names used when reading rows and building filters; the insert and update SQL spell
     * the same names literally, so renaming a column means editing both places.
     */
    private static final String NAME_COLUMN = "name";
    private static final String TYPE_COLUMN = "type";
    private static final String APPLIES_TO_COLUMN = "applies_to";
    private static final String VALUE_COLUMN = "value";
    private static final String TAXABLE_COLUMN = "taxable";
    private static final String ENABLED_COLUMN = "enabled";
    private static final String DELETED_COLUMN = "deleted";
    private static final String LOCATION_GROUP_ID_COLUMN = "location_group_id";

    public CustomFeeDao(Context context) {
        super(context);
    }

    public CustomFeeDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }


    @Override
    protected String getInsertStatementString() {
        // With INSERT OR REPLACE and an explicit id, saving a fee whose id already exists replaces
        // that row instead of failing. Placeholders are numbered from 1 in column-list order,
        // matching the bind indexes in fillInInsertStatement.
        return "INSERT OR REPLACE INTO " + getTableName() + " (id,name,type,applies_to,value,taxable,enabled,deleted,location_group_id) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(CustomFee customFee, SQLiteStatement sqLiteStatement) {
        sqLiteStatement.bindLong(1, customFee.getId());
        sqLiteStatement.bindString(2, customFee.getName());
        // Storing the ordinal ties every saved row to the declaration order of the enum, so
        // reordering or inserting constants in CustomFeeType or CustomFeeApplicationType changes
        // what existing rows mean.
        sqLiteStatement.bindLong(3, customFee.getType().ordinal());
        sqLiteStatement.bindLong(4, customFee.getAppliesTo().ordinal());
        // The value is kept as text so the BigDecimal round-trips exactly; for example, 2.50 is
        // read back as 2.50 with its scale intact, not as a rounded double.
        sqLiteStatement.bindString(5, customFee.getValue().toString());
        sqLiteStatement.bindLong(6, customFee.isTaxable() ? 1 : 0);
        // A null enabled or deleted flag is written as 0, the same as false.
        sqLiteStatement.bindLong(7, customFee.getEnabled() != null && customFee.getEnabled() ? 1 : 0);
        sqLiteStatement.bindLong(8, customFee.getDeleted() != null && customFee.getDeleted() ? 1 : 0);
        sqLiteStatement.bindLong(9, customFee.getLocationGroupId());
    }

    @Override
    protected String getUpdateStatementString() {
        // The id sits in the WHERE clause after the eight SET columns, so it binds at index 9.
        return "UPDATE " + getTableName() + " SET name = ?, type = ?, applies_to = ?, value = ?, taxable = ?, enabled = ?, deleted = ?, location_group_id = ? "+
                " WHERE id = ?";
    }

    @Override
    protected void fillInUpdateStatement(CustomFee customFee, SQLiteStatement sqLiteStatement) {
        sqLiteStatement.bindString(1, customFee.getName());
        sqLiteStatement.bindLong(2, customFee.getType().ordinal());
        sqLiteStatement.bindLong(3, customFee.getAppliesTo().ordinal());
        // Unlike the insert path, a null value is written here as the text 0.
        sqLiteStatement.bindString(4, customFee.getValue() != null ? customFee.getValue().toString() : "0");
        sqLiteStatement.bindLong(5, customFee.isTaxable() ? 1 : 0);
        sqLiteStatement.bindLong(6, customFee.getEnabled() != null && customFee.getEnabled() ? 1 : 0);
        sqLiteStatement.bindLong(7, customFee.getDeleted() != null && customFee.getDeleted() ? 1 : 0);
        sqLiteStatement.bindLong(8, customFee.getLocationGroupId());
        sqLiteStatement.bindLong(9, customFee.getId());
    }

    @Override
    protected CustomFee getObject(Cursor cursor) {
        CustomFee customFee = new CustomFee();

        customFee.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        customFee.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN)));
        // The stored integer is used as an index into values(), so a row holding an ordinal past
        // the last constant throws ArrayIndexOutOfBoundsException.
        customFee.setType(CustomFeeType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(TYPE_COLUMN))]);
        customFee.setAppliesTo(CustomFeeApplicationType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(APPLIES_TO_COLUMN))]);
        // Rebuilds the exact decimal from the text written by the fill methods.
        customFee.setValue(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(VALUE_COLUMN ))));
        // Only the stored value 1 reads as true; any other integer, such as 2, reads as false.
        customFee.setTaxable(cursor.getInt(cursor.getColumnIndexOrThrow(TAXABLE_COLUMN)) == 1);
        customFee.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(ENABLED_COLUMN)) == 1);
        customFee.setDeleted(cursor.getInt(cursor.getColumnIndexOrThrow(DELETED_COLUMN)) == 1);
        customFee.setLocationGroupId(cursor.getLong(cursor.getColumnIndexOrThrow(LOCATION_GROUP_ID_COLUMN)));

        return customFee;
    }

    @Override
    protected void loadChildren(CustomFee customFee) {

    }

    @Override
    protected void saveChildren(CustomFee object, SQLiteDatabase db) throws SQLiteException {

    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(CustomFee example) {
        SqlRestrictionsWrapper restrictions = new SqlRestrictionsWrapper();
        if (example.getId() > 0) {
            restrictions.addRestriction("id = ?");
            restrictions.addRestrictionValue(Long.toString(example.getId()));
        }
        if (example.getLocationGroupId() > 0) {
            restrictions.addRestriction(LOCATION_GROUP_ID_COLUMN + " = ?");
            restrictions.addRestrictionValue(Long.toString(example.getLocationGroupId()));
        }
        if (example.getDeleted() != null) {
            restrictions.addRestriction(DELETED_COLUMN + " = ?");
            restrictions.addRestrictionValue(Long.toString(example.getDeleted() ? 1 : 0));
        }
        if(example.getEnabled() != null){
            restrictions.addRestriction(ENABLED_COLUMN + " = ?");
            restrictions.addRestrictionValue(Long.toString(example.getEnabled() ? 1 : 0));
        }


        return restrictions;
    }

    @Override
    protected String getTableName() {
        return "CUSTOM_FEE";
    }
}
