/*
 * Maps payments of historical orders to and from rows of the HISTORICAL_ORDER_PAYMENT table by
 * overriding the BaseDao hooks. Writing is a plain INSERT whose ten bound values follow the column
 * list in getInsertStatementString, and getObject reads the same columns back by name. The tender
 * type is stored as its enum ordinal and the amount as decimal text, so the TenderType constant
 * order and the BigDecimal string form must stay stable between writes and reads. Searches are
 * built from whichever lookup fields of a model are non-null.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.HistoricalOrderPayment;

import java.math.BigDecimal;

public class HistoricalOrderPaymentDao extends BaseDao<HistoricalOrderPayment> {

	public HistoricalOrderPaymentDao(Context context) {
		super(context);
	}

	/**
	 * The table name and several column names are package-visible rather than private, so other
	 * classes in this package can refer to them.
	 */
	static final String TABLE_NAME = "HISTORICAL_ORDER_PAYMENT";
	static final String HISTORICAL_ORDER_ID_COLUMN = "historical_order_id";
	private static final String TYPE_COLUMN = "type";
	private static final String AMOUNT_COLUMN = "amount";
	static final String EMAIL_COLUMN = "email";
	static final String UID_COLUMN = "uid";
	private static final String SPONSOR_ID_COLUMN = "sponsor_id";
	private static final String SPONSOR_NAME_COLUMN = "sponsor_name";
	static final String CREDIT_CARD_NAME_COLUMN = "credit_card_name";
	static final String CREDIT_CARD_LAST_FOUR_COLUMN = "credit_card_last_four";
	private static final String SIGNATURE_COLUMN = "signature";

	@Override
	protected String getInsertStatementString() {
		// The column order here fixes bind positions 1 to 10 in fillInInsertStatement. The id
		// column is not listed, so its value is left to the table definition, yet getObject still
		// reads it as "id".
		String sql = "INSERT INTO " + getTableName() + " ("
				+ HISTORICAL_ORDER_ID_COLUMN + ","
				+ TYPE_COLUMN + ","
				+ AMOUNT_COLUMN + ","
				+ EMAIL_COLUMN + ","
				+ UID_COLUMN + ","
				+ SPONSOR_ID_COLUMN + ","
				+ SPONSOR_NAME_COLUMN + ","
				+ CREDIT_CARD_NAME_COLUMN + ","
				+ CREDIT_CARD_LAST_FOUR_COLUMN + ","
				+ SIGNATURE_COLUMN
				+ ") VALUES (?,?,?,?,?,?,?,?,?,?)";
		return sql;
	}

	@Override
	protected void fillInInsertStatement(HistoricalOrderPayment object,
			SQLiteStatement insertStatement) {
		insertStatement.bindString(1, object.getHistoricalOrderId());
		// getObject indexes TenderType.values() with this ordinal, so reordering or inserting enum
		// constants changes the meaning of every stored row.
		insertStatement.bindLong(2, object.getType().ordinal());
		// A null amount throws NullPointerException here. toString may use exponent form such as
		// 1E+3, which the BigDecimal(String) constructor in getObject parses back to the same
		// value and scale.
		insertStatement.bindString(3, object.getAmount().toString());
		// Missing optional strings are stored as empty strings, so they read back as "" rather
		// than null. A search must then pass "" to match them, because getQueryRestrictions skips
		// only null fields.
		insertStatement.bindString(4, object.getEmail() == null ? "" : object.getEmail());
		insertStatement.bindString(5, object.getUid() == null ? "" : object.getUid());
		insertStatement.bindLong(6, object.getSponsorId());
		insertStatement.bindString(7, object.getSponsorName() == null ? "" : object.getSponsorName());
		insertStatement.bindString(8, object.getCreditCardName() == null ? "" : object.getCreditCardName());
		insertStatement.bindString(9, object.getCreditCardLastFour() == null ? "" : object.getCreditCardLastFour());
		insertStatement.bindString(10, object.getSignature() == null ? "" : object.getSignature());
	}

	@Override
	protected String getUpdateStatementString() {
		// No UPDATE SQL is supplied, and fillInUpdateStatement binds nothing to match.
		return null;
	}

	@Override
	protected void fillInUpdateStatement(HistoricalOrderPayment object,
			SQLiteStatement updateStatement) {}

	@Override
	protected HistoricalOrderPayment getObject(Cursor cursor) {
		HistoricalOrderPayment object = new HistoricalOrderPayment();
		object.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
		object.setHistoricalOrderId(cursor.getString(cursor
				.getColumnIndexOrThrow(HISTORICAL_ORDER_ID_COLUMN)));
		// A stored ordinal outside the TenderType range throws ArrayIndexOutOfBoundsException.
		object.setType(TenderType.values()[cursor.getInt(cursor
				.getColumnIndexOrThrow(TYPE_COLUMN))]);
		object.setAmount(new BigDecimal(cursor.getString(cursor
				.getColumnIndexOrThrow(AMOUNT_COLUMN))));
		object.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(EMAIL_COLUMN)));
		object.setUid(cursor.getString(cursor.getColumnIndexOrThrow(UID_COLUMN)));
		object.setSponsorId(cursor.getLong(cursor.getColumnIndexOrThrow(SPONSOR_ID_COLUMN)));
		object.setSponsorName(cursor.getString(cursor.getColumnIndexOrThrow(SPONSOR_NAME_COLUMN)));
		object.setCreditCardName(cursor.getString(cursor.getColumnIndexOrThrow(CREDIT_CARD_NAME_COLUMN)));
		object.setCreditCardLastFour(cursor.getString(cursor.getColumnIndexOrThrow(CREDIT_CARD_LAST_FOUR_COLUMN)));
		object.setSignature(cursor.getString(cursor.getColumnIndexOrThrow(SIGNATURE_COLUMN)));
		return object;
	}

	@Override
	protected void loadChildren(HistoricalOrderPayment object) {}

	@Override
	protected void saveChildren(HistoricalOrderPayment object, SQLiteDatabase db)
			throws SQLiteException {}

	/**
	 * Each non-null field appends one condition and then its value, in the same order, so each ?
	 * pairs with its value. A model with all five fields null yields an empty wrapper.
	 */
	@Override
	protected synchronized SqlRestrictionsWrapper getQueryRestrictions(
			HistoricalOrderPayment object) {
		SqlRestrictionsWrapper wrapper = new SqlRestrictionsWrapper();
		if (object.getHistoricalOrderId() != null) {
			wrapper.addRestriction(HISTORICAL_ORDER_ID_COLUMN + " = ?");
			wrapper.addRestrictionValue(object.getHistoricalOrderId());
		}
		if (object.getEmail() != null) {
			wrapper.addRestriction(EMAIL_COLUMN + " = ?");
			wrapper.addRestrictionValue(object.getEmail());
		}
		if (object.getUid() != null) {
			wrapper.addRestriction(UID_COLUMN + " = ?");
			wrapper.addRestrictionValue(object.getUid());
		}
		if (object.getCreditCardName() != null) {
			// The bound value is wrapped in % wildcards by SQLite concatenation, so "VIS" matches
			// "VISA". A % or _ inside the value also acts as a wildcard, and SQLite LIKE ignores
			// case for ASCII letters by default.
			wrapper.addRestriction(CREDIT_CARD_NAME_COLUMN + " like '%' || ? || '%'");
			wrapper.addRestrictionValue(object.getCreditCardName());
		}
		if (object.getCreditCardLastFour() != null) {
			wrapper.addRestriction(CREDIT_CARD_LAST_FOUR_COLUMN + " = ?");
			wrapper.addRestrictionValue(object.getCreditCardLastFour());
		}
		return wrapper;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
