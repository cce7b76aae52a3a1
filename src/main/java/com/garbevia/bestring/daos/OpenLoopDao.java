/*
 * Persists OpenLoop records in the CASHLESS_TAG_OPEN_LOOP table, keyed by cashless tag id, for
 * BaseDao to run. The insert and update binders write the status and card type as enum ordinals
 * and the payment profile id as a number. getObject turns each cursor row back into an OpenLoop
 * using the same ordinal-to-enum mapping. There are no child rows to load or save.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.OpenLoopStatus;
import com.garbevia.bestring.models.cashless.OpenLoop;

public class OpenLoopDao extends BaseDao<OpenLoop> {
    /**
     * The cashless tag id is the row key here: it is the WHERE target of updates and the only
     * query filter.
     */
    private static final String CASHLESS_TAG_ID = "cashless_tag_id";
    private static final String STATUS_COLUMN = "status";
    private static final String CREDIT_CARD_TYPE_COLUMN = "credit_card_type";
    private static final String PATRON_PAYMENT_PROFILE_ID = "patron_payment_profile_id";

    public OpenLoopDao(Context context) {
        super(context);
    }
    public OpenLoopDao(Context context, FetchType fetchType) { super(context, fetchType); }

    @Override
    protected String getInsertStatementString() {
        StringBuilder sb = new StringBuilder();
        // REPLACE INTO is SQLite's shorthand for INSERT OR REPLACE, so saving an existing tag
        // overwrites its row.
        sb.append("REPLACE INTO ");
        sb.append(getTableName());
        sb.append(" (");
        sb.append(CASHLESS_TAG_ID);
        sb.append(",");
        sb.append(STATUS_COLUMN);
        sb.append(",");
        sb.append(CREDIT_CARD_TYPE_COLUMN);
        sb.append(",");
        sb.append(PATRON_PAYMENT_PROFILE_ID);
        sb.append(") VALUES (?,?,?,?)");
        return sb.toString();
    }

    @Override
    protected void fillInInsertStatement(OpenLoop object, SQLiteStatement statement) {
        statement.bindLong(1, object.getCashlessTagId());
        statement.bindLong(2, object.getStatus().ordinal());

        // A missing card type is stored as the fixed value 4 instead of an ordinal. Reading it
        // back yields CreditCardType.values()[4] rather than null, and getObject throws on such
        // rows if the enum has fewer than five constants.
        if (object.getCreditCardType() == null) {
            statement.bindLong(3, 4);
        } else {
            statement.bindLong(3, object.getCreditCardType().ordinal());
        }

        statement.bindLong(4, object.getPatronPaymentProfileId());
    }

    @Override
    protected String getUpdateStatementString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ");
        sb.append(getTableName());
        sb.append(" SET ");
        sb.append(STATUS_COLUMN);
        sb.append(" = ?, ");
        sb.append(CREDIT_CARD_TYPE_COLUMN);
        sb.append(" = ?, ");
        sb.append(PATRON_PAYMENT_PROFILE_ID);
        sb.append(" = ? ");
        sb.append(" WHERE ");
        sb.append(CASHLESS_TAG_ID);
        sb.append(" = ? ");
        return sb.toString();
    }

    @Override
    protected void fillInUpdateStatement(OpenLoop object, SQLiteStatement statement) {
        statement.bindLong(1, object.getStatus().ordinal());

        // Uses the same null handling as the insert, so both paths store the same value for an
        // absent card type.
        if (object.getCreditCardType() == null) {
            statement.bindLong(2, 4);
        } else {
            statement.bindLong(2, object.getCreditCardType().ordinal());
        }

        statement.bindLong(3, object.getPatronPaymentProfileId());
        // Bind 4 fills the WHERE clause, so an update never changes the tag id itself.
        statement.bindLong(4, object.getCashlessTagId());
    }

    @Override
    protected OpenLoop getObject(Cursor cursor) {
        OpenLoop result = new OpenLoop();
        result.setCashlessTagId(cursor.getLong(cursor.getColumnIndexOrThrow(CASHLESS_TAG_ID)));
        // Status and card type are decoded by ordinal position, which makes the order of the enum
        // constants part of the stored format.
        result.setStatus(OpenLoopStatus.values()[cursor.getInt(cursor.getColumnIndexOrThrow(STATUS_COLUMN))]);
        result.setCreditCardType(CreditCardType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(CREDIT_CARD_TYPE_COLUMN))]);
        result.setPatronPaymentProfileId(cursor.getLong(cursor.getColumnIndexOrThrow(PATRON_PAYMENT_PROFILE_ID)));

        return result;
    }

    @Override
    protected void loadChildren(OpenLoop object) {
        // not needed
    }

    @Override
    protected void saveChildren(OpenLoop object, SQLiteDatabase writableDatabase) throws SQLiteException {
        // not needed
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(OpenLoop object) {
        SqlRestrictionsWrapper result = new SqlRestrictionsWrapper();
        // A tag id of zero or less leaves the wrapper empty, adding no filter.
        if (object.getCashlessTagId() > 0L) {
            result.addRestriction(CASHLESS_TAG_ID + " = ?");
            result.addRestrictionValue(Long.toString(object.getCashlessTagId()));
        }
        return result;
    }

    @Override
    protected String getTableName() {
        return "CASHLESS_TAG_OPEN_LOOP";
    }
}
