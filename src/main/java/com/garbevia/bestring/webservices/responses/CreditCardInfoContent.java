/*
 * Gson-filled page read only through getters; a key the reply leaves out stays null, and nothing
 * here decrypts the card digits.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.CreditCard;

import java.util.List;

/**
 * One page of credit cards changed since the last update, and the new last update marker. First
 * six and last four digits come encrypted.
 */
public class CreditCardInfoContent {

    private List<CreditCard> creditCards;
    private String lastUpdate;

    public List<CreditCard> getCreditCards() {
        return creditCards;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }
}
