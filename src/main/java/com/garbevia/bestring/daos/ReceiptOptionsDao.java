/*
 * Stores one ReceiptOptions record per menu in MENU_RECEIPT_OPTIONS, using menu_id as the row key
 * instead of an id column. Values with no direct SQLite type are encoded on write and decoded in
 * getObject. The enabled flag becomes 1 or 0, the default receipt type becomes its enum ordinal,
 * and the printable tender list becomes Gson JSON text. The insert and update binders must encode
 * identically, and their bind indexes must track the column order of their SQL strings.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.ReceiptType;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.ReceiptOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ReceiptOptionsDao extends BaseDao<ReceiptOptions> {

    private static final String MENU_ID_COLUMN = "menu_id";
    private static final String ENABLED_COLUMN = "enabled";
    private static final String ADDRESS_1_COLUMN = "address1";
    private static final String ADDRESS_2_COLUMN = "address2";
    private static final String HEADER_COLUMN = "header";
    private static final String FOOTER_COLUMN = "footer";
    private static final String LOGO_COLUMN = "logo";
    private static final String DEFAULT_RECEIPT_TYPE_COLUMN = "default_receipt_type";
    private static final String PRINTABLE_PAYMENT_TYPE_COLUMN = "printable_payment_type";
    private static final String MERCHANT_COPIES_COLUMN = "merchant_copies";
    private static final String CUSTOMER_COPIES_COLUMN = "customer_copies";


    public ReceiptOptionsDao(Context context) {
        super(context);
    }

    /**
     * All eleven columns are written. INSERT OR REPLACE makes a save that conflicts with an
     * existing row on a unique key overwrite that row rather than fail.
     */
    @Override
    protected String getInsertStatementString() {
        StringBuilder insertStatement = new StringBuilder();
        insertStatement.append("INSERT OR REPLACE INTO ");
        insertStatement.append(getTableName());
        insertStatement.append(" (");
        insertStatement.append(MENU_ID_COLUMN).append(",");
        insertStatement.append(ENABLED_COLUMN).append(",");
        insertStatement.append(ADDRESS_1_COLUMN).append(",");
        insertStatement.append(ADDRESS_2_COLUMN).append(",");
        insertStatement.append(HEADER_COLUMN).append(",");
        insertStatement.append(FOOTER_COLUMN).append(",");
        insertStatement.append(LOGO_COLUMN).append(",");
        insertStatement.append(DEFAULT_RECEIPT_TYPE_COLUMN).append(",");
        insertStatement.append(PRINTABLE_PAYMENT_TYPE_COLUMN).append(",");
        insertStatement.append(MERCHANT_COPIES_COLUMN).append(",");
        insertStatement.append(CUSTOMER_COPIES_COLUMN);
        insertStatement.append(") VALUES (?,?,?,?,?,?,?,?,?,?,?)");
        return insertStatement.toString();
    }

    @Override
    protected void fillInInsertStatement(ReceiptOptions obj, SQLiteStatement sqLiteStatement) {
        sqLiteStatement.bindLong(1, obj.getMenuId());
        // Booleans are stored as 1 or 0, and getObject reads any nonzero value back as true.
        sqLiteStatement.bindLong(2, obj.isEnabled() ? 1 : 0);
        // bindString rejects null, so address, header and footer must be set. Only the logo falls
        // back to an empty string, which then reads back as "" rather than null.
        sqLiteStatement.bindString(3, obj.getAddress1());
        sqLiteStatement.bindString(4, obj.getAddress2());
        sqLiteStatement.bindString(5, obj.getHeader());
        sqLiteStatement.bindString(6, obj.getFooter());
        sqLiteStatement.bindString(7, obj.getLogo() == null ? "" : obj.getLogo());
        // The ordinal ties stored rows to the declaration order of ReceiptType. A type at position
        // 2 is stored as 2 and read back as values()[2], so reordering or inserting constants
        // changes what existing rows mean.
        sqLiteStatement.bindLong(8, obj.getDefaultReceiptType().ordinal());
        // The tender list is stored as a JSON array. Gson by default writes enum constants by
        // their names, so renaming a TenderType constant leaves stored text that no longer
        // matches.
        sqLiteStatement.bindString(9, new Gson().toJson(obj.getPrintableTenders()));
        sqLiteStatement.bindLong(10, obj.getMerchantCopies());
        sqLiteStatement.bindLong(11, obj.getCustomerCopies());
    }

    /**
     * Every column except menu_id is rewritten. menu_id is the WHERE key, and its placeholder
     * comes eleventh.
     */
    @Override
    protected String getUpdateStatementString() {
        StringBuilder updateStatement = new StringBuilder();
        updateStatement.append("UPDATE ");
        updateStatement.append(getTableName());
        updateStatement.append(" SET ");
        updateStatement.append(ENABLED_COLUMN).append(" = ?, ");
        updateStatement.append(ADDRESS_1_COLUMN).append(" = ?, ");
        updateStatement.append(ADDRESS_2_COLUMN).append(" = ?, ");
        updateStatement.append(HEADER_COLUMN).append(" = ?, ");
        updateStatement.append(FOOTER_COLUMN).append(" = ?, ");
        updateStatement.append(LOGO_COLUMN).append(" = ?, ");
        updateStatement.append(DEFAULT_RECEIPT_TYPE_COLUMN).append(" = ?, ");
        updateStatement.append(PRINTABLE_PAYMENT_TYPE_COLUMN).append(" = ?, ");
        updateStatement.append(MERCHANT_COPIES_COLUMN).append(" = ?, ");
        updateStatement.append(CUSTOMER_COPIES_COLUMN).append(" = ?");
        updateStatement.append(" WHERE ");
        updateStatement.append(MENU_ID_COLUMN).append(" = ?");
        return updateStatement.toString();
    }

    @Override
    protected void fillInUpdateStatement(ReceiptOptions obj, SQLiteStatement sqLiteStatement) {
        // These indexes are shifted by one from the insert binder because menu_id moves from first
        // to last. The value encodings must stay identical to fillInInsertStatement.
        sqLiteStatement.bindLong(1, obj.isEnabled() ? 1 : 0);
        sqLiteStatement.bindString(2, obj.getAddress1());
        sqLiteStatement.bindString(3, obj.getAddress2());
        sqLiteStatement.bindString(4, obj.getHeader());
        sqLiteStatement.bindString(5, obj.getFooter());
        sqLiteStatement.bindString(6, obj.getLogo() == null ? "" : obj.getLogo());
        sqLiteStatement.bindLong(7, obj.getDefaultReceiptType().ordinal());
        sqLiteStatement.bindString(8, new Gson().toJson(obj.getPrintableTenders()));
        sqLiteStatement.bindLong(9, obj.getMerchantCopies());
        sqLiteStatement.bindLong(10, obj.getCustomerCopies());
        sqLiteStatement.bindLong(11, obj.getMenuId());
    }

    @Override
    protected ReceiptOptions getObject(Cursor cursor) {
        ReceiptOptions receiptOptions = new ReceiptOptions();
        receiptOptions.setMenuId(cursor.getLong(cursor.getColumnIndexOrThrow(MENU_ID_COLUMN)));
        receiptOptions.setEnabled(cursor.getLong(cursor.getColumnIndexOrThrow(ENABLED_COLUMN)) != 0);
        receiptOptions.setAddress1(cursor.getString(cursor.getColumnIndexOrThrow(ADDRESS_1_COLUMN)));
        receiptOptions.setAddress2(cursor.getString(cursor.getColumnIndexOrThrow(ADDRESS_2_COLUMN)));
        receiptOptions.setHeader(cursor.getString(cursor.getColumnIndexOrThrow(HEADER_COLUMN)));
        receiptOptions.setFooter(cursor.getString(cursor.getColumnIndexOrThrow(FOOTER_COLUMN)));
        receiptOptions.setLogo(cursor.getString(cursor.getColumnIndexOrThrow(LOGO_COLUMN)));
        // A stored ordinal outside the current ReceiptType range makes the array lookup throw
        // ArrayIndexOutOfBoundsException.
        receiptOptions.setDefaultReceiptType(ReceiptType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(DEFAULT_RECEIPT_TYPE_COLUMN))]);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson rebuilds
        // TenderType values from the JSON array.
        receiptOptions.setPrintableTenders(new Gson().<ArrayList<TenderType>>fromJson(cursor.getString(cursor.getColumnIndexOrThrow(PRINTABLE_PAYMENT_TYPE_COLUMN)), new TypeToken<ArrayList<TenderType>>(){}.getType()));
        receiptOptions.setMerchantCopies(cursor.getInt(cursor.getColumnIndexOrThrow(MERCHANT_COPIES_COLUMN)));
        receiptOptions.setCustomerCopies(cursor.getInt(cursor.getColumnIndexOrThrow(CUSTOMER_COPIES_COLUMN)));
        return receiptOptions;
    }

    /**
     * Only menu_id filters, and only when it is positive; any other prototype yields no
     * restrictions.
     */
    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(ReceiptOptions prototypeObj) {
        SqlRestrictionsWrapper sqlRestrictions = new SqlRestrictionsWrapper();
        if (prototypeObj.getMenuId() > 0) {
            sqlRestrictions.addRestriction(MENU_ID_COLUMN + " = ?");
            sqlRestrictions.addRestrictionValue(Long.toString(prototypeObj.getMenuId()));
        }
        return sqlRestrictions;
    }

    @Override
    protected String getTableName() {
        return "MENU_RECEIPT_OPTIONS";
    }

    /**
     * Receipt options have no child records, so both hooks are empty.
     */
    @Override
    protected void loadChildren(ReceiptOptions model) {

    }

    @Override
    protected void saveChildren(ReceiptOptions model, SQLiteDatabase db) throws SQLiteException {

    }
}
