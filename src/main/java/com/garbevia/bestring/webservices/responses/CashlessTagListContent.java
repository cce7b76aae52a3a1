/*
 * Gson-filled payload read only through getters; a key the reply leaves out stays null, so both
 * the list and the marker can be null.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.cashless.CashlessTag;

import java.util.List;

/**
 * One page of cashless tags changed since the last update, and the new last update marker.
 */
public class CashlessTagListContent {

    private List<CashlessTag> cashlessTagList;
    private String lastUpdate;

    public List<CashlessTag> getCashlessTagList() {
        return cashlessTagList;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }
}
