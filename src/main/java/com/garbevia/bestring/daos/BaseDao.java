/*
 * Acts both as the SQLite open helper for the shared database file and as a generic data-access
 * base for one model type per subclass. Creating or upgrading the database replays numbered
 * upgrade steps in ascending order. Inserts compile the subclass's SQL, bind values through
 * fillInInsertStatement, write the generated row id back onto the model and then call
 * saveChildren. Queries turn a SqlRestrictionsWrapper into a cursor, map each row with getObject,
 * and load children when the fetch type is EAGER. Methods that open their own database close it
 * afterwards, while the overloads that take a SQLiteDatabase leave transactions and closing to the
 * caller.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.garbevia.bestring.daos.dbstructure.AddBatchedLogsTable;
import com.garbevia.bestring.daos.dbstructure.AddButtonColorEnabledColumn;
import com.garbevia.bestring.daos.dbstructure.AddCashCalculatorDisplayTypeColumn;
import com.garbevia.bestring.daos.dbstructure.AddCashCoinRounding;
import com.garbevia.bestring.daos.dbstructure.AddCashCoinRoundingUp;
import com.garbevia.bestring.daos.dbstructure.AddCashless;
import com.garbevia.bestring.daos.dbstructure.AddClosedLoopCurrency;
import com.garbevia.bestring.daos.dbstructure.AddCloudTabs;
import com.garbevia.bestring.daos.dbstructure.AddCombos;
import com.garbevia.bestring.daos.dbstructure.AddCombosAndModifiersToLocalTabs;
import com.garbevia.bestring.daos.dbstructure.AddContactlessFeature;
import com.garbevia.bestring.daos.dbstructure.AddCouponPromotions;
import com.garbevia.bestring.daos.dbstructure.AddCustomFees;
import com.garbevia.bestring.daos.dbstructure.AddDiningPreferenceColumn;
import com.garbevia.bestring.daos.dbstructure.AddDiningPreferenceSelectionEnabledColumn;
import com.garbevia.bestring.daos.dbstructure.AddExpiryDateToCreditCardInfo;
import com.garbevia.bestring.daos.dbstructure.AddGenerateQRCEnabledColumn;
import com.garbevia.bestring.daos.dbstructure.AddHistoricalOrderTypeColumn;
import com.garbevia.bestring.daos.dbstructure.AddItemAttributes;
import com.garbevia.bestring.daos.dbstructure.AddItemAttributesPosition;
import com.garbevia.bestring.daos.dbstructure.AddItemTokenByProductPromotions;
import com.garbevia.bestring.daos.dbstructure.AddItemTokens;
import com.garbevia.bestring.daos.dbstructure.AddLocationGroupActiveColumn;
import com.garbevia.bestring.daos.dbstructure.AddMenuLocationUpdateCheckpointColumn;
import com.garbevia.bestring.daos.dbstructure.AddModifiers;
import com.garbevia.bestring.daos.dbstructure.AddMultipleDiscounts;
import com.garbevia.bestring.daos.dbstructure.AddOrderNoteEnabledColumn;
import com.garbevia.bestring.daos.dbstructure.AddOrderNoteToTab;
import com.garbevia.bestring.daos.dbstructure.AddPastOrdersManagerCodeRequiredColumn;
import com.garbevia.bestring.daos.dbstructure.AddProductButtonColorColumn;
import com.garbevia.bestring.daos.dbstructure.AddProductGroupButtonColorColumn;
import com.garbevia.bestring.daos.dbstructure.AddProductGroupImages;
import com.garbevia.bestring.daos.dbstructure.AddProductImages;
import com.garbevia.bestring.daos.dbstructure.AddProductPositionUpdate;
import com.garbevia.bestring.daos.dbstructure.AddProductPrinterType;
import com.garbevia.bestring.daos.dbstructure.AddSponsorInfoToHistoricalPayments;
import com.garbevia.bestring.daos.dbstructure.AddStandaloneEnabledColumn;
import com.garbevia.bestring.daos.dbstructure.AddSurchargeCustomizableName;
import com.garbevia.bestring.daos.dbstructure.AddTaxTypeByPayment;
import com.garbevia.bestring.daos.dbstructure.AddTimestampsToTabProducts;
import com.garbevia.bestring.daos.dbstructure.AddTipSettingsValues;
import com.garbevia.bestring.daos.dbstructure.AddUserCreationEnabledColumn;
import com.garbevia.bestring.daos.dbstructure.AddVoidAdminCode;
import com.garbevia.bestring.daos.dbstructure.AddVoidReason;
import com.garbevia.bestring.daos.dbstructure.AndroidDatabaseUpgrade;
import com.garbevia.bestring.daos.dbstructure.ChangeBatchedLogsTable;
import com.garbevia.bestring.daos.dbstructure.ChangeCashlessTagTable;
import com.garbevia.bestring.daos.dbstructure.DatabaseStructureCreator;
import com.garbevia.bestring.daos.dbstructure.FilterCloudTabsByLocationGroup;
import com.garbevia.bestring.daos.dbstructure.FixCreditCardTable;
import com.garbevia.bestring.daos.dbstructure.FixDeleteLocationTriggerForCloudTabs;
import com.garbevia.bestring.daos.dbstructure.FixDeleteTriggersForCustomFees;
import com.garbevia.bestring.daos.dbstructure.PatronLoadedFundsRefactoring;
import com.garbevia.bestring.daos.dbstructure.RefactorMenuTips;
import com.garbevia.bestring.daos.dbstructure.RemoveMenuAndProductVersioning;
import com.garbevia.bestring.daos.dbstructure.UpdateDeleteCompanyTrigger;
import com.garbevia.bestring.daos.dbstructure.UpdateDeleteMenuTrigger;
import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.BaseModel;
import com.garbevia.bestring.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the basic functionality for handling the database
 * and data access operations for models.
 */
public abstract class BaseDao<T extends BaseModel> extends SQLiteOpenHelper implements GenericDao<T> {
    private static final String TAG = BaseDao.class.getName();
    private static final String DATABASE_NAME = "bestringpos.db";
    /**
     * Passed to SQLiteOpenHelper as the target schema version. A new step added to
     * getDatabaseUpgradeExecutor only runs if this number is raised to reach it, since onUpgrade
     * stops at newVersion.
     */
    private static final int DATABASE_VERSION = 57;

    /**
     * Primary key column name that the base class uses for lookups and deletes by id. Every table
     * handled by a subclass must have it.
     */
    protected static final String ID_COLUMN = "id";

    /**
     * Read by getList for every row: EAGER calls loadChildren on each mapped object, any other
     * value leaves children unloaded.
     */
    protected FetchType fetchType;
    private Context context;

    public BaseDao(Context context) {
        // Defaults to LAZY, so children are only loaded when a caller asks for EAGER explicitly.
        this(context, FetchType.LAZY);
    }

    public BaseDao(Context context, FetchType fetchType) {
        // Every subclass uses the same file name and version, so whichever DAO first opens the
        // database can trigger its creation or upgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.fetchType = fetchType;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        synchronized (this) {
            onUpgrade(db, 0, DATABASE_VERSION);
        }
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        synchronized (this) {
            for (int version = oldVersion + 1; version <= newVersion; version++) {

                // The lookup itself can have side effects: version 15 clears stored preferences
                // before its executor is returned.
                AndroidDatabaseUpgrade upgradeStructure = getDatabaseUpgradeExecutor(version);
                if (upgradeStructure != null) {
                    upgradeStructure.executeUpgradeStatements(db);
                    // Version 18 also rewrites existing past-order data once its columns exist.
                    // This needs the context, so it is called here rather than inside the
                    // executor. It only runs when the chain passes through 18.
                    if (version == 18)
                        AddHistoricalOrderTypeColumn.updatePastOrdersType(context, db);
                }
            }
        }
    }

    /**
     * Maps one schema version to the step that moves the database to that version. Returns null
     * for numbers outside 1 to 57, which onUpgrade skips.
     */
    private synchronized AndroidDatabaseUpgrade getDatabaseUpgradeExecutor(int version) {
        AndroidDatabaseUpgrade upgradeExecutor;
        switch (version) {
            case 1:
                upgradeExecutor = new DatabaseStructureCreator();
                break;
            case 2:
                upgradeExecutor = new AddProductPositionUpdate();
                break;
            case 3:
                upgradeExecutor = new AddVoidReason();
                break;
            case 4:
                upgradeExecutor = new AddTipSettingsValues();
                break;
            case 5:
                upgradeExecutor = new AddCashCalculatorDisplayTypeColumn();
                break;
            case 6:
                upgradeExecutor = new UpdateDeleteMenuTrigger();
                break;
            case 7:
                upgradeExecutor = new AddCashless();
                break;
            case 8:
                upgradeExecutor = new ChangeCashlessTagTable();
                break;
            case 9:
                upgradeExecutor = new UpdateDeleteCompanyTrigger();
                break;
            case 10:
                upgradeExecutor = new AddExpiryDateToCreditCardInfo();
                break;
            case 11:
                upgradeExecutor = new AddUserCreationEnabledColumn();
                break;
            case 12:
                upgradeExecutor = new AddProductPrinterType();
                break;
            case 13:
                upgradeExecutor = new AddVoidAdminCode();
                break;
            case 14:
                upgradeExecutor = new AddCloudTabs();
                break;
            case 15:
                // Runs during the lookup, so the preferences are cleared before the table
                // statements for version 15 are executed.
                FilterCloudTabsByLocationGroup.removeAllSharedPrefsForCloudTabs(context);
                upgradeExecutor = new FilterCloudTabsByLocationGroup();
                break;
            case 16:
                upgradeExecutor = new FixDeleteLocationTriggerForCloudTabs();
                break;
            case 17:
                upgradeExecutor = new AddLocationGroupActiveColumn();
                break;
            case 18:
                upgradeExecutor = new AddHistoricalOrderTypeColumn();
                break;
            case 19:
                upgradeExecutor = new AddClosedLoopCurrency();
                break;
            case 20:
                upgradeExecutor = new FixCreditCardTable();
                break;
            case 21:
                upgradeExecutor = new RemoveMenuAndProductVersioning();
                break;
            case 22:
                upgradeExecutor = new AddItemTokens();
                break;
            case 23:
                upgradeExecutor = new AddCouponPromotions();
                break;
            case 24:
            // Creating the database, or upgrading from below 24, therefore runs this step twice:
            // once at 24 and again at 41.
            case 41: // same upgrade as version 24
                upgradeExecutor = new AddTimestampsToTabProducts();
                break;
            case 25:
                upgradeExecutor = new AddPastOrdersManagerCodeRequiredColumn();
                break;
            case 26:
                upgradeExecutor = new AddTaxTypeByPayment();
                break;
            case 27:
                upgradeExecutor = new AddItemAttributes();
                break;
            case 28:
                upgradeExecutor = new AddSurchargeCustomizableName();
                break;
            case 29:
                upgradeExecutor = new AddCashCoinRounding();
                break;
            case 30:
                upgradeExecutor = new AddMultipleDiscounts();
                break;
            case 31:
                upgradeExecutor = new AddSponsorInfoToHistoricalPayments();
                break;
            case 32:
                upgradeExecutor = new PatronLoadedFundsRefactoring();
                break;
            case 33:
                upgradeExecutor = new AddContactlessFeature();
                break;
            case 34:
                upgradeExecutor = new AddStandaloneEnabledColumn();
                break;
            case 35:
                upgradeExecutor = new AddCombos();
                break;
            case 36:
                upgradeExecutor = new AddModifiers();
                break;
            case 37:
                upgradeExecutor = new AddCombosAndModifiersToLocalTabs();
                break;
            case 38:
                upgradeExecutor = new AddGenerateQRCEnabledColumn();
                break;
            case 39:
                upgradeExecutor = new AddDiningPreferenceSelectionEnabledColumn();
                break;
            case 40:
                upgradeExecutor = new AddDiningPreferenceColumn();
                break;
            case 42:
                upgradeExecutor = new AddOrderNoteToTab();
                break;
            case 43:
                upgradeExecutor = new AddOrderNoteEnabledColumn();
                break;
            case 44:
                upgradeExecutor = new AddMenuLocationUpdateCheckpointColumn();
                break;
            case 45:
                upgradeExecutor = new AddProductButtonColorColumn();
                break;
            case 46:
                upgradeExecutor = new AddProductGroupButtonColorColumn();
                break;
            case 47:
                upgradeExecutor = new AddButtonColorEnabledColumn();
                break;
            case 48:
                upgradeExecutor = new AddBatchedLogsTable();
                break;
            case 49:
                upgradeExecutor = new AddCashCoinRoundingUp();
                break;
            case 50:
                upgradeExecutor = new AddItemTokenByProductPromotions();
                break;
            case 51:
                upgradeExecutor = new RefactorMenuTips();
                break;
            case 52:
                upgradeExecutor = new AddProductImages();
                break;
            case 53:
                upgradeExecutor = new AddProductGroupImages();
                break;
            case 54:
                upgradeExecutor = new ChangeBatchedLogsTable();
                break;
            case 55:
                upgradeExecutor = new AddCustomFees();
                break;
            case 56:
                upgradeExecutor = new FixDeleteTriggersForCustomFees();
                break;
            case 57:
                upgradeExecutor = new AddItemAttributesPosition();
                break;
            // Reached for version 0 and for any number above the highest mapped step.
            default:
                upgradeExecutor = null;
        }
        return upgradeExecutor;
    }

    @Override
    public synchronized void save(T object) throws SQLiteException {
        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                SQLiteStatement insertStatement = db.compileStatement(getInsertStatementString());
                this.save(insertStatement, object, db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * in case we have transaction from outside, we won't lock db
     */
    protected synchronized void save(T object, SQLiteDatabase db) throws SQLiteException {
        SQLiteStatement insertStatement = db.compileStatement(getInsertStatementString());
        this.save(insertStatement, object, db);
    }

    @Override
    public synchronized void saveList(List<T> addObjects) throws SQLiteException {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            SQLiteStatement insertStatement = db.compileStatement(getInsertStatementString());
            for (T object : addObjects) {
                this.save(insertStatement, object, db);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Core insert step shared by every save variant. The row id returned by executeInsert is set
     * on the object before saveChildren runs, so the children see the parent's new id. Any failure
     * is counted through MathUtils and rethrown as SQLiteException with the table name and id,
     * which makes the enclosing transaction roll back.
     */
    protected synchronized void save(SQLiteStatement insertStatement, T object, SQLiteDatabase db) throws SQLiteException {
        synchronized (this) {
            try {
                this.fillInInsertStatement(object, insertStatement);
                object.setId(insertStatement.executeInsert());
                // It's good to clear the bindings before calling
                // executeInsert method again
                insertStatement.clearBindings();
                this.saveChildren(object, db);
            } catch (Exception e) {
                MathUtils.increaseErrorCount(context);
                throw new SQLiteException(getTableName() + " - id: "+object.getId()+": " + e);
            }
        }
    }

    @Override
    public synchronized void update(T object) {
        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            SQLiteStatement updateStatement = db.compileStatement(getUpdateStatementString());
            updateStatement.clearBindings();
            this.fillInUpdateStatement(object, updateStatement);
            updateStatement.executeUpdateDelete();
            db.close();
        }
    }

    /**
     * Uses the caller's database and leaves it open, so it can take part in an outer transaction.
     */
    public synchronized void update(T object, SQLiteDatabase db) {
        synchronized (this) {
            SQLiteStatement updateStatement = db.compileStatement(getUpdateStatementString());
            updateStatement.clearBindings();
            this.fillInUpdateStatement(object, updateStatement);
            updateStatement.executeUpdateDelete();
        }
    }

    @Override
    public synchronized void delete(T object) {
        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                String tableName = getTableName();
                // The id is a long concatenated straight into the where clause, so no selection
                // arguments are needed.
                db.delete(tableName, ID_COLUMN + " = " + object.getId(), null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                MathUtils.increaseErrorCount(context);
            } finally {
                db.endTransaction();
                db.close();
            }

        }
    }

    @Override
    public synchronized void delete(T object, SQLiteDatabase db) {
        synchronized (this) {
            try {
                String tableName = getTableName();
                db.delete(tableName, ID_COLUMN + " = " + object.getId(), null);

            } catch (Exception e) {
                Log.e(TAG, e.toString());
                MathUtils.increaseErrorCount(context);
            }

        }
    }

    @Override
    public synchronized void deleteList(List<T> objects) throws SQLiteException {
        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (T object : objects) {
                    this.delete(object, db);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Called after each insert with the same database, so child rows join the parent's transaction
     * and are rolled back along with it.
     */
    protected abstract void saveChildren(final T object, SQLiteDatabase db) throws SQLiteException;

    @Override
    public synchronized List<T> findAll() {
        // No restriction is added, so the query covers the whole table.
        SqlRestrictionsWrapper restrictionsWrapper = new SqlRestrictionsWrapper();
        return this.find(restrictionsWrapper);
    }

    @Override
    public synchronized List<T> findByExample(T object) {
        SqlRestrictionsWrapper query = this.getQueryRestrictions(object);
        List<T> found = this.find(query, null);
        return found;
    }

    @Override
    public synchronized T findOneByExample(T object) {
        SqlRestrictionsWrapper query = this.getQueryRestrictions(object);
        List<T> found = this.find(query, null, 1);
        if (found.size() > 0) {
            return found.get(0);
        } else {
            return null;
        }
    }

    protected synchronized List<T> find(SqlRestrictionsWrapper sqlRestrictionsWrapper) {
        return this.find(sqlRestrictionsWrapper, null);
    }

    protected synchronized List<T> find(SqlRestrictionsWrapper sqlRestrictionsWrapper, String orderBy) {
        return this.find(sqlRestrictionsWrapper, orderBy, null);
    }

    protected synchronized List<T> find(SqlRestrictionsWrapper sqlRestrictionsWrapper, String orderBy, Integer limit) {
        return find(null, sqlRestrictionsWrapper, orderBy, limit);
    }

    /**
     * Passing null columns selects every column. The cursor is closed in finally even if getObject
     * or loadChildren throws while rows are being mapped.
     */
    protected synchronized List<T> find(String[] columns, SqlRestrictionsWrapper sqlRestrictionsWrapper, String orderBy, Integer limit) {
        Cursor cursor = getCursor(columns, sqlRestrictionsWrapper.getRestrictions(), sqlRestrictionsWrapper.getRestrictionValues(), null, null, orderBy, limit);
        List<T> objects;
        try {
            objects = this.getList(cursor);
        } finally {
            cursor.close();
        }
        return objects;
    }

    /**
     * Turns limit into the string form that SQLiteDatabase.query expects, where null means no
     * limit. The database is closed and the exception rethrown only if the query fails. On success
     * the database stays open while the caller reads the cursor.
     */
    protected Cursor getCursor(String[] columns, String selection, String [] selectionArgs, String groupBy, String having, String orderBy, Integer limit) {
        synchronized (this) {
            String limitBy = null;
            if (limit != null) {
                limitBy = limit.toString();
            }

            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor;
            try {
                cursor = db.query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy, limitBy);
                // getList starts reading at the current position, so the cursor must already be on
                // the first row. With an empty result, isAfterLast is already true and no rows are
                // mapped.
                cursor.moveToFirst();
            } catch (RuntimeException e) {
                db.close();
                throw e;
            }
            return cursor;
        }
    }

    /**
     * Only a stored id, meaning one greater than 0, becomes a condition. Unsaved objects yield an
     * empty wrapper.
     */
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(T object) {
        SqlRestrictionsWrapper whereClause = new SqlRestrictionsWrapper();
        if (object.getId() > 0) {
            whereClause.addRestriction(ID_COLUMN + " = ?");
            whereClause.addRestrictionValue(Long.toString(object.getId()));
        }
        return whereClause;
    }

    /**
     * Reads rows from the cursor's current position until it passes the last row. Each row becomes
     * one object, and each object gets its children loaded when fetchType is EAGER.
     */
    protected synchronized List<T> getList(Cursor cursor) {
        List<T> list = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            T object = this.getObject(cursor);
            if (fetchType == FetchType.EAGER) {
                this.loadChildren(object);
            }
            list.add(object);
            cursor.moveToNext();
        }

        return list;
    }

    /**
     * Fills in related data for one object. Called per row only under EAGER fetching.
     */
    protected abstract void loadChildren(final T object);

    protected abstract String getTableName();

    /**
     * The placeholder order must match the indexes bound in fillInInsertStatement.
     */
    protected abstract String getInsertStatementString();

    /**
     * The placeholder order must match the indexes bound in fillInUpdateStatement, including the
     * id in the where clause.
     */
    protected abstract String getUpdateStatementString();

    protected abstract void fillInUpdateStatement(T object, SQLiteStatement updateStatement);

    protected abstract void fillInInsertStatement(T object, SQLiteStatement insertStatement);

    /**
     * Must read only the cursor's current row and must not move the cursor, because getList
     * advances it.
     */
    protected abstract T getObject(Cursor cursor);
}
