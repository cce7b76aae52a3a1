/*
 * A plain enum of order-processing outcomes: processed, declined, batched, or one of several
 * connection, server, processing and empty-order errors.
 */
package com.garbevia.bestring.enums;

public enum ProcessOrderResultType {
    RESPONSE_NO_INTERNET,
    RESPONSE_ORDER_PROCESSED,
    RESPONSE_ORDER_DECLINED,
    RESPONSE_ORDER_BATCHED,
    RESPONSE_APP_SERVER_CONNECT_FAILED,
    RESPONSE_SERVER_TIMEOUT,
    RESPONSE_ORDER_BATCH_ERROR,
    RESPONSE_PROCESS_ERROR,
    RESPONSE_PROCESS_SERVER_ERROR,
    RESPONSE_CAN_NOT_PROCESS_EMPTY_ORDER
}
