/*
 * Wraps the item token list in a single object, storing and returning the caller's list as given
 * without copying it.
 */
package com.garbevia.bestring.models.cashlessapp;

import java.util.List;

/**
 * One row of the tag details list holding all of the tag's sponsor item tokens.
 */
public class SponsorItemTokenDetails {

    private List<ItemToken> itemTokenList;

    public SponsorItemTokenDetails() {}

    public List<ItemToken> getItemTokenList() {
        return itemTokenList;
    }

    public void setItemTokenList(List<ItemToken> itemTokenList) {
        this.itemTokenList = itemTokenList;
    }
}
