package com.garbevia.bestring.models.cloudtabs;

import com.garbevia.bestring.models.CreditCardInfo;
import com.garbevia.bestring.models.EMVData;
import com.garbevia.bestring.models.EmvSwipeData;
import com.garbevia.bestring.models.OpenLoopInformation;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.OrderPaymentAnywhereCommerce;
import com.garbevia.bestring.models.OrderPaymentCreditCard;
import com.garbevia.bestring.models.OrderPaymentEMV;
import com.garbevia.bestring.models.OrderPaymentOpenLoop;

/**
 * Class CloudTabPayment. This contains the data for the Order payment.
 */
public class CloudTabPayment extends OrderPayment {
    /** Field id. */
    private long id;

    /** EMVSwipe data. */
    private EmvSwipeData emvSwipeData;

    /** EMV data. */
    private EMVData emvData;

    /** Field creditCardInfo. CreditCard Information used for CREDITCARD payment. */
    private CreditCardInfo creditCardInfo;

    /** OpenLoop information used for OPENLOOP payment. */
    private OpenLoopInformation openLoopInformation;

    /**
     * Cloud tab payments are always sent in real time; both constructors set REAL_TIME.
     */
    public CloudTabPayment() {
        setSendType(Order.SendType.REAL_TIME);
    }

    /**
     * Copies the shared payment fields from any OrderPayment. The id is not copied and stays 0
     * until set.
     */
    public CloudTabPayment(OrderPayment orderPayment) {
        setSendType(Order.SendType.REAL_TIME);

        setAmount(orderPayment.getAmount());
        setTip(orderPayment.getTip());
        setAmountBeforeTip(orderPayment.getAmountBeforeTip());
        setSurchargeAmount(orderPayment.getSurchargeAmount());
        setSurchargePercentage(orderPayment.getSurchargePercentage());
        setChangeDue(orderPayment.getChangeDue());
        setEmail(orderPayment.getEmail());
        setSignature(orderPayment.getSignature());
        setType(orderPayment.getType());
        setCoinRoundedAmount(orderPayment.getCoinRoundedAmount());
        setCoinRoundingType(orderPayment.getCoinRoundingType());

        // Only the first matching check applies, in this order, so a type that passes an earlier
        // check never gets a later field set. Any other payment subtype leaves card info, swipe
        // data, EMV data and open loop information all null.
        if (orderPayment instanceof OrderPaymentCreditCard) {
            OrderPaymentCreditCard creditCardPayment = ((OrderPaymentCreditCard) orderPayment);
            setCreditCardInfo(creditCardPayment.getCreditCardInfo());
        }
        else if (orderPayment instanceof OrderPaymentAnywhereCommerce) {
            OrderPaymentAnywhereCommerce anywhereCommercePayment = ((OrderPaymentAnywhereCommerce) orderPayment);
            setEmvSwipeData(anywhereCommercePayment.getEmvSwipeData());
        }
        else if (orderPayment instanceof OrderPaymentEMV) {
            OrderPaymentEMV emvPayment = ((OrderPaymentEMV) orderPayment);
            setEmvData(emvPayment.getEmvData());
        }
        else if (orderPayment instanceof OrderPaymentOpenLoop) {
            OrderPaymentOpenLoop openLoopPayment = ((OrderPaymentOpenLoop) orderPayment);
            setOpenLoopInformation(openLoopPayment.getOpenLoopInformation());
        }

    }

    /**
     * Gets id.
     *
     * @return value of id
     */
    public long getId() {
        return id;
    }

    /**
     * Sets new id.
     *
     * @param id New value of id.
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Getter for EMVSwipe data.
     *
     * @return EMVSwipe data
     */
    public EmvSwipeData getEmvSwipeData() {
        return emvSwipeData;
    }

    /**
     * Setter for EMVSwipe data
     *
     * @param emvSwipeData new EMVSwipe data.
     */
    public void setEmvSwipeData(EmvSwipeData emvSwipeData) {
        this.emvSwipeData = emvSwipeData;
    }

    /**
     * Getter for EMV data.
     *
     * @return EMV data
     */
    public EMVData getEmvData() {
        return emvData;
    }

    /**
     * Setter for EMV data.
     *
     * @param emvData new EMV data.
     */
    public void setEmvData(EMVData emvData) {
        this.emvData = emvData;
    }

    /**
     * Gets creditCardInfo.
     *
     * @return value of creditCardInfo
     */
    public CreditCardInfo getCreditCardInfo() {
        return creditCardInfo;
    }

    /**
     * Sets new creditCardInfo.
     *
     * @param creditCardInfo New value of creditCardInfo.
     */
    public void setCreditCardInfo(CreditCardInfo creditCardInfo) {
        this.creditCardInfo = creditCardInfo;
    }

    /**
     * Gets openLoopInformation.
     *
     * @return value of openLoopInformation
     */
    public OpenLoopInformation getOpenLoopInformation() {
        return openLoopInformation;
    }

    /**
     * Sets new openLoopInformation.
     *
     * @param openLoopInformation New value of openLoopInformation.
     */
    public void setOpenLoopInformation(OpenLoopInformation openLoopInformation) {
        this.openLoopInformation = openLoopInformation;
    }
}
