/*
 * Stores Page rows and rebuilds each page's product layout when a page is loaded. On load it
 * fetches the page's PageProduct rows through PageProductDao and turns them into a list of
 * DisplayProduct entries. Each entry is looked up in one of two maps that callers set beforehand
 * with setDisplayProducts and setDisplayProductGroups. On save it writes every attached
 * PageProduct through one compiled insert statement, tagging each with the page id. Queries can
 * filter on id, name and category.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.PageProductType;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.Page;
import com.garbevia.bestring.models.PageProduct;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PageDao extends BaseDao<Page> {
    private static final String TAG = PageDao.class.getCanonicalName();
    private static final String NAME_COLUMN = "name";
    private static final String CATEGORY_ID_COLUMN = "category_id";
    /**
     * Lookup tables for loadChildren, keyed by product or group id. They are only filled through
     * the setters, so loading a page before the matching map is set throws NullPointerException
     * when a product of that type is reached.
     */
    private Map<Long, DisplayProduct> displayProducts;
    private Map<Long, DisplayProduct> displayProductGroups;

    public PageDao(Context context) {
        super(context);
    }

    public PageDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    public void setDisplayProducts(Map<Long, DisplayProduct> displayProducts) {
        this.displayProducts = displayProducts;
    }

    public void setDisplayProductGroups(Map<Long, DisplayProduct> displayProductGroups) {
        this.displayProductGroups = displayProductGroups;
    }

    @Override
    protected String getInsertStatementString() {
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT OR REPLACE INTO ");
        sb.append(getTableName());
        sb.append(" (");
        sb.append("id");
        sb.append(",");
        sb.append(NAME_COLUMN);
        sb.append(",");
        sb.append(CATEGORY_ID_COLUMN);
        sb.append(") VALUES (?,?,?)");
        return sb.toString();
    }

    @Override
    protected void fillInInsertStatement(Page object, SQLiteStatement statement) {
        statement.bindLong(1, object.getId());
        // bindString rejects null, so a page must have a name before it is saved.
        statement.bindString(2, object.getName());
        statement.bindLong(3, object.getCategoryId());
    }

    @Override
    protected String getUpdateStatementString() {
        StringBuilder sb = new StringBuilder();
        // Only the name changes on update. The category id is written on insert only.
        sb.append("UPDATE ");
        sb.append(getTableName());
        sb.append(" SET ");
        sb.append(NAME_COLUMN);
        sb.append(" = ? WHERE ");
        sb.append("id");
        sb.append(" = ?");
        return sb.toString();
    }

    @Override
    protected void fillInUpdateStatement(Page object, SQLiteStatement statement) {
        statement.bindString(1, object.getName());
        statement.bindLong(2, object.getId());
    }

    @Override
    protected Page getObject(Cursor cursor) {
        Page result = new Page();

        result.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        result.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN)));
        result.setCategoryId(cursor.getLong(cursor.getColumnIndexOrThrow(CATEGORY_ID_COLUMN)));

        return result;
    }

    @Override
    protected void loadChildren(Page object) {
        PageProductDao productDao = new PageProductDao(getContext());
        PageProduct prodRestrictionObj = new PageProduct();
        prodRestrictionObj.setPageId(object.getId());
        // Only the page id is set on the example, so PageProductDao filters on page_id alone. The
        // slot filling below assumes the rows arrive sorted by position.
        List<PageProduct> pageProducts = productDao.find(
                productDao.getQueryRestrictions(prodRestrictionObj), PageProductDao.POSITION_COLUMN);

        object.setProducts(pageProducts);

        List<DisplayProduct> result = new ArrayList<>();

        // A first position of 0 marks zero-based numbering, and products are then added in order
        // with no placeholders. Otherwise positions are treated as one-based slots and gaps are
        // padded.
        if (object.getProducts().size() > 0 && object.getProducts().get(0).getPosition() == 0) {
            for (PageProduct prod : object.getProducts()) {
                if (prod.getType() == PageProductType.PRODUCT) {
                    // If an id is absent from the map, null is added to the list rather than the
                    // slot being skipped.
                    result.add(displayProducts.get(prod.getId()));
                } else {
                    result.add(displayProductGroups.get(prod.getId()));
                }
            }
        } else {
            // i is the next slot to fill. Example with positions 1 and 3: position 1 matches and
            // is added, and i becomes 2. For position 3, one blank DisplayProduct fills slot 2,
            // then the product is added, giving [p1, blank, p3].
            int i = 1;
            for (PageProduct prod : object.getProducts()) {
                if (i == prod.getPosition()) {
                    if (prod.getType() == PageProductType.PRODUCT) {
                        result.add(displayProducts.get(prod.getId()));
                    } else {
                        result.add(displayProductGroups.get(prod.getId()));
                    }
                } else {
                    // If a position repeats or is lower than i, this loop adds nothing and the
                    // product is simply appended, so the list can grow longer than the highest
                    // position.
                    while (i < prod.getPosition()) {
                        result.add(new DisplayProduct());
                        i++;
                    }
                    if (prod.getType() == PageProductType.PRODUCT) {
                        result.add(displayProducts.get(prod.getId()));
                    } else {
                        result.add(displayProductGroups.get(prod.getId()));
                    }
                }
                // Moves past the slot just filled, whichever branch ran.
                i++;
            }
        }

        object.setDisplayProducts(result);
    }

    @Override
    protected void saveChildren(Page object, SQLiteDatabase writableDatabase) throws SQLiteException {
        // save the product info if we have it
        if (object.getProducts() != null) {
            PageProductDao productDao = new PageProductDao(getContext());
            // Compiled once and reused for every product on this page, so the SQL is not
            // recompiled for each row.
            SQLiteStatement prodInsertStatement = writableDatabase.compileStatement(
                    productDao.getInsertStatementString());
            for (PageProduct prod : object.getProducts()) {
                // Each product is stamped with this page's id, so the rows written point at the
                // page being saved.
                prod.setPageId(object.getId());
                productDao.save(prodInsertStatement, prod, writableDatabase);
            }
        } else {
            // A page without a product list is logged to Crashlytics and saved without children.
            FirebaseCrashlytics.getInstance().log("Page " + object.getId() + " has no pageProducts");
        }
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(Page object) {
        SqlRestrictionsWrapper result = new SqlRestrictionsWrapper();
        // Each field counts only when set: an id or category above zero, or a non-null name.
        // Values are added in the same order as their restrictions.
        if (object.getId() > 0L) {
            result.addRestriction("id = ?");
            result.addRestrictionValue(Long.toString(object.getId()));
        }
        if (object.getName() != null) {
            result.addRestriction(NAME_COLUMN + " = ?");
            result.addRestrictionValue(object.getName());
        }
        if (object.getCategoryId() > 0L) {
            result.addRestriction(CATEGORY_ID_COLUMN + " = ?");
            result.addRestrictionValue(Long.toString(object.getCategoryId()));
        }
        return result;
    }

    @Override
    protected String getTableName() {
        return "PAGE";
    }
}
