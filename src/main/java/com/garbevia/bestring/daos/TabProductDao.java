/*
 * Maps TabProduct objects to rows of the TAB_PRODUCTS table for BaseDao, with TabDao using it to
 * load and save the products of one tab through the tab_id column. The product, discounts, sub
 * items, modifiers and adding timestamps are stored as Gson JSON text, and the price and status as
 * text and ordinal. Reading rebuilds the object from that JSON, falls back to the separate product
 * columns when the JSON yields no usable product, pads missing adding timestamps, and turns four
 * special statuses into DISCOUNTED with a single rebuilt discount.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.models.OrderItemDiscount;
import com.garbevia.bestring.models.Product;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.models.ShoppingCartItemModifier;
import com.garbevia.bestring.models.SubShoppingCartItem;
import com.garbevia.bestring.models.TabProduct;
import com.garbevia.bestring.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;

public class TabProductDao extends BaseDao<TabProduct> {
    private static final String TAB_ID_COLUMN = "tab_id";
    private static final String PRODUCT_ID_COLUMN = "product_id";
    private static final String PRODUCT_DISPLAY_NAME = "product_display_name";
    private static final String PRODUCT_PRICE = "product_price";
    private static final String COUNTER_COLUMN = "counter";
    private static final String UNIT_PRICE_COLUMN = "unit_price";
    private static final String STATUS_COLUMN = "status";
    private static final String DISCOUNTS_COLUMN = "discounts";
    private static final String PRODUCT_JSON_COLUMN = "product_json";
    private static final String SUB_PRODUCTS_JSON_COLUMN = "sub_products_json";
    private static final String MODIFIERS_JSON_COLUMN = "modifiers_json";
    private static final String PRODUCT_TAX_RATE_COLUMN = "product_tax_rate";
    private static final String ADDING_TIMESTAMPS_COLUMN = "adding_timestamps";
    private static final String DISCOUNT_PERCENTAGE_COLUMN = "discount_percentage";

    public TabProductDao(Context pContext) {
        super(pContext);
    }

    @Override
    protected String getTableName() {
        return "TAB_PRODUCTS";
    }

    /**
     * Thirteen placeholders matching bind indices 1 to 13 in fillInInsertStatement; the
     * discount_percentage column read in getObject is not part of this list.
     */
    @Override
    protected String getInsertStatementString() {
        return "INSERT INTO "
                + getTableName()
                + " ("
                + TAB_ID_COLUMN
                + ","
                + PRODUCT_ID_COLUMN
                + ","
                + PRODUCT_DISPLAY_NAME
                + ","
                + PRODUCT_PRICE
                + ","
                + PRODUCT_TAX_RATE_COLUMN
                + ","
                + COUNTER_COLUMN
                + ","
                + UNIT_PRICE_COLUMN
                + ","
                + STATUS_COLUMN
                + ","
                + DISCOUNTS_COLUMN
                + ","
                + PRODUCT_JSON_COLUMN
                + ","
                + SUB_PRODUCTS_JSON_COLUMN
                + ","
                + MODIFIERS_JSON_COLUMN
                + ","
                + ADDING_TIMESTAMPS_COLUMN
                +") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?);";
    }

    @Override
    protected void fillInInsertStatement(TabProduct pObject, SQLiteStatement pStatement) {
        // Mapping for the insert statement's ?'s
        pStatement.bindLong(1, pObject.getTabId());
        // The separate product id, name, price and tax rate columns get fixed empty values; the
        // full product goes into product_json, and getObject reads these columns only when that
        // JSON yields no product or one with id 0.
        pStatement.bindLong(2, 0);
        pStatement.bindString(3, "");
        pStatement.bindString(4, "");
        pStatement.bindDouble(5, 0d);
        pStatement.bindLong(6, pObject.getQuantity());
        // The final price is saved as BigDecimal text in unit_price and rebuilt with new
        // BigDecimal on read.
        pStatement.bindString(7, pObject.getFinalPrice().toString());
        // Stored as the ProductStatus ordinal, so reordering its constants changes the meaning of
        // saved rows.
        pStatement.bindLong(8, pObject.getStatus().ordinal());
        Gson gson = new Gson();
        // Gson writes a null list as the text "null", which reads back as null; getObject replaces
        // null discounts with an empty list but leaves null sub items and modifiers as they are.
        pStatement.bindString(9, gson.toJson(pObject.getDiscounts()));
        pStatement.bindString(10, gson.toJson(pObject.getProduct()));
        pStatement.bindString(11, gson.toJson(pObject.getSubShoppingCartItems()));
        pStatement.bindString(12, gson.toJson(pObject.getModifiers()));
        pStatement.bindString(13, gson.toJson(pObject.getAddingTimestamps()));
    }

    /**
     * Tab_id is not among the updated columns, so a product stays with the tab it was inserted
     * for.
     */
    @Override
    protected String getUpdateStatementString() {
        return "UPDATE "
                + getTableName()
                + " SET "
                + COUNTER_COLUMN
                + " = ?, "
                + STATUS_COLUMN
                + " = ?, "
                + DISCOUNTS_COLUMN
                + " = ?, "
                + UNIT_PRICE_COLUMN
                + " = ?, "
                + PRODUCT_TAX_RATE_COLUMN
                + " = ?, "
                + PRODUCT_JSON_COLUMN
                + " = ?, "
                + SUB_PRODUCTS_JSON_COLUMN
                + " = ?, "
                + MODIFIERS_JSON_COLUMN
                + " = ?, "
                + ADDING_TIMESTAMPS_COLUMN
                + " = ? WHERE id = ?";
    }

    @Override
    protected void fillInUpdateStatement(TabProduct pObject, SQLiteStatement pStatement) {
        // Mapping for the update statement's ?'s
        pStatement.bindLong(1, pObject.getQuantity());
        pStatement.bindLong(2, pObject.getStatus().ordinal());
        Gson gson = new Gson();
        pStatement.bindString(3, gson.toJson(pObject.getDiscounts()));
        pStatement.bindString(4, pObject.getFinalPrice().toString());
        // The product must be non-null here, since its tax rate and JSON are both read from it.
        pStatement.bindDouble(5, pObject.getProduct().getTaxRate());
        pStatement.bindString(6, gson.toJson(pObject.getProduct()));
        pStatement.bindString(7, gson.toJson(pObject.getSubShoppingCartItems()));
        pStatement.bindString(8, gson.toJson(pObject.getModifiers()));
        pStatement.bindString(9, gson.toJson(pObject.getAddingTimestamps()));
        // Bound last to fill the placeholder in the WHERE clause.
        pStatement.bindLong(10, pObject.getId());
    }

    @Override
    protected TabProduct getObject(Cursor pCursor) {
        TabProduct tabProduct = new TabProduct();
        Gson gson = new Gson();
        // A stored "null" or a product with id 0 sends the read to the fallback columns, which
        // build a product from id, name, price and tax rate.
        Product product = gson.fromJson(pCursor.getString(pCursor.getColumnIndexOrThrow(PRODUCT_JSON_COLUMN)), Product.class);
        if (product == null || product.getId() == 0) {
            product = new Product();
            product.setId(pCursor.getLong(pCursor.getColumnIndexOrThrow(PRODUCT_ID_COLUMN)));
            product.setDisplayName(pCursor.getString(pCursor.getColumnIndexOrThrow(PRODUCT_DISPLAY_NAME)));
            String displayPrice = pCursor.getString(pCursor.getColumnIndexOrThrow(PRODUCT_PRICE));
            // A missing or empty price becomes zero instead of failing in new BigDecimal.
            product.setDisplayPrice(displayPrice == null || displayPrice.isEmpty() ? BigDecimal.ZERO : new BigDecimal(displayPrice));
            product.setTaxRate(pCursor.getDouble(pCursor.getColumnIndexOrThrow(PRODUCT_TAX_RATE_COLUMN)));
        }
        tabProduct.setProduct(product);
        tabProduct.setId(pCursor.getLong(pCursor.getColumnIndexOrThrow("id")));
        // An ordinal outside ProductStatus.values() throws ArrayIndexOutOfBoundsException.
        tabProduct.setStatus(ProductStatus.values()[pCursor.getInt(pCursor.getColumnIndexOrThrow(STATUS_COLUMN))]);
        Type type = new TypeToken<ArrayList<OrderItemDiscount>>() { }.getType();
        ArrayList<OrderItemDiscount> orderItemDiscounts = gson.fromJson(pCursor.getString(pCursor.getColumnIndexOrThrow(DISCOUNTS_COLUMN)), type);
        // Null discounts become an empty list so the discount rebuild below can clear and add
        // safely.
        tabProduct.setDiscounts(orderItemDiscounts == null ? new ArrayList<OrderItemDiscount>() : orderItemDiscounts);
        tabProduct.setQuantity(pCursor.getInt(pCursor.getColumnIndexOrThrow(COUNTER_COLUMN)));
        tabProduct.setTabId(pCursor.getLong(pCursor.getColumnIndexOrThrow(TAB_ID_COLUMN)));
        // The unit price text must parse as a BigDecimal or this throws NumberFormatException.
        tabProduct.setFinalPrice(new BigDecimal(pCursor.getString(pCursor.getColumnIndexOrThrow(UNIT_PRICE_COLUMN))));

        String subProductString = pCursor.getString(pCursor.getColumnIndexOrThrow(SUB_PRODUCTS_JSON_COLUMN));
        type = new TypeToken<ArrayList<SubShoppingCartItem>>() { }.getType();
        ArrayList<SubShoppingCartItem> subShoppingCartItems = gson.fromJson(subProductString, type);
        tabProduct.setSubShoppingCartItems(subShoppingCartItems);
        String modifiersString = pCursor.getString(pCursor.getColumnIndexOrThrow(MODIFIERS_JSON_COLUMN));
        type = new TypeToken<ArrayList<ShoppingCartItemModifier>>() { }.getType();
        ArrayList<ShoppingCartItemModifier> modifiers = gson.fromJson(modifiersString, type);
        tabProduct.setModifiers(modifiers);
        type = new TypeToken<ArrayList<Long>>() { }.getType();
        ArrayList<Long> timestamps = gson.fromJson(pCursor.getString(pCursor.getColumnIndexOrThrow(ADDING_TIMESTAMPS_COLUMN)), type);
        // A stored "null" for timestamps starts from an empty list so the padding below can run.
        if (timestamps == null) {
            timestamps = new ArrayList<Long>();
        }
        // Pad missing adding timestamps with the current time
        if (timestamps.size() < tabProduct.getQuantity()) {
            int difference = timestamps.size();
            for (int i = difference; i < tabProduct.getQuantity(); i++)
                timestamps.add(Calendar.getInstance().getTimeInMillis());
        }
        tabProduct.setAddingTimestamps(timestamps);

        // These four statuses are stored without a discount record, so a single discount is
        // rebuilt from the row and any stored discounts are discarded.
        if (tabProduct.getStatus() == ProductStatus.COMPLIMENTARY
                || tabProduct.getStatus() == ProductStatus.SPILLED
                || tabProduct.getStatus() == ProductStatus.EMPLOYEE_DISCOUNTED
                || tabProduct.getStatus() == ProductStatus.TAB_DISCOUNTED) {
            tabProduct.getDiscounts().clear();
            OrderItemDiscount discount = new OrderItemDiscount();
            // This percentage from the row is kept for tab and employee discounts and replaced by
            // 100 for complimentary and spilled items.
            discount.setPercentage(BigDecimal.valueOf(pCursor.getDouble(pCursor.getColumnIndexOrThrow(DISCOUNT_PERCENTAGE_COLUMN))));
            // A cart item with the same product and quantity gives the undiscounted line total
            // that the discount amounts are measured against.
            ShoppingCartItem totalCartItem = new ShoppingCartItem();
            totalCartItem.setProduct(product);
            totalCartItem.setQuantity(tabProduct.getQuantity());
            switch (tabProduct.getStatus()) {
                case COMPLIMENTARY:
                    // A complimentary line is discounted by its whole undiscounted total at 100
                    // percent, with amount equal to the amount redeemed.
                    discount.setPercentage(Constants.BIG_DECIMAL_HUNDRED);
                    discount.setAmountRedeemed(totalCartItem.getTotalPrice());
                    discount.setAmount(discount.getAmountRedeemed());
                    discount.setType(DiscountType.COMPLIMENTARY);
                    break;
                case SPILLED:
                    discount.setPercentage(Constants.BIG_DECIMAL_HUNDRED);
                    discount.setAmountRedeemed(totalCartItem.getTotalPrice());
                    discount.setAmount(discount.getAmountRedeemed());
                    discount.setType(DiscountType.SPILLED);
                    break;
                case TAB_DISCOUNTED:
                    discount.setType(DiscountType.TAB_DISCOUNTED);
                    // The discount is the undiscounted total minus the tab product's own total,
                    // rounded half up to two places: 12.00 minus 9.005 gives 2.995, which becomes
                    // 3.00.
                    BigDecimal subtractedAmount = totalCartItem.getTotalPrice().subtract(tabProduct.getTotalPrice())
                            .setScale(2, RoundingMode.HALF_UP);
                    discount.setAmount(subtractedAmount);
                    discount.setAmountRedeemed(subtractedAmount);
                    break;
                case EMPLOYEE_DISCOUNTED:
                    discount.setType(DiscountType.EMPLOYEE_DISCOUNTED);
                    // Same difference and rounding as the tab discount, only the type differs.
                    subtractedAmount = totalCartItem.getTotalPrice().subtract(tabProduct.getTotalPrice())
                            .setScale(2, RoundingMode.HALF_UP);
                    discount.setAmount(subtractedAmount);
                    discount.setAmountRedeemed(subtractedAmount);
                    break;
            }
            // After the rebuild every such line reports DISCOUNTED, and the original status
            // survives only as the discount type.
            tabProduct.setStatus(ProductStatus.DISCOUNTED);
            tabProduct.getDiscounts().add(discount);
        }

        return tabProduct;
    }

    /**
     * Tab products have no child rows of their own, so nothing is loaded.
     */
    @Override
    protected void loadChildren(TabProduct pObject) {

    }

    /**
     * Nothing is saved beyond the row itself, since sub items and modifiers travel inside its JSON
     * columns.
     */
    @Override
    protected void saveChildren(TabProduct pObject, SQLiteDatabase pDatabase) throws SQLiteException {

    }

    /**
     * Each positive value adds one restriction, an id or a tab_id; TabDao.loadChildren relies on
     * the tab_id one to fetch all products of a tab.
     */
    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(TabProduct pObject) {
        SqlRestrictionsWrapper result = new SqlRestrictionsWrapper();

        if (pObject.getId() > 0) {
            result.addRestriction("id = ?");
            result.addRestrictionValue(Long.toString(pObject.getId()));
        }

        if (pObject.getTabId() > 0) {
            result.addRestriction(TAB_ID_COLUMN + " = ?");
            result.addRestrictionValue(Long.toString(pObject.getTabId()));
        }

        return result;
    }
}
