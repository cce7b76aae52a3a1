/*
 * Maps patron loaded-funds records to rows of one SQLite table holding an id, a cashless tag id
 * and a balance, by overriding the BaseDao hooks for insert and update SQL, parameter binding, row
 * reading and query filters. The balance travels as text in both directions: a BigDecimal is
 * stored through toString and rebuilt from the stored string. The record has no child records, so
 * both child hooks are empty.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.cashless.PatronLoadedFunds;

import java.math.BigDecimal;

public class PatronLoadedFundsDao extends BaseDao<PatronLoadedFunds> {

    private static final String CASHLESS_TAG_ID = "cashless_tag_id";
    private static final String BALANCE_COLUMN = "balance";

    public PatronLoadedFundsDao(Context context) {
        super(context);
    }

    public PatronLoadedFundsDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getInsertStatementString() {
        StringBuilder sb = new StringBuilder();
        // REPLACE INTO is SQLite shorthand for INSERT OR REPLACE. A row that clashes with an
        // existing unique key, such as the same id, replaces the old row instead of failing.
        sb.append("REPLACE INTO ").append(getTableName());
        sb.append(" (");
        sb.append("id").append(",");
        sb.append(CASHLESS_TAG_ID).append(",");
        sb.append(BALANCE_COLUMN);
        sb.append(") VALUES (?,?,?)");

        return sb.toString();
    }

    @Override
    protected void fillInInsertStatement(PatronLoadedFunds patronLoadedFunds, SQLiteStatement stmtToBind) {
        // Bind order must match the column order in getInsertStatementString: id, tag id, balance.
        // The balance must be non-null, since toString is called on it.
        stmtToBind.bindLong(1, patronLoadedFunds.getId());
        stmtToBind.bindLong(2, patronLoadedFunds.getCashlessTagId());
        stmtToBind.bindString(3, patronLoadedFunds.getBalance().toString());
    }

    @Override
    protected String getUpdateStatementString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ").append(getTableName());
        // Only the balance changes, matched by id; the stored cashless tag id is left as it was.
        sb.append(" SET ").append(BALANCE_COLUMN).append(" = ? ");
        sb.append(" WHERE id = ? ");
        return sb.toString();
    }

    @Override
    protected void fillInUpdateStatement(PatronLoadedFunds patronLoadedFunds, SQLiteStatement stmtToBind) {
        stmtToBind.bindString(1, patronLoadedFunds.getBalance().toString());
        stmtToBind.bindLong(2, patronLoadedFunds.getId());
    }

    @Override
    protected PatronLoadedFunds getObject(Cursor cursor) {

        PatronLoadedFunds patronLoadedFunds = new PatronLoadedFunds();
        patronLoadedFunds.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        patronLoadedFunds.setCashlessTagId(cursor.getLong(cursor.getColumnIndexOrThrow(CASHLESS_TAG_ID)));
        // The stored text becomes an exact BigDecimal again with its scale kept, so a balance
        // written as 12.50 reads back as 12.50, not 12.5.
        patronLoadedFunds.setBalance(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(BALANCE_COLUMN))));

        return patronLoadedFunds;
    }

    @Override
    protected void loadChildren(PatronLoadedFunds example) {
        // Do Nothing
    }

    @Override
    protected void saveChildren(PatronLoadedFunds obj, SQLiteDatabase database)
            throws SQLiteException {
        // Do Nothing
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(PatronLoadedFunds example) {
        SqlRestrictionsWrapper restrictionsWrapper = new SqlRestrictionsWrapper();

        // Each field above zero becomes an equality filter. Zero or negative fields add nothing,
        // so an example with both at zero carries no restrictions.
        if (example.getId() > 0) {
            restrictionsWrapper.addRestriction("id = ?");
            restrictionsWrapper.addRestrictionValue(Long.toString(example.getId()));
        }

        if (example.getCashlessTagId() > 0) {
            restrictionsWrapper.addRestriction(CASHLESS_TAG_ID + " = ?");
            restrictionsWrapper.addRestrictionValue(Long.toString(example.getCashlessTagId()));
        }

        return restrictionsWrapper;
    }

    @Override
    protected String getTableName() {
        return "CASHLESS_TAG_PATRON_LOADED_FUNDS";
    }
}
