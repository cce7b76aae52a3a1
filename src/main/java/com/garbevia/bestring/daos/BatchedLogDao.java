/*
 * Stores batched log entries as a single JSON text column next to the id, in the BATCHED_LOGS
 * table, using the inherited insert, update and query flow. The entries have no child rows. It
 * adds a row count and a fetch of up to 20 entries, so logs can be read in fixed-size groups.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.BatchedLog;

import java.util.List;

public class BatchedLogDao extends BaseDao<BatchedLog> {

    private static final String JSON_COLUMN = "json";

    public BatchedLogDao(Context context) {
        super(context);
    }

    public BatchedLogDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected void loadChildren(BatchedLog object) {
    }

    @Override
    protected void saveChildren(BatchedLog object, SQLiteDatabase db) throws SQLiteException {

    }

    @Override
    protected String getInsertStatementString() {
        return "INSERT INTO " + getTableName() + " (" + JSON_COLUMN + ") VALUES (?)";
    }

    @Override
    protected void fillInInsertStatement(BatchedLog object, SQLiteStatement insertStatement) {
        // SQLiteStatement.bindString rejects null, so a log without JSON cannot be inserted.
        insertStatement.bindString(1, object.getJson());
    }

    @Override
    protected String getUpdateStatementString() {
        // Parameter 1 is the JSON and parameter 2 is the id, matching the binding order in
        // fillInUpdateStatement.
        return "UPDATE " + getTableName() + " SET " + JSON_COLUMN + " = ?  WHERE " + ID_COLUMN + " = ? ";
    }

    @Override
    protected void fillInUpdateStatement(BatchedLog object, SQLiteStatement updateStatement) {
        updateStatement.bindString(1, object.getJson());
        updateStatement.bindLong(2, object.getId());
    }

    @Override
    protected String getTableName() {
        return "BATCHED_LOGS";
    }

    @Override
    protected BatchedLog getObject(Cursor cursor) {
        BatchedLog log = new BatchedLog();

        log.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID_COLUMN)));
        log.setJson(cursor.getString(cursor.getColumnIndexOrThrow(JSON_COLUMN)));

        return log;
    }

    public long getBatchedLogsCount() {
        // Locks on the class object rather than on the instance, so this count does not wait on
        // the instance's synchronized methods. The readable database is closed once counted.
        synchronized (BatchedLogDao.class) {
            SQLiteDatabase db = getReadableDatabase();
            long count = DatabaseUtils.queryNumEntries(db, getTableName());
            db.close();
            return count;
        }
    }

    /**
     * Uses no restriction and no ordering, with a limit of 20, so it returns up to 20 rows in
     * whatever order SQLite produces them.
     */
    public List<BatchedLog> find20() {
        return find(new SqlRestrictionsWrapper(), null, 20);
    }

}
