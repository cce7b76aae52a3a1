/*
 * Holds the leading word of a modifier line. For example, EXTRA yields "Extra ", so the text that
 * follows it needs no added space.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * First word of a modifier description; the text carries its own trailing space. Stored by
 * ordinal; Gson maps the codes "0" to "3".
 */
public enum ModifierAction {
    @SerializedName("0")
    ADD("Add "),
    @SerializedName("1")
    NO("No "),
    @SerializedName("2")
    EXTRA("Extra "),
    @SerializedName("3")
    LIGHT("Light ");

    private final String text;

    ModifierAction(String text) {
        this.text = text;
    }

    /**
     * Returns the word including its trailing space. It is never null, since every constant sets
     * it.
     */
    public String getText() {
        return text;
    }
}
