/*
 * Keeps voided orders in VOIDED_ORDER as a queue. Rows are inserted, counted, read one at a time
 * with peek, and moved with a delete plus a reinsert. Each row stores the order id string, the
 * JSON body, the menu id, the location id and the void reason. The public queue methods lock on
 * the class object, so calls from different instances never overlap, and each one opens the
 * database and closes it before returning. No update statement or child rows are defined for this
 * type.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.garbevia.bestring.enums.VoidReason;
import com.garbevia.bestring.models.VoidedOrder;

public class VoidedOrderDao extends BaseDao<VoidedOrder> {
    private static final String TAG = VoidedOrderDao.class.getName();

    private static final String ORDER_ID_COLUMN = "order_id";
    private static final String ORDER_JSON_COLUMN = "order_json";
    private static final String LOCATION_ID_COLUMN = "location_id";
    private static final String MENU_ID_COLUMN = "menu_id";
    private static final String VOID_REASON_COLUMN = "void_reason";

    public VoidedOrderDao(Context context) {
        super(context);
    }

    @Override
    protected String getInsertStatementString() {
        // The id column is not written, so its value is left to the table.
        return "INSERT INTO " + getTableName() + " (" + ORDER_ID_COLUMN + "," + ORDER_JSON_COLUMN + "," + MENU_ID_COLUMN + "," + LOCATION_ID_COLUMN + "," + VOID_REASON_COLUMN + ") VALUES (?,?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(VoidedOrder voidedOrder, SQLiteStatement statement) {
        statement.bindString(1, voidedOrder.getOrderId());
        statement.bindString(2, voidedOrder.getOrderJson());
        statement.bindLong(3, voidedOrder.getMenuId());
        statement.bindLong(4, voidedOrder.getLocationId());
        // The void reason is stored as its enum ordinal, and getObject turns it back with
        // VoidReason.values(). Reordering or inserting enum constants changes what stored rows
        // mean. Example: a stored 2 reads back as values()[2].
        statement.bindLong(5, voidedOrder.getVoidReason().ordinal());
    }

    @Override
    protected String getUpdateStatementString() {
        return null;
    }

    @Override
    protected void fillInUpdateStatement(VoidedOrder voidedOrder, SQLiteStatement statement) {

    }

    @Override
    protected VoidedOrder getObject(Cursor fromCursor) {
        VoidedOrder voidedOrder = new VoidedOrder();

        voidedOrder.setId(fromCursor.getLong(fromCursor.getColumnIndexOrThrow("id")));
        voidedOrder.setOrderId(fromCursor.getString(fromCursor.getColumnIndexOrThrow(ORDER_ID_COLUMN)));
        voidedOrder.setOrderJson(fromCursor.getString(fromCursor.getColumnIndexOrThrow(ORDER_JSON_COLUMN)));
        voidedOrder.setLocationId(fromCursor.getLong(fromCursor.getColumnIndexOrThrow(LOCATION_ID_COLUMN)));
        voidedOrder.setMenuId(fromCursor.getLong(fromCursor.getColumnIndexOrThrow(MENU_ID_COLUMN)));
        voidedOrder.setVoidReason(VoidReason.values()[fromCursor.getInt(fromCursor.getColumnIndexOrThrow(VOID_REASON_COLUMN))]);

        return voidedOrder;
    }

    @Override
    protected void loadChildren(VoidedOrder parent) {

    }

    @Override
    protected void saveChildren(VoidedOrder parent, SQLiteDatabase database) throws SQLiteException {

    }

    public long getBatchedVoidsCount() {
        synchronized (VoidedOrderDao.class) {
            SQLiteDatabase db = getReadableDatabase();
            // queryNumEntries counts every row in the table, so 0 means no voids are waiting.
            long count = DatabaseUtils.queryNumEntries(db, getTableName());
            db.close();

            return count;
        }
    }

    public VoidedOrder peek() {
        synchronized (VoidedOrderDao.class) {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            try {
                // No ORDER BY is given, so the row returned is whichever one SQLite yields first.
                // On an empty table, moveToFirst returns false and getObject then throws on the
                // empty cursor. The catch turns that into a logged error and a null result.
                cursor = db.rawQuery("SELECT * FROM " + getTableName() + " LIMIT 1", null);
                cursor.moveToFirst();

                return getObject(cursor);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                return null;
            } finally {
                // The cursor and the database are closed in finally on both the return path and
                // the null path.
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
        }
    }

    /**
     * Delete and insert share one transaction, so if the insert fails the delete is rolled back
     * and the void stays queued.
     */
    public void moveOrderToEnd(VoidedOrder oldRow, VoidedOrder voidedOrder) throws SQLiteException {
        synchronized (VoidedOrderDao.class) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                // setTransactionSuccessful is reached only if both delete and save return
                // normally. endTransaction in finally then commits, or rolls back if an exception
                // skipped that call, and the database is closed after that.
                db.beginTransaction();
                delete(oldRow, db);
                save(voidedOrder, db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    @Override
    protected String getTableName() {
        return "VOIDED_ORDER";
    }
}
