/*
 * Read-only view of one modifier on a downloaded tab item or sub item: the placement and action
 * enums, the base and final prices as BigDecimal, and the trait it refers to by id and name. There
 * are no setters and no constructor that takes values, so the fields are only filled reflectively
 * when the object is deserialized.
 */
package com.garbevia.bestring.models.cloudtabs;

import com.garbevia.bestring.enums.ModifierAction;
import com.garbevia.bestring.enums.ModifierPlacement;

import java.math.BigDecimal;

/**
 * A modifier of an item or sub item of a downloaded cloud tab, as sent by the server.
 */
public class CloudTabItemModifier {

    private long modifierId;
    private ModifierPlacement placement;
    private ModifierAction action;
    private BigDecimal price;
    private long traitId;
    private String traitName;
    private BigDecimal finalPrice;

    public long getModifierId() {
        return modifierId;
    }

    public ModifierPlacement getPlacement() {
        return placement;
    }

    public ModifierAction getAction() {
        return action;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public long getTraitId() {
        return traitId;
    }

    public String getTraitName() {
        return traitName;
    }

    public BigDecimal getFinalPrice() {
        return finalPrice;
    }
}
