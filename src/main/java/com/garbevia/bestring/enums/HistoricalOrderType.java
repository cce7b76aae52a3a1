/*
 * New kinds must be added at the end so that stored ordinals keep their meaning.
 */
package com.garbevia.bestring.enums;

/**
 * Kind of past order. REGULAR (not a tab) must stay 0, the column default for old rows; LOCAL and
 * CLOUD are tabs kept on the tablet or in the cloud. Local only, stored by ordinal.
 */
public enum HistoricalOrderType {
    REGULAR, LOCAL, CLOUD
}
