/*
 * Holds one swiped card as read by the reader, built from its decode map. The Map constructor
 * copies each reader key into the field of the same name, derives month and year from expiryDate
 * and the card type from the masked PAN; getTabName turns the stored name into reading order. The
 * empty constructor leaves every field null except cardholderName, which starts as an empty
 * string; setCardholderName must not be given null, as getTabName calls trim on it.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.utils.CreditCardUtils;

import java.util.Map;

/**
 * A magnetic-stripe read from the card reader. The fields take the reader's key names, so the
 * encrypted tracks and KSN go to the server as read. expiryDate is "yymm"; the cardholder name is
 * "LAST/FIRST" and is never null.
 */
public class EmvSwipeData {

    private String maskedPAN;
    private String cardholderName = "";
    private String expiryDate;
    private String expiryMonth;
    private String expiryYear;
    private String serviceCode;
    private CreditCardType type;
    /**
     * Not set from the decode map; only the setters fill them.
     */
    private String firstName;
    private String lastName;

    /**
     * Reader fields copied verbatim; a key missing from the map leaves its field null.
     */
    private String formatID;
    private String ksn;
    private String encTrack1;
    private String encTrack2;
    private String encTrack3;
    private String encTracks;
    private String partialTrack;
    private String trackEncoding;
    private String track1Length;
    private String track2Length;
    private String track3Length;

    public EmvSwipeData() {
    }

    /**
     * Copies the reader's decode data. For example, expiryDate "2607" gives month "07" and year
     * "26", and the type comes from the first digits of the masked PAN.
     */
    public EmvSwipeData(Map<String, String> decodeData) {
        maskedPAN = decodeData.get("maskedPAN");
        String name = decodeData.get("cardholderName");
        // Defaults to empty so getTabName can trim without a null check.
        cardholderName = name == null ? "" : name;
        expiryDate = decodeData.get("expiryDate");
        // Shorter or null dates leave month and year null; a longer date uses only its first four
        // characters, e.g. "260799" still gives "07" and "26".
        if (expiryDate != null && expiryDate.length() >= 4) {
            expiryMonth = expiryDate.substring(2, 4);
            expiryYear = expiryDate.substring(0, 2);
        }
        serviceCode = decodeData.get("serviceCode");
        type = CreditCardUtils.getCreditCardType(maskedPAN);

        formatID = decodeData.get("formatID");
        ksn = decodeData.get("ksn");
        encTrack1 = decodeData.get("encTrack1");
        encTrack2 = decodeData.get("encTrack2");
        encTrack3 = decodeData.get("encTrack3");
        encTracks = decodeData.get("encTracks");
        partialTrack = decodeData.get("partialTrack");
        trackEncoding = decodeData.get("trackEncoding");
        track1Length = decodeData.get("track1Length");
        track2Length = decodeData.get("track2Length");
        track3Length = decodeData.get("track3Length");
    }

    public String getMaskedPAN() {
        return maskedPAN;
    }

    public void setMaskedPAN(String maskedPAN) {
        this.maskedPAN = maskedPAN;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public CreditCardType getType() {
        return type;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * The cardholder name in reading order: "DOE/JOHN " gives "JOHN DOE". A name without a slash
     * is only trimmed.
     */
    public String getTabName() {
        // An empty name has no slash and comes back as "".
        String name = cardholderName.trim();
        // Only the first slash splits: "A/B/C" gives "B/C A".
        int index = name.indexOf("/");
        if (index < 0) {
            return name;
        }
        // Each part is trimmed and the result trimmed again, so "/JOHN" gives "JOHN", not "JOHN "
        // with a trailing space.
        return (name.substring(index + 1).trim() + " " + name.substring(0, index).trim()).trim();
    }
}
