/*
 * Stores combo selections in the COMBO_SELECTION table, keeping each selection's list of product
 * ids as a JSON array in one text column. Saving serialises the list with Gson in both the insert
 * and the update binding, and getObject parses it back into an ArrayList of Long.
 * getQueryRestrictions turns the id and product id of a sample object into equality restrictions,
 * adding one only for positive values, while ID_COLUMN itself is inherited from BaseDao.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.ComboSelection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ComboSelectionDao extends BaseDao<ComboSelection>
{
    /**
     * Column names used by the SQL strings and by getObject's lookups; they must match the table
     * schema or getColumnIndexOrThrow throws.
     */
    private static final String PRODUCT_ID_COLUMN = "product_id";
    private static final String DISPLAY_TEXT_COLUMN = "display_text";
    private static final String POSITION_COLUMN = "position";
    private static final String PRODUCTS_COLUMN = "products";

    public ComboSelectionDao(Context pContext)
    {
        super(pContext);
    }

    public ComboSelectionDao(Context pContext, FetchType pFetchType)
    {
        super(pContext, pFetchType);
    }

    @Override protected String getTableName()
    {
        return "COMBO_SELECTION";
    }

    @Override protected String getInsertStatementString()
    {
        // INSERT OR REPLACE overwrites a row that clashes on a unique key, so saving the same
        // selection again replaces it.
        return "INSERT OR REPLACE INTO " + getTableName() + " (" +
                ID_COLUMN + "," +
                PRODUCT_ID_COLUMN + "," +
                DISPLAY_TEXT_COLUMN + "," +
                POSITION_COLUMN + "," +
                PRODUCTS_COLUMN + ")" +
                " VALUES (?,?,?,?,?)";
    }

    @Override protected void fillInInsertStatement(ComboSelection pObject, SQLiteStatement pStatement)
    {
        pStatement.bindLong(1, pObject.getId());
        pStatement.bindLong(2, pObject.getProductId());
        pStatement.bindString(3, pObject.getDisplayText());
        pStatement.bindLong(4, pObject.getPosition());
        // The products list is written as JSON, so a list of 3 and 7 becomes the text [3,7]; Gson
        // writes a null list as the text null.
        pStatement.bindString(5, new Gson().toJson(pObject.getProducts()));
    }

    @Override protected String getUpdateStatementString()
    {
        // Updates leave product_id unchanged and match the row by id, which is bound as the fourth
        // parameter.
        return "UPDATE " + getTableName() + " SET " + DISPLAY_TEXT_COLUMN + " = ?," + POSITION_COLUMN + " = ?," + PRODUCTS_COLUMN + " = ?" + " WHERE " + ID_COLUMN + " = ?";
    }

    @Override protected void fillInUpdateStatement(ComboSelection pObject, SQLiteStatement pStatement)
    {
        pStatement.bindString(1, pObject.getDisplayText());
        pStatement.bindLong(2, pObject.getPosition());
        pStatement.bindString(3, new Gson().toJson(pObject.getProducts()));

        pStatement.bindLong(4, pObject.getId());
    }

    /**
     * A combo selection has no child rows, so both child hooks in this class do nothing.
     */
    @Override protected void loadChildren(ComboSelection pObject)
    {

    }

    @Override protected void saveChildren(ComboSelection pObject, SQLiteDatabase pDatabase) throws SQLiteException
    {

    }

    @Override protected ComboSelection getObject(Cursor pCursor)
    {
        ComboSelection returnValue = new ComboSelection();
        returnValue.setId(pCursor.getLong(pCursor.getColumnIndexOrThrow(ID_COLUMN)));
        returnValue.setProductId(pCursor.getLong(pCursor.getColumnIndexOrThrow(PRODUCT_ID_COLUMN)));
        returnValue.setDisplayText(pCursor.getString(pCursor.getColumnIndexOrThrow(DISPLAY_TEXT_COLUMN)));
        returnValue.setPosition(pCursor.getInt(pCursor.getColumnIndexOrThrow(POSITION_COLUMN)));
        String productsAsString = pCursor.getString(pCursor.getColumnIndexOrThrow(PRODUCTS_COLUMN));
        // The TypeToken carries the generic element type so Gson builds Long values instead of its
        // default doubles; a stored text of null yields a null list.
        List<Long> products = new Gson().fromJson(productsAsString, new TypeToken<ArrayList<Long>>(){}.getType());
        returnValue.setProducts(products);
        returnValue.setId(pCursor.getLong(pCursor.getColumnIndexOrThrow(ComboSelectionDao.ID_COLUMN)));
        return returnValue;
    }

    /**
     * Each positive field adds one equality restriction and its value, in the same order; for id 0
     * and product id 12 the result holds only product_id = ? with value 12, and with both zero it
     * holds no restriction at all.
     */
    @Override protected synchronized SqlRestrictionsWrapper getQueryRestrictions(ComboSelection pObject)
    {
        SqlRestrictionsWrapper restrictions = new SqlRestrictionsWrapper();

        if (pObject.getId() > 0L) {
            restrictions.addRestriction(ID_COLUMN + " = ?");
            restrictions.addRestrictionValue(Long.toString(pObject.getId()));
        }

        if(pObject.getProductId() > 0L){
            restrictions.addRestriction(PRODUCT_ID_COLUMN+" = ?");
            restrictions.addRestrictionValue(Long.toString(pObject.getProductId()));
        }

        return restrictions;
    }
}
