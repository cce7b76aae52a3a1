/*
 * Models a tab for display: its name, status, grand total, item count, icon, local and locked
 * flags, and any attached card payment. It passes between Android components as a Parcelable, and
 * the parcel constructor must read fields in exactly the order writeToParcel writes them. Tabs
 * sort by name through compareTo.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.CloudTabIcon;
import com.garbevia.bestring.enums.TabStatus;

import java.math.BigDecimal;

/*
 *  A POJO to represent the Tabs that will be displayed. 
 */
public class DisplayTab extends BaseModel implements Parcelable, Comparable<DisplayTab>{
    
    private String tabName;
    private TabStatus status;
    private BigDecimal grandTotal;
    private int totalItemsCount;
    private boolean local;
    /**
     * Neither payment field is written to the parcel, so both are null on a tab rebuilt from a
     * Parcel.
     */
    private CreditCardInfo magtekPayment;
    private EmvSwipeData emvPayment;
    private boolean locked;
    private CloudTabIcon icon;
    
    /* Transient fields */
    private transient boolean checked; 
    
    public DisplayTab() {
        
    }
    
    /**
     * Reads in the same order as writeToParcel: id, name, status, total, count, local, locked,
     * icon; the payments and the checked flag keep their defaults.
     */
    protected DisplayTab(final Parcel p) {
        super();
        
        setId(p.readLong());
        this.tabName = p.readString();
        this.status = (TabStatus)p.readSerializable();
        this.grandTotal = (BigDecimal)p.readSerializable();
        this.totalItemsCount = p.readInt();
        // Booleans travel as ints, where 0 means false and any other value means true.
        this.local = (p.readInt() == 0) ? false : true;
        this.locked = (p.readInt() == 0) ? false : true;
        this.icon = (CloudTabIcon)p.readSerializable();
    }
    
    public String getTabName() {
        return tabName;
    }

    public void setTabName(final String tabName) {
        this.tabName = tabName;
    }

    public TabStatus getStatus() {
        return status;
    }

    public void setStatus(final TabStatus status) {
        this.status = status;
    }

    public BigDecimal getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(final BigDecimal grandTotal) {
        this.grandTotal = grandTotal;
    }

    public int getTotalItemsCount() {
        return totalItemsCount;
    }

    public void setTotalItemsCount(final int totalItemsCount) {
        this.totalItemsCount = totalItemsCount;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(final boolean local) {
        this.local = local;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(final boolean locked) {
        this.locked = locked;
    }

    public CloudTabIcon getIcon() {
        return icon;
    }

    public void setIcon(final CloudTabIcon icon) {
        this.icon = icon;
    }

    public CreditCardInfo getMagtekPayment() {
        return magtekPayment;
    }

    public void setMagtekPayment(final CreditCardInfo magtekPayment) {
        this.magtekPayment = magtekPayment;
    }

    public EmvSwipeData getEmvPayment() {
        return emvPayment;
    }

    public void setEmvPayment(EmvSwipeData emvPayment) {
        this.emvPayment = emvPayment;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(final boolean checked) {
        this.checked = checked;
    }
    
    /**
     * Android uses this creator to rebuild tabs and tab arrays from a Parcel.
     */
    public static final Parcelable.Creator<DisplayTab> CREATOR = new Parcelable.Creator<DisplayTab>() {
        @Override
        public DisplayTab createFromParcel(Parcel parcel) {
            return new DisplayTab(parcel);
        }

        @Override
        public DisplayTab[] newArray(int size) {
            return new DisplayTab[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Any change to this order must be mirrored in the Parcel constructor, or later fields are
        // read from the wrong positions.
        parcel.writeLong(this.getId());
        parcel.writeString(this.tabName);
        parcel.writeSerializable(this.status);
        parcel.writeSerializable(this.grandTotal);
        parcel.writeInt(this.totalItemsCount);
        parcel.writeInt(local ? 1 : 0);
        parcel.writeInt(locked ? 1 : 0);
        parcel.writeSerializable(this.icon);
    }
    
    // Copies this tab; the locked and checked flags are not copied.
    public DisplayTab copy() {
        // Payment objects are assigned, not copied, so the copy and the original share the same
        // CreditCardInfo and EmvSwipeData instances.
        DisplayTab displayTab = new DisplayTab();
        displayTab.setId(this.getId());
        displayTab.setTabName(tabName);
        displayTab.setGrandTotal(grandTotal);
        displayTab.setEmvPayment(emvPayment);
        displayTab.setMagtekPayment(magtekPayment);
        displayTab.setStatus(status);
        displayTab.setTotalItemsCount(totalItemsCount);
        displayTab.setLocal(local);
        displayTab.setIcon(icon);
        
        return displayTab;
    }

    @Override
    public int compareTo(DisplayTab displayTab) {
        // Uses case-sensitive String ordering, so "Zed" sorts before "abe"; a null tab name on
        // this tab throws a NullPointerException.
        return this.tabName.compareTo(displayTab.getTabName());
    }
}
