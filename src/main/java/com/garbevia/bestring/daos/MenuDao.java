/*
 * Persists and reloads point-of-sale menu settings in the MENU table, one row per menu keyed by
 * id, by supplying BaseDao with the SQL text, the parameter binding, the cursor-to-object mapping
 * and the child-record handling it calls back into. Enums are stored as ordinals, flags as 1 or 0,
 * and list or array settings as Gson JSON text. The insert and update binders must match their SQL
 * strings parameter for parameter. getObject rebuilds the flat row; loadChildren then attaches
 * related records. saveChildren writes child collections through their own DAOs on the caller's
 * open database, stamping each child with this menu's id.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.enums.OrderSendingType;
import com.garbevia.bestring.enums.TaxType;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.Attribute;
import com.garbevia.bestring.models.AttributeSet;
import com.garbevia.bestring.models.Category;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.Modifier;
import com.garbevia.bestring.models.Product;
import com.garbevia.bestring.models.ProductGroup;
import com.garbevia.bestring.models.ReceiptOptions;
import com.garbevia.bestring.models.TipSettings;
import com.garbevia.bestring.models.Trait;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The column-name constants below are shared by the insert SQL, the update SQL and getObject, so
 * renaming one changes all three together.
 */
public class MenuDao extends BaseDao<Menu> {

    private static final String NAME_COLUMN = "name";
    private static final String MENU_CURRENCY_COLUMN = "currency";
    private static final String TAB_ENABLED_COLUMN = "tab_enabled";
    private static final String CLOUD_TAB_ENABLED_COLUMN = "cloud_tab_enabled";
    private static final String SERVICE_FEE_ENABLED_COLUMN = "service_fee_enabled";
    private static final String SERVICE_FEE_TAX_RATE_COLUMN = "service_fee_tax_rate";
    private static final String EMPLOYEE_DISCOUNT_PERCENTAGE_COLUMN = "employee_discount_percentage";
    private static final String MENU_TAX_TYPE_COLUMN = "menu_tax_type";
    private static final String ORDER_SENDING_TYPE_COLUMN = "order_sending_type";
    private static final String OPEN_CASH_DRAWER_PAYMENT_TYPE_COLUMN = "open_cash_drawer_payment_type";
    private static final String ADMIN_CODE_COLUMN = "admin_code";
    private static final String CASHLESS_ADMIN_CODE_COLUMN = "cashless_admin_code";
    /**
     * This column holds the menu's manager code; the binders and getObject map it to
     * getManagerCode and setManagerCode.
     */
    private static final String VOID_ADMIN_CODE_COLUMN = "void_admin_code";
    private static final String PAST_ORDERS_MANAGER_CODE_REQUIRED_COLUMN = "past_orders_manager_code_required";
    private static final String STANDALONE_ENABLED_COLUMN = "standalone_enabled";
    private static final String DINING_PREFERENCE_SELECTION_ENABLED_COLUMN = "dining_preference_selection_enabled";
    private static final String ORDER_NOTE_ENABLED_COLUMN = "order_note_enabled";
    private static final String BUTTON_COLOR_ENABLED_COLUMN = "button_color_enabled";
    private static final String TIP_AMOUNT_BUTTONS_ENABLED_COLUMN = "tip_amount_buttons_enabled";
    private static final String TIP_AMOUNT_VALUES = "tip_amount_values";
    private static final String TIP_PERCENTAGE_BUTTONS_ENABLED_COLUMN = "tip_percentage_buttons_enabled";
    private static final String TIP_PERCENTAGE_VALUES = "tip_percentage_values";
    private static final String TIP_MANUAL_ENTRY_ENABLED_COLUMN = "tip_manual_entry_enabled";
    private static final String TIP_MINUS_PLUS_ONE_BUTTONS_ENABLED_COLUMN = "tip_minus_plus_one_buttons_enabled";
    private static final String PRODUCT_IMAGE_ENABLED_COLUMN = "product_image_enabled";

    public MenuDao(Context context) {
        super(context);
    }

    public MenuDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getTableName() {
        return "MENU";
    }

    @Override
    protected String getInsertStatementString() {
        // INSERT OR REPLACE makes saving an existing id overwrite its row instead of failing on
        // the key. The 26 placeholders are grouped in fives (5×5 + 1) and must stay equal in
        // number and order to the column list and to fillInInsertStatement.
        return "INSERT OR REPLACE INTO " + getTableName() + " (" +
                "id" + "," +
                NAME_COLUMN + "," +
                MENU_CURRENCY_COLUMN + "," +
                TAB_ENABLED_COLUMN + "," +
                CLOUD_TAB_ENABLED_COLUMN + "," +
                SERVICE_FEE_ENABLED_COLUMN + "," +
                SERVICE_FEE_TAX_RATE_COLUMN + "," +
                EMPLOYEE_DISCOUNT_PERCENTAGE_COLUMN + "," +
                MENU_TAX_TYPE_COLUMN + "," +
                ORDER_SENDING_TYPE_COLUMN + "," +
                OPEN_CASH_DRAWER_PAYMENT_TYPE_COLUMN + "," +
                ADMIN_CODE_COLUMN + "," +
                CASHLESS_ADMIN_CODE_COLUMN + "," +
                VOID_ADMIN_CODE_COLUMN + "," +
                PAST_ORDERS_MANAGER_CODE_REQUIRED_COLUMN + "," +
                STANDALONE_ENABLED_COLUMN + "," +
                DINING_PREFERENCE_SELECTION_ENABLED_COLUMN + "," +
                ORDER_NOTE_ENABLED_COLUMN + "," +
                BUTTON_COLOR_ENABLED_COLUMN + "," +
                TIP_AMOUNT_BUTTONS_ENABLED_COLUMN + "," +
                TIP_AMOUNT_VALUES + "," +
                TIP_PERCENTAGE_BUTTONS_ENABLED_COLUMN + "," +
                TIP_PERCENTAGE_VALUES + "," +
                TIP_MANUAL_ENTRY_ENABLED_COLUMN + "," +
                TIP_MINUS_PLUS_ONE_BUTTONS_ENABLED_COLUMN + "," +
                PRODUCT_IMAGE_ENABLED_COLUMN + ") " +
                "VALUES (?,?,?,?,?, " +
                " ?,?,?,?,?, " +
                " ?,?,?,?,?, " +
                " ?,?,?,?,?, " +
                " ?,?,?,?,?, " +
                " ?)";
    }

    @Override
    protected void fillInInsertStatement(Menu t, SQLiteStatement statement) {
        // Bind indexes are 1-based and follow the column order of getInsertStatementString, so id
        // takes slot 1 and product_image_enabled slot 26. Adding a column means adding a
        // placeholder and shifting nothing else, but only if it goes at the end.
        statement.bindLong(1, t.getId());
        statement.bindString(2, t.getName());
        // Enums are stored by ordinal, so reordering or inserting constants in MenuCurrency,
        // TaxType or OrderSendingType changes the meaning of rows already on disk. Currency and
        // order sending type must be non-null here.
        statement.bindLong(3, t.getCurrency().ordinal());
        statement.bindLong(4, t.isTabEnabled() ? 1 : 0);
        statement.bindLong(5, t.isCloudTabEnabled() ? 1 : 0);
        statement.bindLong(6, t.isServiceFeeEnabled() ? 1 : 0);
        statement.bindDouble(7, t.getServiceFeeTaxRate());
        statement.bindDouble(8, t.getEmployeeDiscountPercentage());
        // A null tax type is written as 0, and getObject turns 0 back into TaxType.values()[0], so
        // a null tax type does not round-trip as null.
        statement.bindLong(9, t.getMenuTaxType() != null ? t.getMenuTaxType().ordinal() : 0);
        statement.bindLong(10, t.getOrderSendingType().ordinal());
        Gson gson = new Gson();
        // Gson writes the tender list as JSON text; a null list becomes the text "null", which
        // getObject parses back to null.
        statement.bindString(11, gson.toJson(t.getOpenCashDrawerTenders()));
        // Android's bindString rejects null values, so the admin, cashless and manager codes and
        // the name must be non-null before saving.
        statement.bindString(12, t.getAdminCode());
        statement.bindString(13, t.getCashlessAdminCode());
        statement.bindString(14, t.getManagerCode());
        statement.bindLong(15, t.isPastOrdersManagerCodeRequired() ? 1 : 0);
        statement.bindLong(16, t.isStandaloneEnabled() ? 1 : 0);
        statement.bindLong(17, t.isDiningPreferenceSelectionEnabled() ? 1 : 0);
        statement.bindLong(18, t.isOrderNoteEnabled() ? 1 : 0);
        statement.bindLong(19, t.isButtonColorEnabled() ? 1 : 0);
        // Tip settings are flattened into five columns, so getTipSettings must be non-null; the
        // amount and percentage values go in as JSON arrays such as [5,10,15].
        statement.bindLong(20, t.getTipSettings().isAmountButtonsEnabled() ? 1 : 0);
        statement.bindString(21, gson.toJson(t.getTipSettings().getAmountValues()));
        statement.bindLong(22, t.getTipSettings().isPercentageButtonsEnabled() ? 1 : 0);
        statement.bindString(23, gson.toJson(t.getTipSettings().getPercentageValues()));
        statement.bindLong(24, t.getTipSettings().isManualEntryButtonsEnabled() ? 1 : 0);
        statement.bindLong(25, t.getTipSettings().isMinusPlusOneButtonsEnabled() ? 1 : 0);
        statement.bindLong(26, t.isProductImageEnabled() ? 1 : 0);
    }

    @Override
    protected String getUpdateStatementString() {
        // The SET list holds the same 25 non-key columns as the insert, in the same order, and id
        // comes last in the WHERE clause as parameter 26.
        return "UPDATE " + getTableName() + " SET " +
                NAME_COLUMN + " = ?, " +
                MENU_CURRENCY_COLUMN + " = ?, " +
                TAB_ENABLED_COLUMN + " = ?, " +
                CLOUD_TAB_ENABLED_COLUMN + " = ?, " +
                SERVICE_FEE_ENABLED_COLUMN + " = ?, " +
                SERVICE_FEE_TAX_RATE_COLUMN + " = ?, " +
                EMPLOYEE_DISCOUNT_PERCENTAGE_COLUMN + " = ?, " +
                MENU_TAX_TYPE_COLUMN + " = ?, " +
                ORDER_SENDING_TYPE_COLUMN + " = ?, " +
                OPEN_CASH_DRAWER_PAYMENT_TYPE_COLUMN + " = ?, " +
                ADMIN_CODE_COLUMN + " = ?, " +
                CASHLESS_ADMIN_CODE_COLUMN + " = ?, " +
                VOID_ADMIN_CODE_COLUMN + " = ?, " +
                PAST_ORDERS_MANAGER_CODE_REQUIRED_COLUMN + " = ?, " +
                STANDALONE_ENABLED_COLUMN + " = ?, " +
                DINING_PREFERENCE_SELECTION_ENABLED_COLUMN + " = ?, " +
                ORDER_NOTE_ENABLED_COLUMN + " = ?, " +
                BUTTON_COLOR_ENABLED_COLUMN + " = ?, " +
                TIP_AMOUNT_BUTTONS_ENABLED_COLUMN + " = ?, " +
                TIP_AMOUNT_VALUES + " = ?, " +
                TIP_PERCENTAGE_BUTTONS_ENABLED_COLUMN + " = ?, " +
                TIP_PERCENTAGE_VALUES + " = ?, " +
                TIP_MANUAL_ENTRY_ENABLED_COLUMN + " = ?, " +
                TIP_MINUS_PLUS_ONE_BUTTONS_ENABLED_COLUMN + " = ?, " +
                PRODUCT_IMAGE_ENABLED_COLUMN + " = ? " +
                " WHERE " + "id" + " = ?";
    }

    @Override
    protected void fillInUpdateStatement(Menu t, SQLiteStatement statement) {
        // Same values as fillInInsertStatement but shifted down by one, since id moves from slot 1
        // to slot 26 to match the WHERE clause.
        statement.bindString(1, t.getName());
        statement.bindLong(2, t.getCurrency().ordinal());
        statement.bindLong(3, t.isTabEnabled() ? 1 : 0);
        statement.bindLong(4, t.isCloudTabEnabled() ? 1 : 0);
        statement.bindLong(5, t.isServiceFeeEnabled() ? 1 : 0);
        statement.bindDouble(6, t.getServiceFeeTaxRate());
        statement.bindDouble(7, t.getEmployeeDiscountPercentage());
        statement.bindLong(8, t.getMenuTaxType() != null ? t.getMenuTaxType().ordinal() : 0);
        statement.bindLong(9, t.getOrderSendingType().ordinal());
        Gson gson = new Gson();
        statement.bindString(10, gson.toJson(t.getOpenCashDrawerTenders()));
        statement.bindString(11, t.getAdminCode());
        statement.bindString(12, t.getCashlessAdminCode());
        statement.bindString(13, t.getManagerCode());
        statement.bindLong(14, t.isPastOrdersManagerCodeRequired() ? 1 : 0);
        statement.bindLong(15, t.isStandaloneEnabled() ? 1 : 0);
        statement.bindLong(16, t.isDiningPreferenceSelectionEnabled() ? 1 : 0);
        statement.bindLong(17, t.isOrderNoteEnabled() ? 1 : 0);
        statement.bindLong(18, t.isButtonColorEnabled() ? 1 : 0);
        statement.bindLong(19, t.getTipSettings().isAmountButtonsEnabled() ? 1 : 0);
        statement.bindString(20, gson.toJson(t.getTipSettings().getAmountValues()));
        statement.bindLong(21, t.getTipSettings().isPercentageButtonsEnabled() ? 1 : 0);
        statement.bindString(22, gson.toJson(t.getTipSettings().getPercentageValues()));
        statement.bindLong(23, t.getTipSettings().isManualEntryButtonsEnabled() ? 1 : 0);
        statement.bindLong(24, t.getTipSettings().isMinusPlusOneButtonsEnabled() ? 1 : 0);
        statement.bindLong(25, t.isProductImageEnabled() ? 1 : 0);
        statement.bindLong(26, t.getId());
    }

    @Override
    protected Menu getObject(Cursor cursor) {
        Menu menu = new Menu();
        // Columns are looked up by name, so the order of these reads need not match the table;
        // getColumnIndexOrThrow throws if a column is absent from the query.
        menu.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        menu.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN)));
        // The stored ordinal indexes straight into values(); a number outside the enum's range
        // throws ArrayIndexOutOfBoundsException rather than yielding a default.
        menu.setCurrency(MenuCurrency.values()[cursor.getInt(cursor.getColumnIndexOrThrow(MENU_CURRENCY_COLUMN))]);
        // Flags are true only when the stored value is exactly 1; 0, or any other number such as
        // 2, reads as false.
        menu.setTabEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(TAB_ENABLED_COLUMN)));
        menu.setCloudTabEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(CLOUD_TAB_ENABLED_COLUMN)));
        menu.setServiceFeeEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(SERVICE_FEE_ENABLED_COLUMN)));
        menu.setServiceFeeTaxRate(cursor.getDouble(cursor.getColumnIndexOrThrow(SERVICE_FEE_TAX_RATE_COLUMN)));
        menu.setEmployeeDiscountPercentage(cursor.getDouble(cursor.getColumnIndexOrThrow(EMPLOYEE_DISCOUNT_PERCENTAGE_COLUMN)));
        menu.setMenuTaxType(TaxType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(MENU_TAX_TYPE_COLUMN))]);
        menu.setOrderSendingType(OrderSendingType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(ORDER_SENDING_TYPE_COLUMN))]);
        String openCashDrawerTendersJson = cursor.getString(cursor.getColumnIndexOrThrow(OPEN_CASH_DRAWER_PAYMENT_TYPE_COLUMN));
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the generic element type so Gson builds TenderType values
        // rather than untyped objects; JSON "null" yields a null list.
        menu.setOpenCashDrawerTenders(gson.fromJson(openCashDrawerTendersJson, new TypeToken<ArrayList<TenderType>>() {
        }.getType()));
        menu.setAdminCode(cursor.getString(cursor.getColumnIndexOrThrow(ADMIN_CODE_COLUMN)));
        menu.setCashlessAdminCode(cursor.getString(cursor.getColumnIndexOrThrow(CASHLESS_ADMIN_CODE_COLUMN)));
        // The manager code is read from the void admin code column, mirroring how the binders
        // write it.
        menu.setManagerCode(cursor.getString(cursor.getColumnIndexOrThrow(VOID_ADMIN_CODE_COLUMN)));
        menu.setPastOrdersManagerCodeRequired(1 == cursor.getInt(cursor.getColumnIndexOrThrow(PAST_ORDERS_MANAGER_CODE_REQUIRED_COLUMN)));
        menu.setStandaloneEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(STANDALONE_ENABLED_COLUMN)));
        menu.setDiningPreferenceSelectionEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(DINING_PREFERENCE_SELECTION_ENABLED_COLUMN)));
        menu.setOrderNoteEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(ORDER_NOTE_ENABLED_COLUMN)));
        menu.setButtonColorEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(BUTTON_COLOR_ENABLED_COLUMN)));
        menu.setProductImageEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(PRODUCT_IMAGE_ENABLED_COLUMN)));
        // A fresh TipSettings is created for every row and then filled field by field from the
        // five tip columns.
        menu.setTipSettings(new TipSettings());
        menu.getTipSettings().setAmountButtonsEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(TIP_AMOUNT_BUTTONS_ENABLED_COLUMN)));
        String amountValuesJson = cursor.getString(cursor.getColumnIndexOrThrow(TIP_AMOUNT_VALUES));
        // Gson parses the stored JSON array back into a primitive array, e.g. "[1,2,5]" becomes
        // {1,2,5}.
        int[] amountValues = gson.fromJson(amountValuesJson, int[].class);
        menu.getTipSettings().setAmountValues(amountValues);
        menu.getTipSettings().setPercentageButtonsEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(TIP_PERCENTAGE_BUTTONS_ENABLED_COLUMN)));
        String percentageValuesJson = cursor.getString(cursor.getColumnIndexOrThrow(TIP_PERCENTAGE_VALUES));
        int[] percentageValues = gson.fromJson(percentageValuesJson, int[].class);
        menu.getTipSettings().setPercentageValues(percentageValues);
        menu.getTipSettings().setManualEntryButtonsEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(TIP_MANUAL_ENTRY_ENABLED_COLUMN)));
        menu.getTipSettings().setMinusPlusOneButtonsEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(TIP_MINUS_PLUS_ONE_BUTTONS_ENABLED_COLUMN)));

        return menu;
    }

    @Override
    protected void loadChildren(Menu t) {
        ReceiptOptionsDao receiptOptionsDao = new ReceiptOptionsDao(getContext());
        ReceiptOptions example = new ReceiptOptions();
        example.setMenuId(t.getId());
        // Receipt options are one record per menu, so a single match is read rather than a map.
        t.setReceiptOptions(receiptOptionsDao.findOneByExample(example));

        AttributeDao attributeDao = new AttributeDao(getContext());
        Attribute example2 = new Attribute();
        example2.setMenuId(t.getId());
        t.setAttributeMap(attributeDao.findMapByExample(example2));

        AttributeSetDao attributeSetDao = new AttributeSetDao(getContext());
        AttributeSet example3 = new AttributeSet();
        example3.setMenuId(t.getId());
        t.setAttributeSetMap(attributeSetDao.findMapByExample(example3));

        ProductGroupDao productGroupDao = new ProductGroupDao(getContext(), FetchType.EAGER);
        ProductGroup example4 = new ProductGroup();
        example4.setMenuId(t.getId());
        t.setProductGroupMap(productGroupDao.findMapByExample(example4));

        ProductDao productDao = new ProductDao(getContext(), FetchType.EAGER);
        Product example5 = new Product();
        example5.setMenuId(t.getId());
        // Products are fetched with findDisplayProductMapByExample, and this map is what
        // categories receive as their display products below.
        t.setProductMap(productDao.findDisplayProductMapByExample(example5));

        CategoryDao categoryDao = new CategoryDao(getContext(), FetchType.EAGER);
        categoryDao.setDisplayProductGroups(t.getProductGroupMap());
        categoryDao.setDisplayProducts(t.getProductMap());
        Category example6 = new Category();
        example6.setMenuId(t.getId());
        t.setCategories(categoryDao.findByExample(example6));
    }

    @Override
    protected void saveChildren(Menu t, SQLiteDatabase db) throws SQLiteException {
        if (t.getReceiptOptions() != null) {
            ReceiptOptionsDao receiptOptionsDao = new ReceiptOptionsDao(getContext());
            SQLiteStatement receiptOptionsStatement = db.compileStatement(receiptOptionsDao.getInsertStatementString());
            t.getReceiptOptions().setMenuId(t.getId());
            receiptOptionsDao.save(receiptOptionsStatement, t.getReceiptOptions(), db);
        } else {
            FirebaseCrashlytics.getInstance().log("Menu " + t.getId() + " missing receipt options");
        }

        if (t.getTraits() != null) {
            TraitDao traitDao = new TraitDao(getContext());
            SQLiteStatement traitStatement = db.compileStatement(traitDao.getInsertStatementString());
            for (Trait trait : t.getTraits()) {
                trait.setMenuId(t.getId());
                traitDao.save(traitStatement, trait, db);
            }
        }

        if (t.getModifiers() != null) {
            ModifierDao modifierDao = new ModifierDao(getContext());
            SQLiteStatement modifierStatement = db.compileStatement(modifierDao.getInsertStatementString());
            for (Modifier modifier : t.getModifiers()) {
                modifier.setMenuId(t.getId());
                modifierDao.save(modifierStatement, modifier, db);
            }
        }

        if (t.getCategories() != null) {
            CategoryDao categoryDao = new CategoryDao(getContext());
            // Only categories have their old rows removed by menu id before reinsertion, so
            // categories dropped from the menu disappear; the other child tables are only written
            // to, never cleared, here.
            categoryDao.deleteByMenuId(db, t.getId());
            SQLiteStatement categoryStatement = db.compileStatement(categoryDao.getInsertStatementString());
            for (Category category : t.getCategories()) {
                category.setMenuId(t.getId());
                categoryDao.save(categoryStatement, category, db);
            }
        } else {
            FirebaseCrashlytics.getInstance().log("Menu " + t.getId() + " missing categories");
        }

        if (t.getProducts() != null) {
            ProductDao productDao = new ProductDao(getContext());
            SQLiteStatement productStatement = db.compileStatement(productDao.getInsertStatementString());
            for (Product product : t.getProducts()) {
                product.setMenuId(t.getId());
                productDao.save(productStatement, product, db);
            }
        } else {
            FirebaseCrashlytics.getInstance().log("Menu " + t.getId() + " missing products");
        }

        // Unlike the other collections, an empty product group list is also treated as missing and
        // logged.
        if (t.getProductGroups() != null && t.getProductGroups().size() > 0) {
            ProductGroupDao productGroupDao = new ProductGroupDao(getContext());
            SQLiteStatement productGroupStatement = db.compileStatement(productGroupDao.getInsertStatementString());
            for (ProductGroup productGroup : t.getProductGroups()) {
                productGroup.setMenuId(t.getId());
                productGroupDao.save(productGroupStatement, productGroup, db);
            }
        } else {
            FirebaseCrashlytics.getInstance().log("Menu " + t.getId() + " missing productGroups");
        }

        if (t.getAttributeSets() != null) {
            AttributeSetDao attributeSetDao = new AttributeSetDao(getContext());
            SQLiteStatement attributeSetStatement = db.compileStatement(attributeSetDao.getInsertStatementString());
            for (AttributeSet attributeSet : t.getAttributeSets()) {
                attributeSet.setMenuId(t.getId());
                attributeSetDao.save(attributeSetStatement, attributeSet, db);
            }
        } else {
            FirebaseCrashlytics.getInstance().log("Menu " + t.getId() + " missing attributeSets");
        }

        if (t.getAttributes() != null) {
            AttributeDao attributeDao = new AttributeDao(getContext());
            SQLiteStatement attributeStatement = db.compileStatement(attributeDao.getInsertStatementString());
            for (Attribute attribute : t.getAttributes()) {
                attribute.setMenuId(t.getId());
                attributeDao.save(attributeStatement, attribute, db);
            }
        } else {
            FirebaseCrashlytics.getInstance().log("Menu " + t.getId() + " missing attributes");
        }
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(Menu example) {
        SqlRestrictionsWrapper sqlRestrictionsWrapper = new SqlRestrictionsWrapper();
        if (example.getId() > 0) {
            sqlRestrictionsWrapper.addRestriction("id" + " = ?");
            sqlRestrictionsWrapper.addRestrictionValue(Long.toString(example.getId()));
        }
        return sqlRestrictionsWrapper;
    }

    public List<Menu> findByLocationId(long id) {
        String[] selectionArgs = new String[]{
                String.valueOf(id),
        };
        // The join table LOCATIONS_MENUS maps locations to menus; because the match uses IN, a
        // menu linked to the location more than once still comes back once.
        String query = "select * from MENU where id in (select menu_id from LOCATIONS_MENUS  where location_id = ?);";
        List<Menu> menus;

        // The database is closed in the finally block even when the query or getList throws, so
        // each call opens its own readable handle.
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, selectionArgs);
            // The cursor is moved to its first row before getList reads it.
            cursor.moveToFirst();

            menus = getList(cursor);
            cursor.close();
        } finally {
            db.close();
        }

        return menus;
    }

    public List<Menu> findByLocationGroupId(long locationGroupId) {
        String[] selectionArgs = new String[]{
                String.valueOf(locationGroupId),
        };
        // Resolves two levels of links: group id to location ids through
        // LOCATION_GROUPS_LOCATIONS, then location ids to menu ids through LOCATIONS_MENUS. A menu
        // reachable from several locations in the group is returned once because of the outer IN.
        String query = "select * from MENU where id in (select menu_id from LOCATIONS_MENUS  where location_id in "
                + "(select location_id from LOCATION_GROUPS_LOCATIONS where location_group_id = ?));";
        List<Menu> menus;

        // Same open, query, read and close sequence as findByLocationId, with the database closed
        // in finally.
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, selectionArgs);
            cursor.moveToFirst();

            menus = getList(cursor);
            cursor.close();
        } finally {
            db.close();
        }

        return menus;
    }
}
