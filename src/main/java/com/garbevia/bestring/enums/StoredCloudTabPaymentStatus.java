/*
 * Two states of a stored cloud tab payment, each bound to a fixed JSON code.
 */
package com.garbevia.bestring.enums;

import com.google.gson.annotations.SerializedName;

/**
 * State of a payment stored on a cloud tab. Gson reads the codes "0" and "1".
 */
public enum StoredCloudTabPaymentStatus {
    @SerializedName("0")
    CREATED,
    @SerializedName("1")
    DECLINED
}
