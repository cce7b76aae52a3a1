/*
 * Persists item tokens, each tied to a cashless tag and a promotion, in the
 * CASHLESS_TAG_ITEM_TOKEN table through the BaseDao hooks. Inserts bind the caller's id into a
 * REPLACE statement, so writing an id that already exists overwrites that row. Updates change only
 * the email and the quantity, matched by id. Searches narrow by id when it is positive, and
 * otherwise by tag and promotion.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.cashless.ItemToken;

public class ItemTokenDao extends BaseDao<ItemToken> {

	public ItemTokenDao(Context context) {
		super(context);
	}

	public ItemTokenDao(Context context, FetchType restriction) {
		super(context, restriction);
	}

	private static final String CASHLESS_TAG_ID_COLUMN = "cashless_tag_id";
	private static final String PROMOTION_ID_COLUMN = "promotion_id";
	private static final String EMAIL_COLUMN = "email";
	private static final String QUANTITY_COLUMN = "quantity";

	@Override
	protected String getInsertStatementString() {
		// REPLACE INTO is SQLite's short form of INSERT OR REPLACE: a row that conflicts on a
		// uniqueness constraint is deleted before the new row is inserted.
		String sql = "REPLACE INTO " + getTableName() + " (" + "id" + ","
				+ CASHLESS_TAG_ID_COLUMN + "," + PROMOTION_ID_COLUMN + "," + EMAIL_COLUMN + ","
				+ QUANTITY_COLUMN + ") VALUES (?,?,?,?,?)";
		return sql;
	}

	@Override
	protected void fillInInsertStatement(ItemToken object, SQLiteStatement insertStatement) {
		insertStatement.bindLong(1, object.getId());
		insertStatement.bindLong(2, object.getCashlessTagId());
		insertStatement.bindLong(3, object.getPromotionId());
		insertStatement.bindString(4, object.getEmail() == null ? "" : object.getEmail());
		// Quantity is bound as a double, but getObject reads it with getInt, so a fractional value
		// such as 2.5 reads back as 2.
		insertStatement.bindDouble(5, object.getQuantity());
	}

	@Override
	protected String getUpdateStatementString() {
		String sql = "UPDATE " + getTableName() + " SET "
				+ EMAIL_COLUMN + " = ?, "
				+ QUANTITY_COLUMN + " = ? "
				+ " WHERE " + "id" + " = ? ";
		return sql;
	}

	@Override
	protected void fillInUpdateStatement(ItemToken object, SQLiteStatement updateStatement) {
		// The SET values take positions 1 and 2, and the id in the WHERE clause comes last at
		// position 3.
		updateStatement.bindString(1, object.getEmail() == null ? "" : object.getEmail());
		updateStatement.bindDouble(2, object.getQuantity());
		updateStatement.bindLong(3, object.getId());
	}

	@Override
	protected ItemToken getObject(Cursor cursor) {
		ItemToken object = new ItemToken();
		object.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
		object.setCashlessTagId(cursor
				.getLong(cursor.getColumnIndexOrThrow(CASHLESS_TAG_ID_COLUMN)));
		object.setPromotionId(cursor.getLong(cursor
				.getColumnIndexOrThrow(PROMOTION_ID_COLUMN)));
		object.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(EMAIL_COLUMN)));
		object.setQuantity(cursor.getInt(cursor.getColumnIndexOrThrow(QUANTITY_COLUMN)));
		return object;
	}

	@Override
	protected void loadChildren(ItemToken object) {
	}

	@Override
	protected void saveChildren(ItemToken object, SQLiteDatabase db) throws SQLiteException {
	}

	@Override
	protected synchronized SqlRestrictionsWrapper getQueryRestrictions(ItemToken object) {
		SqlRestrictionsWrapper wrapper = new SqlRestrictionsWrapper();
		// A positive id is used alone, and the tag and promotion are ignored. With id 0, tag 7 and
		// promotion 3, the wrapper gets two conditions with values "7" and "3". If all three are 0
		// or less, the wrapper stays empty.
		if (object.getId() > 0) {
			wrapper.addRestriction("id" + " = ?");
			wrapper.addRestrictionValue(Long.toString(object.getId()));
		} else {
			if (object.getCashlessTagId() > 0) {
				wrapper.addRestriction(CASHLESS_TAG_ID_COLUMN + " = ?");
				wrapper.addRestrictionValue(Long.toString(object.getCashlessTagId()));
			}
			if (object.getPromotionId() > 0) {
				wrapper.addRestriction(PROMOTION_ID_COLUMN + " = ?");
				wrapper.addRestrictionValue(Long.toString(object.getPromotionId()));
			}
		}
		return wrapper;
	}

	@Override
	protected String getTableName() {
		return "CASHLESS_TAG_ITEM_TOKEN";
	}
}
