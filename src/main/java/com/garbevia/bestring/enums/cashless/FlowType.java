/*
 * Chooses which of two cashless flows runs after the entry step.
 */
package com.garbevia.bestring.enums.cashless;

/**
 * Step that follows the email and PIN entry. REGISTER_OPEN_LOPP is spelled as the code calls it.
 */
public enum FlowType {
    ADD_PATRON_LOADED_FUNDS, REGISTER_OPEN_LOPP
}
