/*
 * status repeats the ordinal and the Gson code; for example, DECLINED holds 1 in all three.
 * Changing one without the others would send a different value than is stored.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Open-loop (card) registration state of a wristband. status repeats the JSON code, which is sent
 * as the newStatus query parameter. Stored by ordinal.
 */
public enum OpenLoopStatus {
    @SerializedName("0")
    ACTIVE(0),
    @SerializedName("1")
    DECLINED(1),
    @SerializedName("2")
    DE_REGISTERED(2);

    private final int status;

    OpenLoopStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the numeric code as it is sent, from 0 to 2.
     */
    public int getStatus() {
        return status;
    }
}
