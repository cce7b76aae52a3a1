/*
 * Adds a type column to HISTORICAL_ORDER and provides updatePastOrdersType to fill it in for past
 * orders. The helper reads the order JSON of every row through the given database and collects the
 * ids of orders whose parsed Order reports a tab. It then writes the ordinal of
 * HistoricalOrderType.LOCAL into each of those rows. It must run after upgradeTables, because it
 * writes the column that method adds.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbevia.bestring.daos.HistoricalOrderDao;
import com.garbevia.bestring.enums.HistoricalOrderType;
import com.garbevia.bestring.models.HistoricalOrder;
import com.garbevia.bestring.models.Order;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AddHistoricalOrderTypeColumn extends AndroidDatabaseUpgrade
{
    @Override
    protected void upgradeTables(SQLiteDatabase db)
    {
        // Every existing row gets type 0 here. updatePastOrdersType rewrites only tab orders, so
        // all other rows keep 0.
        db.execSQL("ALTER TABLE HISTORICAL_ORDER ADD COLUMN type integer not null default 0;");
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase db)
    {

    }

    public static void updatePastOrdersType(Context context, SQLiteDatabase db)
    {
        Gson gson = new Gson();
        HistoricalOrderDao historicalOrderDao = new HistoricalOrderDao(context);

        List<HistoricalOrder> listCorrectType = new ArrayList<>();

        //cannot use Dao here because we are inside a upgrade
        Cursor cursor = db.rawQuery("SELECT * FROM HISTORICAL_ORDER",null);
        // On an empty table moveToFirst finds no row and isAfterLast is already true, so the loop
        // body never runs and no updates follow.
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            String orderJson = cursor.getString(cursor.getColumnIndexOrThrow("order_json"));
            Order order = gson.fromJson(orderJson, Order.class);
            if(order.isTab())
            {
                HistoricalOrder historicalOrder = new HistoricalOrder();
                historicalOrder.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                historicalOrder.setType(HistoricalOrderType.LOCAL);
                listCorrectType.add(historicalOrder);
            }
            cursor.moveToNext();
        }

        //update orders list that has tab
        for(HistoricalOrder order : listCorrectType)
        {
            // The stored value is the enum ordinal, so reordering the HistoricalOrderType
            // constants would change what existing numbers mean. The ids were gathered first, so
            // these updates run only after the read loop has finished.
            db.execSQL("UPDATE HISTORICAL_ORDER SET type = "+order.getType().ordinal()+" WHERE id = "+order.getId()+";");
        }

        // The cursor stays open until the updates are done and is closed only at the end.
        cursor.close();
    }
}
