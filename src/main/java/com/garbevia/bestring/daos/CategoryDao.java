/*
 * Persists menu categories in the CATEGORY table and saves their pages through PageDao. Categories
 * are written with INSERT OR REPLACE on their own id. saveChildren stamps each page with the
 * category id and writes it on the caller's database handle, and loadChildren reads a category's
 * pages back using an example page that carries that id. The two display product maps are handed
 * to PageDao during loading, so they need to be set through their setters before a load.
 * deleteByMenuId removes all categories of a menu on a handle the caller owns.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.Category;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.Page;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

public class CategoryDao extends BaseDao<Category> {

    @SuppressWarnings("unused")
    private static final String TAG = CategoryDao.class.getName();

    private static final String NAME_COLUMN = "name";
    private static final String MENU_ID_COLUMN = "menu_id";

    /**
     * Both maps are passed unchanged to every PageDao that loadChildren creates, and this class
     * never reads them itself. They stay null until their setters are called.
     */
    private Map<Long, DisplayProduct> displayProducts;
    private Map<Long, DisplayProduct> displayProductGroups;

    public CategoryDao(Context context) {

        super(context);

    }

    public CategoryDao(Context context, FetchType fetchType) {

        super(context, fetchType);

    }

    public void setDisplayProducts(Map<Long, DisplayProduct> displayProducts) {
        this.displayProducts = displayProducts;
    }

    public void setDisplayProductGroups(Map<Long, DisplayProduct> displayProductGroups) {
        this.displayProductGroups = displayProductGroups;
    }

    @Override
    protected String getTableName() {
        return "CATEGORY";
    }

    @Override
    protected String getInsertStatementString() {

        StringBuilder insertStmtBuilder = new StringBuilder();

        // Because the category's own id is written, saving an existing category replaces its row
        // instead of failing on a uniqueness conflict.
        insertStmtBuilder.append("INSERT OR REPLACE INTO ");
        insertStmtBuilder.append(getTableName());
        insertStmtBuilder.append(" (");
        insertStmtBuilder.append("id"); insertStmtBuilder.append(",");
        insertStmtBuilder.append(NAME_COLUMN); insertStmtBuilder.append(",");
        insertStmtBuilder.append(MENU_ID_COLUMN);
        insertStmtBuilder.append(") VALUES (?,?,?)");

        return insertStmtBuilder.toString();
    }

    @Override
    protected String getUpdateStatementString() {

        // Only the name is updated, and menu_id keeps its inserted value. fillInUpdateStatement
        // binds the name first and the id second to match this order.
        StringBuilder updateStmtBuilder = new StringBuilder();

        updateStmtBuilder.append("UPDATE ");
        updateStmtBuilder.append(getTableName());
        updateStmtBuilder.append(" SET ");
        updateStmtBuilder.append(NAME_COLUMN); updateStmtBuilder.append(" = ? ");
        updateStmtBuilder.append("WHERE ");
        updateStmtBuilder.append("id"); updateStmtBuilder.append(" = ?");

        return updateStmtBuilder.toString();

    }

    @Override
    protected void fillInInsertStatement(Category object, SQLiteStatement statement) {

        statement.bindLong(1, object.getId());
        statement.bindString(2, object.getName());
        statement.bindLong(3, object.getMenuId());

    }

    @Override
    protected void fillInUpdateStatement(Category object, SQLiteStatement statement) {

        statement.bindString(1, object.getName());
        statement.bindLong(2, object.getId());

    }

    @Override
    protected Category getObject(Cursor cursor) {

        Category category = new Category();

        category.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        category.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN)));
        category.setMenuId(cursor.getLong(cursor.getColumnIndexOrThrow(MENU_ID_COLUMN)));

        return category;

    }

    @Override
    protected void loadChildren(Category category) {

        PageDao pageDao = new PageDao(getContext(), FetchType.EAGER);
        pageDao.setDisplayProducts(displayProducts);
        pageDao.setDisplayProductGroups(displayProductGroups);

        // The example page carries only the category id, so the lookup is keyed on the category
        // alone.
        Page page = new Page();
        page.setCategoryId(category.getId());

        category.setPages(pageDao.findByExample(page));

    }

    @Override
    protected void saveChildren(Category category, SQLiteDatabase db) throws SQLiteException {

        // Each page gets this category's id and is saved with one reused compiled statement on the
        // caller's handle, inside any transaction the caller has open. A null page list saves
        // nothing and only adds a Crashlytics log entry. An empty list saves nothing and logs
        // nothing.
        if(category.getPages() != null) {
            PageDao pageDao = new PageDao(getContext());
            SQLiteStatement pageStatement = db.compileStatement(pageDao.getInsertStatementString());

            for(Page page : category.getPages()) {

                page.setCategoryId(category.getId());

                pageDao.save(pageStatement, page, db);

            }
        }
        else {
            FirebaseCrashlytics.getInstance().log("Category " + category.getId() + " has no pages");
        }
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(Category example) {

        SqlRestrictionsWrapper sqlRestrictionsWrapper = new SqlRestrictionsWrapper();

        // Unlike CashlessTagDao, every field that is set adds a restriction, including the id. A
        // field counts as set when the id or menu id is positive or the name is non-null. An
        // example with none of these gives no restriction.
        if (example.getId() > 0) {
            sqlRestrictionsWrapper.addRestriction("id = ?");
            sqlRestrictionsWrapper.addRestrictionValue(Long.toString(example.getId()));
        }
        if (example.getName() != null) {
            sqlRestrictionsWrapper.addRestriction(NAME_COLUMN + " = ?");
            sqlRestrictionsWrapper.addRestrictionValue(example.getName());
        }
        if (example.getMenuId() > 0) {
            sqlRestrictionsWrapper.addRestriction(MENU_ID_COLUMN + " = ?");
            sqlRestrictionsWrapper.addRestrictionValue(Long.toString(example.getMenuId()));
        }

        return sqlRestrictionsWrapper;
    }

    /**
     * Works on the caller's handle and opens no transaction, takes no lock and does not close the
     * handle, so it runs inside whatever transaction the caller has open. Failures are logged and
     * swallowed, so the caller cannot tell whether any rows were removed.
     */
    public void deleteByMenuId(SQLiteDatabase db, long menuId) {

        try {
            db.delete(getTableName(), MENU_ID_COLUMN + " = ?", new String[]{String.valueOf(menuId)});
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }
}
