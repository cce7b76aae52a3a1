/*
 * Models one modifier on a menu item, made of an action, a trait, a placement and an added price.
 * It renders itself as text and can pass between Android components as a Parcelable. Pricing and
 * display read the current menu's tax type and the cart's currency from the ShoppingCart
 * singleton, so a menu must be loaded before getAdjustedPrice or toString is called. Ordering and
 * equality rest only on the id from BaseModel.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.ModifierAction;
import com.garbevia.bestring.enums.ModifierPlacement;
import com.garbevia.bestring.enums.TaxType;
import com.garbevia.bestring.utils.Constants;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;

public class Modifier extends BaseModel
        implements CharSequence, Parcelable, Comparable<Modifier> {

    private long menuId;

    private long traitId;

    private Trait trait;

    private ModifierAction action;

    private BigDecimal price;

    private ModifierPlacement placement;

    private boolean checked;

    public Modifier() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, because a Parcel has no field names and one
     * mismatch misreads every later value.
     */
    public Modifier(Parcel in) {
        setId(in.readLong());
        this.menuId = in.readLong();
        this.trait = in.readParcelable(Trait.class.getClassLoader());
        this.action = (ModifierAction) in.readSerializable();
        this.price = (BigDecimal) in.readSerializable();
        this.placement = (ModifierPlacement) in.readSerializable();
        // The boolean is stored as an int, and any nonzero value reads back as true.
        this.checked = in.readInt() != 0;
    }

    public long getMenuId() {
        return menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public long getTraitId() {
        return traitId;
    }

    public void setTraitId(long traitId) {
        this.traitId = traitId;
    }

    public Trait getTrait() {
        return trait;
    }

    public void setTrait(Trait trait) {
        this.trait = trait;
    }

    public ModifierAction getAction() {
        return action;
    }

    public void setAction(ModifierAction action) {
        this.action = action;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public ModifierPlacement getPlacement() {
        return placement;
    }

    public void setPlacement(ModifierPlacement placement) {
        this.placement = placement;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * For a tax-inclusive menu, the stored price already contains tax at taxRate percent, so it is
     * scaled by 100/(100+taxRate) to six decimals, rounding half up. For example, a price of 11.00
     * with a taxRate of 10 gives 1100/110 = 10.000000. Otherwise the stored price object is
     * returned unchanged. A taxRate of -100 makes the divisor zero and throws ArithmeticException.
     */
    public BigDecimal getAdjustedPrice(double taxRate) {
        if (ShoppingCart.getInstance().getMenu().getMenuTaxType() == TaxType.INCLUSIVE) { // tax inclusive
            BigDecimal taxableAmount = Constants.BIG_DECIMAL_HUNDRED.add(BigDecimal.valueOf(taxRate));
            return price.multiply(Constants.BIG_DECIMAL_HUNDRED).divide(taxableAmount, 6, BigDecimal.ROUND_HALF_UP);
        } else { // tax exclusive
            return price;
        }
    }

    @Override
    public String toString() {
        String priceForDisplay = "";
        // Only a positive price adds " +" and an amount in the cart's currency; a zero or negative
        // price shows the description alone.
        if (price.compareTo(BigDecimal.ZERO) > 0) {
            priceForDisplay = " +"
                    + DisplayPriceFormatter.format(price, ShoppingCart.getInstance().getShoppingCartCurrency());
        }

        return toDescriptionString() + priceForDisplay;
    }

    public String toDescriptionString() {
        // The three texts are joined with no separator, so any spacing comes from the strings they
        // return.
        return action.getText() + trait.getName() + placement.getText();
    }

    @Override
    public int length() {
        // length, charAt and subSequence each rebuild the full string, so they stay consistent
        // with toString but redo the price formatting on every call.
        return toString().length();
    }

    @Override
    public char charAt(int index) {
        return toString().charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return toString().subSequence(start, end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeLong(this.menuId);
        dest.writeParcelable(this.trait, flags);
        dest.writeSerializable(this.action);
        dest.writeSerializable(this.price);
        dest.writeSerializable(this.placement);
        dest.writeInt(this.checked ? 1 : 0);
    }

    public static final Parcelable.Creator<Modifier> CREATOR = new Parcelable.Creator<Modifier>() {
        public Modifier createFromParcel(Parcel source) {
            return new Modifier(source);
        }

        public Modifier[] newArray(int size) {
            return new Modifier[size];
        }
    };

    @Override
    public int compareTo(Modifier another) {
        // Sorts by id in ascending order. Long.compare avoids the overflow that subtracting two
        // ids could cause.
        return Long.compare(this.getId(), another.getId());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means a subclass never equals a Modifier, and only ids are compared,
        // never price, trait or checked state.
        if (o == null || getClass() != o.getClass()) return false;

        Modifier modifier = (Modifier) o;

        return getId() == modifier.getId();
    }

}
