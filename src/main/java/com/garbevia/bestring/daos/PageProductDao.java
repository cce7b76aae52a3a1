/*
 * Maps PageProduct rows in PAGES_PRODUCTS, each of which places a product or product group at a
 * position on a page. PageDao reads a page's rows through this class's page_id restriction and
 * writes them through its insert statement, both of which are reachable within the package. The
 * type column holds the PageProductType ordinal, which decides which display map PageDao looks the
 * id up in.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.PageProductType;
import com.garbevia.bestring.models.PageProduct;

public class PageProductDao extends BaseDao<PageProduct> {
    /**
     * Package-visible so PageDao can pass it to find when loading a page's products.
     */
    static final String POSITION_COLUMN = "position";
    private static final String PAGE_ID_COLUMN = "page_id";
    private static final String TYPE_COLUMN = "type";

    public PageProductDao(Context context) {
        super(context);
    }

    @Override
    protected String getInsertStatementString() {
        StringBuilder sb = new StringBuilder();
        // Conflicting rows are replaced, so saving a page's products again overwrites them instead
        // of failing.
        sb.append("INSERT OR REPLACE INTO ");
        sb.append(getTableName());
        sb.append(" (");
        sb.append("id");
        sb.append(",");
        sb.append(PAGE_ID_COLUMN);
        sb.append(",");
        sb.append(POSITION_COLUMN);
        sb.append(",");
        sb.append(TYPE_COLUMN);
        sb.append(") VALUES (?,?,?,?)");
        return sb.toString();
    }

    @Override
    protected void fillInInsertStatement(PageProduct object, SQLiteStatement statement) {
        statement.bindLong(1, object.getId());
        statement.bindLong(2, object.getPageId());
        statement.bindLong(3, object.getPosition());
        statement.bindLong(4, object.getType().ordinal());
    }

    @Override
    protected String getUpdateStatementString() {
        // Only the position can change on update. The id, page id and type together select the
        // row, so the same id under another page or type is left alone.
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ");
        sb.append(getTableName());
        sb.append(" SET ");
        sb.append(POSITION_COLUMN);
        sb.append(" = ? WHERE ");
        sb.append("id");
        sb.append(" = ? AND ");
        sb.append(PAGE_ID_COLUMN);
        sb.append(" = ? AND ");
        sb.append(TYPE_COLUMN);
        sb.append(" = ?");
        return sb.toString();
    }

    @Override
    protected void fillInUpdateStatement(PageProduct object, SQLiteStatement statement) {
        statement.bindLong(1, object.getPosition());
        statement.bindLong(2, object.getId());
        statement.bindLong(3, object.getPageId());
        // Type is bound as its ordinal to match the value stored on insert.
        statement.bindLong(4, object.getType().ordinal());
    }

    @Override
    protected PageProduct getObject(Cursor cursor) {
        PageProduct result = new PageProduct();

        result.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        result.setPageId(cursor.getLong(cursor.getColumnIndexOrThrow(PAGE_ID_COLUMN)));
        result.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow(POSITION_COLUMN)));
        // Reordering the PageProductType constants would change how stored rows decode and which
        // map PageDao consults.
        result.setType(PageProductType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(TYPE_COLUMN))]);

        return result;
    }

    @Override
    protected void loadChildren(PageProduct object) {
        // do nothing
    }

    @Override
    protected void saveChildren(PageProduct object, SQLiteDatabase writableDatabase) throws SQLiteException {
        // do nothing
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(PageProduct object) {
        SqlRestrictionsWrapper result = new SqlRestrictionsWrapper();
        // Only page_id is offered as a filter. A page id of zero or less yields no restriction.
        if (object.getPageId() > 0L) {
            result.addRestriction(PAGE_ID_COLUMN + " = ?");
            result.addRestrictionValue(Long.toString(object.getPageId()));
        }
        return result;
    }

    @Override
    protected String getTableName() {
        return "PAGES_PRODUCTS";
    }
}
