/*
 * Stores orders as JSON text in the BATCHED_ORDER table, along with their order, menu and location
 * ids, and serves them as a queue. save and delete change the table and then broadcast the new row
 * count with the BATCHED_COUNT_CHANGED action. peek reads a single row, and moveOrderToEnd deletes
 * an order and inserts it again so that it gets a fresh id. Each query or change method opens its
 * own database handle and closes it before returning. save and delete lock on the instance, while
 * getBatchedOrdersCount, peek and moveOrderToEnd lock on the BatchedOrderDao class, which is one
 * lock shared by every instance.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.garbevia.bestring.models.BatchedOrder;

public class BatchedOrderDao extends BaseDao<BatchedOrder> {

    @SuppressWarnings("unused")
    private static final String TAG = BatchedOrderDao.class.getName();

    private static final String ORDER_ID_COLUMN = "order_id";
    private static final String ORDER_JSON_COLUMN = "order_json";
    private static final String LOCATION_ID_COLUMN = "location_id";
    private static final String MENU_ID_COLUMN = "menu_id";

    public BatchedOrderDao(Context context) {

        super(context);

    }

    @Override
    protected String getTableName() {
        return "BATCHED_ORDER";
    }

    @Override
    protected String getInsertStatementString() {

        // The column list leaves out id, so the database assigns each row's id.
        // fillInInsertStatement binds the four placeholders in this column order.
        StringBuilder insertStmtBuilder = new StringBuilder();

        insertStmtBuilder.append("INSERT INTO ");
        insertStmtBuilder.append(getTableName());
        insertStmtBuilder.append(" (");
        insertStmtBuilder.append(ORDER_ID_COLUMN); insertStmtBuilder.append(",");
        insertStmtBuilder.append(ORDER_JSON_COLUMN); insertStmtBuilder.append(",");
        insertStmtBuilder.append(MENU_ID_COLUMN); insertStmtBuilder.append(",");
        insertStmtBuilder.append(LOCATION_ID_COLUMN);
        insertStmtBuilder.append(") VALUES (?,?,?,?)");

        return insertStmtBuilder.toString();
    }

    @Override
    protected String getUpdateStatementString() {
        return null;
    }

    @Override
    protected void fillInInsertStatement(BatchedOrder batchedOrder, SQLiteStatement statement) {

        // The bind indexes follow the insert's column order: menu id is third and location id is
        // fourth, which is not the order the column constants are declared in.
        statement.bindString(1,batchedOrder.getOrderId());
        statement.bindString(2,batchedOrder.getOrderJson());
        statement.bindLong(3, batchedOrder.getMenuId());
        statement.bindLong(4, batchedOrder.getLocationId());

    }

    @Override
    protected void fillInUpdateStatement(BatchedOrder batchedOrder, SQLiteStatement statement) {

    }

    @Override
    protected BatchedOrder getObject(Cursor cursor) {

        BatchedOrder batchedOrder = new BatchedOrder();

        // The id read here is the one the database generated, since inserts never write it.
        // getColumnIndexOrThrow throws if the cursor lacks any of these columns.
        batchedOrder.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        batchedOrder.setOrderId(cursor.getString(cursor.getColumnIndexOrThrow(ORDER_ID_COLUMN)));
        batchedOrder.setOrderJson(cursor.getString(cursor.getColumnIndexOrThrow(ORDER_JSON_COLUMN)));
        batchedOrder.setLocationId(cursor.getLong(cursor.getColumnIndexOrThrow(LOCATION_ID_COLUMN)));
        batchedOrder.setMenuId(cursor.getLong(cursor.getColumnIndexOrThrow(MENU_ID_COLUMN)));

        return batchedOrder;

    }

    @Override
    protected void loadChildren(BatchedOrder batchedOrder) {

    }
    @Override
    protected void saveChildren(BatchedOrder batchedOrder, SQLiteDatabase db) throws SQLiteException {

    }

    @Override
    public void save(BatchedOrder batchedOrder) throws SQLiteException {
        synchronized(this) {
            synchronized (this) {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                try {
                    // The statement is compiled on every call and handed, together with this same
                    // handle, to the base-class save, so the insert runs inside this transaction.
                    SQLiteStatement statement = db.compileStatement(getInsertStatementString());

                    save(statement, batchedOrder, db);

                    db.setTransactionSuccessful();

                    Intent i = new Intent();
                    i.setAction("com.garbevia.bestring.broadcast.BATCHED_COUNT_CHANGED");
                    // The count is taken on the same handle before endTransaction, so it already
                    // includes the new row. For example, with 3 rows before the save, the extra
                    // carries 4. The broadcast goes out before the transaction is ended.
                    i.putExtra("com.garbevia.bestring.extra.BATCHED_ORDERS_COUNT", DatabaseUtils.queryNumEntries(db, getTableName()));
                    getContext().sendBroadcast(i);
                }
                finally {
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }

    @Override
    public void delete(BatchedOrder batchedOrder) {

        int result;

        synchronized(this) {
            synchronized (this) {
                SQLiteDatabase db = getWritableDatabase();
                try {
                    // Removes every row with this order_id, and result is the number of rows
                    // removed. The broadcast is sent only when that number is above zero, so
                    // deleting an unknown order sends nothing.
                    result = db.delete(getTableName(), "order_id = ?", new String[]{batchedOrder.getOrderId()});

                    if (result > 0) {
                        Intent i = new Intent();
                        i.setAction("com.garbevia.bestring.broadcast.BATCHED_COUNT_CHANGED");
                        i.putExtra("com.garbevia.bestring.extra.BATCHED_ORDERS_COUNT", DatabaseUtils.queryNumEntries(db, getTableName()));
                        getContext().sendBroadcast(i);
                    }
                }
                catch (Exception e) {
                    // Failures are logged and swallowed, so the caller gets no signal that the
                    // delete did not happen.
                    Log.e(TAG, e.toString());
                }
                finally {
                    db.close();
                }
            }
        }
    }

    public long getBatchedOrdersCount() {

        long count;

        // Takes the class-wide lock, the same one peek and moveOrderToEnd use, rather than the
        // instance lock that save and delete take.
        synchronized (BatchedOrderDao.class) {
            SQLiteDatabase db = getReadableDatabase();

            count = DatabaseUtils.queryNumEntries(db, getTableName());

            db.close();
        }

        return count;

    }

    public BatchedOrder peek() {
        BatchedOrder batchedOrder = null;
        synchronized (BatchedOrderDao.class) {
            SQLiteDatabase db = getReadableDatabase();
            try {
                // The query has no ORDER BY, so which row comes back is left to SQLite's scan
                // order.
                Cursor cursor = db.rawQuery("SELECT * FROM " + getTableName() + " LIMIT 1", null);
                // The result of moveToFirst is not checked. On an empty table the column reads in
                // getObject throw, the catch below swallows the exception, and peek returns null.
                cursor.moveToFirst();
                batchedOrder = getObject(cursor);
            }
            catch (Exception e) {
                // Nothing in the table
            }
            finally {
                db.close();
            }
        }
        return batchedOrder;
    }

    /**
     * The delete and the reinsert share one transaction, so if the insert fails the delete is
     * rolled back as well. The insert statement does not write id, so the reinserted row gets a
     * newly assigned id. setId(0) clears the old id on the object. No broadcast is sent because
     * the row count does not change.
     */
    public void moveOrderToEnd(BatchedOrder batchedOrder) throws SQLiteException {
        synchronized (BatchedOrderDao.class) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();
                db.delete(getTableName(), "order_id = ?", new String[]{batchedOrder.getOrderId()});
                batchedOrder.setId(0);
                SQLiteStatement statement = db.compileStatement(getInsertStatementString());
                save(statement, batchedOrder, db);
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
                db.close();
            }
        }
    }

}
