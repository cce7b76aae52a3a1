/*
 * Maps LocationGroup objects to rows of the LOCATION_GROUP table by overriding BaseDao's hooks.
 * Each SQL string is paired with a fill method that binds its positional parameters, and getObject
 * turns a cursor row back into a model. loadChildren and saveChildren carry four child
 * collections: promotions, sponsor item token promotions, custom fees and coupons. Each is tied to
 * the group through its location group id. Two extra queries return a company's active groups
 * through the COMPANIES_LOCATION_GROUPS join table and remove a group's rows from
 * LOCATION_GROUPS_LOCATIONS.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.LocationGroupType;
import com.garbevia.bestring.models.Coupon;
import com.garbevia.bestring.models.CustomFee;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.Promotion;
import com.garbevia.bestring.models.cashlessapp.ItemTokenPromotion;

import java.util.List;

public class LocationGroupDao extends BaseDao<LocationGroup> {

    /**
     * Column names shared by the insert SQL, the update SQL and getObject, so renaming one changes
     * all three at once. The id column is written as a literal instead.
     */
    private static final String NAME_COLUMN = "name";
    private static final String TYPE_COLUMN = "type";
    private static final String LOGO_COLUMN = "logo";
    private static final String UID_REVERSED_COLUMN = "reverse_uid_enabled";
    private static final String USER_CREATION_ENABLED_COLUMN = "user_creation_enabled";
    private static final String ACTIVE_COLUMN = "active";
    private static final String SURCHARGE_DISPLAY_NAME_ENABLED_COLUMN = "surcharge_display_name_enabled";
    private static final String SURCHARGE_DISPLAY_NAME_COLUMN = "surcharge_display_name";
    private static final String FIXED_TIP_ENABLED_COLUMN = "fixed_tip_enabled";
    private static final String FIXED_TIP_PERCENTAGE_COLUMN = "fixed_tip_percentage";
    private static final String CASH_DISCOUNT_DISPLAY_NAME_ENABLED_COLUMN = "cash_discount_display_name_enabled";
    private static final String CASH_DISCOUNT_DISPLAY_NAME_COLUMN = "cash_discount_display_name";
    private static final String FORCE_DISABLE_SIGNATURE_COLUMN = "force_disable_signature";
    private static final String GENERATE_QRC_ENABLED_COLUMN = "generate_qrc_enabled";

    public LocationGroupDao(Context context) {
        super(context);
    }

    public LocationGroupDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getTableName() {
        return "LOCATION_GROUP";
    }

    @Override
    protected String getInsertStatementString() {
        // INSERT OR REPLACE makes a key conflict replace the existing row rather than fail. The
        // fifteen columns and fifteen placeholders must stay in the same order as the bind indices
        // in fillInInsertStatement.
        return "INSERT OR REPLACE INTO " + getTableName() + " ("
                + "id" + ","
                + NAME_COLUMN + ","
                + TYPE_COLUMN + ","
                + LOGO_COLUMN + ","
                + UID_REVERSED_COLUMN + ","
                + USER_CREATION_ENABLED_COLUMN + ","
                + ACTIVE_COLUMN + ","
                + SURCHARGE_DISPLAY_NAME_ENABLED_COLUMN + ","
                + SURCHARGE_DISPLAY_NAME_COLUMN + ","
                + CASH_DISCOUNT_DISPLAY_NAME_ENABLED_COLUMN + ","
                + CASH_DISCOUNT_DISPLAY_NAME_COLUMN + ","
                + FIXED_TIP_ENABLED_COLUMN + ","
                + FIXED_TIP_PERCENTAGE_COLUMN + ","
                + FORCE_DISABLE_SIGNATURE_COLUMN + ","
                + GENERATE_QRC_ENABLED_COLUMN
                + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(LocationGroup object, SQLiteStatement insertStatement) {
        // Here id takes index 1 and every other field follows it. In fillInUpdateStatement the
        // same fields sit one index lower, and id moves to 15 for the WHERE clause.
        insertStatement.bindLong(1, object.getId());
        insertStatement.bindString(2, object.getName());
        // The type is stored as its enum ordinal, and getObject indexes LocationGroupType.values()
        // with it. Reordering or inserting enum constants would silently change the meaning of
        // rows already stored.
        insertStatement.bindLong(3, object.getType().ordinal());
        // A null logo is written as an empty string, so it reads back as "" rather than null. Both
        // display names below get the same treatment.
        insertStatement.bindString(4, object.getLogo() == null ? "" : object.getLogo());
        // Each boolean is stored as 1 or 0; getObject treats any nonzero value as true.
        insertStatement.bindLong(5, object.isReverseUIDEnabled() ? 1 : 0);
        insertStatement.bindLong(6, object.isUserCreationEnabled() ? 1 : 0);
        insertStatement.bindLong(7, object.isActive() ? 1 : 0);
        insertStatement.bindLong(8, object.isSurchargeDisplayNameEnabled() ? 1 : 0);
        insertStatement.bindString(9, object.getSurchargeDisplayName() != null ? object.getSurchargeDisplayName() : "");
        insertStatement.bindLong(10, object.isCashDiscountDisplayNameEnabled() ? 1 : 0);
        insertStatement.bindString(11, object.getCashDiscountDisplayName() != null ? object.getCashDiscountDisplayName() : "");
        insertStatement.bindLong(12, object.isFixedTipEnabled() ? 1 : 0);
        // The tip percentage is bound as a double, unlike the flags, which are bound as longs.
        insertStatement.bindDouble(13, object.getFixedTipPercentage());
        insertStatement.bindLong(14, object.isForceDisableSignature() ? 1 : 0);
        insertStatement.bindLong(15, object.isGenerateQRCEnabled() ? 1 : 0);
    }

    @Override
    protected String getUpdateStatementString() {
        // Fourteen SET placeholders plus the id in the WHERE clause make fifteen, the same count
        // as the insert.
        return "UPDATE " + getTableName() + " SET "
                + NAME_COLUMN + " = ?, "
                + TYPE_COLUMN + " = ?, "
                + LOGO_COLUMN + " = ?, "
                + UID_REVERSED_COLUMN + " = ?, "
                + USER_CREATION_ENABLED_COLUMN + " = ?, "
                + ACTIVE_COLUMN + " = ?, "
                + SURCHARGE_DISPLAY_NAME_ENABLED_COLUMN + " = ?, "
                + SURCHARGE_DISPLAY_NAME_COLUMN + " = ?, "
                + CASH_DISCOUNT_DISPLAY_NAME_ENABLED_COLUMN + " = ?, "
                + CASH_DISCOUNT_DISPLAY_NAME_COLUMN + " = ?, "
                + FIXED_TIP_ENABLED_COLUMN + " = ?, "
                + FIXED_TIP_PERCENTAGE_COLUMN + " = ?, "
                + FORCE_DISABLE_SIGNATURE_COLUMN + " = ?, "
                + GENERATE_QRC_ENABLED_COLUMN + " = ? "
                + " WHERE " + "id" + " = ?";
    }

    @Override
    protected void fillInUpdateStatement(LocationGroup object, SQLiteStatement updateStatement) {
        updateStatement.bindString(1, object.getName());
        updateStatement.bindLong(2, object.getType().ordinal());
        updateStatement.bindString(3, object.getLogo() == null ? "" : object.getLogo());
        updateStatement.bindLong(4, object.isReverseUIDEnabled() ? 1 : 0);
        updateStatement.bindLong(5, object.isUserCreationEnabled() ? 1 : 0);
        updateStatement.bindLong(6, object.isActive() ? 1 : 0);
        updateStatement.bindLong(7, object.isSurchargeDisplayNameEnabled() ? 1 : 0);
        updateStatement.bindString(8, object.getSurchargeDisplayName() != null ? object.getSurchargeDisplayName() : "");
        updateStatement.bindLong(9, object.isCashDiscountDisplayNameEnabled() ? 1 : 0);
        updateStatement.bindString(10, object.getCashDiscountDisplayName() != null ? object.getCashDiscountDisplayName() : "");
        updateStatement.bindLong(11, object.isFixedTipEnabled() ? 1 : 0);
        updateStatement.bindDouble(12, object.getFixedTipPercentage());
        updateStatement.bindLong(13, object.isForceDisableSignature() ? 1 : 0);
        updateStatement.bindLong(14, object.isGenerateQRCEnabled() ? 1 : 0);
        // The id is bound last because its placeholder is the final one, in the WHERE clause.
        updateStatement.bindLong(15, object.getId());
    }

    @Override
    protected LocationGroup getObject(Cursor cursor) {
        LocationGroup locationGroup = new LocationGroup();
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column,
        // so the query feeding this method must select every column named here.
        locationGroup.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        locationGroup.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN)));
        // The stored ordinal selects the enum constant directly; a stored 2 becomes the third
        // constant. A value outside the enum's range throws ArrayIndexOutOfBoundsException.
        locationGroup.setType(LocationGroupType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(TYPE_COLUMN))]);
        // Logo and the display names come back exactly as stored, so values saved as null read
        // back as empty strings.
        locationGroup.setLogo(cursor.getString(cursor.getColumnIndexOrThrow(LOGO_COLUMN)));
        locationGroup.setReverseUIDEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(UID_REVERSED_COLUMN)) != 0);
        locationGroup.setUserCreationEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(USER_CREATION_ENABLED_COLUMN)) != 0);
        locationGroup.setActive(cursor.getInt(cursor.getColumnIndexOrThrow(ACTIVE_COLUMN)) != 0);
        locationGroup.setSurchargeDisplayNameEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(SURCHARGE_DISPLAY_NAME_ENABLED_COLUMN)) != 0);
        locationGroup.setSurchargeDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(SURCHARGE_DISPLAY_NAME_COLUMN)));
        locationGroup.setCashDiscountDisplayNameEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(CASH_DISCOUNT_DISPLAY_NAME_ENABLED_COLUMN)) != 0);
        locationGroup.setCashDiscountDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(CASH_DISCOUNT_DISPLAY_NAME_COLUMN)));
        locationGroup.setFixedTipEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(FIXED_TIP_ENABLED_COLUMN)) != 0);
        locationGroup.setFixedTipPercentage(cursor.getDouble(cursor.getColumnIndexOrThrow(FIXED_TIP_PERCENTAGE_COLUMN)));
        locationGroup.setForceDisableSignature(cursor.getInt(cursor.getColumnIndexOrThrow(FORCE_DISABLE_SIGNATURE_COLUMN)) != 0);
        locationGroup.setGenerateQRCEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(GENERATE_QRC_ENABLED_COLUMN)) != 0);
        return locationGroup;
    }

    @Override
    protected void loadChildren(LocationGroup object) {
        // Each child list is fetched by passing findByExample a fresh model with only the parent's
        // id set as its location group id. The first three child DAOs are built with
        // FetchType.EAGER.
        PromotionDao promotionDao = new PromotionDao(getContext(), FetchType.EAGER);
        Promotion promotion = new Promotion();
        promotion.setLocationGroupId(object.getId());
        object.setPromotions(promotionDao.findByExample(promotion));

        ItemTokenPromotionDao itemTokenPromotionDao = new ItemTokenPromotionDao(getContext(), FetchType.EAGER);
        ItemTokenPromotion sponsorItemTokenPromotion = new ItemTokenPromotion();
        sponsorItemTokenPromotion.setLocationGroupId(object.getId());
        object.setSponsorItemTokenPromotions(itemTokenPromotionDao.findByExample(sponsorItemTokenPromotion));

        CustomFeeDao customFeeDao = new CustomFeeDao(getContext(), FetchType.EAGER);
        CustomFee customFee = new CustomFee();
        customFee.setLocationGroupId(object.getId());
        object.setCustomFees(customFeeDao.findByExample(customFee));

        // Unlike the three DAOs above, the coupon DAO is built without a fetch type.
        CouponPromotionDao couponPromotionDao = new CouponPromotionDao(getContext());
        Coupon coupon = new Coupon();
        coupon.setLocationGroupId(object.getId());
        object.setCoupons(couponPromotionDao.findByExample(coupon));
    }

    @Override
    protected void saveChildren(LocationGroup object, SQLiteDatabase database) throws SQLiteException {
        // Promotions and coupons are written only when their list is non-empty. Item token
        // promotions and custom fees are written whenever their list is non-null. Each child type
        // compiles its DAO's insert statement once on the caller's database and reuses it for
        // every item.
        if (object.getPromotions() != null && object.getPromotions().size() > 0) {
            PromotionDao promotionDao = new PromotionDao(getContext());
            SQLiteStatement statement = database.compileStatement(promotionDao.getInsertStatementString());
            for (Promotion promotion : object.getPromotions()) {
                // Stamps the parent's id onto the caller's child object before saving. The group's
                // id must therefore already be set when this runs.
                promotion.setLocationGroupId(object.getId());
                promotionDao.save(statement, promotion, database);
            }
        }
        // Same pattern as promotions, using the coupon DAO's insert statement.
        if (object.getCoupons() != null && object.getCoupons().size() > 0) {
            CouponPromotionDao couponPromotionDao = new CouponPromotionDao(getContext());
            SQLiteStatement statement = database.compileStatement(couponPromotionDao.getInsertStatementString());
            for (Coupon coupon : object.getCoupons()) {
                coupon.setLocationGroupId(object.getId());
                couponPromotionDao.save(statement, coupon, database);
            }
        }
        // Unlike the two blocks above, this block has no size check, so an empty list compiles the
        // statement and saves nothing.
        if (object.getSponsorItemTokenPromotions() != null) {
            ItemTokenPromotionDao itemTokenPromotionDao = new ItemTokenPromotionDao(getContext());
            SQLiteStatement statement = database.compileStatement(itemTokenPromotionDao.getInsertStatementString());
            for (ItemTokenPromotion itemTokenPromotion : object.getSponsorItemTokenPromotions()) {
                itemTokenPromotion.setLocationGroupId(object.getId());
                itemTokenPromotionDao.save(statement, itemTokenPromotion, database);
            }
        }
        // Custom fees follow the same non-null rule as item token promotions.
        if (object.getCustomFees() != null) {
            CustomFeeDao customFeeDao = new CustomFeeDao(getContext());
            SQLiteStatement statement = database.compileStatement(customFeeDao.getInsertStatementString());
            for (CustomFee customFee : object.getCustomFees()) {
                customFee.setLocationGroupId(object.getId());
                customFeeDao.save(statement, customFee, database);
            }
        }
    }

    /**
     * Selects groups flagged active whose id appears in the join table for this company. The
     * company id is passed as a bound argument rather than concatenated into the SQL. A company
     * with no links yields whatever getList returns for an empty cursor.
     */
    public List<LocationGroup> findActiveByCompanyId(long companyId) {
        SQLiteDatabase database = getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery("select * from "
                    + getTableName()
                    + " where "
                    + ACTIVE_COLUMN
                    + " = 1"
                    + " and "
                    + "id"
                    + " in (" +
                    "select " + "location_group_id"
                    + " from " + "COMPANIES_LOCATION_GROUPS" + " where " + "company_id" + " = ?)"
                    + ";", new String[]{String.valueOf(companyId)});
            // Moves the cursor onto the first row before getList reads from it.
            cursor.moveToFirst();
            List<LocationGroup> objectsList = getList(cursor);
            cursor.close();
            return objectsList;
        } finally {
            database.close();
        }
    }

    /**
     * Deletes every link between this group and locations in the LOCATION_GROUPS_LOCATIONS join
     * table. The LOCATION_GROUP row itself is left in place. If no links exist, the delete affects
     * zero rows and nothing else happens.
     */
    public void removeLocationLinks(long locationGroupId) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        SQLiteStatement deleteStatement = writableDatabase.compileStatement("DELETE FROM "
                + "LOCATION_GROUPS_LOCATIONS" + " WHERE " + "location_group_id" + " = ?");
        deleteStatement.bindLong(1, locationGroupId);
        deleteStatement.executeUpdateDelete();
        writableDatabase.close();
    }
}
