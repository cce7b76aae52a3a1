/*
 * Each constant holds the suffix that follows the modifier text. For example, LEFT_HALF appends "
 * (left half)" directly after it.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Suffix of a modifier description; the text carries its own leading space. Stored by ordinal;
 * Gson maps the codes "0" to "2".
 */
public enum ModifierPlacement {
    @SerializedName("0")
    WHOLE(""),
    @SerializedName("1")
    LEFT_HALF(" (left half)"),
    @SerializedName("2")
    RIGHT_HALF(" (right half)");

    private final String text;

    ModifierPlacement(String text) {
        this.text = text;
    }

    /**
     * Returns the suffix including its leading space. It is never null, since every constant sets
     * it.
     */
    public String getText() {
        return text;
    }
}
