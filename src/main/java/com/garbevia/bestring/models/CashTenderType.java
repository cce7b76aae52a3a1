/*
 * Cash tender settings of a location: the enabled flag inherited from GenericTenderAttributes plus
 * fast cash, the calculator display, coin rounding and a cash discount. Each option has a boolean
 * beside its detail fields; booleans default to false and the enum fields to null, so a freshly
 * built object has every option off and no display type chosen.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.CashCalculatorDisplayType;
import com.garbevia.bestring.enums.CoinRoundingMode;
import com.garbevia.bestring.enums.CoinRoundingType;

/**
 * Cash settings of a menu location. The cash discount percentage is on a 0-100 scale.
 */
public class CashTenderType extends GenericTenderAttributes {

    private boolean fastCashEnabled;
    private CashCalculatorDisplayType displayType;
    private boolean coinRoundingEnabled;
    /**
     * Rounding type and mode are separate enums; both stay null unless set, so read them only when
     * coinRoundingEnabled is true.
     */
    private CoinRoundingType coinRoundingType;
    private CoinRoundingMode coinRoundingMode;
    private boolean cashDiscountEnabled;
    /**
     * A double on the 0-100 scale: 2.5 applied to 40.00 gives 40.00 × 2.5 / 100 = 1.00.
     */
    private double cashDiscountPercentage;

    public boolean isFastCashEnabled() {
        return fastCashEnabled;
    }

    public void setFastCashEnabled(boolean fastCashEnabled) {
        this.fastCashEnabled = fastCashEnabled;
    }

    public CashCalculatorDisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(CashCalculatorDisplayType displayType) {
        this.displayType = displayType;
    }

    public boolean isCoinRoundingEnabled() {
        return coinRoundingEnabled;
    }

    public void setCoinRoundingEnabled(boolean coinRoundingEnabled) {
        this.coinRoundingEnabled = coinRoundingEnabled;
    }

    public CoinRoundingType getCoinRoundingType() {
        return coinRoundingType;
    }

    public void setCoinRoundingType(CoinRoundingType coinRoundingType) {
        this.coinRoundingType = coinRoundingType;
    }

    public CoinRoundingMode getCoinRoundingMode() {
        return coinRoundingMode;
    }

    public void setCoinRoundingMode(CoinRoundingMode coinRoundingMode) {
        this.coinRoundingMode = coinRoundingMode;
    }

    public boolean isCashDiscountEnabled() {
        return cashDiscountEnabled;
    }

    public void setCashDiscountEnabled(boolean cashDiscountEnabled) {
        this.cashDiscountEnabled = cashDiscountEnabled;
    }

    public double getCashDiscountPercentage() {
        return cashDiscountPercentage;
    }

    public void setCashDiscountPercentage(double cashDiscountPercentage) {
        this.cashDiscountPercentage = cashDiscountPercentage;
    }
}
