/*
 * A plain enum of log categories whose constants carry no data or serialized names.
 */
package com.garbevia.bestring.enums;

public enum LogType {
    AUTOMATIC_REPORT,
    CASHLESS_REGISTRATION,
    RFID_SCAN_FAILED,
    CARD_READ_FAILED,
    ORDER_PROCESSING,
    WALKER_FIRMWARE_UPDATED
}
