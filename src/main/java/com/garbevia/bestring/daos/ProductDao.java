/*
 * Persists menu products in a SQLite table and rebuilds them from cursors, supplying BaseDao with
 * the insert and update SQL, the matching parameter bindings, the row mapper and query filters
 * built from a product example. Enums are stored as ordinals, money as BigDecimal text, and id
 * lists as array text that Gson parses back. When children are loaded, combo products pull their
 * selections through ComboSelectionDao, and products with modifier ids pull each modifier through
 * ModifierDao; saving writes combo selections only. findDisplayProductMapByExample wraps query
 * results as DisplayProduct entries keyed by product id.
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
import com.garbevia.bestring.enums.PrinterType;
import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.models.ComboSelection;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.Modifier;
import com.garbevia.bestring.models.Product;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductDao extends BaseDao<Product> {

    private static final String MENU_ID_COLUMN = "menu_id";
    private static final String DISPLAY_NAME_COLUMN = "display_name";
    private static final String DESCRIPTION_COLUMN = "description";
    private static final String PRICE_COLUMN = "price";
    private static final String TAX_RATE_COLUMN = "tax_rate";
    private static final String PRODUCT_CLASS_COLUMN = "product_class";
    private static final String PRINTER_TYPE_COLUMN = "printer_type";
    private static final String ATTRIBUTES_COLUMN = "attributes";
    private static final String PRICE_CHANGE_COLUMN = "price_change";
    private static final String PRODUCT_CATALOG_SUGGESTED_PRICE_COLUMN = "pc_suggested_price";
    private static final String PRODUCT_CATALOG_ID_COLUMN = "product_catalog_id";
    private static final String MODIFIER_IDS_COLUMN = "modifier_ids";
    private static final String BUTTON_COLOR_COLUMN = "button_color";
    private static final String IMAGE_URL_COLUMN = "image_url";

    public ProductDao(Context context) {
        super(context);
    }

    public ProductDao(Context context, FetchType fetchType) {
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
        sb.append(PRICE_COLUMN).append(",");
        sb.append(TAX_RATE_COLUMN).append(",");
        sb.append(PRODUCT_CLASS_COLUMN).append(",");
        sb.append(PRINTER_TYPE_COLUMN).append(",");
        sb.append(ATTRIBUTES_COLUMN).append(",");
        sb.append(PRICE_CHANGE_COLUMN).append(",");
        sb.append(PRODUCT_CATALOG_SUGGESTED_PRICE_COLUMN).append(",");
        sb.append(MODIFIER_IDS_COLUMN).append(",");
        sb.append(BUTTON_COLOR_COLUMN).append(",");
        sb.append(PRODUCT_CATALOG_ID_COLUMN).append(",");
        sb.append(IMAGE_URL_COLUMN);
        // Fifteen placeholders, spaced in groups of five, one per column listed above, in the same
        // order fillInInsertStatement binds them.
        sb.append(") VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?)");

        return sb.toString();
    }

    @Override
    protected void fillInInsertStatement(Product product, SQLiteStatement stmtToBind) {

        stmtToBind.bindLong(1, product.getId());
        stmtToBind.bindLong(2, product.getMenuId());
        // Android's bindString rejects null, so nullable text and money fields fall back to an
        // empty string or "0", and a null description reads back as an empty string. The display
        // name has no fallback and must be non-null.
        stmtToBind.bindString(3, product.getDisplayName());
        stmtToBind.bindString(4, product.getDescription() != null ? product.getDescription() : "");
        // Prices are stored as BigDecimal text, so 4.50 goes in as "4.50" and no binary rounding
        // enters the column.
        stmtToBind.bindString(5, product.getDisplayPrice() != null ? product.getDisplayPrice().toString() : "0");
        stmtToBind.bindDouble(6, product.getTaxRate());
        // Enums go in as ordinals, and getObject maps them back by index into values(), so
        // reordering ProductClass or PrinterType constants changes what stored rows mean. A
        // missing printer type is stored as ordinal 1.
        stmtToBind.bindLong(7, product.getProductClass().ordinal());
        stmtToBind.bindLong(8, product.getPrinterType() == null ? 1 : product.getPrinterType().ordinal());
        // Arrays.toString writes "[3, 7]" for attributes {3, 7}, a form Gson in getObject parses
        // back as an array of longs.
        stmtToBind.bindString(9, Arrays.toString(product.getAttributes()));
        stmtToBind.bindString(10, product.getPriceChange() != null ? product.getPriceChange().toString() : "0");
        stmtToBind.bindString(11, product.getProductCatalogSuggestedPrice() != null ? product.getProductCatalogSuggestedPrice().toString() : "0");
        stmtToBind.bindString(12, new Gson().toJson(product.getModifierIds()));
        stmtToBind.bindString(13, product.getButtonColor() != null ? product.getButtonColor() : "");
        stmtToBind.bindLong(14, product.getProductCatalogId());
        stmtToBind.bindString(15, product.getImageURL() != null ? product.getImageURL() : "");
    }

    @Override
    protected String getUpdateStatementString() {
        StringBuilder sb = new StringBuilder();
        // Updates by id and rewrites every column except id and menu_id, so this statement cannot
        // move a product to another menu.
        sb.append("UPDATE ").append(getTableName());
        sb.append(" SET ");
        sb.append(DISPLAY_NAME_COLUMN).append(" = ?, ");
        sb.append(DESCRIPTION_COLUMN).append(" = ?, ");
        sb.append(PRICE_COLUMN).append(" = ?, ");
        sb.append(TAX_RATE_COLUMN).append(" = ?, ");
        sb.append(PRODUCT_CLASS_COLUMN).append(" = ?, ");
        sb.append(PRINTER_TYPE_COLUMN).append(" = ?, ");
        sb.append(ATTRIBUTES_COLUMN).append(" = ?, ");
        sb.append(PRICE_CHANGE_COLUMN).append(" = ?, ");
        sb.append(PRODUCT_CATALOG_SUGGESTED_PRICE_COLUMN).append(" = ?, ");
        sb.append(MODIFIER_IDS_COLUMN).append(" = ?, ");
        sb.append(BUTTON_COLOR_COLUMN).append(" = ?, ");
        sb.append(PRODUCT_CATALOG_ID_COLUMN).append(" = ?, ");
        sb.append(IMAGE_URL_COLUMN).append(" = ?");
        sb.append(" WHERE id = ?");
        return sb.toString();
    }

    @Override
    protected void fillInUpdateStatement(Product product, SQLiteStatement stmtToBind) {

        stmtToBind.bindString(1, product.getDisplayName());
        stmtToBind.bindString(2, product.getDescription() != null ? product.getDescription() : "");
        stmtToBind.bindString(3, product.getDisplayPrice() != null ? product.getDisplayPrice().toString() : "0");
        stmtToBind.bindDouble(4, product.getTaxRate());
        stmtToBind.bindLong(5, product.getProductClass().ordinal());
        stmtToBind.bindLong(6, product.getPrinterType() == null ? 1 : product.getPrinterType().ordinal());
        final Gson gson = new Gson();
        // Unlike insert, attributes go through Gson here, giving "[3,7]" without spaces; getObject
        // reads both forms.
        stmtToBind.bindString(7, gson.toJson(product.getAttributes()));
        stmtToBind.bindString(8, product.getPriceChange() != null ? product.getPriceChange().toString() : "0");
        stmtToBind.bindString(9, product.getProductCatalogSuggestedPrice() != null ? product.getProductCatalogSuggestedPrice().toString() : "0");
        stmtToBind.bindString(10, gson.toJson(product.getModifierIds()));
        stmtToBind.bindString(11, product.getButtonColor() != null ? product.getButtonColor() : "");
        stmtToBind.bindLong(12, product.getProductCatalogId());
        stmtToBind.bindString(13, product.getImageURL() != null ? product.getImageURL() : "");
        // The id binds last because the WHERE placeholder follows the thirteen SET placeholders.
        stmtToBind.bindLong(14, product.getId());
    }

    @Override
    protected Product getObject(Cursor cursor) {

        Product product = new Product();
        product.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        product.setMenuId(cursor.getLong(cursor.getColumnIndexOrThrow(MENU_ID_COLUMN)));
        product.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(DISPLAY_NAME_COLUMN)));
        product.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(DESCRIPTION_COLUMN)));
        // Money columns were written as BigDecimal text or "0", so rows written by this class give
        // the constructor a parsable string.
        product.setDisplayPrice(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(PRICE_COLUMN))));
        product.setTaxRate(cursor.getDouble(cursor.getColumnIndexOrThrow(TAX_RATE_COLUMN)));
        product.setProductClass(ProductClass.values()[cursor.getInt(cursor.getColumnIndexOrThrow(PRODUCT_CLASS_COLUMN))]);
        product.setPrinterType(PrinterType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(PRINTER_TYPE_COLUMN))]);
        Gson gson = new Gson();
        product.setAttributes(gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(ATTRIBUTES_COLUMN)), Long[].class));
        product.setPriceChange(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(PRICE_CHANGE_COLUMN))));
        product.setProductCatalogSuggestedPrice(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(
                PRODUCT_CATALOG_SUGGESTED_PRICE_COLUMN))));
        List<Long> modifierIds = gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(MODIFIER_IDS_COLUMN)),
                new TypeToken<ArrayList<Long>>() {
                }.getType());
        product.setModifierIds(modifierIds);
        // Starts with an empty, mutable list because loadChildren appends modifiers to it rather
        // than replacing it.
        product.setModifiers(new ArrayList<>());
        product.setButtonColor(cursor.getString(cursor.getColumnIndexOrThrow(BUTTON_COLOR_COLUMN)));
        product.setProductCatalogId(cursor.getLong(cursor.getColumnIndexOrThrow(PRODUCT_CATALOG_ID_COLUMN)));
        product.setImageURL(cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_URL_COLUMN)));

        return product;
    }

    @Override
    protected void loadChildren(Product example) {

        // Only combos have selections. They are fetched by product id with an eager DAO and sorted
        // by the natural order of ComboSelection.
        if (example.getProductClass() == ProductClass.COMBO) {
            ComboSelectionDao cSelectionDao = new ComboSelectionDao(getContext(), FetchType.EAGER);
            ComboSelection cSelection = new ComboSelection();
            cSelection.setProductId(example.getId());
            example.setSelections(cSelectionDao.findByExample(cSelection));
            Collections.sort(example.getSelections());
        }

        if (example.getModifierIds() != null && example.getModifierIds().size() > 0) {
            ModifierDao modifierDao = new ModifierDao(getContext(), FetchType.EAGER);
            // One Modifier example is reused, with its id changed on each pass. Each lookup result
            // is appended, giving one entry per id in modifierIds order, so the modifier list
            // lines up with the id list.
            Modifier modifier = new Modifier();
            for (long modifierId : example.getModifierIds()) {
                modifier.setId(modifierId);
                example.getModifiers().add(modifierDao.findOneByExample(modifier));
            }
        }
    }

    @Override
    protected void saveChildren(Product obj, SQLiteDatabase database) throws SQLiteException {

        // Only combos write children. The insert statement is compiled once and reused for every
        // selection, and each selection gets this product's id first so the row links back to it.
        // A combo with null selections saves no children and only writes a Crashlytics log line.
        if (obj.getProductClass() == ProductClass.COMBO) {
            if (obj.getSelections() != null) {
                ComboSelectionDao comboSelectionDao = new ComboSelectionDao(getContext());
                SQLiteStatement stmtToBind = database.compileStatement(comboSelectionDao.getInsertStatementString()
                );
                for (ComboSelection comboSelection : obj.getSelections()) {
                    comboSelection.setProductId(obj.getId());
                    comboSelectionDao.save(stmtToBind, comboSelection, database);
                }
            } else {
                FirebaseCrashlytics.getInstance().log(
                        "Combo " + obj.getId() + " has no selections");
            }
        }
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(Product example) {
        SqlRestrictionsWrapper restrictionsWrapper = new SqlRestrictionsWrapper();

        // Id and menu id above zero each add an equality filter. Other example fields are ignored,
        // and an all-zero example adds no filter.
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
        return "PRODUCT";
    }

    public synchronized Map<Long, DisplayProduct> findDisplayProductMapByExample(Product example) {
        SqlRestrictionsWrapper restrictionsWrapper = getQueryRestrictions(example);

        // The finally block closes the cursor even when mapping a row throws.
        Cursor cursor = getCursor(null, restrictionsWrapper.getRestrictions(),
                restrictionsWrapper.getRestrictionValues(), null, null, null, null);
        try {
            return getMap(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads from the cursor's current row onward, so the cursor must already sit on its first row;
     * an empty cursor ends the loop at once. With an EAGER fetch type, each product's combo
     * selections and modifiers are loaded as it is read.
     */
    protected synchronized Map<Long, DisplayProduct> getMap(final Cursor resultCursor) {
        final Map<Long, DisplayProduct> displayProductMap = new HashMap<>();

        while (!resultCursor.isAfterLast()) {
            DisplayProduct displayProduct = new DisplayProduct();
            displayProduct.setPageProductType(PageProductType.PRODUCT);

            displayProduct.setProduct(getObject(resultCursor));
            // Keyed by product id, so a repeated id keeps the later row.
            displayProductMap.put(displayProduct.getProduct().getId(), displayProduct);

            if (fetchType == FetchType.EAGER) {
                loadChildren(displayProduct.getProduct());
            }
            resultCursor.moveToNext();
        }

        return displayProductMap;
    }
}
