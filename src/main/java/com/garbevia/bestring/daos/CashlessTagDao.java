/*
 * Persists cashless tags in the CASHLESS_TAG table and assembles the records tied to each tag: an
 * open loop, patron-loaded and sponsor-loaded funds, item tokens and a patron. Rows are written
 * with REPLACE, keyed on the id the tag already carries. saveChildren then writes the related
 * records through their own DAOs on the same database handle, stamping each one with the tag id.
 * loadChildren reads those records back with example objects keyed on that id. save, saveList and
 * delete each run in one transaction and then broadcast the number of tags in the affected
 * location group with the CASHLESS_TAG_COUNT_CHANGED action.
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

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.CashlessTagStatus;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.cashless.CashlessTag;
import com.garbevia.bestring.models.cashless.ClosedLoop;
import com.garbevia.bestring.models.cashless.ItemToken;
import com.garbevia.bestring.models.cashless.OpenLoop;
import com.garbevia.bestring.models.cashless.Patron;
import com.garbevia.bestring.models.cashless.PatronLoadedFunds;
import com.garbevia.bestring.models.cashless.SponsorLoadedFunds;

import java.util.List;

public class CashlessTagDao extends BaseDao<CashlessTag> {

    @SuppressWarnings("unused")
    private static final String TAG = CashlessTagDao.class.getName();

    private static final String UID_COLUMN = "uid";
    private static final String LOCATION_GROUP_ID_COLUMN = "location_group_id";
    private static final String STATUS_COLUMN = "status";
    private static final String HUMAN_READABLE_NUMBER_COLUMN = "human_readable_number";
    private static final String PIN_COLUMN = "pin";
    private static final String PATRON_ID_COLUMN = "patron_id";

    public CashlessTagDao(Context context) {

        super(context);

    }

    public CashlessTagDao(Context context, FetchType fetchType) {

        super(context, fetchType);

    }

    @Override
    protected String getTableName() {
        return "CASHLESS_TAG";
    }

    @Override
    protected String getInsertStatementString() {

        StringBuilder insertStmtBuilder = new StringBuilder();

        // With REPLACE, any row that clashes with one of the table's uniqueness constraints is
        // removed before the insert, so saving a tag again does not fail on a conflict. The id is
        // bound from the tag rather than generated.
        insertStmtBuilder.append("REPLACE INTO ");
        insertStmtBuilder.append(getTableName());
        insertStmtBuilder.append(" (");
        insertStmtBuilder.append("id"); insertStmtBuilder.append(",");
        insertStmtBuilder.append(UID_COLUMN); insertStmtBuilder.append(",");
        insertStmtBuilder.append(LOCATION_GROUP_ID_COLUMN); insertStmtBuilder.append(",");
        insertStmtBuilder.append(STATUS_COLUMN); insertStmtBuilder.append(",");
        insertStmtBuilder.append(HUMAN_READABLE_NUMBER_COLUMN); insertStmtBuilder.append(",");
        insertStmtBuilder.append(PIN_COLUMN); insertStmtBuilder.append(",");
        insertStmtBuilder.append(PATRON_ID_COLUMN);
        insertStmtBuilder.append(") VALUES (?,?,?,?,?,?,?)");

        return insertStmtBuilder.toString();

    }

    @Override
    protected String getUpdateStatementString() {

        // The update changes only the status, human-readable number, pin and patron; uid and
        // location group keep the values they were inserted with. fillInUpdateStatement binds the
        // id last to fill the WHERE placeholder.
        StringBuilder updateStmtBuilder = new StringBuilder();

        updateStmtBuilder.append("UPDATE ");
        updateStmtBuilder.append(getTableName());
        updateStmtBuilder.append(" SET ");
        updateStmtBuilder.append(STATUS_COLUMN); updateStmtBuilder.append(" = ?, ");
        updateStmtBuilder.append(HUMAN_READABLE_NUMBER_COLUMN); updateStmtBuilder.append(" = ?, ");
        updateStmtBuilder.append(PIN_COLUMN); updateStmtBuilder.append(" = ?, ");
        updateStmtBuilder.append(PATRON_ID_COLUMN); updateStmtBuilder.append(" = ? ");
        updateStmtBuilder.append(" WHERE ");
        updateStmtBuilder.append("id"); updateStmtBuilder.append(" = ? ");

        return updateStmtBuilder.toString();

    }

    @Override
    protected void fillInInsertStatement(CashlessTag object, SQLiteStatement statement) {

        // Because the id comes from the object, the tag must carry its id before it is saved;
        // saveChildren stamps that same id on the child records.
        statement.bindLong(1, object.getId());
        // Uid is always stored upper-case. The uid restriction in getQueryRestrictions upper-cases
        // the example's uid the same way, so a lower-case example still matches.
        statement.bindString(2, object.getUid().toUpperCase());
        statement.bindLong(3, object.getLocationGroupId());
        statement.bindLong(4, object.getStatus().getIntValue());
        // A null human-readable number or pin is stored as an empty string, and a missing patron
        // is stored as 0. getObject therefore reads back "" rather than null for these text
        // fields, and a patron id of 0 means no patron.
        statement.bindString(5, (object.getHumanReadableNumber() == null ? "" : object.getHumanReadableNumber()));
        statement.bindString(6, (object.getPin() != null ? object.getPin() : ""));
        statement.bindLong(7,(object.getPatron() != null ? object.getPatron().getId() : 0));

    }

    @Override
    protected void fillInUpdateStatement(CashlessTag object, SQLiteStatement statement) {

        // Positions must match getUpdateStatementString: the four SET values first, then the id
        // for the WHERE clause.
        statement.bindLong(1, object.getStatus().getIntValue());
        statement.bindString(2, (object.getHumanReadableNumber() == null ? "" : object.getHumanReadableNumber()));
        statement.bindString(3, (object.getPin() != null ? object.getPin() : ""));
        statement.bindLong(4, (object.getPatron() != null ? object.getPatron().getId() : 0));
        statement.bindLong(5, object.getId());

    }

    @Override
    protected CashlessTag getObject(Cursor cursor) {

        CashlessTag cashlessTag = new CashlessTag();

        cashlessTag.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        cashlessTag.setUid(cursor.getString(cursor.getColumnIndexOrThrow(UID_COLUMN)));
        cashlessTag.setLocationGroupId(cursor.getLong(cursor.getColumnIndexOrThrow(LOCATION_GROUP_ID_COLUMN)));
        cashlessTag.setStatus(CashlessTagStatus.getCashlessTagStatus(cursor.getInt(cursor.getColumnIndexOrThrow(STATUS_COLUMN))));
        cashlessTag.setHumanReadableNumber(cursor.getString(cursor.getColumnIndexOrThrow(HUMAN_READABLE_NUMBER_COLUMN)));
        cashlessTag.setPin(cursor.getString(cursor.getColumnIndexOrThrow(PIN_COLUMN)));
        // Only the patron id is stored in this table. A positive id produces a placeholder Patron
        // that holds just that id, and loadChildren swaps it for the full record when one is
        // found. A value of 0 leaves the patron null.
        long patronId = cursor.getLong(cursor.getColumnIndexOrThrow(PATRON_ID_COLUMN));
        if (patronId > 0) {
            cashlessTag.setPatron(new Patron());
            cashlessTag.getPatron().setId(patronId);
        }

        return cashlessTag;

    }

    @Override
    protected void loadChildren(CashlessTag cashlessTag) {

        // Each lookup builds an example object that carries only this tag's id and queries through
        // a child DAO created with FetchType.EAGER. The open loop and the patron-loaded funds take
        // a single match, while sponsor funds and item tokens take lists.
        OpenLoopDao openLoopDao = new OpenLoopDao(getContext(), FetchType.EAGER);
        OpenLoop openLoop = new OpenLoop();
        openLoop.setCashlessTagId(cashlessTag.getId());
        cashlessTag.setOpenLoop(openLoopDao.findOneByExample(openLoop));

        // A new ClosedLoop is always created, so after loading it is non-null even when the tag
        // has no funds or tokens.
        cashlessTag.setClosedLoop(new ClosedLoop());

        PatronLoadedFundsDao patronLoadedFundsDao = new PatronLoadedFundsDao(getContext(), FetchType.EAGER);
        PatronLoadedFunds patronLoadedFunds = new PatronLoadedFunds();
        patronLoadedFunds.setCashlessTagId(cashlessTag.getId());
        cashlessTag.getClosedLoop().setPatronLoadedFunds(patronLoadedFundsDao.findOneByExample(patronLoadedFunds));

        SponsorLoadedFundsDao sponsorLoadedFundsDao = new SponsorLoadedFundsDao(getContext(), FetchType.EAGER);
        SponsorLoadedFunds sponsorLoadedFunds = new SponsorLoadedFunds();
        sponsorLoadedFunds.setCashlessTagId(cashlessTag.getId());
        cashlessTag.getClosedLoop().setSponsorLoadedFunds(sponsorLoadedFundsDao.findByExample(sponsorLoadedFunds));

        ItemTokenDao itemTokenDao = new ItemTokenDao(getContext(), FetchType.EAGER);
        ItemToken itemToken = new ItemToken();
        itemToken.setCashlessTagId(cashlessTag.getId());
        cashlessTag.getClosedLoop().setItemTokens(itemTokenDao.findByExample(itemToken));

        // At this point the patron is the id-only placeholder built by getObject. If no patron row
        // matches, the placeholder stays on the tag.
        if (cashlessTag.getPatron() != null) {
            PatronDao patronDao = new PatronDao(getContext());
            Patron patron = patronDao.findOneByExample(cashlessTag.getPatron());
            if (patron != null) {
                cashlessTag.setPatron(patron);
            }
        }

    }

    @Override
    protected void saveChildren(CashlessTag cashlessTag, SQLiteDatabase db) throws SQLiteException {

        // Every child save reuses the caller's handle, so it commits or rolls back with the tag's
        // own transaction. The open loop, funds and tokens are stamped with the tag id first. The
        // patron is saved as it is, because the tag points to it through patron_id instead.
        if (cashlessTag.getOpenLoop() != null) {
            OpenLoopDao openLoopDao = new OpenLoopDao(getContext());
            cashlessTag.getOpenLoop().setCashlessTagId(cashlessTag.getId());

            openLoopDao.save(cashlessTag.getOpenLoop(), db);
        }

        if (cashlessTag.getPatron() != null) {
            PatronDao patronDao = new PatronDao(getContext());
            patronDao.save(cashlessTag.getPatron(), db);
        }

        if (cashlessTag.getClosedLoop() != null) {

            if (cashlessTag.getClosedLoop().getPatronLoadedFunds() != null) {
                cashlessTag.getClosedLoop().getPatronLoadedFunds().setCashlessTagId(cashlessTag.getId());
                PatronLoadedFundsDao patronLoadedFundsDao = new PatronLoadedFundsDao(getContext());
                patronLoadedFundsDao.save(cashlessTag.getClosedLoop().getPatronLoadedFunds(), db);
            }

            // Sponsor funds and item tokens each compile one insert statement and reuse it for
            // every element. A null or empty list skips compiling altogether.
            if (cashlessTag.getClosedLoop().getSponsorLoadedFunds() != null && cashlessTag.getClosedLoop().getSponsorLoadedFunds().size() > 0) {
                SponsorLoadedFundsDao sponsorLoadedFundsDao = new SponsorLoadedFundsDao(getContext());
                SQLiteStatement statement = db.compileStatement(sponsorLoadedFundsDao.getInsertStatementString());

                for (SponsorLoadedFunds sponsorLoadedFunds : cashlessTag.getClosedLoop().getSponsorLoadedFunds()) {
                    sponsorLoadedFunds.setCashlessTagId(cashlessTag.getId());

                    sponsorLoadedFundsDao.save(statement, sponsorLoadedFunds, db);
                }
            }

            if (cashlessTag.getClosedLoop().getItemTokens() != null && cashlessTag.getClosedLoop().getItemTokens().size() > 0) {
                ItemTokenDao itemTokenDao = new ItemTokenDao(getContext());
                SQLiteStatement statement = db.compileStatement(itemTokenDao.getInsertStatementString());

                for (ItemToken itemToken : cashlessTag.getClosedLoop().getItemTokens()) {
                    itemToken.setCashlessTagId(cashlessTag.getId());

                    itemTokenDao.save(statement, itemToken, db);
                }
            }
        }

    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(CashlessTag example) {

        SqlRestrictionsWrapper sqlRestrictionsWrapper = new SqlRestrictionsWrapper();

        // A positive id takes priority: only the id is matched, and uid and location group are
        // ignored. Otherwise uid and location group are each added when set, and an example with
        // neither gives no restriction. For example, id 0, uid "ab12" and location group 7 produce
        // uid = ? bound to "AB12" and location_group_id = ? bound to "7".
        if (example.getId() > 0) {
            sqlRestrictionsWrapper.addRestriction("id = ?");
            sqlRestrictionsWrapper.addRestrictionValue(String.valueOf(example.getId()));
        }
        else {
            if (example.getUid() != null) {
                sqlRestrictionsWrapper.addRestriction(UID_COLUMN + " = ?");
                sqlRestrictionsWrapper.addRestrictionValue(example.getUid().toUpperCase());
            }
            if (example.getLocationGroupId() > 0) {
                sqlRestrictionsWrapper.addRestriction(LOCATION_GROUP_ID_COLUMN + " = ?");
                sqlRestrictionsWrapper.addRestrictionValue(Long.toString(example.getLocationGroupId()));
            }
        }

        return sqlRestrictionsWrapper;

    }

    @Override
    public void save(CashlessTag cashlessTag) throws SQLiteException {

        synchronized(this) {
            synchronized (this) {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                try {
                    SQLiteStatement statement = db.compileStatement(getInsertStatementString());

                    save(statement, cashlessTag, db);

                    db.setTransactionSuccessful();

                    // The count covers only the saved tag's location group. It is taken on the
                    // same handle before endTransaction, so it includes the row just written.
                    long count = DatabaseUtils.queryNumEntries(db, getTableName(), LOCATION_GROUP_ID_COLUMN + " = ?", new String[]{Long.toString(cashlessTag.getLocationGroupId())});

                    Intent i = new Intent();
                    i.setAction("com.garbevia.bestring.broadcast.CASHLESS_TAG_COUNT_CHANGED");
                    i.putExtra("com.garbevia.bestring.extra.CASHLESS_TAGS_COUNT", count);
                    getContext().sendBroadcast(i);
                }
                finally {
                    db.endTransaction();
                    db.close();
                }

            }
        }

    }

    /**
     * Saves every tag in one transaction, so an exception from any of them rolls back the whole
     * batch. Each tag's location group is overwritten with locationGroupId before it is saved. An
     * empty list returns without opening the database or sending a broadcast.
     */
    public void saveList(List<CashlessTag> list, long locationGroupId) throws SQLiteException {

        if (list.size() > 0){
            synchronized(this) {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                try {

                    SQLiteStatement statement = db.compileStatement(getInsertStatementString());

                    for (CashlessTag cashlessTag : list) {
                        cashlessTag.setLocationGroupId(locationGroupId);

                        save(statement, cashlessTag, db);
                    }

                    db.setTransactionSuccessful();

                    // After the loop, the location group of list.get(0) equals locationGroupId, so
                    // the count is for that group. A single broadcast covers the whole batch.
                    long count = DatabaseUtils.queryNumEntries(db, getTableName(), LOCATION_GROUP_ID_COLUMN + " = ?", new String[]{Long.toString(list.get(0).getLocationGroupId())});

                    Intent i = new Intent();
                    i.setAction("com.garbevia.bestring.broadcast.CASHLESS_TAG_COUNT_CHANGED");
                    i.putExtra("com.garbevia.bestring.extra.CASHLESS_TAGS_COUNT", count);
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
    public void delete(CashlessTag cashlessTag) {

        int result;

        synchronized(this) {
            synchronized (this) {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                try {
                    // Deletes by id only. The id is a long, so concatenating it into the clause is
                    // used here instead of a bound argument.
                    result = db.delete(getTableName(), "id = " + cashlessTag.getId(), null);
                    db.setTransactionSuccessful();

                    // No broadcast is sent when nothing was deleted, or when the tag passed in
                    // carries no location group, because the count is kept per group.
                    if (result > 0 && cashlessTag.getLocationGroupId() > 0) {
                        long count = DatabaseUtils.queryNumEntries(db, getTableName(), LOCATION_GROUP_ID_COLUMN + " = ?", new String[]{Long.toString(cashlessTag.getLocationGroupId())});

                        Intent i = new Intent();
                        i.setAction("com.garbevia.bestring.broadcast.CASHLESS_TAG_COUNT_CHANGED");
                        i.putExtra("com.garbevia.bestring.extra.CASHLESS_TAGS_COUNT", count);
                        getContext().sendBroadcast(i);
                    }
                }
                catch (Exception e) {
                    // If the failure happens before setTransactionSuccessful, endTransaction rolls
                    // the delete back. A failure in the count or the broadcast leaves the delete
                    // committed. Either way the error is only logged.
                    Log.e(TAG, e.toString());
                }
                finally {
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }

    public long getCashlessTagCountByLocationGroupId(long locationGroupId) {
        long count;

        // Locks BatchedOrderDao.class, the same lock that BatchedOrderDao's count, peek and
        // moveOrderToEnd take, rather than this instance.
        synchronized (BatchedOrderDao.class) {
            SQLiteDatabase db = getReadableDatabase();

            count = DatabaseUtils.queryNumEntries(db, getTableName(), LOCATION_GROUP_ID_COLUMN + " = ?", new String[]{Long.toString(locationGroupId)});

            db.close();
        }

        return count;

    }

}
