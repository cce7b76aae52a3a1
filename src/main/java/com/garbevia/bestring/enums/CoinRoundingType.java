/*
 * Each coin constant holds its value as an exact decimal built from a string, so NICKEL is exactly
 * 0.05 with scale 2 and not a binary fraction.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * Coin that cash payments are rounded to. NONE must stay first (column default 0); it holds no coin
 * value. Stored by ordinal; Gson maps the codes "0" to "3".
 */
public enum CoinRoundingType {
    @SerializedName("0")
    NONE(null),
    @SerializedName("1")
    NICKEL(new BigDecimal("0.05")),
    @SerializedName("2")
    DIME(new BigDecimal("0.10")),
    @SerializedName("3")
    QUARTER(new BigDecimal("0.25"));

    /**
     * Null only for NONE, so a caller must check for null before doing any arithmetic with it.
     */
    private final BigDecimal coinValue;

    CoinRoundingType(BigDecimal coinValue) {
        this.coinValue = coinValue;
    }

    /**
     * The coinValue argument of MathUtils.getCoinRoundedAmount; null for NONE.
     */
    public BigDecimal getCoinValue() {
        return coinValue;
    }
}
