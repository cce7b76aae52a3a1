/*
 * Card data from a chip or tap read, filled through setters and sent with the payment. Only the
 * masked PAN and the expiry have getters; the key serial number, the encrypted message, the card
 * type and the capture method are set here but have no getters in this class.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.enums.PANCaptureMethod;

/**
 * Chip or tap data sent with the payment. encOnlineMessage is Base64; the expiration month and
 * year are two-character strings. panCaptureMethod stays null for a dip.
 */
public class EMVData {

    private String onlineMessageKsn;
    private String encOnlineMessage;
    private String maskedPAN;
    private CreditCardType type;
    private String expirationMonth;
    private String expirationYear;
    /**
     * Null means the card was dipped; any other value names how a tapped card's number was
     * captured.
     */
    private PANCaptureMethod panCaptureMethod;

    public void setOnlineMessageKsn(String onlineMessageKsn) {
        this.onlineMessageKsn = onlineMessageKsn;
    }

    public void setEncOnlineMessage(String encOnlineMessage) {
        this.encOnlineMessage = encOnlineMessage;
    }

    public String getMaskedPAN() {
        return maskedPAN;
    }

    public void setMaskedPAN(String maskedPAN) {
        this.maskedPAN = maskedPAN;
    }

    public void setType(CreditCardType type) {
        this.type = type;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public void setPanCaptureMethod(PANCaptureMethod panCaptureMethod) {
        this.panCaptureMethod = panCaptureMethod;
    }
}
