/*
 * Builds a parcelable summary of a finished order from a server Order. The constructor copies the
 * ids, timestamp and grand total, and classifies the order as a regular order, a local tab or a
 * cloud tab. It turns each payment into a HistoricalOrderPayment that keeps only display details:
 * a trimmed cardholder name, the card's last digits, a funds uid, or sponsor details. The full
 * order is also kept as JSON through the inherited order-JSON setter. That constructor never sets
 * status, so status is left to its setter, and the Parcel constructor must read fields in exactly
 * the order writeToParcel writes them.
 */
package com.garbevia.bestring.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.HistoricalOrderType;
import com.garbevia.bestring.enums.OrderStatus;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.cloudtabs.CloudTabPayment;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

/**
 * Represents a single historical order.
 */
public class HistoricalOrder extends BatchedOrder implements Parcelable {

    /**
     * Copied from the order's grand total rather than summed from the payments, so it can differ
     * from their sum, for example when a NO_PAYMENT_NEEDED payment is skipped.
     */
    private BigDecimal total;
    private OrderStatus status;
    private long timestamp;
    private HistoricalOrderType type;
    /**
     * One entry per order payment except NO_PAYMENT_NEEDED ones, kept in the order's own payment
     * sequence.
     */
    private List<HistoricalOrderPayment> payments;

    /**
     * Leaves every field unset, for code that fills the object through setters.
     */
    public HistoricalOrder() {
    }

    /**
     * Creates a historical order from a server order object.
     * @param context The application context.
     * @param order The server order.
     */
    public HistoricalOrder(Context context, Order order) {
        // Copy the order info to this historical order.
        this.setOrderId(order.getOrderId());
        this.setMenuId(order.getMenuId());
        this.setLocationId(order.getLocationId());
        this.timestamp = order.getTimestamp();
        this.total = order.getGrandTotal();

        // Set all payments
        this.payments = new ArrayList<>();
        // A tab order becomes LOCAL or CLOUD by its tab's isLocal flag; any non-tab order is
        // REGULAR.
        if (order.isTab())
            setType(order.getTab().isLocal() ? HistoricalOrderType.LOCAL : HistoricalOrderType.CLOUD);
        else
            setType(HistoricalOrderType.REGULAR);

        // Each payment is mapped on its own; the list starts empty, so an order with no payments
        // yields an empty, non-null list.
        for (OrderPayment orderPayment : order.getPayments()) {
            // Skip no payment needed payments
            if (orderPayment.getType() == TenderType.NO_PAYMENT_NEEDED)
                continue;

            // Fields common to every tender are copied first; the switch below only adds
            // type-specific details, and tender types without a case keep just these.
            HistoricalOrderPayment historicalPayment = new HistoricalOrderPayment();
            historicalPayment.setHistoricalOrderId(order.getOrderId());
            historicalPayment.setType(orderPayment.getType());
            historicalPayment.setAmount(orderPayment.getAmount());
            historicalPayment.setEmail(orderPayment.getEmail());
            historicalPayment.setSignature(orderPayment.getSignature());

            // Fill in the card or account details depending on the type
            switch (orderPayment.getType()) {
                case CREDIT_MANUAL:
                case CREDIT_SWIPE:
                    // Which details apply depends on the runtime subclass; a credit payment of
                    // none of the three handled classes keeps only the common fields.
                    if (orderPayment instanceof OrderPaymentCreditCard) {
                        OrderPaymentCreditCard creditCard = (OrderPaymentCreditCard)orderPayment;
                        try {
                            // Get the decrypted card holder name.
                            Crypter crypter = new Crypter(new AndroidKeyczarReader(context.getResources(), "keys"));
                            // A new Crypter is built from the "keys" resource for each card
                            // payment. The decrypted name keeps everything after the first space,
                            // so "FIRST LAST" becomes "LAST" and "A B C" becomes "B C"; with no
                            // space, or a space at index 0, the name is kept whole.
                            String cardHolderName = crypter.decrypt(creditCard.getCreditCardInfo().getCardholderName());
                            int firstSpaceIndex = cardHolderName.indexOf(" ");
                            if (firstSpaceIndex > 0)
                                cardHolderName = cardHolderName.substring(firstSpaceIndex + 1, cardHolderName.length());

                            historicalPayment.setCreditCardName(cardHolderName);
                        } catch (KeyczarException e) {
                            // On a decryption failure the exception is only reported, the name
                            // stays null, and the last four below are still set.
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        historicalPayment.setCreditCardLastFour(creditCard.getCreditCardInfo().getLastFour());
                    }
                    else if (orderPayment instanceof OrderPaymentAnywhereCommerce) {
                        OrderPaymentAnywhereCommerce anywhereCommerce = (OrderPaymentAnywhereCommerce)orderPayment;

                        String cardHolderName = anywhereCommerce.getEmvSwipeData().getCardholderName();
                        // Swipe names are cut before the first slash, so "LAST/FIRST" becomes
                        // "LAST"; with no slash, or a slash at index 0, the whole string is kept.
                        int firstSeperator = cardHolderName.indexOf("/");
                        if (firstSeperator > 0) {
                            cardHolderName = cardHolderName.substring(0, firstSeperator);
                        }

                        historicalPayment.setCreditCardName(cardHolderName);
                        // The masked PAN is stored as given here, without being cut to four
                        // characters as in the dip and tap branch.
                        historicalPayment.setCreditCardLastFour(anywhereCommerce.getEmvSwipeData().getMaskedPAN());
                    }
                    else if (orderPayment instanceof CloudTabPayment) {
                        // Get the card holder name from either the encrypted card info or the swipe data.
                        CloudTabPayment payment = (CloudTabPayment)orderPayment;
                        // Encrypted card info is used in preference to swipe data when both exist;
                        // if neither is present, nothing card-specific is recorded.
                        if (payment.getCreditCardInfo() != null) {
                            try {
                                // Get the decrypted card holder name.
                                Crypter crypter = new Crypter(new AndroidKeyczarReader(context.getResources(), "keys"));
                                String cardHolderName = crypter.decrypt(payment.getCreditCardInfo().getCardholderName());
                                int firstSpaceIndex = cardHolderName.indexOf(" ");
                                if (firstSpaceIndex > 0)
                                    cardHolderName = cardHolderName.substring(firstSpaceIndex + 1, cardHolderName.length());

                                historicalPayment.setCreditCardName(cardHolderName);
                            } catch (KeyczarException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                            historicalPayment.setCreditCardLastFour(payment.getCreditCardInfo().getLastFour());
                        } else if (payment.getEmvSwipeData() != null) {
                            String cardHolderName = payment.getEmvSwipeData().getCardholderName();
                            int firstSeparator = cardHolderName.indexOf("/");
                            if (firstSeparator > 0) {
                                cardHolderName = cardHolderName.substring(0, firstSeparator);
                            }

                            historicalPayment.setCreditCardName(cardHolderName);
                            historicalPayment.setCreditCardLastFour(payment.getEmvSwipeData().getMaskedPAN());
                        }
                    }
                    break;
                case CREDIT_DIP:
                case CREDIT_TAP:
                    // Get the last four for EMV payments.
                    if (orderPayment instanceof OrderPaymentEMV) {
                        OrderPaymentEMV orderPaymentEMV = (OrderPaymentEMV)orderPayment;
                        String cc = orderPaymentEMV.getEmvData().getMaskedPAN();
                        // Keeps the last four characters of the masked PAN; for a 16-character PAN
                        // this is substring(12, 16). The PAN must have at least four characters or
                        // substring throws.
                        historicalPayment.setCreditCardLastFour(cc.substring(cc.length() - 4, cc.length()));
                    } else if (orderPayment instanceof CloudTabPayment) {
                        CloudTabPayment orderPaymentEMV = (CloudTabPayment)orderPayment;
                        String cc = orderPaymentEMV.getEmvData().getMaskedPAN();
                        historicalPayment.setCreditCardLastFour(cc.substring(cc.length() - 4, cc.length()));
                    }
                    break;
                case PATRON_LOADED_FUNDS:
                    // Patron load funds
                    OrderPaymentPatronLoadedFunds patronLoadedFunds = (OrderPaymentPatronLoadedFunds)orderPayment;
                    // The cast assumes every PATRON_LOADED_FUNDS payment is an
                    // OrderPaymentPatronLoadedFunds; any other class throws ClassCastException and
                    // aborts the whole constructor. The open-loop and sponsor cases below rely on
                    // the same rule.
                    historicalPayment.setUid(patronLoadedFunds.getPatronLoadedFundsInformation().getUid());
                    break;
                case OPEN_LOOP:
                    // Open loop
                    OrderPaymentOpenLoop openLoop = (OrderPaymentOpenLoop)orderPayment;
                    historicalPayment.setUid(openLoop.getOpenLoopInformation().getUid());
                    break;
                case SPONSOR_LOADED_FUNDS:
                    // Sponsor load funds
                    OrderPaymentSponsorLoadedFunds sponsorLoadedFunds = (OrderPaymentSponsorLoadedFunds)orderPayment;
                    historicalPayment.setUid(sponsorLoadedFunds.getSponsorLoadedFundsInformation().getUid());
                    // Only sponsor payments set a sponsor id and name; all others keep id 0 and a
                    // null name.
                    historicalPayment.setSponsorId(sponsorLoadedFunds.getSponsorLoadedFundsInformation().getSponsorId());
                    historicalPayment.setSponsorName(sponsorLoadedFunds.getSponsorLoadedFundsInformation().getSponsorName());
                    break;
                default:
                    break;
            }

            // Add the historical payment to the list of payments.
            this.payments.add(historicalPayment);
        }

        // The whole source order is stored as JSON, serialized with Order as the declared type,
        // next to the summary fields above.
        this.setOrderJson(new GsonBuilder().create().toJson(order, Order.class));
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public List<HistoricalOrderPayment> getPayments() {
        return payments;
    }

    public void setPayments(List<HistoricalOrderPayment> payments) {
        this.payments = payments;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public HistoricalOrderType getType() {
        return type;
    }

    public void setType(HistoricalOrderType type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // No special objects such as file descriptors are flagged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write sequence is the wire format: total, status, payments, timestamp and type,
        // then the inherited order id, JSON, menu id and location id. The Parcel constructor reads
        // them in the same sequence, so any added field must go in at the same spot in both.
        dest.writeSerializable(this.total);
        dest.writeSerializable(this.status);
        // writeList stores each HistoricalOrderPayment through its own Parcelable writer.
        dest.writeList(this.payments);
        dest.writeLong(this.timestamp);
        dest.writeSerializable(this.type);

        dest.writeString(this.getOrderId());
        dest.writeString(this.getOrderJson());
        dest.writeLong(this.getMenuId());
        dest.writeLong(this.getLocationId());
    }

    protected HistoricalOrder(Parcel in) {
        this.total = (BigDecimal) in.readSerializable();
        this.status = (OrderStatus) in.readSerializable();
        // The class loader lets each list entry be rebuilt through HistoricalOrderPayment.CREATOR.
        this.payments = in.readArrayList(HistoricalOrderPayment.class.getClassLoader());
        this.timestamp = in.readLong();
        this.type = (HistoricalOrderType) in.readSerializable();

        this.setOrderId(in.readString());
        this.setOrderJson(in.readString());
        this.setMenuId(in.readLong());
        this.setLocationId(in.readLong());
    }

    /**
     * Factory that Android calls to recreate instances and typed arrays from a Parcel.
     */
    public static final Creator<HistoricalOrder> CREATOR = new Creator<HistoricalOrder>() {
        @Override
        public HistoricalOrder createFromParcel(Parcel source) {
            return new HistoricalOrder(source);
        }

        @Override
        public HistoricalOrder[] newArray(int size) {
            return new HistoricalOrder[size];
        }
    };
}
