/*
 * The three groups that wristband log entries are shown under.
 */
package com.garbevia.bestring.enums.cashless;

/**
 * Section header rows of the wristband log list. Local only.
 */
public enum CashlessLogType {
    PATRON_LOADED_FUNDS, SPONSOR_LOADED_FUNDS, ITEM_TOKENS
}
