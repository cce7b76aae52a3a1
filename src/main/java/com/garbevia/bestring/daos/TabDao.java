/*
 * Maps Tab objects to rows of the TAB table for the BaseDao machinery, which calls these overrides
 * for the SQL text, the placeholder bindings, the cursor-to-object conversion and the filter
 * restrictions. Enums are stored as ordinals, money values as BigDecimal text and the EMV payment
 * as Gson JSON, and getObject reverses each of these encodings. Child tab products live in a
 * separate table reached through TabProductDao, keyed by the tab's id in both loadChildren and
 * saveChildren. Two extra queries serve list screens: a lightweight DisplayTab projection and a
 * row count, both filtered by menu and location.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.models.CreditCardInfo;
import com.garbevia.bestring.models.DisplayTab;
import com.garbevia.bestring.models.EmvSwipeData;
import com.garbevia.bestring.models.Tab;
import com.garbevia.bestring.models.TabProduct;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TabDao extends BaseDao<Tab> {
    /**
     * Log tag built from the fully qualified class name.
     */
    private static final String TAG = TabDao.class.getName();

    private static final String NAME_COLUMN = "name";
    private static final String STATUS_COLUMN = "status";
    private static final String TIPS_COLUMN = "tips";
    private static final String SERVICE_FEE_RATE_COLUMN = "service_fee_rate";
    private static final String SERVICE_FEE_TAX_RATE_COLUMN = "service_fee_tax_rate";
    private static final String TAB_TOTAL_COLUMN = "tab_total";
    private static final String ITEMS_TOTAL_COUNT_COLUMN = "items_total_count";
    private static final String CLOSE_TIMESTAMP_COLUMN = "close_timestamp";
    private static final String LOCATION_ID_COLUMN = "location_id";
    private static final String MENU_ID_COLUMN = "menu_id";
    private static final String OPEN_TIMESTAMP_COLUMN = "open_timestamp";
    private static final String MAGTEK_PAYMENT_COLUMN = "magtek_payment";
    private static final String EMV_PAYMENT_COLUMN = "emv_payment";
    private static final String DINING_PREFERENCE_COLUMN = "dining_preference";
    private static final String ORDER_NOTE_COLUMN = "order_note";

    public TabDao(Context pContext) {
        super(pContext);
    }

    public TabDao(Context pContext, FetchType pFetchType) {
        super(pContext, pFetchType);
    }

    @Override
    protected String getTableName() {
        return "TAB";
    }

    /**
     * Column order here must match the bind indices 1 to 14 in fillInInsertStatement, so adding or
     * moving a column means changing both; the close timestamp is absent here and only written by
     * the update.
     */
    @Override
    protected String getInsertStatementString() {
        return "INSERT INTO "
                + getTableName()
                + " ("
                + NAME_COLUMN
                + ","
                + STATUS_COLUMN
                + ","
                + TIPS_COLUMN
                + ","
                + SERVICE_FEE_RATE_COLUMN
                + ","
                + SERVICE_FEE_TAX_RATE_COLUMN
                + ","
                + TAB_TOTAL_COLUMN
                + ","
                + ITEMS_TOTAL_COUNT_COLUMN
                + ","
                + LOCATION_ID_COLUMN
                + ","
                + MENU_ID_COLUMN
                + ","
                + OPEN_TIMESTAMP_COLUMN
                + ","
                + MAGTEK_PAYMENT_COLUMN
                + ","
                + EMV_PAYMENT_COLUMN
                + ","
                + DINING_PREFERENCE_COLUMN
                + ","
                + ORDER_NOTE_COLUMN
                + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(Tab pObject, SQLiteStatement pStatement) {
        // Mapping for the insert statement's ?'s
        pStatement.bindString(1, pObject.getName() == null ? "" : pObject.getName());
        // Stored as the enum ordinal and read back with TabStatus.values()[n], so reordering or
        // inserting TabStatus constants changes the meaning of rows already saved.
        pStatement.bindLong(2, pObject.getStatus().ordinal());
        // Tips and grand total are saved as BigDecimal.toString text so getObject can rebuild the
        // exact value with new BigDecimal; both getters must return non-null here.
        pStatement.bindString(3, pObject.getTips().toString());
        pStatement.bindLong(4, pObject.getServiceFeeRate());
        pStatement.bindDouble(5, pObject.getServiceFeeTaxRate());
        pStatement.bindString(6, pObject.getGrandTotal().toString());
        pStatement.bindLong(7, pObject.getProductsCounter());
        pStatement.bindLong(8, pObject.getLocationId());
        pStatement.bindLong(9, pObject.getMenuId());
        pStatement.bindLong(10, pObject.getOpenTimestamp());
        Gson gson = new Gson();
        pStatement.bindString(11,"");
        // A null EMV payment is stored as an empty string, which getObject and getDisplayTabs
        // treat as no payment.
        pStatement.bindString(12, pObject.getEmvPayment() != null ? gson.toJson(pObject.getEmvPayment()) : "");
        // The default is written onto the caller's Tab itself, so saving also changes the object
        // passed in.
        if (pObject.getDiningPreference() == null)
            pObject.setDiningPreference(DiningPreference.NOT_SPECIFIED);
        pStatement.bindLong(13, pObject.getDiningPreference().ordinal());
        pStatement.bindString(14, pObject.getOrderNote() != null ? pObject.getOrderNote() : "");
    }

    /**
     * Twelve SET placeholders plus the id in the WHERE clause; location, menu and open timestamp
     * are not in this list, so an update keeps the values written at insert time.
     */
    @Override
    protected String getUpdateStatementString() {
        return "UPDATE "
                + getTableName()
                + " SET "
                + NAME_COLUMN
                + " = ?, "
                + STATUS_COLUMN
                + " = ?, "
                + TIPS_COLUMN
                + " = ?, "
                + SERVICE_FEE_RATE_COLUMN
                + " = ?, "
                + SERVICE_FEE_TAX_RATE_COLUMN
                + " = ?, "
                + TAB_TOTAL_COLUMN
                + " = ?, "
                + ITEMS_TOTAL_COUNT_COLUMN
                + " = ?, "
                + CLOSE_TIMESTAMP_COLUMN
                + " = ?, "
                + MAGTEK_PAYMENT_COLUMN
                + " = ?, "
                + EMV_PAYMENT_COLUMN
                + " = ?, "
                + DINING_PREFERENCE_COLUMN
                + " = ?, "
                + ORDER_NOTE_COLUMN
                + " = ?"
                + " WHERE id = ?";
    }

    @Override
    protected void fillInUpdateStatement(Tab pObject, SQLiteStatement pStatement) {
        // Mapping for the update statement's ?'s
        pStatement.bindString(1, pObject.getName() == null ? "" : pObject.getName());
        pStatement.bindLong(2, pObject.getStatus().ordinal());
        pStatement.bindString(3, pObject.getTips().toString());
        pStatement.bindDouble(4, pObject.getServiceFeeRate());
        pStatement.bindDouble(5, pObject.getServiceFeeTaxRate());
        pStatement.bindString(6, pObject.getGrandTotal().toString());
        pStatement.bindLong(7, pObject.getProductsCounter());
        pStatement.bindLong(8, pObject.getCloseTimestamp());
        Gson gson = new Gson();
        pStatement.bindString(9,"");
        // Same empty-string convention for a missing EMV payment as in the insert.
        pStatement.bindString(10, pObject.getEmvPayment() != null ? gson.toJson(pObject.getEmvPayment()) : "");
        if (pObject.getDiningPreference() == null)
            pObject.setDiningPreference(DiningPreference.NOT_SPECIFIED);
        pStatement.bindLong(11, pObject.getDiningPreference().ordinal());
        pStatement.bindString(12, pObject.getOrderNote() != null ? pObject.getOrderNote() : "");
        // The id is bound last because it fills the placeholder in the WHERE clause.
        pStatement.bindLong(13, pObject.getId());
    }

    /**
     * Inverse of the two fill methods: empty strings written for a null name or order note become
     * null again, ordinals become enum constants and JSON becomes an EmvSwipeData.
     */
    @Override
    protected Tab getObject(Cursor pCursor) {
        Tab tab = new Tab();

        tab.setId(pCursor.getLong(pCursor.getColumnIndexOrThrow("id")));
        String name = pCursor.getString(pCursor.getColumnIndexOrThrow(NAME_COLUMN));
        tab.setName(name.isEmpty() ? null : name);
        // An ordinal outside TabStatus.values() throws ArrayIndexOutOfBoundsException rather than
        // yielding a default.
        tab.setStatus(TabStatus.values()[pCursor.getInt(pCursor.getColumnIndexOrThrow(STATUS_COLUMN))]);
        // new BigDecimal throws NumberFormatException if the stored text is not a number; values
        // written by toString round-trip exactly.
        tab.setTips(new BigDecimal(pCursor.getString(pCursor.getColumnIndexOrThrow(TIPS_COLUMN))));
        tab.setServiceFeeRate(pCursor.getInt(pCursor.getColumnIndexOrThrow(SERVICE_FEE_RATE_COLUMN)));
        tab.setServiceFeeTaxRate(pCursor.getDouble(pCursor.getColumnIndexOrThrow(SERVICE_FEE_TAX_RATE_COLUMN)));
        tab.setMenuId(pCursor.getLong(pCursor.getColumnIndexOrThrow(MENU_ID_COLUMN)));
        tab.setLocationId(pCursor.getLong(pCursor.getColumnIndexOrThrow(LOCATION_ID_COLUMN)));
        tab.setOpenTimestamp(pCursor.getLong(pCursor.getColumnIndexOrThrow(OPEN_TIMESTAMP_COLUMN)));
        tab.setCloseTimestamp(pCursor.getLong(pCursor.getColumnIndexOrThrow(CLOSE_TIMESTAMP_COLUMN)));
        Gson gson = new Gson();
        String emvJson = pCursor.getString(pCursor.getColumnIndexOrThrow(EMV_PAYMENT_COLUMN));
        // With null or empty JSON the EMV payment is left unset on the new Tab.
        if (emvJson != null && !emvJson.isEmpty()) {
            EmvSwipeData emvSwipeData = gson.fromJson(emvJson, EmvSwipeData.class);
            tab.setEmvPayment(emvSwipeData);
        }
        // Marks the tab as loaded from this local database.
        tab.setLocal(true);
        // Same ordinal rule as the status: reordering DiningPreference constants changes stored
        // rows.
        tab.setDiningPreference(DiningPreference.values()[pCursor.getInt(pCursor.getColumnIndexOrThrow(DINING_PREFERENCE_COLUMN))]);
        tab.setOrderNote(pCursor.getString(pCursor.getColumnIndexOrThrow(ORDER_NOTE_COLUMN)));
        // The fill methods store a null note as an empty string, so it is turned back into null
        // here.
        if (tab.getOrderNote().isEmpty())
            tab.setOrderNote(null);

        return tab;
    }

    /**
     * Builds a filter TabProduct carrying this tab's id, which TabProductDao.getQueryRestrictions
     * turns into a tab_id restriction, so every product row of the tab is attached.
     */
    @Override
    protected void loadChildren(Tab pObject) {
        TabProductDao tabProductDao = new TabProductDao(getContext());
        TabProduct tabProductFilter = new TabProduct();
        tabProductFilter.setTabId(pObject.getId());
        pObject.setTabProducts(tabProductDao.findByExample(tabProductFilter));
    }

    /**
     * Compiles TabProductDao's insert SQL once and reuses the statement for every product; each
     * product's tabId is overwritten with pObject.getId(), so the tab must already hold its row id
     * when this runs.
     */
    @Override
    protected void saveChildren(Tab pObject, SQLiteDatabase pDatabase) throws SQLiteException {
        if (pObject.getTabProducts() != null) {
            TabProductDao tabProductDao = new TabProductDao(getContext());
            SQLiteStatement statement = pDatabase.compileStatement(tabProductDao.getInsertStatementString());
            for (TabProduct tabProduct : pObject.getTabProducts()) {
                tabProduct.setTabId(pObject.getId());
                tabProductDao.save(statement, tabProduct, pDatabase);
            }
        } else {
            // A null product list only logs a warning, and an empty list saves nothing.
            Log.w(TAG, "Tab " + pObject.getId() + " has no products");
        }
    }

    /**
     * Each filled field adds one restriction: an id above zero and a non-null name; a Tab with
     * neither adds none.
     */
    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(Tab pObject) {
        SqlRestrictionsWrapper result = new SqlRestrictionsWrapper();

        if (pObject.getId() > 0) {
            result.addRestriction("id = ?");
            result.addRestrictionValue(Long.toString(pObject.getId()));
        }

        if (pObject.getName() != null) {
            result.addRestriction(NAME_COLUMN + " = ?");
            result.addRestrictionValue(pObject.getName());
        }

        return result;
    }

    /*
     * QUERIES
     */

    public List<DisplayTab> getDisplayTabs(long pMenuId, long pLocationId) {
        // Reads only the columns a tab list needs, ordered by name case-insensitively through
        // COLLATE NOCASE, so "bar" sorts before "Cafe".
        String sql = "SELECT id, "
                + NAME_COLUMN
                + ", "
                + STATUS_COLUMN
                + ", "
                + TAB_TOTAL_COLUMN
                + ", "
                + ITEMS_TOTAL_COUNT_COLUMN
                + ", "
                + MAGTEK_PAYMENT_COLUMN
                + ", "
                + EMV_PAYMENT_COLUMN
                + " FROM "
                + getTableName()
                + " WHERE "
                + MENU_ID_COLUMN
                + " = ? AND "
                + LOCATION_ID_COLUMN
                + " = ? ORDER BY "
                + NAME_COLUMN
                + " COLLATE NOCASE ASC";
        SQLiteDatabase db = getReadableDatabase();
        List<DisplayTab> result = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(pMenuId), String.valueOf(pLocationId)});
        // On an empty result the cursor is already after the last row, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DisplayTab displayTab = new DisplayTab();
            // Every row from this query is marked local and unlocked.
            displayTab.setLocal(true);
            displayTab.setLocked(false);
            displayTab.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN));
            displayTab.setTabName(name.isEmpty() ? null : name);
            displayTab.setStatus(TabStatus.values()[cursor.getInt(cursor.getColumnIndexOrThrow(STATUS_COLUMN))]);
            displayTab.setGrandTotal(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(TAB_TOTAL_COLUMN))));
            displayTab.setTotalItemsCount(cursor.getInt(cursor.getColumnIndexOrThrow(ITEMS_TOTAL_COUNT_COLUMN)));
            // Each payment column is parsed only when it holds non-empty JSON; otherwise that
            // payment stays unset.
            Gson gson = new Gson();
            String magtekJson = cursor.getString(cursor.getColumnIndexOrThrow(MAGTEK_PAYMENT_COLUMN));
            if (magtekJson != null && !magtekJson.isEmpty()) {
                CreditCardInfo magtekCardInfo = gson.fromJson(magtekJson, CreditCardInfo.class);
                displayTab.setMagtekPayment(magtekCardInfo);
            }
            String emvJson = cursor.getString(cursor.getColumnIndexOrThrow(EMV_PAYMENT_COLUMN));
            if (emvJson != null && !emvJson.isEmpty()) {
                EmvSwipeData emvSwipeData = gson.fromJson(emvJson, EmvSwipeData.class);
                displayTab.setEmvPayment(emvSwipeData);
            }
            result.add(displayTab);
            cursor.moveToNext();
        }
        // The cursor is closed before the database so all rows have been read first.
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Counts matching rows with DatabaseUtils.queryNumEntries; the lock is on TabDao.class, so
     * calls from different TabDao instances also run the open, count and close one at a time.
     */
    public long getTabsCount(long pMenuId, long pLocationId) {
        long result = 0;
        synchronized (TabDao.class) {
            SQLiteDatabase db = getReadableDatabase();
            String where = MENU_ID_COLUMN + " = ? AND " + LOCATION_ID_COLUMN + " = ?";
            String[] whereArgs = new String[] { String.valueOf(pMenuId), String.valueOf(pLocationId) };
            result = DatabaseUtils.queryNumEntries(db, getTableName(), where, whereArgs);
            db.close();
        }
        return result;
    }
}
