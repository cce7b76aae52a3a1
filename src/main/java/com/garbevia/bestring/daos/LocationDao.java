/*
 * Stores locations in LOCATION and keeps their links in three join tables: location groups, menus
 * and users. saveChildren runs on the database handle it is passed. It writes the location's group
 * link and then rebuilds the menu and user links from the model's lists. The two finders filter
 * locations by company and group, and by user for the first, using IN subqueries on those join
 * tables. They convert the cursor to a list with the inherited getList. loadChildren is empty, so
 * locations read here carry no menu or user lists.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.models.Location;

import java.util.List;

public class LocationDao extends BaseDao<Location> {

	public LocationDao(Context context) {
		super(context);
	}

	private static final String NAME_COLUMN = "name";
	private static final String COMPANY_ID_COLUMN = "company_id";

	@Override
	public String getInsertStatementString() {
		String sql = "INSERT OR REPLACE INTO " + getTableName()
				+ " (" + "id" + ","
				+ NAME_COLUMN + ","
				+ COMPANY_ID_COLUMN
				+ ") VALUES (?,?,?)";
		return sql;
	}

	@Override
	protected void fillInInsertStatement(Location object,
			SQLiteStatement insertStatement) {
		insertStatement.bindLong(1, object.getId());
		insertStatement.bindString(2, object.getName());
		insertStatement.bindLong(3, object.getCompanyId());
	}

	@Override
	protected String getUpdateStatementString() {
		// Only the name is changed, and the company id keeps its stored value.
		String sql = "UPDATE " + getTableName() + " SET "
				+ NAME_COLUMN + " = ?"
				+ " WHERE " + "id" + " = ?";

		return sql;
	}

	@Override
	protected void fillInUpdateStatement(Location object,
			SQLiteStatement updateStatement) {
		updateStatement.bindString(1, object.getName());
		updateStatement.bindLong(2, object.getId());
	}

	@Override
	protected Location getObject(Cursor cursor) {
		Location object = new Location();
		object.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
		object.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN)));
		object.setCompanyId(cursor.getLong(cursor.getColumnIndexOrThrow(COMPANY_ID_COLUMN)));
		return object;
	}

	@Override
	protected void loadChildren(Location object) {}

	@Override
	protected void saveChildren(Location object, SQLiteDatabase db) throws SQLiteException {
		// The group link is written on every save, even when the group id is 0. OR REPLACE makes a
		// save that conflicts on a uniqueness constraint replace the existing row instead of
		// failing.
		String sql = "INSERT OR REPLACE INTO LOCATION_GROUPS_LOCATIONS (location_group_id, location_id) VALUES (?,?)";
		SQLiteStatement stmt = db.compileStatement(sql);
		stmt.bindLong(1, object.getLocationGroupId());
		stmt.bindLong(2, object.getId());
		stmt.executeInsert();
		stmt.clearBindings();

		// A null list leaves the existing menu links untouched, while an empty list deletes them
		// all. For location 10 with menus [3, 5], the old rows for 10 are deleted and then (10,3)
		// and (10,5) are inserted.
		if (object.getMenus() != null) {
			sql = "DELETE FROM LOCATIONS_MENUS WHERE location_id = ?";
			SQLiteStatement deleteStmt = db.compileStatement(sql);
			deleteStmt.bindLong(1, object.getId());
			deleteStmt.executeUpdateDelete();

			sql = "INSERT INTO LOCATIONS_MENUS (location_id, menu_id) VALUES (?,?)";
			// The statement is compiled once and reused for each element, and clearBindings resets
			// it between rows.
			stmt = db.compileStatement(sql);

			for (Long i : object.getMenus()) {
				stmt.bindLong(1, object.getId());
				stmt.bindLong(2, i);
				stmt.executeInsert();
				stmt.clearBindings();
			}
		}

		// Users follow the same rule as menus: null leaves the links alone, and a list replaces
		// them.
		if (object.getUsers() != null) {
			sql = "DELETE FROM LOCATIONS_USERS WHERE location_id = ?";
			SQLiteStatement deleteStmt = db.compileStatement(sql);
			deleteStmt.bindLong(1, object.getId());
			deleteStmt.executeUpdateDelete();

			sql = "INSERT INTO LOCATIONS_USERS (location_id, user_id) VALUES (?,?)";
			stmt = db.compileStatement(sql);

			for (Long i : object.getUsers()) {
				stmt.bindLong(1, object.getId());
				stmt.bindLong(2, i);
				stmt.executeInsert();
				stmt.clearBindings();
			}
		}
	}

	/**
	 * A location is returned only if it belongs to the company, is linked to the group in
	 * LOCATION_GROUPS_LOCATIONS, and is linked to the user in LOCATIONS_USERS.
	 */
	public List<Location> findByCompanyByLocationGroupByUserId(long companyId, long locationGroupId, long userId) {
		SQLiteDatabase db = getReadableDatabase();
		try {
			String rawQuery = "select * from LOCATION"
					+ " where " + COMPANY_ID_COLUMN + " = ?"
					+ " and id in (select location_id"
					+ " from " + "LOCATION_GROUPS_LOCATIONS"
					+ " where location_group_id = ?)"
					+ " and id in (select location_id"
					+ " from " + "LOCATIONS_USERS"
					+ " where user_id = ?);";
			String vals[] = {String.valueOf(companyId), String.valueOf(locationGroupId), String.valueOf(userId)};
			Cursor cursor = db.rawQuery(rawQuery, vals);
			cursor.moveToFirst();
			List<Location> locations = getList(cursor);
			cursor.close();
			return locations;
		} finally {
			// Each finder opens its own readable database and closes it in finally, even if the
			// query or getList throws.
			db.close();
		}
	}

	public List<Location> findByCompanyByLocationGroup(long companyId, long locationGroupId) {
		SQLiteDatabase db = getReadableDatabase();
		try {
			String rawQuery = "select * from LOCATION"
					+ " where " + COMPANY_ID_COLUMN + " = ?"
					+ " and id in (select location_id"
					+ " from " + "LOCATION_GROUPS_LOCATIONS"
					+ " where location_group_id = ?);";
			String vals[] = {String.valueOf(companyId), String.valueOf(locationGroupId)};
			Cursor cursor = db.rawQuery(rawQuery, vals);
			cursor.moveToFirst();
			List<Location> locations = getList(cursor);
			cursor.close();
			return locations;
		} finally {
			db.close();
		}
	}

	@Override
	protected String getTableName() {
		return "LOCATION";
	}
}
