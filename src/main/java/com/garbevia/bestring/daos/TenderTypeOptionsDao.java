/*
 * Stores one flat row of tender settings per location and menu in MENU_TENDER_TYPES and rebuilds
 * the nested TenderTypeOptions object from that row. The overrides give the base class its table
 * name, SQL text, parameter binding, query filter and row mapping. Insert and update bind the same
 * fields in the same order and differ only in where the two key ids go. Booleans are stored as
 * 1/0, enums as ordinals and ID lists as comma-separated strings, which getObject splits back into
 * Long lists. Fee settings are loaded and saved as children through CustomFeeSettingsDao, keyed by
 * the same location and menu ids.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.CashCalculatorDisplayType;
import com.garbevia.bestring.enums.ChipCardValidationType;
import com.garbevia.bestring.enums.CoinRoundingMode;
import com.garbevia.bestring.enums.CoinRoundingType;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.CashTenderType;
import com.garbevia.bestring.models.ClosedLoopTenderType;
import com.garbevia.bestring.models.CouponTenderType;
import com.garbevia.bestring.models.CreditChipTenderAttributes;
import com.garbevia.bestring.models.CreditTenderType;
import com.garbevia.bestring.models.CustomFeeSettings;
import com.garbevia.bestring.models.ItemTokenTenderType;
import com.garbevia.bestring.models.OpenLoopTenderType;
import com.garbevia.bestring.models.SignedTenderAttributes;
import com.garbevia.bestring.models.SponsorLoadedFundsTenderType;
import com.garbevia.bestring.models.TenderTypeOptions;

import java.util.ArrayList;
import java.util.List;

public class TenderTypeOptionsDao extends BaseDao<TenderTypeOptions> {

	/**
	 * The location and menu ids together pick out a row: the update WHERE clause and the query
	 * restrictions both filter on these two columns.
	 */
	private static final String LOCATION_ID_COLUMN = "location_id";
	private static final String MENU_ID_COLUMN = "menu_id";

	private static final String CASH_ENABLED_COLUMN = "cash_enabled";
	private static final String FAST_CASH_ENABLED_COLUMN = "fast_cash_enabled";
	/**
	 * Holds the enum ordinal, and getObject maps it back by position, so reordering or inserting
	 * CashCalculatorDisplayType constants would change what stored rows mean; the same holds for
	 * the other enum columns.
	 */
	private static final String CASH_CALCULATOR_DISPLAY_TYPE_COLUMN = "cash_calculator_display_type";
	private static final String CASH_COIN_ROUNDING_ENABLED_COLUMN = "cash_coin_rounding_enabled";
	private static final String CASH_COIN_ROUNDING_TYPE_COLUMN = "cash_coin_rounding_type";
	private static final String CASH_COIN_ROUNDING_MODE_COLUMN = "cash_coin_rounding_mode";
	
	private static final String CASH_DISCOUNT_ENABLED_COLUMN = "cash_discount_enabled";
	private static final String CASH_DISCOUNT_PERCENTAGE_COLUMN = "cash_discount_percentage";
	
	private static final String CREDIT_MANUAL_ENABLED_COLUMN = "credit_manual_enabled";
	private static final String CREDIT_MANUAL_SIGNATURE_ENABLED_COLUMN = "credit_manual_signature_enabled";
	private static final String CREDIT_SWIPE_ENABLED_COLUMN = "credit_swipe_enabled";
	private static final String CREDIT_SWIPE_SIGNATURE_ENABLED_COLUMN = "credit_swipe_signature_enabled";
	private static final String CREDIT_CHIP_ENABLED_COLUMN = "credit_chip_enabled";
	private static final String CREDIT_CHIP_VALIDATION_METHOD_COLUMN = "credit_chip_validation_method";
	
	private static final String CREDIT_SURCHARGE_ENABLED_COLUMN = "credit_surcharge_enabled";
	private static final String CREDIT_SURCHARGE_PERCENTAGE_COLUMN = "credit_surcharge_percentage";
	
	private static final String OPEN_LOOP_ENABLED_COLUMN = "open_loop_enabled";
	private static final String OPEN_LOOP_SIGNATURE_ENABLED_COLUMN = "open_loop_signature_enabled";
	private static final String OPEN_LOOP_SURCHARGE_ENABLED_COLUMN = "open_loop_surcharge_enabled";
	private static final String OPEN_LOOP_SURCHARGE_PERCENTAGE_COLUMN = "open_loop_surcharge_percentage";
	
	private static final String SPONSOR_LOADED_FUNDS_ENABLED_COLUMN = "sponsor_loaded_funds_enabled";
	/**
	 * Comma-separated Long ids with no spaces, such as "3,17"; written as an empty string when
	 * there are none.
	 */
	private static final String ALLOWED_SPONSOR_IDS_COLUMN = "allowed_sponsor_ids";
	private static final String PATRON_LOADED_FUNDS_ENABLED_COLUMN = "patron_loaded_funds_enabled";
	private static final String ITEM_TOKEN_ENABLED_COLUMN = "item_token_enabled";
	private static final String ALLOWED_ITEM_TOKEN_PROMO_IDS_COLUMN = "allowed_item_token_promo_ids";
	
	private static final String COUPON_ENABLED_COLUMN = "coupon_enabled";
	private static final String ALLOWED_COUPON_IDS_COLUMN = "allowed_coupon_ids";
	
	private static final String UPDATE_CHECKPOINT_COLUMN = "update_checkpoint";
	
	public TenderTypeOptionsDao(Context context, FetchType fetchType) {
		super(context, fetchType);
	}
	
	@Override
	protected String getTableName() {
		return "MENU_TENDER_TYPES";
	}
	
	@Override
	protected String getInsertStatementString() {
		// Names 30 columns and has 30 placeholders, grouped in fives to make counting easier; the
		// column order must match the bind indexes in fillInInsertStatement one for one.
		return "INSERT OR REPLACE INTO " + getTableName() 
				+ " (location_id,menu_id,cash_enabled,fast_cash_enabled,cash_calculator_display_type,cash_coin_rounding_enabled,cash_coin_rounding_type,cash_coin_rounding_mode,cash_discount_enabled,cash_discount_percentage,credit_manual_enabled,credit_manual_signature_enabled,credit_swipe_enabled,credit_swipe_signature_enabled,credit_chip_enabled,credit_chip_validation_method,credit_surcharge_enabled,credit_surcharge_percentage,open_loop_enabled,open_loop_signature_enabled,open_loop_surcharge_enabled,open_loop_surcharge_percentage,sponsor_loaded_funds_enabled,allowed_sponsor_ids,patron_loaded_funds_enabled,item_token_enabled,allowed_item_token_promo_ids,coupon_enabled,allowed_coupon_ids,update_checkpoint) VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?)";
	}
	
	@Override
	protected void fillInInsertStatement(TenderTypeOptions tenderTypeOptions,
			SQLiteStatement statement) {
		// In the insert the keys take positions 1 and 2, ahead of the settings; in the update they
		// move to the end.
		statement.bindLong(1, tenderTypeOptions.getLocationId());
		statement.bindLong(2, tenderTypeOptions.getMenuId());
		
		// Booleans are bound as 1 or 0, and getObject reads them back with == 1, so any other
		// stored number reads as false.
		statement.bindLong(3, tenderTypeOptions.getCash().isEnabled() ? 1 : 0);
		statement.bindLong(4, tenderTypeOptions.getCash().isFastCashEnabled() ? 1 : 0);
		// getDisplayType, getCoinRoundingType and the chip validation method are dereferenced with
		// no null check, so they must be set before saving or this throws NullPointerException.
		statement.bindLong(5, tenderTypeOptions.getCash().getDisplayType().ordinal());
		statement.bindLong(6, tenderTypeOptions.getCash().isCoinRoundingEnabled() ? 1 : 0);
		statement.bindLong(7, tenderTypeOptions.getCash().getCoinRoundingType().ordinal());
		// A null rounding mode is stored as 0, which getObject reads as
		// CoinRoundingMode.values()[0], so null does not come back from a save and reload.
		statement.bindLong(8, tenderTypeOptions.getCash().getCoinRoundingMode() == null ? 0 : 
			tenderTypeOptions.getCash().getCoinRoundingMode().ordinal());
		statement.bindLong(9, tenderTypeOptions.getCash().isCashDiscountEnabled() ? 1 : 0);
		statement.bindDouble(10, tenderTypeOptions.getCash().getCashDiscountPercentage());
		
		// getCredit and its manual, swipe and chip parts must all be non-null; unlike open loop,
		// closed loop and coupon, credit has no null fallback.
		statement.bindLong(11, tenderTypeOptions.getCredit().getManual().isEnabled() ? 1 : 0);
		statement.bindLong(12, tenderTypeOptions.getCredit().getManual().isSignatureEnabled() ? 1 : 0);
		statement.bindLong(13, tenderTypeOptions.getCredit().getSwipe().isEnabled() ? 1 : 0);
		statement.bindLong(14, tenderTypeOptions.getCredit().getSwipe().isSignatureEnabled() ? 1 : 0);
		statement.bindLong(15, tenderTypeOptions.getCredit().getChip().isEnabled() ? 1 : 0);
		statement.bindLong(16, tenderTypeOptions.getCredit().getChip().getValidationMethod().ordinal());
		statement.bindLong(17, tenderTypeOptions.getCredit().isSurchargeEnabled() ? 1 : 0);
		statement.bindDouble(18, tenderTypeOptions.getCredit().getSurchargePercentage());
		
		// A missing open-loop section is written as disabled with a 0 surcharge. getObject always
		// creates an OpenLoopTenderType, so after a reload the section is a disabled object, not
		// null.
		if (tenderTypeOptions.getOpenLoop() != null) {
			statement.bindLong(19, tenderTypeOptions.getOpenLoop().isEnabled() ? 1 : 0);
			statement.bindLong(20, tenderTypeOptions.getOpenLoop().isSignatureEnabled() ? 1 : 0);
			statement.bindLong(21, tenderTypeOptions.getOpenLoop().isSurchargeEnabled() ? 1 : 0);
			statement.bindDouble(22, tenderTypeOptions.getOpenLoop().getSurchargePercentage());
		} else {
			statement.bindLong(19, 0);
			statement.bindLong(20, 0);
			statement.bindLong(21, 0);
			statement.bindDouble(22, 0);
		}
		
		// When a closed-loop section is present, its sponsor, patron and item-token parts must all
		// be non-null. Null ID strings are written as "" so getObject can split them without a
		// null check.
		if (tenderTypeOptions.getClosedLoop() != null) {
			statement.bindLong(23, tenderTypeOptions.getClosedLoop().getSponsorLoadedFunds().isEnabled() ? 1 : 0);
			String allowedSponsors = tenderTypeOptions.getClosedLoop().getSponsorLoadedFunds().getAllowedSponsors();
			statement.bindString(24, allowedSponsors == null ? "" : allowedSponsors);
			statement.bindLong(25, tenderTypeOptions.getClosedLoop().getPatronLoadedFunds().isEnabled() ? 1 : 0);
			statement.bindLong(26, tenderTypeOptions.getClosedLoop().getAllItemTokens().isEnabled() ? 1 : 0);
			String allowedPromotions = tenderTypeOptions.getClosedLoop().getAllItemTokens().getAllowedPromotions();
			statement.bindString(27, allowedPromotions == null ? "" : allowedPromotions);
		} else {
			statement.bindLong(23, 0);
			statement.bindString(24, "");
			statement.bindLong(25, 0);
			statement.bindLong(26, 0);
			statement.bindString(27, "");
		}
		
		// A null coupon section is saved as disabled with an empty allowed-coupon string; both are
		// read back as a disabled CouponTenderType with no ids.
		statement.bindLong(28, tenderTypeOptions.getCoupon() == null ? 0 : 
			(tenderTypeOptions.getCoupon().isEnabled() ? 1 : 0));
		statement.bindString(29, tenderTypeOptions.getCoupon() == null ? "" : 
			(tenderTypeOptions.getCoupon().getAllowedCoupons() == null ? "" : 
				tenderTypeOptions.getCoupon().getAllowedCoupons()));
		
		statement.bindLong(30, tenderTypeOptions.getUpdateCheckpoint());
	}
	
	@Override
	protected String getUpdateStatementString() {
		// The SET list has the same 28 setting columns in the same order as the insert, without
		// the keys. The WHERE clause then adds menu_id and location_id as parameters 29 and 30.
		return "UPDATE " + getTableName()
				+ " SET cash_enabled = ?, fast_cash_enabled = ?, cash_calculator_display_type = ?, cash_coin_rounding_enabled = ?, cash_coin_rounding_type = ?, cash_coin_rounding_mode = ?, cash_discount_enabled = ?, cash_discount_percentage = ?, credit_manual_enabled = ?, credit_manual_signature_enabled = ?, credit_swipe_enabled = ?, credit_swipe_signature_enabled = ?, credit_chip_enabled = ?, credit_chip_validation_method = ?, credit_surcharge_enabled = ?, credit_surcharge_percentage = ?, open_loop_enabled = ?, open_loop_signature_enabled = ?, open_loop_surcharge_enabled = ?, open_loop_surcharge_percentage = ?, sponsor_loaded_funds_enabled = ?, allowed_sponsor_ids = ?, patron_loaded_funds_enabled = ?, item_token_enabled = ?, allowed_item_token_promo_ids = ?, coupon_enabled = ?, allowed_coupon_ids = ?, update_checkpoint = ?"
				+ " WHERE " + MENU_ID_COLUMN + " = ? AND " + LOCATION_ID_COLUMN + " = ?";
	}

	@Override
	protected void fillInUpdateStatement(TenderTypeOptions tenderTypeOptions,
			SQLiteStatement statement) {
		// Each index here equals the matching insert index minus 2, because the keys are bound
		// last in this statement.
		statement.bindLong(1, tenderTypeOptions.getCash().isEnabled() ? 1 : 0);
		statement.bindLong(2, tenderTypeOptions.getCash().isFastCashEnabled() ? 1 : 0);
		statement.bindLong(3, tenderTypeOptions.getCash().getDisplayType().ordinal());
		statement.bindLong(4, tenderTypeOptions.getCash().isCoinRoundingEnabled() ? 1 : 0);
		statement.bindLong(5, tenderTypeOptions.getCash().getCoinRoundingType().ordinal());
		statement.bindLong(6, tenderTypeOptions.getCash().getCoinRoundingMode() == null ? 0 : 
			tenderTypeOptions.getCash().getCoinRoundingMode().ordinal());
		statement.bindLong(7, tenderTypeOptions.getCash().isCashDiscountEnabled() ? 1 : 0);
		statement.bindDouble(8, tenderTypeOptions.getCash().getCashDiscountPercentage());
		
		statement.bindLong(9, tenderTypeOptions.getCredit().getManual().isEnabled() ? 1 : 0);
		statement.bindLong(10, tenderTypeOptions.getCredit().getManual().isSignatureEnabled() ? 1 : 0);
		statement.bindLong(11, tenderTypeOptions.getCredit().getSwipe().isEnabled() ? 1 : 0);
		statement.bindLong(12, tenderTypeOptions.getCredit().getSwipe().isSignatureEnabled() ? 1 : 0);
		statement.bindLong(13, tenderTypeOptions.getCredit().getChip().isEnabled() ? 1 : 0);
		statement.bindLong(14, tenderTypeOptions.getCredit().getChip().getValidationMethod().ordinal());
		statement.bindLong(15, tenderTypeOptions.getCredit().isSurchargeEnabled() ? 1 : 0);
		statement.bindDouble(16, tenderTypeOptions.getCredit().getSurchargePercentage());
		
		if (tenderTypeOptions.getOpenLoop() != null) {
			statement.bindLong(17, tenderTypeOptions.getOpenLoop().isEnabled() ? 1 : 0);
			statement.bindLong(18, tenderTypeOptions.getOpenLoop().isSignatureEnabled() ? 1 : 0);
			statement.bindLong(19, tenderTypeOptions.getOpenLoop().isSurchargeEnabled() ? 1 : 0);
			statement.bindDouble(20, tenderTypeOptions.getOpenLoop().getSurchargePercentage());
		} else {
			statement.bindLong(17, 0);
			statement.bindLong(18, 0);
			statement.bindLong(19, 0);
			statement.bindDouble(20, 0);
		}
		
		if (tenderTypeOptions.getClosedLoop() != null) {
			statement.bindLong(21, tenderTypeOptions.getClosedLoop().getSponsorLoadedFunds().isEnabled() ? 1 : 0);
			String allowedSponsors = tenderTypeOptions.getClosedLoop().getSponsorLoadedFunds().getAllowedSponsors();
			statement.bindString(22, allowedSponsors == null ? "" : allowedSponsors);
			statement.bindLong(23, tenderTypeOptions.getClosedLoop().getPatronLoadedFunds().isEnabled() ? 1 : 0);
			statement.bindLong(24, tenderTypeOptions.getClosedLoop().getAllItemTokens().isEnabled() ? 1 : 0);
			String allowedPromotions = tenderTypeOptions.getClosedLoop().getAllItemTokens().getAllowedPromotions();
			statement.bindString(25, allowedPromotions == null ? "" : allowedPromotions);
		} else {
			statement.bindLong(21, 0);
			statement.bindString(22, "");
			statement.bindLong(23, 0);
			statement.bindLong(24, 0);
			statement.bindString(25, "");
		}
		
		statement.bindLong(26, tenderTypeOptions.getCoupon() == null ? 0 : 
			(tenderTypeOptions.getCoupon().isEnabled() ? 1 : 0));
		statement.bindString(27, tenderTypeOptions.getCoupon() == null ? "" : 
			(tenderTypeOptions.getCoupon().getAllowedCoupons() == null ? "" : 
				tenderTypeOptions.getCoupon().getAllowedCoupons()));
		
		statement.bindLong(28, tenderTypeOptions.getUpdateCheckpoint());
		
		// Menu goes before location to match the WHERE clause; swapping them would compare each id
		// against the other column and update a different row or none.
		statement.bindLong(29, tenderTypeOptions.getMenuId());
		statement.bindLong(30, tenderTypeOptions.getLocationId());
	}
	
	@Override
	protected synchronized SqlRestrictionsWrapper getQueryRestrictions(
			TenderTypeOptions o) {
		// Adds a filter only for a positive id, so a zero or negative id leaves that column
		// unfiltered. For example, location 5 and menu 0 give only "location_id = ?" with value
		// "5", and an example with both ids at 0 adds no restrictions at all.
		SqlRestrictionsWrapper restrictions = new SqlRestrictionsWrapper();
		
		if (o.getLocationId() > 0) {
			restrictions.addRestriction(LOCATION_ID_COLUMN + " = ?");
			restrictions.addRestrictionValue(Long.toString(o.getLocationId()));
		}
		
		if (o.getMenuId() > 0) {
			restrictions.addRestriction(MENU_ID_COLUMN + " = ?");
			restrictions.addRestrictionValue(Long.toString(o.getMenuId()));
		}
		
		return restrictions;
	}
	
	@Override
	protected TenderTypeOptions getObject(Cursor c) {
		TenderTypeOptions options = new TenderTypeOptions();
		
		options.setLocationId(c.getLong(c.getColumnIndexOrThrow(LOCATION_ID_COLUMN)));
		options.setMenuId(c.getLong(c.getColumnIndexOrThrow(MENU_ID_COLUMN)));
		
		options.setCash(new CashTenderType());
		options.getCash().setEnabled(c.getInt(c.getColumnIndexOrThrow(CASH_ENABLED_COLUMN)) == 1);
		options.getCash().setFastCashEnabled(c.getInt(c.getColumnIndexOrThrow(FAST_CASH_ENABLED_COLUMN)) == 1);
		// The stored ordinal indexes values() directly, so a number outside the enum's range
		// throws ArrayIndexOutOfBoundsException instead of falling back to a default.
		options.getCash().setDisplayType(CashCalculatorDisplayType.values()
				[c.getInt(c.getColumnIndexOrThrow(CASH_CALCULATOR_DISPLAY_TYPE_COLUMN))]);
		options.getCash().setCoinRoundingEnabled(c.getInt(c.getColumnIndexOrThrow(CASH_COIN_ROUNDING_ENABLED_COLUMN)) == 1);
		options.getCash().setCoinRoundingType(CoinRoundingType.values()
				[c.getInt(c.getColumnIndexOrThrow(CASH_COIN_ROUNDING_TYPE_COLUMN))]);
		options.getCash().setCoinRoundingMode(CoinRoundingMode.values()
				[c.getInt(c.getColumnIndexOrThrow(CASH_COIN_ROUNDING_MODE_COLUMN))]);
		options.getCash().setCashDiscountEnabled(c.getInt(c.getColumnIndexOrThrow(CASH_DISCOUNT_ENABLED_COLUMN)) == 1);
		options.getCash().setCashDiscountPercentage(c.getDouble(c.getColumnIndexOrThrow(CASH_DISCOUNT_PERCENTAGE_COLUMN)));
		
		// The surcharge fields sit on the credit object itself, while manual, swipe and chip each
		// get their own attribute object built from two columns.
		options.setCredit(new CreditTenderType());
		options.getCredit().setSurchargeEnabled(c.getInt(c.getColumnIndexOrThrow(CREDIT_SURCHARGE_ENABLED_COLUMN)) == 1);
		options.getCredit().setSurchargePercentage(c.getDouble(c.getColumnIndexOrThrow(CREDIT_SURCHARGE_PERCENTAGE_COLUMN)));
		SignedTenderAttributes creditManualAttrs = new SignedTenderAttributes();
		creditManualAttrs.setEnabled(c.getInt(c.getColumnIndexOrThrow(CREDIT_MANUAL_ENABLED_COLUMN)) == 1);
		creditManualAttrs.setSignatureEnabled(c.getInt(c.getColumnIndexOrThrow(CREDIT_MANUAL_SIGNATURE_ENABLED_COLUMN)) == 1);
		options.getCredit().setManual(creditManualAttrs);
		SignedTenderAttributes creditSwipeAttrs = new SignedTenderAttributes();
		creditSwipeAttrs.setEnabled(c.getInt(c.getColumnIndexOrThrow(CREDIT_SWIPE_ENABLED_COLUMN)) == 1);
		creditSwipeAttrs.setSignatureEnabled(c.getInt(c.getColumnIndexOrThrow(CREDIT_SWIPE_SIGNATURE_ENABLED_COLUMN)) == 1);
		options.getCredit().setSwipe(creditSwipeAttrs);
		CreditChipTenderAttributes creditChipAttrs = new CreditChipTenderAttributes();
		creditChipAttrs.setEnabled(c.getInt(c.getColumnIndexOrThrow(CREDIT_CHIP_ENABLED_COLUMN)) == 1);
		creditChipAttrs.setValidationMethod(ChipCardValidationType.values()
				[c.getInt(c.getColumnIndexOrThrow(CREDIT_CHIP_VALIDATION_METHOD_COLUMN))]);
		options.getCredit().setChip(creditChipAttrs);
		
		options.setOpenLoop(new OpenLoopTenderType());
		options.getOpenLoop().setEnabled(c.getInt(c.getColumnIndexOrThrow(OPEN_LOOP_ENABLED_COLUMN)) == 1);
		options.getOpenLoop().setSignatureEnabled(c.getInt(c.getColumnIndexOrThrow(OPEN_LOOP_SIGNATURE_ENABLED_COLUMN)) == 1);
		options.getOpenLoop().setSurchargeEnabled(c.getInt(c.getColumnIndexOrThrow(OPEN_LOOP_SURCHARGE_ENABLED_COLUMN)) == 1);
		options.getOpenLoop().setSurchargePercentage(c.getDouble(c.getColumnIndexOrThrow(OPEN_LOOP_SURCHARGE_PERCENTAGE_COLUMN)));
		
		
		options.setClosedLoop(new ClosedLoopTenderType());
		options.getClosedLoop().setPatronLoadedFunds(new SignedTenderAttributes());
		options.getClosedLoop().getPatronLoadedFunds().setEnabled(c.getInt(c
				.getColumnIndexOrThrow(PATRON_LOADED_FUNDS_ENABLED_COLUMN)) == 1);
		
		options.getClosedLoop().setSponsorLoadedFunds(new SponsorLoadedFundsTenderType());
		options.getClosedLoop().getSponsorLoadedFunds().setEnabled(c.getInt(c
				.getColumnIndexOrThrow(SPONSOR_LOADED_FUNDS_ENABLED_COLUMN)) == 1);
		String allowedSponsors = c.getString(c.getColumnIndexOrThrow(ALLOWED_SPONSOR_IDS_COLUMN));
		// A NULL column becomes "" so the isEmpty check below is safe. The raw string is kept on
		// the model next to the parsed id list.
		allowedSponsors = allowedSponsors == null ? "" : allowedSponsors;
		options.getClosedLoop().getSponsorLoadedFunds().setAllowedSponsors(allowedSponsors);
		
		// Splitting "3,17" gives the ids [3, 17]. A trailing comma is harmless because split drops
		// trailing empty parts, but "3,,17" or a space such as "3, 17" makes Long.parseLong throw
		// NumberFormatException.
		List<Long> sponsorIds = new ArrayList<Long>();
		if (!allowedSponsors.isEmpty()) {
			String[] asParts = allowedSponsors.split(",");
			for (int i = 0; i < asParts.length; i++) {
				sponsorIds.add(Long.parseLong(asParts[i]));
			}
		}
		
		options.getClosedLoop().getSponsorLoadedFunds().setSponsorIds(sponsorIds);
		
		// Item tokens follow the same string-then-list pattern as sponsors: the raw promo string
		// is stored, then split into Long ids.
		options.getClosedLoop().setAllItemTokens(new ItemTokenTenderType());
		options.getClosedLoop().getAllItemTokens().setEnabled(c.getInt(c
				.getColumnIndexOrThrow(ITEM_TOKEN_ENABLED_COLUMN)) == 1);
		String allowedPromos = c.getString(c.getColumnIndexOrThrow(ALLOWED_ITEM_TOKEN_PROMO_IDS_COLUMN));
		allowedPromos = allowedPromos == null ? "" : allowedPromos;
		options.getClosedLoop().getAllItemTokens().setAllowedPromotions(allowedPromos);
		
		List<Long> promoIds = new ArrayList<Long>();
		if (!allowedPromos.isEmpty()) {
			String[] apParts = allowedPromos.split(",");
			for (int i = 0; i < apParts.length; i++) {
				promoIds.add(Long.parseLong(apParts[i]));
			}
		}
		
		options.getClosedLoop().getAllItemTokens().setPromotionIds(promoIds);
		
		options.setCoupon(new CouponTenderType());
		options.getCoupon().setEnabled(c.getInt(c
				.getColumnIndexOrThrow(COUPON_ENABLED_COLUMN)) == 1);
		// Coupons use the same pattern: NULL becomes "", the string is kept, then split on commas
		// into ids.
		String allowedCoupons = c.getString(c.getColumnIndexOrThrow(ALLOWED_COUPON_IDS_COLUMN));
		allowedCoupons = allowedCoupons == null ? "" : allowedCoupons;
		options.getCoupon().setAllowedCoupons(allowedCoupons);
		
		List<Long> couponIds = new ArrayList<Long>();
		if (!allowedCoupons.isEmpty()) {
			String[] acParts = allowedCoupons.split(",");
			for (int i = 0; i < acParts.length; i++) {
				couponIds.add(Long.parseLong(acParts[i]));
			}
		}
		
		options.getCoupon().setCouponIds(couponIds);
		
		// The checkpoint is bound as a long on save but read here with getInt, so
		// setUpdateCheckpoint gets an int value.
		options.setUpdateCheckpoint(c.getInt(c.getColumnIndexOrThrow(UPDATE_CHECKPOINT_COLUMN)));

		return options;
	}
	
	@Override
	protected void loadChildren(TenderTypeOptions tenderTypeOptions) {
		// Finds fee settings whose location and menu ids match this row's; how those example
		// fields become a query depends on CustomFeeSettingsDao.
		CustomFeeSettingsDao dao = new CustomFeeSettingsDao(getContext());
		CustomFeeSettings example = new CustomFeeSettings();
		example.setLocationId(tenderTypeOptions.getLocationId());
		example.setMenuId(tenderTypeOptions.getMenuId());
		
		tenderTypeOptions.setCustomFeeSettingsList(dao.findByExample(example));
	}
	
	@Override
	protected void saveChildren(TenderTypeOptions entity, SQLiteDatabase db) throws SQLiteException {
		// Nothing is written for a null or empty list; this method neither deletes nor updates
		// existing fee-setting rows for this location and menu.
		if (entity.getCustomFeeSettingsList() != null 
				&& entity.getCustomFeeSettingsList().size() > 0) {
			CustomFeeSettingsDao dao = new CustomFeeSettingsDao(getContext());
			// Compiles the child insert once on the database handle passed in by the parent save
			// and reuses it for every fee setting in the loop.
			SQLiteStatement statement = db.compileStatement(dao.getInsertStatementString());
			
			for (CustomFeeSettings obj : entity.getCustomFeeSettingsList()) {
				// Each child's location and menu ids are overwritten with the parent's, changing
				// the caller's objects, so every saved child is keyed to this row whatever ids it
				// held before.
				obj.setLocationId(entity.getLocationId());
				obj.setMenuId(entity.getMenuId());
				
				dao.save(statement, obj, db);
			}
		}
	}
}
