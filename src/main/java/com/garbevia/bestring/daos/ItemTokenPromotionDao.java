/*
 * Stores item token promotions in ITEM_TOKEN_PROMOTIONS. Status and redemption rule are kept as
 * enum ordinals, and the list of product catalog ids is kept as Gson JSON text in a single column.
 * Insert and update bind the same values, except that the id comes first in the insert and last in
 * the update. getPromotionsByLocationGroupIdAsMap opens its own readable database, runs a raw
 * query, and turns each row into an object with getObject, collecting the results in a map keyed
 * by id.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.RedemptionRule;
import com.garbevia.bestring.enums.cashless.PromotionStatus;
import com.garbevia.bestring.models.cashlessapp.ItemTokenPromotion;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ItemTokenPromotionDao extends BaseDao<ItemTokenPromotion> {

	public ItemTokenPromotionDao(Context context) {
		super(context);
	}

	public ItemTokenPromotionDao(Context context, FetchType restriction) {
		super(context, restriction);
	}

	private static final String NAME_COLUMN = "name";
	private static final String STATUS_COLUMN = "status";
	private static final String REDEMPTION_RULE_COLUMN = "redemption_rule";
	private static final String PRODUCT_CATALOG_IDS_COLUMN = "product_catalog_ids";
	private static final String LOCATION_GROUP_ID_COLUMN = "location_group_id";


	@Override
	protected String getInsertStatementString() {
		String sql = "INSERT OR REPLACE INTO " + getTableName() + " ("
				+ "id" + ","
				+ NAME_COLUMN + ","
				+ STATUS_COLUMN + ","
				+ REDEMPTION_RULE_COLUMN + ","
				+ PRODUCT_CATALOG_IDS_COLUMN + ","
				+ LOCATION_GROUP_ID_COLUMN
				+ ") VALUES (?,?,?,?,?,?)";
		return sql;
	}

	@Override
	protected void fillInInsertStatement(ItemTokenPromotion object, SQLiteStatement insertStatement) {
		insertStatement.bindLong(1, object.getId());
		insertStatement.bindString(2, object.getName());
		// A null status is stored as 0, the same value as the first constant, so it reads back as
		// PromotionStatus.values()[0] and not as null. The redemption rule below follows the same
		// rule.
		insertStatement.bindLong(3, object.getStatus() == null ? 0 : object.getStatus().ordinal());
		insertStatement.bindLong(4, object.getRedemptionRule() == null ? 0 : object.getRedemptionRule().ordinal());
		// The empty list is set on the caller's model, so after a save that model holds an empty
		// list instead of null, and "[]" is stored.
		if (object.getProductCatalogIds() == null) object.setProductCatalogIds(new ArrayList<Long>());
		// For example, the ids 4 and 9 are stored as the text "[4,9]".
		insertStatement.bindString(5, new Gson().toJson(object.getProductCatalogIds()));
		insertStatement.bindLong(6, object.getLocationGroupId());
	}

	@Override
	protected String getUpdateStatementString() {
		String sql = "UPDATE " + getTableName() + " SET "
				+ NAME_COLUMN + " = ?, "
				+ STATUS_COLUMN + " = ?, "
				+ REDEMPTION_RULE_COLUMN + " = ?, "
				+ PRODUCT_CATALOG_IDS_COLUMN + " = ?, "
				+ LOCATION_GROUP_ID_COLUMN + " = ? "
				+ " WHERE " + "id" + " = ? ";
		return sql;
	}

	@Override
	protected void fillInUpdateStatement(ItemTokenPromotion object, SQLiteStatement updateStatement) {
		updateStatement.bindString(1, object.getName());
		updateStatement.bindLong(2, object.getStatus() == null ? 0 : object.getStatus().ordinal());
		updateStatement.bindLong(3, object.getRedemptionRule() == null ? 0 : object.getRedemptionRule().ordinal());
		if (object.getProductCatalogIds() == null) object.setProductCatalogIds(new ArrayList<Long>());
		updateStatement.bindString(4, new Gson().toJson(object.getProductCatalogIds()));
		updateStatement.bindLong(5, object.getLocationGroupId());
		updateStatement.bindLong(6, object.getId());
	}

	@Override
	protected ItemTokenPromotion getObject(Cursor cursor) {
		ItemTokenPromotion object = new ItemTokenPromotion();
		object.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
		object.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN)));
		// An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException. Reordering
		// constants of either enum changes how stored rows are read.
		object.setStatus(PromotionStatus.values()[cursor.getInt(cursor.getColumnIndexOrThrow(STATUS_COLUMN))]);
		object.setRedemptionRule(RedemptionRule.values()[cursor.getInt(cursor.getColumnIndexOrThrow(REDEMPTION_RULE_COLUMN))]);
		// The anonymous TypeToken keeps the generic element type, so Gson builds Long elements.
		// Without it, Gson would parse the numbers in an untyped list as Double.
		object.setProductCatalogIds(new Gson().<ArrayList<Long>>fromJson(cursor
				.getString(cursor.getColumnIndexOrThrow(PRODUCT_CATALOG_IDS_COLUMN)),
				new TypeToken<ArrayList<Long>>() {}.getType()));
		object.setLocationGroupId(cursor.getLong(cursor.getColumnIndexOrThrow(LOCATION_GROUP_ID_COLUMN)));
		return object;
	}

	@Override
	protected void loadChildren(ItemTokenPromotion object) {
	}

	@Override
	protected void saveChildren(ItemTokenPromotion object, SQLiteDatabase db) throws SQLiteException {
	}

	@Override
	protected synchronized SqlRestrictionsWrapper getQueryRestrictions(ItemTokenPromotion object) {
		SqlRestrictionsWrapper wrapper = new SqlRestrictionsWrapper();
		// Unlike ItemTokenDao, both conditions are added independently whenever positive. With
		// neither one positive, the wrapper is empty.
		if (object.getId() > 0) {
			wrapper.addRestriction("id" + " = ?");
			wrapper.addRestrictionValue(Long.toString(object.getId()));
		}
		if (object.getLocationGroupId() > 0) {
			wrapper.addRestriction(LOCATION_GROUP_ID_COLUMN + " = ?");
			wrapper.addRestrictionValue(Long.toString(object.getLocationGroupId()));
		}
		return wrapper;
	}

	public Map<Long, ItemTokenPromotion> getPromotionsByLocationGroupIdAsMap(long locationGroupId) {
		String query = "select * from " + getTableName() + " where " + LOCATION_GROUP_ID_COLUMN + " = ?;";
		String vals[] = {String.valueOf(locationGroupId)};
		SQLiteDatabase db = getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery(query, vals);
			// On an empty result, moveToFirst fails and leaves the cursor after the last row, so
			// the loop is skipped and an empty map is returned.
			cursor.moveToFirst();
			Map<Long, ItemTokenPromotion> promotionMap = new HashMap<>();
			while (!cursor.isAfterLast()) {
				ItemTokenPromotion promotion = getObject(cursor);
				// If two rows shared an id, the later row would replace the earlier one in the
				// map.
				promotionMap.put(promotion.getId(), promotion);
				cursor.moveToNext();
			}
			cursor.close();
			return promotionMap;
		} finally {
			// The database is closed in finally, so it is released whether the query and mapping
			// finish or throw.
			db.close();
		}
	}

	@Override
	protected String getTableName() {
		return "ITEM_TOKEN_PROMOTIONS";
	}
}
