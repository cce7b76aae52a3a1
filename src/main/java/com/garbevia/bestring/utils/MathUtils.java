/*
 * Two static helpers: rounding a money amount to a multiple of a coin value, and bumping a
 * persistent error counter in SharedPreferences.
 */
package com.garbevia.bestring.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbevia.bestring.enums.CoinRoundingMode;

import java.math.BigDecimal;

public class MathUtils {

    /**
     * Only a positive remainder changes the amount, so exact multiples and negative amounts only
     * get scale 2. Example: 1.23 with coin 0.05 leaves 0.03, giving 1.25 with ROUND_UP and 1.20
     * otherwise; a zero coin makes remainder throw.
     */
    public static BigDecimal getCoinRoundedAmount(BigDecimal amount, BigDecimal coinValue, CoinRoundingMode mode) {
        BigDecimal remainder = amount.remainder(coinValue);

        if (remainder.compareTo(BigDecimal.ZERO) > 0) {

            if (mode == CoinRoundingMode.ROUND_UP) {
                amount = amount.add(coinValue.subtract(remainder).setScale(2, BigDecimal.ROUND_HALF_UP));
            } else {
                amount = amount.add(BigDecimal.ZERO.subtract(remainder).setScale(2, BigDecimal.ROUND_HALF_UP));
            }
        }

        return amount.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Reads the stored count, default 0, and writes count plus one; apply saves asynchronously.
     */
    public static void increaseErrorCount(Context context) {
        final SharedPreferences sharedPref =
                context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY",
                        Context.MODE_PRIVATE);
        final int errorCount =
                sharedPref.getInt("com.garbevia.bestring.pref.ERROR_COUNT", 0);

        final SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("com.garbevia.bestring.pref.ERROR_COUNT", errorCount + 1);
        editor.apply();
    }
}
