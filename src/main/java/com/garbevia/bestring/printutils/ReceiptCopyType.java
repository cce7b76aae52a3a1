/*
 * Enumerates four receipt copy kinds, from merchant copy to tab items.
 */
package com.garbevia.bestring.printutils;

public enum ReceiptCopyType {
    MERCHANT_COPY, CUSTOMER_COPY, TAB_SUMMARY, TAB_ITEMS
}
