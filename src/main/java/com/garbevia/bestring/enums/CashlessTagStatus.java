/*
 * The status of a cashless tag, read from JSON by its numeric string and mapped back from an int
 * code through a static lookup table; toString gives the display text.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public enum CashlessTagStatus {
    @SerializedName("0")
    AVAILABLE(0, "Available"),
    @SerializedName("1")
    IN_USE(1, "In Use"),
    @SerializedName("2")
    @Deprecated
    DO_NOT_USE_DECLINED(2, "Do Not Use, Declined"),
    @SerializedName("3")
    @Deprecated
    DO_NOT_USE_DE_REGISTERED(3, "Do Not Use, De-Registered"),
    @SerializedName("4")
    DISABLED(4, "Disabled"),
    @SerializedName("5")
    ACTIVATED(5, "Activated");

    private int intValue;
    private String textValue;
    private static final Map<Integer, CashlessTagStatus> lookup = new HashMap<>();

    static {
        // Enum constants are initialized before the other static members, so this loop sees all
        // six and fills the table with codes 0 to 5.
        for (CashlessTagStatus status : CashlessTagStatus.values()) {
            lookup.put(status.getIntValue(), status);
        }
    }

    CashlessTagStatus(int value, String text) {
        intValue = value;
        textValue = text;
    }

    public int getIntValue() {
        return intValue;
    }

    public static CashlessTagStatus getCashlessTagStatus(Integer value) {
        // Returns null for a code with no status, and for a null code.
        return lookup.get(value);
    }

    @Override
    public String toString() {
        return textValue;
    }
}
