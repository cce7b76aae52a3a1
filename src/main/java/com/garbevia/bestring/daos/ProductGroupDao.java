/*
 * Persists product groups, which list member product ids, together with their attribute-set links,
 * supplying BaseDao with insert and update SQL, bindings, a row mapper and id or menu filters.
 * Saving a group replaces all its attribute-set links through ProductGroupsAttributeSetsDao by
 * deleting the old rows before inserting the current ones. Loading children reads the links back
 * by group id. findMapByExample turns matching groups into DisplayProduct entries keyed by group
 * id.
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
import com.garbevia.bestring.models.ProductGroup;
import com.garbevia.bestring.models.ProductGroupAttributeSet;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductGroupDao extends BaseDao<ProductGroup> {

    private static final String MENU_ID_COLUMN = "menu_id";
    private static final String DISPLAY_NAME_COLUMN = "display_name";
    private static final String DESCRIPTION_COLUMN = "description";
    private static final String PRODUCTS_COLUMN = "products";
    private static final String BUTTON_COLOR_COLUMN = "button_color";
    private static final String IMAGE_URL_COLUMN = "image_url";

    public ProductGroupDao(Context context) {
        super(context);
    }

    public ProductGroupDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getInsertStatementString() {
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT OR REPLACE INTO ").append(getTableName());
        sb.append(" (");
        sb.append("id").append(",");
        sb.append(MENU_ID_COLUMN).append(",");
        sb.append(DISPLAY_NAME_COLUMN).append(",");
        sb.append(DESCRIPTION_COLUMN).append(",");
        sb.append(PRODUCTS_COLUMN).append(",");
        sb.append(BUTTON_COLOR_COLUMN).append(",");
        sb.append(IMAGE_URL_COLUMN);
        // Seven placeholders, one per listed column, bound in this order by fillInInsertStatement.
        sb.append(") VALUES (?,?,?,?,?,?,?)");

        return sb.toString();
    }

    @Override
    protected void fillInInsertStatement(ProductGroup productGroup, SQLiteStatement stmtToBind) {

        stmtToBind.bindLong(1, productGroup.getId());
        stmtToBind.bindLong(2, productGroup.getMenuId());
        // Display name and description have no null fallback and must be non-null, since Android's
        // bindString rejects null. Button color and image URL fall back to an empty string.
        stmtToBind.bindString(3, productGroup.getDisplayName());
        stmtToBind.bindString(4, productGroup.getDescription());
        // Product ids {4, 9} are stored as "[4, 9]", text that getObject parses back with Gson
        // into a Long array.
        stmtToBind.bindString(5, Arrays.toString(productGroup.getProducts()));
        stmtToBind.bindString(6, productGroup.getButtonColor() != null ? productGroup.getButtonColor() : "");
        stmtToBind.bindString(7, productGroup.getImageURL() != null ? productGroup.getImageURL() : "");
    }

    @Override
    protected String getUpdateStatementString() {
        StringBuilder sb = new StringBuilder();
        // Updates by id and leaves menu_id unchanged. The id binds sixth, after the five SET
        // values.
        sb.append("UPDATE ").append(getTableName());
        sb.append(" SET ");
        sb.append(DISPLAY_NAME_COLUMN).append(" = ?, ");
        sb.append(DESCRIPTION_COLUMN).append(" = ?, ");
        sb.append(PRODUCTS_COLUMN).append(" = ?, ");
        sb.append(BUTTON_COLOR_COLUMN).append(" = ?, ");
        sb.append(IMAGE_URL_COLUMN).append(" = ? ");
        sb.append(" WHERE id = ?");
        return sb.toString();
    }

    @Override
    protected void fillInUpdateStatement(ProductGroup productGroup, SQLiteStatement stmtToBind) {

        stmtToBind.bindString(1, productGroup.getDisplayName());
        stmtToBind.bindString(2, productGroup.getDescription());
        stmtToBind.bindString(3, Arrays.toString(productGroup.getProducts()));
        stmtToBind.bindString(4, productGroup.getButtonColor() != null ? productGroup.getButtonColor() : "");
        stmtToBind.bindString(5, productGroup.getImageURL() != null ? productGroup.getImageURL() : "");
        stmtToBind.bindLong(6, productGroup.getId());
    }

    @Override
    protected ProductGroup getObject(Cursor cursor) {

        ProductGroup productGroup = new ProductGroup();
        productGroup.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        productGroup.setMenuId(cursor.getLong(cursor.getColumnIndexOrThrow(MENU_ID_COLUMN)));
        productGroup.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(DISPLAY_NAME_COLUMN)));
        productGroup.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(DESCRIPTION_COLUMN)));
        // Button color and image URL were stored as empty strings when null, so they read back as
        // empty strings, not null.
        productGroup.setButtonColor(cursor.getString(cursor.getColumnIndexOrThrow(BUTTON_COLOR_COLUMN)));
        productGroup.setImageURL(cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_URL_COLUMN)));
        Gson gson = new Gson();
        productGroup.setProducts(gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(PRODUCTS_COLUMN)), Long[].class));

        return productGroup;
    }

    @Override
    protected void loadChildren(ProductGroup example) {
        // Runs for every group, whatever its kind. Attribute-set links are fetched by this group's
        // id through the link DAO's one-argument constructor.
        final ProductGroupsAttributeSetsDao productGroupsAttributeSetsDao = new ProductGroupsAttributeSetsDao(getContext());
        final ProductGroupAttributeSet productGroupAttributeSet = new ProductGroupAttributeSet();
        productGroupAttributeSet.setProductGroupId(example.getId());
        example.setAttributeSets(productGroupsAttributeSetsDao.findByExample(productGroupAttributeSet));
    }

    @Override
    protected void saveChildren(ProductGroup obj, SQLiteDatabase database)
            throws SQLiteException {

        // Deletes every existing link for the group before inserting, so sets dropped from the
        // list disappear, and a null attribute-set list leaves the group with no links. A failed
        // delete is only logged inside deleteByProductGroupId, so the inserts still go ahead.
        ProductGroupsAttributeSetsDao attributeSetsDao = new ProductGroupsAttributeSetsDao(getContext());
        attributeSetsDao.deleteByProductGroupId(database, obj.getId());
        if (obj.getAttributeSets() != null) {
            // The insert is compiled once and reused. Each link gets this group's id before saving
            // so it points at this group.
            SQLiteStatement stmtToBind = database.compileStatement(attributeSetsDao.getInsertStatementString());
            for (ProductGroupAttributeSet productGroupAttributeSet : obj.getAttributeSets()) {
                productGroupAttributeSet.setProductGroupId(obj.getId());
                attributeSetsDao.save(stmtToBind, productGroupAttributeSet, database);
            }
        }
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(ProductGroup example) {
        SqlRestrictionsWrapper restrictionsWrapper = new SqlRestrictionsWrapper();

        // Id and menu id above zero each add an equality filter; an all-zero example adds no
        // filter.
        if (example.getId() > 0) {
            restrictionsWrapper.addRestriction("id = ?");
            restrictionsWrapper.addRestrictionValue(Long.toString(example.getId()));
        }

        if (example.getMenuId() > 0) {
            restrictionsWrapper.addRestriction(MENU_ID_COLUMN + " = ?");
            restrictionsWrapper.addRestrictionValue(Long.toString(example.getMenuId()));
        }

        return restrictionsWrapper;
    }

    @Override
    protected String getTableName() {
        return "PRODUCT_GROUP";
    }

    public synchronized Map<Long, DisplayProduct> findMapByExample(ProductGroup example) {
        // Each matching group becomes a PRODUCT_GROUP DisplayProduct keyed by its id; a repeated
        // id keeps the later group.
        List<ProductGroup> productGroupList = findByExample(example);

        Map<Long, DisplayProduct> productGroupMap = new HashMap<>();
        for (ProductGroup productGroup : productGroupList) {
            DisplayProduct displayProduct = new DisplayProduct();
            displayProduct.setPageProductType(PageProductType.PRODUCT_GROUP);
            displayProduct.setProductGroup(productGroup);
            productGroupMap.put(productGroup.getId(), displayProduct);
        }

        return productGroupMap;
    }
}
