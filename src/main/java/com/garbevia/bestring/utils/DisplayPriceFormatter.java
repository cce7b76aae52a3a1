/*
 * Formats amounts as text with exactly two decimals, either prefixed with the symbol of a
 * MenuCurrency or bare. The BigDecimal overloads round half-up to cents, convert to double and
 * call the double versions.
 */
package com.garbevia.bestring.utils;

import com.garbevia.bestring.enums.MenuCurrency;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Currency;

public class DisplayPriceFormatter {

    public static String format(BigDecimal amount, MenuCurrency currency) {
        return format(amount.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(), currency);
    }

    public static String format(double amount, MenuCurrency currency) {

        // MenuCurrency's toString must be an ISO 4217 code or getInstance throws. A negative
        // amount gets "-" before the symbol and no suffix, so -1.5 becomes "-", the symbol, then
        // "1.50".
        Currency c = Currency.getInstance(currency.toString());
        DecimalFormat f = new DecimalFormat("0.00");

        f.setPositivePrefix(c.getSymbol());
        f.setNegativePrefix("-" + c.getSymbol());
        f.setNegativeSuffix("");

        return f.format(amount);
    }

    public static String formatNoCurrency(double amount) {

        DecimalFormat f = new DecimalFormat("0.00");

        f.setNegativePrefix("-");
        f.setNegativeSuffix("");

        return f.format(amount);
    }

    public static String formatNoCurrency(BigDecimal amount) {
        return formatNoCurrency(amount.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
    }
}
