/*
 * Stores per-location, per-menu enable switches for custom fees in CUSTOM_FEE_SETTINGS. Each row
 * is found by its location, menu and custom fee ids together, not by an id column. The BaseDao
 * hooks bind and read those three ids plus the enabled flag.
 * getCustomFeeSettingsByMenuLocationAsMap adds a direct query that indexes one location and menu's
 * settings by custom fee id.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.CustomFeeSettings;

import java.util.HashMap;
import java.util.Map;

public class CustomFeeSettingsDao extends BaseDao<CustomFeeSettings> {

    private static final String LOCATION_ID_COLUMN = "location_id";
    private static final String MENU_ID_COLUMN = "menu_id";
    private static final String CUSTOM_FEE_ID_COLUMN = "custom_fee_id";
    private static final String ENABLED_COLUMN = "enabled";

    public CustomFeeSettingsDao(Context context) {
        super(context);
    }

    public CustomFeeSettingsDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }


    @Override
    protected String getInsertStatementString() {
        // The column order here fixes bind indexes 1 to 4 in fillInInsertStatement: location,
        // menu, custom fee, enabled.
        return "INSERT OR REPLACE INTO " + getTableName() + " (location_id,menu_id,custom_fee_id,enabled) VALUES (?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(CustomFeeSettings customFeeSettings, SQLiteStatement sqLiteStatement) {
        sqLiteStatement.bindLong(1, customFeeSettings.getLocationId());
        sqLiteStatement.bindLong(2, customFeeSettings.getMenuId());
        sqLiteStatement.bindLong(3, customFeeSettings.getCustomFeeId());
        sqLiteStatement.bindLong(4, customFeeSettings.isEnabled() ? 1 : 0);
    }

    @Override
    protected String getUpdateStatementString() {
        // Update changes only the enabled flag. The three ids only locate the row, so an object
        // whose ids were changed updates a different row or none.
        return "UPDATE " + getTableName() + " SET enabled = ? WHERE location_id = ? AND menu_id = ? AND custom_fee_id = ?";
    }

    @Override
    protected void fillInUpdateStatement(CustomFeeSettings customFeeSettings, SQLiteStatement sqLiteStatement) {
        // enabled binds first because its placeholder comes before the three WHERE placeholders.
        sqLiteStatement.bindLong(1, customFeeSettings.isEnabled() ? 1 : 0);
        sqLiteStatement.bindLong(2, customFeeSettings.getLocationId());
        sqLiteStatement.bindLong(3, customFeeSettings.getMenuId());
        sqLiteStatement.bindLong(4, customFeeSettings.getCustomFeeId());
    }

    @Override
    protected CustomFeeSettings getObject(Cursor cursor) {
        CustomFeeSettings customFeeSettings = new CustomFeeSettings();

        customFeeSettings.setLocationId(cursor.getLong(cursor.getColumnIndexOrThrow(LOCATION_ID_COLUMN)));
        customFeeSettings.setMenuId(cursor.getLong(cursor.getColumnIndexOrThrow(MENU_ID_COLUMN)));
        customFeeSettings.setCustomFeeId(cursor.getLong(cursor.getColumnIndexOrThrow(CUSTOM_FEE_ID_COLUMN)));
        // Any nonzero integer reads as enabled, unlike the == 1 checks in CustomFeeDao.
        customFeeSettings.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(ENABLED_COLUMN)) != 0);

        return customFeeSettings;
    }

    @Override
    protected void loadChildren(CustomFeeSettings customFeeSettings) {

    }

    @Override
    protected void saveChildren(CustomFeeSettings object, SQLiteDatabase db) throws SQLiteException {

    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(CustomFeeSettings example) {
        SqlRestrictionsWrapper restrictions = new SqlRestrictionsWrapper();
        if (example.getLocationId() > 0) {
            restrictions.addRestriction(LOCATION_ID_COLUMN + " = ?");
            restrictions.addRestrictionValue(Long.toString(example.getLocationId()));
        }
        if (example.getMenuId() > 0) {
            restrictions.addRestriction(MENU_ID_COLUMN + " = ?");
            restrictions.addRestrictionValue(Long.toString(example.getMenuId()));
        }
        if (example.getCustomFeeId() > 0) {
            restrictions.addRestriction(CUSTOM_FEE_ID_COLUMN + " = ?");
            restrictions.addRestrictionValue(Long.toString(example.getCustomFeeId()));
        }
        return restrictions;
    }

    @Override
    protected String getTableName() {
        return "CUSTOM_FEE_SETTINGS";
    }

    /**
     * Returns every setting for the given location and menu, keyed by custom fee id, or an empty
     * map when nothing matches. If two rows share a custom fee id, the row read later replaces the
     * earlier entry.
     */
    public Map<Long, CustomFeeSettings> getCustomFeeSettingsByMenuLocationAsMap(long locationId, long menuId) {

        Map<Long,CustomFeeSettings> result = null;

        String sql = "select * from " + getTableName() + " where location_id = ? AND menu_id = ?;";
        // Values are bound in placeholder order, location id first and then menu id; swapping them
        // would silently match the wrong rows.
        String[] values = new String[2];
        values[0] = String.valueOf(locationId);
        values[1] = String.valueOf(menuId);
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor c = db.rawQuery(sql, values);
            // On an empty result, moveToFirst leaves the cursor with isAfterLast true, so the loop
            // body never runs and the map stays empty.
            c.moveToFirst();
            result = new HashMap<>();
            while (!c.isAfterLast()) {
                CustomFeeSettings customFeeSettings = getObject(c);

                result.put(customFeeSettings.getCustomFeeId(), customFeeSettings);

                c.moveToNext();
            }
            c.close();

        } finally {
            // The database is closed in finally, so it is released even when the query or row
            // decoding throws.
            db.close();
        }

        return result;
    }
}
