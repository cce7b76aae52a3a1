/*
 * Persists completed orders in HISTORICAL_ORDER; each order carries its full contents as JSON plus
 * status, type, timestamp and total, and updates find it by its string order id. Loading or saving
 * an order also loads or saves its payments through HistoricalOrderPaymentDao, linked by that
 * order id. Two paged queries return a location and menu's orders newest first. getPastOrders
 * applies no further filters; getSearchPastOrders narrows by payment details, order types and a
 * time window.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.HistoricalOrderType;
import com.garbevia.bestring.enums.OrderStatus;
import com.garbevia.bestring.models.HistoricalOrder;
import com.garbevia.bestring.models.HistoricalOrderPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class HistoricalOrderDao extends BaseDao<HistoricalOrder> {

    private static final String ORDER_ID_COLUMN = "order_id";
    private static final String MENU_ID_COLUMN = "menu_id";
    private static final String LOCATION_ID_COLUMN = "location_id";
    private static final String ORDER_JSON_COLUMN = "order_json";
    private static final String STATUS_COLUMN = "status";
    private static final String TIMESTAMP_COLUMN = "timestamp";
    private static final String TOTAL_COLUMN = "total";
    private static final String TYPE_COLUMN="type";

    public HistoricalOrderDao(Context context) {
        super(context);
    }

    public HistoricalOrderDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getInsertStatementString() {
        // Columns are listed as order_id, order_json, menu_id, location_id, status, timestamp,
        // total, type, matching bind indexes 1 to 8 in fillInInsertStatement.
        return "INSERT INTO " + getTableName() + " (order_id,order_json,menu_id,location_id,status,timestamp,total,type) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(HistoricalOrder historicalOrder, SQLiteStatement sqLiteStatement) {
        sqLiteStatement.bindString(1, historicalOrder.getOrderId());
        sqLiteStatement.bindString(2, historicalOrder.getOrderJson());
        sqLiteStatement.bindLong(3, historicalOrder.getMenuId());
        sqLiteStatement.bindLong(4, historicalOrder.getLocationId());
        // Status and type are stored as enum ordinals and the total as decimal text. getObject
        // decodes them by indexing values() and by new BigDecimal, so reordering OrderStatus or
        // HistoricalOrderType constants changes what stored rows mean.
        sqLiteStatement.bindLong(5, historicalOrder.getStatus().ordinal());
        sqLiteStatement.bindLong(6, historicalOrder.getTimestamp());
        sqLiteStatement.bindString(7, historicalOrder.getTotal().toString());
        sqLiteStatement.bindLong(8, historicalOrder.getType().ordinal());
    }

    @Override
    protected String getUpdateStatementString() {
        // Update rewrites only status and type on the row matched by order_id; JSON, total,
        // timestamp, menu and location keep their inserted values.
        return "UPDATE " + getTableName() + " SET status = ?, type = ? "+
                " WHERE order_id = ?";
    }


    @Override
    protected void fillInUpdateStatement(HistoricalOrder historicalOrder, SQLiteStatement sqLiteStatement) {
        sqLiteStatement.bindLong(1, historicalOrder.getStatus().ordinal());
        sqLiteStatement.bindLong(2, historicalOrder.getType().ordinal());
        sqLiteStatement.bindString(3, historicalOrder.getOrderId());
    }

    @Override
    protected HistoricalOrder getObject(Cursor cursor) {
        HistoricalOrder historicalOrder = new HistoricalOrder();

        historicalOrder.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        historicalOrder.setOrderId(cursor.getString(cursor.getColumnIndexOrThrow(ORDER_ID_COLUMN)));
        historicalOrder.setMenuId(cursor.getLong(cursor.getColumnIndexOrThrow(MENU_ID_COLUMN)));
        historicalOrder.setLocationId(cursor.getLong(cursor.getColumnIndexOrThrow(LOCATION_ID_COLUMN)));
        historicalOrder.setOrderJson(cursor.getString(cursor.getColumnIndexOrThrow(ORDER_JSON_COLUMN)));
        historicalOrder.setStatus(OrderStatus.values()[cursor.getInt(cursor.getColumnIndexOrThrow(STATUS_COLUMN))]);
        historicalOrder.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(TIMESTAMP_COLUMN)));
        historicalOrder.setTotal(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(TOTAL_COLUMN))));
        historicalOrder.setType(HistoricalOrderType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(TYPE_COLUMN))]);

        return historicalOrder;
    }

    @Override
    protected void loadChildren(HistoricalOrder object) {
        // Payments are linked to the order by its string order id, not by the numeric id column.
        HistoricalOrderPaymentDao dao = new HistoricalOrderPaymentDao(getContext());
        HistoricalOrderPayment example = new HistoricalOrderPayment();
        example.setHistoricalOrderId(object.getOrderId());
        object.setPayments(dao.findByExample(example));
    }

    @Override
    protected void saveChildren(HistoricalOrder object, SQLiteDatabase db) throws SQLiteException {
        HistoricalOrderPaymentDao dao = new HistoricalOrderPaymentDao(getContext());
        // The payment insert statement is compiled once on the caller's database and reused for
        // each payment, so payments are written through the same handle as the order. A null
        // payment list saves nothing.
        SQLiteStatement statement = db.compileStatement(dao.getInsertStatementString());
        if(object.getPayments() != null) {
            for (HistoricalOrderPayment payment : object.getPayments()) {
                dao.save(statement, payment, db);
            }
        }

    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(HistoricalOrder example) {
        SqlRestrictionsWrapper restrictions = new SqlRestrictionsWrapper();
        if(example.getId() > 0) {
            restrictions.addRestriction("id = ?");
            restrictions.addRestrictionValue(Long.toString(example.getId()));
        }
        if(example.getOrderId() != null){
            restrictions.addRestriction(ORDER_ID_COLUMN + " = ?");
            restrictions.addRestrictionValue(example.getOrderId());
        }
        return restrictions;
    }

    @Override
    protected String getTableName() {
        return "HISTORICAL_ORDER";
    }


    public List<HistoricalOrder> getPastOrders(long locationId, long menuId, int limit, int offset){
        // Limit and offset are bound as parameters after menu and location. For example, limit 20
        // with offset 40 returns the 41st to 60th newest orders.
        String query = "SELECT * FROM " + getTableName() + " WHERE menu_id = ? AND location_id = ? ORDER BY timestamp DESC LIMIT ? OFFSET ?";
        String[] selectionArgs = new String[]{
                String.valueOf(menuId),
                String.valueOf(locationId),
                String.valueOf(limit),
                String.valueOf(offset)
        };
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, selectionArgs);
        c.moveToFirst();
        List<HistoricalOrder> results = getList(c);
        c.close();
        db.close();
        return results;
    }

    /**
     * Builds the WHERE clause piece by piece and adds a filter only when its argument is non-null,
     * or, for the dates, when both are above zero. Filters are joined with "and", so every
     * returned order matches every given criterion. args grows in the same order as the
     * placeholders it fills. Email, card last four and uid match exactly; card name matches as a
     * substring.
     */
    public List<HistoricalOrder> getSearchPastOrders(
            long locationId, long menuId, String email, String credCardName, String credCardLastFour, String uid, long startDateTimeStamp, long endDateTimeStamp, int limit, int offset, List<HistoricalOrderType> types) {
        List<String> args = new ArrayList<>();

        // The base clause ends in "and ", so some condition must always follow; the filters below
        // or the literal 1 supply it.
        String query = "select * from "+getTableName()+" where menu_id = ? and location_id = ? and ";
        args.add(String.valueOf(menuId));
        args.add(String.valueOf(locationId));

        boolean hasCondition = false;

        // Type ordinals are written straight into the SQL instead of being bound, so they add no
        // args. For example, types with ordinals 0 and 2 produce "type in (0,2) ".
        if(types != null){
            query+="type in (";
            for (int i = 0;i < types.size();i++) {
                if(i > 0){
                    query+=",";
                }
                query+=types.get(i).ordinal();
            }
            query+=") ";
            hasCondition = true;
        }

        if(email != null){
            if(hasCondition){
                query += " and ";
            }
            // Each payment filter keeps an order if at least one of its payment rows matches,
            // found through historical_order_id.
            query += "order_id in  (select historical_order_id from HISTORICAL_ORDER_PAYMENT where email = ? ) ";
            args.add(email);
            hasCondition = true;
        }

        if(credCardName != null){
            if(hasCondition){
                query += " and ";
            }
            // Trimming and wrapping in % turns this into a substring match; for example, " Smi "
            // becomes "%Smi%".
            credCardName = "%" + credCardName.trim() + "%";
            query += "order_id in  (select historical_order_id from HISTORICAL_ORDER_PAYMENT where credit_card_name like ?) ";
            args.add(credCardName);
            hasCondition = true;
        }

        if(credCardLastFour != null){
            if(hasCondition){
                query += " and ";
            }
            query += "order_id in  (select historical_order_id from HISTORICAL_ORDER_PAYMENT where credit_card_last_four = ?) ";
            args.add(credCardLastFour);
            hasCondition = true;
        }

        if(uid != null){
            if(hasCondition){
                query += " and ";
            }
            query += "order_id in  (select historical_order_id from HISTORICAL_ORDER_PAYMENT where uid = ?) ";
            args.add(uid);
            hasCondition = true;
        }

        // these cannot be null, and should be valid values
        if ( startDateTimeStamp > 0 && endDateTimeStamp > 0 ) {
            if(hasCondition){
                query += " and ";
            }
            // Both bounds are inclusive. If either timestamp is 0 or below, no date filter is
            // added and both values stay out of args.
            query += "timestamp >= ? and timestamp <= ? ";
            args.add(String.valueOf(startDateTimeStamp));
            args.add(String.valueOf(endDateTimeStamp));
            hasCondition = true;
        }


        // With no filter added, the clause ends in "and 1 ", which is always true, so the SQL
        // stays valid. If only uid is given, args becomes menuId, locationId, uid, limit, offset.
        if(!hasCondition){
            query += "1 ";
        }

        query += " order by timestamp DESC limit ? offset ? ";
        // Limit and offset are added last because their placeholders come at the end of the query.
        args.add(String.valueOf(limit));
        args.add(String.valueOf(offset));


        String[] selectionArgs = new String[args.size()];
        // toArray fills the presized array in list order, keeping each value aligned with its
        // placeholder.
        selectionArgs = args.toArray(selectionArgs);
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, selectionArgs);
        c.moveToFirst();
        List<HistoricalOrder> results = getList(c);
        c.close();
        db.close();
        return results;
    }
}
