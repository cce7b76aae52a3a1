/*
 * VALID is the only success value. Every other constant names one reason a card was refused,
 * ranging from bad reads and malformed fields to card kinds that are not accepted.
 */
package com.garbevia.bestring.enums;

/**
 * Result of the card checks. DialogHelper.showCreditCardErrorDialog maps each failure to a message;
 * VALID shows nothing.
 */
public enum CreditCardValidationResult {
    VALID,
    BAD_SWIPE,
    BAD_READ,
    INVALID_CARD,
    EXPIRED,
    ONLINE_ONLY_CARD,
    UNKNOWN_TYPE,
    NON_BANK_CARD,
    TEST_CARD,
    DECLINED,
    ATM_CARD,
    CASH_ONLY_CARD,
    CLOSED_LOOP,
    MALFORMED_EXPIRATION_DATE,
    MALFORMED_NUMBER,
    MALFORMED_SERVICE_CODE,
    PIN_REQUIRED
}
