/*
 * Maps cloud tab summaries to and from rows of the CLOUD_TAB table in SQLite, supplying the table
 * name, insert and update SQL, parameter binding and row-to-object conversion as overrides of
 * BaseDao. Status and icon enums are stored as ordinals and read back by indexing values(), and
 * the locked flag is stored as 1 or 0. Two extra queries read the same table directly: one builds
 * lighter DisplayTab objects for a menu and location group sorted by name, the other counts the
 * rows for that pair under a class-wide lock.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.enums.CloudTabIcon;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.models.DisplayTab;
import com.garbevia.bestring.models.cloudtabs.SummarizedCloudTab;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CloudTabDao extends BaseDao<SummarizedCloudTab> {
    /**
     * Column names shared by the SQL strings and the cursor reads; each must match the table
     * schema, since getColumnIndexOrThrow throws when a name is absent.
     */
    private static final String ID_COLUMN = "id";
    private static final String ORDER_ID_COLUMN = "order_id";
    private static final String LOCATION_GROUP_ID_COLUMN = "location_group_id";
    private static final String MENU_ID_COLUMN = "menu_id";
    private static final String NAME_COLUMN = "name";
    private static final String STATUS_COLUMN = "status";
    private static final String TOTAL_ITEMS_COUNT_COLUMN = "total_items_count";
    private static final String TOTAL_COLUMN = "total";
    private static final String LOCKED_COLUMN = "locked";
    private static final String ICON_ID_COLUMN = "icon_id";


    public CloudTabDao(Context pContext) {
        super(pContext);
    }

    public CloudTabDao(Context pContext, FetchType pFetchType) {
        super(pContext, pFetchType);
    }

    /**
     * A cloud tab has no child rows, so both child hooks in this class do nothing.
     */
    @Override
    protected void saveChildren(SummarizedCloudTab pObject, SQLiteDatabase pDatabase) throws SQLiteException {

    }

    @Override
    protected String getTableName() {
        return "CLOUD_TAB";
    }

    @Override
    protected String getInsertStatementString() {
        // REPLACE INTO makes SQLite delete any existing row that clashes on a unique key before
        // inserting, so saving the same tab again overwrites it instead of failing. The ten
        // placeholders follow the column order listed here, not the order of the model's fields,
        // which is why order_id is bound ninth.
        return "REPLACE INTO " + getTableName() + " (" + ID_COLUMN + "," + LOCATION_GROUP_ID_COLUMN + "," + MENU_ID_COLUMN + "," + NAME_COLUMN + "," + STATUS_COLUMN + "," + TOTAL_ITEMS_COUNT_COLUMN +  "," + TOTAL_COLUMN + "," + LOCKED_COLUMN + "," + ORDER_ID_COLUMN + "," + ICON_ID_COLUMN + ")" + " VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(SummarizedCloudTab pObject, SQLiteStatement pStatement) {
        pStatement.bindLong(1, pObject.getId());
        pStatement.bindLong(2, pObject.getLocationGroupId());
        pStatement.bindLong(3, pObject.getMenuId());
        pStatement.bindString(4, pObject.getName());
        // Enums are stored by ordinal, so reordering or inserting constants in TabStatus or
        // CloudTabIcon changes what existing rows mean; getObject reverses this with values()[n].
        pStatement.bindLong(5, pObject.getStatus().ordinal());
        pStatement.bindLong(6, pObject.getTotalItemsCount());
        pStatement.bindDouble(7, pObject.getGrandTotal());
        pStatement.bindLong(8, pObject.isLocked() ? 1 : 0);
        pStatement.bindDouble(9, pObject.getOrderId());
        pStatement.bindLong(10, pObject.getIcon().ordinal());
    }

    @Override
    protected String getUpdateStatementString() {
        // Only the display fields change on update; location group, menu and order id keep the
        // values written at insert. The row is matched by id, which is bound last as parameter 7.
        return "UPDATE " + getTableName() + " SET " + NAME_COLUMN + " = ?, " + STATUS_COLUMN + " = ?, " + TOTAL_ITEMS_COUNT_COLUMN + " = ?, " + TOTAL_COLUMN + " = ?, " + LOCKED_COLUMN + " = ?, " + ICON_ID_COLUMN + " = ? WHERE " + ID_COLUMN + " = ?";
    }

    @Override
    protected void fillInUpdateStatement(SummarizedCloudTab pObject, SQLiteStatement pStatement) {
        pStatement.bindString(1, pObject.getName());
        pStatement.bindLong(2, pObject.getStatus().ordinal());
        pStatement.bindLong(3, pObject.getTotalItemsCount());
        pStatement.bindDouble(4,pObject.getGrandTotal());
        pStatement.bindLong(5, pObject.isLocked() ? 1 : 0);
        pStatement.bindLong(6,pObject.getIcon().ordinal());
        pStatement.bindLong(7, pObject.getId());
    }

    @Override
    protected void loadChildren(SummarizedCloudTab pObject) {

    }

    @Override
    protected SummarizedCloudTab getObject(Cursor pCursor) {
        SummarizedCloudTab returnValue = new SummarizedCloudTab();

        returnValue.setId(pCursor.getLong(pCursor.getColumnIndexOrThrow(ID_COLUMN)));
        returnValue.setLocationGroupId(pCursor.getLong(pCursor.getColumnIndexOrThrow(LOCATION_GROUP_ID_COLUMN)));
        returnValue.setMenuId(pCursor.getLong(pCursor.getColumnIndexOrThrow(MENU_ID_COLUMN)));
        returnValue.setName(pCursor.getString(pCursor.getColumnIndexOrThrow(NAME_COLUMN)));
        // An ordinal outside the enum's range, such as 5 when TabStatus has fewer constants,
        // throws ArrayIndexOutOfBoundsException instead of falling back to a default.
        returnValue.setStatus(TabStatus.values()[pCursor.getInt(pCursor.getColumnIndexOrThrow(STATUS_COLUMN))]);
        returnValue.setTotalItemsCount(pCursor.getInt(pCursor.getColumnIndexOrThrow(TOTAL_ITEMS_COUNT_COLUMN)));
        returnValue.setGrandTotal(pCursor.getDouble(pCursor.getColumnIndexOrThrow(TOTAL_COLUMN)));
        // Any non-zero value counts as locked, matching the 1 or 0 written on save.
        returnValue.setLocked(pCursor.getInt(pCursor.getColumnIndexOrThrow(LOCKED_COLUMN)) != 0);
        returnValue.setIcon(CloudTabIcon.values()[pCursor.getInt(pCursor.getColumnIndexOrThrow(ICON_ID_COLUMN))]);

        returnValue.setOrderId(pCursor.getLong(pCursor.getColumnIndexOrThrow(ORDER_ID_COLUMN)));
        return returnValue;
    }

    /**
     * Gets the summarized tabs created on the cloud.
     *
     * @param menuId          The menu ID to get the tabs from.
     * @param locationGroupId The location group ID to restrict to the search.
     * @return A list of the summarized cloud tabs on the cloud.
     */
    public List<DisplayTab> getDisplayTabs(long menuId, long locationGroupId) {

        List<DisplayTab> returnValue;
        // Only the seven columns a DisplayTab needs are selected, and names sort
        // case-insensitively, so "bar" comes before "Foo".
        String query = "SELECT " +
                ID_COLUMN + ", " + NAME_COLUMN + ", " + STATUS_COLUMN + ", " +
                TOTAL_COLUMN + ", "
                + TOTAL_ITEMS_COUNT_COLUMN + ", " + ICON_ID_COLUMN + ", " + LOCKED_COLUMN

                + " " +
                "FROM " + getTableName() + " WHERE " + MENU_ID_COLUMN + " = ? AND " + LOCATION_GROUP_ID_COLUMN + " = ? " +
                "ORDER BY " + NAME_COLUMN + " COLLATE NOCASE ASC";

        SQLiteDatabase db = getReadableDatabase();
        returnValue = new ArrayList<>();
        // The two ids fill the placeholders in order: menu first, then location group.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(menuId), String.valueOf(locationGroupId)});

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            DisplayTab tab = new DisplayTab();
            // Every tab built from this table is flagged as not local.
            tab.setLocal(false);
            tab.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID_COLUMN)));
            String tabName = cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN));
            // An empty stored name is handed on as null, so callers see a single "no name" value.
            if (tabName.isEmpty()) {
                tabName = null;
            }
            tab.setTabName(tabName);
            tab.setStatus(TabStatus.values()[cursor.getInt(cursor.getColumnIndexOrThrow(STATUS_COLUMN))]);
            // The total, written with bindDouble, is read as text so the BigDecimal comes from
            // SQLite's string form of the number; 0.1 becomes BigDecimal 0.1 rather than the long
            // binary expansion the double constructor would give.
            tab.setGrandTotal(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(TOTAL_COLUMN))));
            tab.setTotalItemsCount(cursor.getInt(cursor.getColumnIndexOrThrow(TOTAL_ITEMS_COUNT_COLUMN)));
            tab.setIcon(CloudTabIcon.values()[cursor.getInt(cursor.getColumnIndexOrThrow(ICON_ID_COLUMN))]);
            tab.setLocked(cursor.getInt(cursor.getColumnIndexOrThrow(LOCKED_COLUMN)) != 0);

            returnValue.add(tab);

            cursor.moveToNext();
        }
        cursor.close();
        // The database is closed once the list is built; the returned tabs hold plain values and
        // no reference to the cursor.
        db.close();

        return returnValue;
    }

    /**
     * Counts how many rows in the CLOUD_TAB table for a given menu and location group.
     *
     * @param menuId          The menu ID to look for.
     * @param locationGroupId The location group ID to look for.
     * @return The number of tabs found.
     */
    public long getTabsCount(long menuId, long locationGroupId) {
        // Locking on the class object makes counts from every CloudTabDao instance run one at a
        // time, though getDisplayTabs does not take this lock.
        synchronized (CloudTabDao.class) {
            long returnValue;
            SQLiteDatabase db = getReadableDatabase();
            String whereFilter = MENU_ID_COLUMN + " = ? AND " + LOCATION_GROUP_ID_COLUMN + " = ?";

            // queryNumEntries runs a COUNT over the rows matching both ids and returns 0 when none
            // match.
            returnValue = DatabaseUtils.queryNumEntries(db, getTableName(), whereFilter, new String[]{String.valueOf(menuId), String.valueOf(locationGroupId)});
            db.close();
            return returnValue;
        }
    }
}
