package com.garbevia.bestring.models.cashless;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.models.BaseModel;

import java.math.BigDecimal;

/**
 * Pojo that represents {@link PatronLoadedFunds} that is associated with corresponding {@link CashlessTag}
 */
public class PatronLoadedFunds extends BaseModel implements Parcelable {
    /**
     * Contains the unique identifier of the {@link CashlessTag}
     */
    private long cashlessTagId;
    /**
     * Contains the balance of the current {@link PatronLoadedFunds}
     */
    private BigDecimal balance;

    public PatronLoadedFunds() {
    }

    /**
     * Reads id, cashless tag id and balance in the order writeToParcel writes them.
     */
    public PatronLoadedFunds(Parcel in) {
        setId(in.readLong());
        cashlessTagId = in.readLong();
        // A BigDecimal carried as a Serializable keeps both its unscaled value and its scale, so
        // 10.50 reads back as 10.50, not 10.5. A null balance reads back as null.
        balance = (BigDecimal) in.readSerializable();
    }

    /**
     * Gets cashless tag id.
     *
     * @return value of corresponding {@link CashlessTag} id
     */
    public long getCashlessTagId() {
        return cashlessTagId;
    }

    /**
     * Sets cashless tag id.
     *
     * @param cashlessTagId the cashless tag id value to be assigned to the corresponding {@link CashlessTag}
     */
    public void setCashlessTagId(long cashlessTagId) {
        this.cashlessTagId = cashlessTagId;
    }

    /**
     * Gets balance.
     *
     * @return value of corresponding {@link PatronLoadedFunds} balance
     */
    public BigDecimal getBalance() {
        return balance;
    }

    /**
     * Sets balance.
     *
     * @param balance the balance value to be assigned
     */
    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id comes from the base model through getId and is restored with setId on the reading
        // side.
        dest.writeLong(getId());
        dest.writeLong(cashlessTagId);
        dest.writeSerializable(balance);
    }

    public static final Parcelable.Creator<PatronLoadedFunds> CREATOR = new Parcelable.Creator<PatronLoadedFunds>() {
        @Override
        public PatronLoadedFunds createFromParcel(Parcel in) {
            return new PatronLoadedFunds(in);
        }

        @Override
        public PatronLoadedFunds[] newArray(int size) {
            return new PatronLoadedFunds[size];
        }
    };
}
