/*
 * Holds card details in which the number, cardholder name and expiration parts are stored as
 * ciphertext, while the first six and last four digits are used as stored. Each display method
 * builds a Keyczar Crypter from the app's "keys" resources, decrypts on demand and returns an
 * empty string when decryption fails. getTabName builds on getNameForDisplay and the stored last
 * four digits to form a sortable label.
 */
package com.garbevia.bestring.models;

import android.content.Context;

import com.garbevia.bestring.enums.CreditCardEntryType;
import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.CreditCardUtils;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

/*
 *  Represents basic Credit Card information coming from the Magtek device.
 */
public class CreditCardInfo {

    /**
     * Ciphertext; only getMaskedNumber turns it back into digits, and only for masking.
     */
    private String number;
    private String lastFour;
    private String firstSix;
    /**
     * Both expiration parts are ciphertext, which is why their accessors carry "Encrypted" in the
     * name.
     */
    private String expirationMonth;
    private String expirationYear;
    private String cardholderName;
    private CreditCardType type;
    private CreditCardEntryType entryType;

    public CreditCardInfo() {

    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    public String getFirstSix() {
        return firstSix;
    }

    public void setFirstSix(String firstSix) {
        this.firstSix = firstSix;
    }

    public String getEncryptedExpirationMonth() {
        return expirationMonth;
    }

    public void setEncryptedExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public String getEncryptedExpirationYear() {
        return expirationYear;
    }

    public void setEncryptedExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public CreditCardType getType() {
        return type;
    }

    public void setType(CreditCardType type) {
        this.type = type;
    }

    public CreditCardEntryType getEntryType() {
        return entryType;
    }

    public void setEntryType(CreditCardEntryType entryType) {
        this.entryType = entryType;
    }

    /**
     * Creates a new reader and crypter on every call, then masks the decrypted number; any
     * KeyczarException yields an empty string rather than an error.
     */
    public String getMaskedNumber(Context context) {

        try {
            AndroidKeyczarReader reader = new AndroidKeyczarReader(context.getResources(), "keys");
            Crypter crypter = new Crypter(reader);
            final String decryptedNumber = crypter.decrypt(this.number);

            return CreditCardUtils.maskCreditCardNumber(decryptedNumber);
        } catch (KeyczarException keyczarException) {
            return "";
        }
    }

    /**
     * Returns the decrypted cardholder name, or an empty string if decryption fails, which
     * getTabName then relies on.
     */
    public String getNameForDisplay(final Context context) {
        try {
            final AndroidKeyczarReader reader = new AndroidKeyczarReader(context.getResources(), "keys");
            final Crypter crypter = new Crypter(reader);
            final String decryptedName = crypter.decrypt(this.cardholderName);

            return decryptedName;
        } catch (KeyczarException keyczarException) {
            return "";
        }
    }

    /**
     * Joins the decrypted parts with a slash, for example "04" and "27" give "04/27"; if either
     * part fails, the whole result is empty.
     */
    public String getExpirationForDisplay(final Context context) {
        String expiration = "";

        try {
            final AndroidKeyczarReader reader = new AndroidKeyczarReader(context.getResources(), "keys");
            final Crypter crypter = new Crypter(reader);
            final String decryptedMonth = crypter.decrypt(this.expirationMonth);
            final String decryptedYear = crypter.decrypt(this.expirationYear);
            expiration = decryptedMonth + "/" + decryptedYear;
        } catch (KeyczarException keyczarException) {
            expiration = "";
        }

        return expiration;
    }

    /**
     * Moves the first word to the end after a comma, then appends the last four digits, for
     * example "AAA BBB CCC" with 1234 gives "BBB CCC, AAA - 1234".
     */
    public String getTabName(final Context context) {
        String cardholderName = getNameForDisplay(context);
        int firstSpaceInName = cardholderName.indexOf(" ");

        String finalName = cardholderName;
        // A name without a space is kept whole; an empty name from a failed decryption leaves only
        // " - " plus the last four digits.
        if (firstSpaceInName != -1) {
            finalName = cardholderName.substring(firstSpaceInName + 1, cardholderName.length()) +
                    ", " + cardholderName.substring(0, firstSpaceInName);
        }

        // A null lastFour would be appended as the text "null".
        finalName += " - " + getLastFour();

        return  finalName;
    }
}
