/*
 * Mutable holder for the outcome of a payment: the payment and order ids, a result enum, a
 * message, EMV data and a reference, each exposed through a plain getter and setter that does no
 * checking.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.enums.ProcessedPaymentResult;

public class ProcessPaymentResponseContent {

    /**
     * Primitive long, so it reads 0 rather than null when no value was ever set; the same holds
     * for orderId below.
     */
    private long paymentId;
    /**
     * Null until set, like every object field here, since Java gives object fields no other
     * default.
     */
    private ProcessedPaymentResult paymentResult;
    private String resultMessage;
    private String emvData;
    private long orderId;
    private String reference;

    public long getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(long paymentId) {
        this.paymentId = paymentId;
    }

    public ProcessedPaymentResult getPaymentResult() {
        return paymentResult;
    }

    public void setPaymentResult(ProcessedPaymentResult paymentResult) {
        this.paymentResult = paymentResult;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public String getEmvData() {
        return emvData;
    }

    public void setEmvData(String emvData) {
        this.emvData = emvData;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}
