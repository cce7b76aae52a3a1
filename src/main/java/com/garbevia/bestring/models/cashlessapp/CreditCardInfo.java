/*
 * Holder for a card typed in at registration: the encrypted number and expiry month and year, the
 * first six and last four digits, the cardholder's names, the card brand and how the card was
 * entered. Only lastFour can be read back through a getter, so every other value is seen only by
 * code that reads the fields directly, such as a serializer.
 */
package com.garbevia.bestring.models.cashlessapp;

import com.garbevia.bestring.enums.CreditCardEntryType;
import com.garbevia.bestring.enums.CreditCardType;

/**
 * Card typed in for an open loop registration. The number and the expiration date are Keyczar
 * ciphertext; the names are plain text.
 */
public class CreditCardInfo {

    private String encryptedNumber;
    /**
     * This is the only field with a getter; every other value is set through its setter and
     * reached only at field level.
     */
    private String lastFour;
    private String firstSix;
    private String encryptedExpirationMonth;
    private String encryptedExpirationYear;
    private String firstName;
    private String lastName;
    private CreditCardType type;
    private CreditCardEntryType entryType;

    public CreditCardInfo() {}

    public void setEncryptedNumber(String encryptedNumber) {
        this.encryptedNumber = encryptedNumber;
    }

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    public void setFirstSix(String firstSix) {
        this.firstSix = firstSix;
    }

    public void setEncryptedExpirationMonth(String encryptedExpirationMonth) {
        this.encryptedExpirationMonth = encryptedExpirationMonth;
    }

    public void setEncryptedExpirationYear(String encryptedExpirationYear) {
        this.encryptedExpirationYear = encryptedExpirationYear;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setType(CreditCardType type) {
        this.type = type;
    }

    public void setEntryType(CreditCardEntryType entryType) {
        this.entryType = entryType;
    }
}
