package com.garbevia.bestring.utils;

import android.content.Context;
import android.util.Log;

import com.garbevia.bestring.daos.CreditCardDao;
import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.enums.CreditCardValidationResult;
import com.garbevia.bestring.models.CreditCard;
import com.garbevia.bestring.models.CreditCardInfo;
import com.garbevia.bestring.models.EmvSwipeData;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.cloudtabs.CloudTabToPay;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

/**
 * Static helpers for card number, expiry and service-code checks, stored-card lookup, and
 * surcharge and grand-total arithmetic.
 */
public class CreditCardUtils {

    private static final String TAG = CreditCardUtils.class.getName();

    // List test credit cards that should be rejected even if they comply with the digit distribution
    private static final String TEST_CREDIT_CARDS_LIST[] = new String[]{
            "378282246310005", // Test credit card number
            "371449635398431", // Test credit card number
            "378734493671000", // Test credit card number
            "6011111111111117", // Test credit card number
            "6011000990139424", // Test credit card number
            "5555555555554444", // Test credit card number
            "5105105105105100", // Test credit card number
            "4111111111111111", // Test credit card number
            "4012888888881881", // Test credit card number
            "4242424242424242"  // Test credit card number
    };

    /**
     * Validate a credit card number.
     * <p>
     * The credit card number is valid if:
     * <ul>
     * <li>Is of type {@link CreditCardType#MASTER_CARD}, {@link CreditCardType#VISA},
     * {@link CreditCardType#AMERICAN_EXPRESS} or {@link CreditCardType#DISCOVER}.</li>
     * <li>Numbers must also pass the Luhn algorithm.</li>
     * <li>Is not one of the test credit card numbers.</li>
     * </ul>
     *
     * @param number to validate.
     * @return whether or not the number is valid.
     */
    public static boolean isNumberValid(String number) {

        // A null number throws from matches() instead of returning false.
        boolean valid = false;

        // check if contains only numbers
        if (number.matches("[0-9]+")) {

            // Returns UNKNOWN for fewer than 6 digits, so short numbers fail the type check below.
            CreditCardType cardType = getCreditCardType(number);

            // Checks run in this order and all must pass. Length is checked against the detected
            // type, so a Luhn-valid number can still fail on length.
            if (checkLuhn(number)
                    && cardType != CreditCardType.UNKNOWN
                    && isLengthValid(number.length(), cardType)
                    && !isTestCreditCard(number)) {
                valid = true;
            }
        }

        return valid;
    }

    /**
     * Get credit card type from number. The type returned may be:
     * <ul>
     * <li>{@link CreditCardType#MASTER_CARD}.</li>
     * <li>{@link CreditCardType#VISA}.</li>
     * <li>{@link CreditCardType#AMERICAN_EXPRESS}.</li>
     * <li>{@link CreditCardType#DISCOVER}.</li>
     * <li>{@link CreditCardType#UNKNOWN}.</li>
     * </ul>
     *
     * @param number the number to get the type for.
     * @return the credit card type.
     */
    public static CreditCardType getCreditCardType(String number) {

        CreditCardType cardType = CreditCardType.UNKNOWN;

        // Validate some common sense tests
        if (number == null || number.length() < 6) {
            // This early return keeps the substring(0, 6) calls below from throwing on short
            // input.
            return cardType;
        }

        // Extract the different parts once
        int digit1 = Integer.valueOf(number.substring(0, 1));
        int digits1and2 = Integer.valueOf(number.substring(0, 2));
        int digits1to3 = Integer.valueOf(number.substring(0, 3));
        int digits1to4 = Integer.valueOf(number.substring(0, 4));
        int digits1to6 = Integer.valueOf(number.substring(0, 6));

        // Only the first digit picks the branch. Visa has no further prefix check, so any number
        // starting with 4 is VISA.
        switch (digit1) {
            case 2: // MasterCard
                cardType = isMasterCardFromDigits1to6(digits1to6) ? CreditCardType.MASTER_CARD : CreditCardType.UNKNOWN;
                break;
            case 3: // American Express
                cardType = isAmericanExpressCardFromDigits1and2(digits1and2) ? CreditCardType.AMERICAN_EXPRESS : CreditCardType.UNKNOWN;
                break;
            case 4: // Visa
                cardType = CreditCardType.VISA;
                break;
            case 5: // MasterCard
                cardType = isMasterCardFromDigits1and2(digits1and2) ? CreditCardType.MASTER_CARD : CreditCardType.UNKNOWN;
                break;
            case 6: // Discover
                cardType = isDiscoverCardFromDigits1to6(digits1to3, digits1to4, digits1to6, digits1and2) ? CreditCardType.DISCOVER : CreditCardType.UNKNOWN;
                break;
            default:
                cardType = CreditCardType.UNKNOWN;
                break;
        }

        return cardType;
    }

    /**
     * True for 622126-622925, 644-649, 6011, or any 65 prefix. The ranges are inclusive.
     */
    private static boolean isDiscoverCardFromDigits1to6(int digits1to3, int digits1to4, int digits1to6, int digits1and2) {
        return digits1to6 >= 622126 && digits1to6 <= 622925
                || digits1to3 >= 644 && digits1to3 <= 649
                || digits1to4 == 6011
                || digits1and2 == 65;
    }

    private static boolean isMasterCardFromDigits1to6(int digits1to6) {
        // Inclusive range. 222100 and 272099 are both MasterCard, and 272100 is not.
        return digits1to6 >= 222100 && digits1to6 <= 272099;
    }

    private static boolean isMasterCardFromDigits1and2(int digits1and2) {
        // Inclusive, so prefixes 50 through 55 all count as MasterCard.
        return digits1and2 >= 50 && digits1and2 <= 55;
    }

    private static boolean isAmericanExpressCardFromDigits1and2(int digits1and2) {
        return digits1and2 == 34 || digits1and2 == 37;
    }

    /**
     * Checks number with Luhn algorithm.
     *
     * @param cardNo credit card number.
     * @return whether or not the check was successful.
     */
    static boolean checkLuhn(String cardNo) {

        // Character.getNumericValue does not reject non-digits. isNumberValid filters to [0-9]+
        // before calling this.
        char[] digits = cardNo.toCharArray();
        int[] integerDigits = new int[digits.length];

        for (int i = 0; i < digits.length; i++) {
            integerDigits[i] = Character.getNumericValue(digits[i]);
        }

        return checkLuhn(integerDigits);
    }

    /**
     * @see CreditCardUtils#checkLuhn(String)
     */
    private static boolean checkLuhn(int[] digits) {

        int sum = 0;
        int length = digits.length;

        // Worked example: for "79927398713" the undoubled digits sum to 42 and the doubled ones to
        // 28, giving 70, which is valid.
        for (int i = 0; i < length; i++) {

            // get digits in reverse order
            int digit = digits[length - i - 1];

            // every 2nd number multiply with 2
            if (i % 2 == 1) {
                digit *= 2;
            }

            // For doubled values 10 to 18, subtracting 9 equals adding the two digits: 16 becomes
            // 7.
            sum += digit > 9 ? digit - 9 : digit;
        }

        return sum % 10 == 0;
    }

    /**
     * @param expirationDate string in format yymm to validate.
     * @return whether or not the expiration date is valid.
     * @see CreditCardUtils#isExpirationDateValid(String, String)
     */
    public static CreditCardValidationResult isExpirationDateValid(String expirationDate) {

        // Null or any length other than 4 is malformed without parsing.
        CreditCardValidationResult result = CreditCardValidationResult.MALFORMED_EXPIRATION_DATE;

        if (expirationDate != null &&
                expirationDate.length() == 4) {

            // Format is yymm. For example, "2607" gives year "26" and month "07".
            String month = expirationDate.substring(2, 4);
            String year = expirationDate.substring(0, 2);

            result = isExpirationDateValid(month, year);
        }

        return result;
    }

    /**
     * @param month for the format 01.
     * @param year  for the format 16.
     * @return whether or not the expiration date is valid.
     */
    public static CreditCardValidationResult isExpirationDateValid(String month, String year) {

        // Integer.valueOf throws NumberFormatException for null or non-numeric text. The catch
        // below turns this into MALFORMED_EXPIRATION_DATE.
        CreditCardValidationResult result = CreditCardValidationResult.VALID;

        try {
            int intMonth = Integer.valueOf(month);
            int intYear = Integer.valueOf(year);

            // Verify month
            if (intMonth < 1 || intMonth > 12) {
                result = CreditCardValidationResult.MALFORMED_EXPIRATION_DATE;
            } else {

                // If the year is 2 digits then add 2000
                if (intYear < 100) {
                    // "26" becomes 2026. Four-digit years pass unchanged.
                    intYear += 2000;
                }

                // Get the calendar
                Calendar calendar = Calendar.getInstance();
                // Get the current year
                int currentYear = calendar.get(Calendar.YEAR);
                // Get the current month (counting starting on zero)
                int currentMonth = calendar.get(Calendar.MONTH);
                // Increment the current month in +1
                currentMonth++;
                // Get the current day
                int today = calendar.get(Calendar.DAY_OF_MONTH);
                int lastDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                // A card expiring in the current month is VALID only until the day before the
                // month's last day. On the last day it is EXPIRED. The dates come from the
                // device's default calendar and time zone.
                if (intYear > currentYear ||
                        intYear == currentYear && intMonth > currentMonth ||
                        intYear == currentYear && intMonth == currentMonth && (today < lastDayOfMonth)) {
                    result = CreditCardValidationResult.VALID;
                } else {
                    result = CreditCardValidationResult.EXPIRED;
                }
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "Unable to convert expiration date to int. Month: " + month + " and Year:" + year, e);
            result = CreditCardValidationResult.MALFORMED_EXPIRATION_DATE;
        }

        return result;
    }

    /**
     * Checks the three digits in order, and the first rule that matches decides the result. A null
     * code throws from matches().
     */
    public static CreditCardValidationResult validateServiceCode(String serviceCode) {

        if (serviceCode.matches("[0-9]{3}")) {

            String digit1 = serviceCode.substring(0, 1);
            String digit2 = serviceCode.substring(1, 2);
            String digit3 = serviceCode.substring(2, 3);

            // First digits 1, 2, 5, 6 and 7 fall through to the next check.
            switch (digit1) {
                case "0":
                case "3":
                case "4":
                case "8":
                    return CreditCardValidationResult.INVALID_CARD;
                case "9":
                    return CreditCardValidationResult.TEST_CARD;
            }

            // Second digit 0 falls through. 2 and 4 mark online-only cards.
            switch (digit2) {
                case "1":
                case "3":
                case "5":
                case "6":
                case "7":
                case "8":
                case "9":
                    return CreditCardValidationResult.INVALID_CARD;
                case "2":
                case "4":
                    return CreditCardValidationResult.ONLINE_ONLY_CARD;
            }

            // Third digits 1, 2, 6 and 7 fall through to VALID. For example, "201" is VALID and
            // "205" is PIN_REQUIRED.
            switch (digit3) {
                case "0":
                case "5":
                    return CreditCardValidationResult.PIN_REQUIRED;
                case "3":
                    return CreditCardValidationResult.ATM_CARD;
                case "4":
                    return CreditCardValidationResult.CASH_ONLY_CARD;
                case "8":
                case "9":
                    return CreditCardValidationResult.INVALID_CARD;
            }

            return CreditCardValidationResult.VALID;
        }

        return CreditCardValidationResult.MALFORMED_SERVICE_CODE;
    }

    /**
     * Calls all the validating methods for Credit card. The method performs the validations in the following order:
     *
     * <ul>
     *     <li>Validates that the Credit card is of a type one of the pre defined types {@link CreditCardType}.</li>
     *     <li>Validates that the expiration date is valid. For the details look the corresponding method: {@link CreditCardUtils#isExpirationDateValid(String)}.</li>
     *     <li>Validates that the service code is valid. For the details look the corresponding method: {@link CreditCardUtils#validateServiceCode(String)}.</li>
     * </ul>
     *
     * The first validation that fails determines the result.
     *
     * @param creditCard is the parsed Credit card data.
     * @return the validation result, {@link CreditCardValidationResult#VALID} if all validations pass.
     */
    public static CreditCardValidationResult validateWalkerC2XData(EmvSwipeData creditCard) {

        // Credit card type validation
        if (getCreditCardType(creditCard.getMaskedPAN()) == CreditCardType.UNKNOWN) {
            return CreditCardValidationResult.UNKNOWN_TYPE;
        }

        // Credit card expiration date validation
        CreditCardValidationResult result = isExpirationDateValid(creditCard.getExpiryDate());
        if (result != CreditCardValidationResult.VALID) {
            return result;
        }

        // Service code validation
        return validateServiceCode(creditCard.getServiceCode());
    }

    /**
     * @param creditCardNumber unmasked, but valid credit card number.
     * @return a masked representation of the supplied credit card number.
     */
    public static String maskCreditCardNumber(String creditCardNumber) {

        // Example: "1234567890123456" becomes "XXXXXXXXXXXX3456". Input shorter than 4 characters
        // throws, and exactly 4 is returned unchanged.
        String result = "";

        for (int i = 0; i < creditCardNumber.length() - 4; i++) {
            result += "X";
        }

        result += creditCardNumber.substring(creditCardNumber.length() - 4, creditCardNumber.length());

        return result;
    }

    /**
     * @param length   of the credit card to validate.
     * @param cardType the card type.
     * @return whether or not the length is valid for the card type.
     */
    static boolean isLengthValid(int length, CreditCardType cardType) {

        boolean valid = false;

        // Allowed lengths: AMERICAN_EXPRESS 15, MASTER_CARD 16, VISA 13 or 16, DISCOVER 16 or 19.
        // Any other type is never valid.
        switch (cardType) {
            case AMERICAN_EXPRESS:
                if (length == 15) {
                    valid = true;
                }
                break;
            case MASTER_CARD:
                if (length == 16) {
                    valid = true;
                }
                break;
            case VISA:
                if (length == 13 || length == 16) {
                    valid = true;
                }
                break;
            case DISCOVER:
                if (length == 16 || length == 19) {
                    valid = true;
                }
                break;
            default:
                valid = false;
        }

        return valid;
    }

    /**
     * @param cardNumber number to check if it's a test card.
     * @return whether or not the card number is a test card number rather than a real one.
     */
    static boolean isTestCreditCard(String cardNumber) {

        boolean result;
        // Exact string match, so only the plain digit form matches. isNumberValid passes digits
        // only.
        List<String> creditCardList = Arrays.asList(TEST_CREDIT_CARDS_LIST);
        result = creditCardList.contains(cardNumber);
        return result;
    }

    public static CreditCard findCreditCard(Context context, long locationGroupId, EmvSwipeData creditCardData) {
        final CreditCard searchCreditCard = new CreditCard();
        searchCreditCard.setLocationGroupId(locationGroupId);
        // The masked PAN must be at least 6 characters. The first six and last four are taken from
        // it.
        String lastFour = creditCardData.getMaskedPAN();
        lastFour = lastFour.substring(lastFour.length() - 4, lastFour.length());
        searchCreditCard.setLastFour(lastFour);
        searchCreditCard.setFirstSix(creditCardData.getMaskedPAN().substring(0, 6));
        searchCreditCard.setExpiryMonth(creditCardData.getExpiryMonth());
        searchCreditCard.setExpiryYear(creditCardData.getExpiryYear());

        CreditCardDao creditCardDao = new CreditCardDao(context);
        // The match uses location group, first six, last four, and expiry month and year.
        CreditCard alreadyStoredCreditCard = creditCardDao.findOneByExample(searchCreditCard);
        return alreadyStoredCreditCard;
    }

    public static CreditCard findCreditCard(Context context, long locationGroupId, CreditCardInfo info) {
        CreditCard searchCreditCard = new CreditCard();
        searchCreditCard.setLocationGroupId(locationGroupId);
        searchCreditCard.setLastFour(info.getLastFour());
        searchCreditCard.setFirstSix(info.getFirstSix());
        // If decryption fails, the search still runs with the expiry fields not set by this
        // method.
        try {
            final Crypter crypter = new Crypter(new AndroidKeyczarReader(context.getResources(), "keys"));
            searchCreditCard.setExpiryMonth(crypter.decrypt(info.getEncryptedExpirationMonth()));
            searchCreditCard.setExpiryYear(crypter.decrypt(info.getEncryptedExpirationYear()));
        } catch (KeyczarException e) {
            Log.wtf(TAG, "Unable to decrypt expiry date", e);
        }

        CreditCardDao creditCardDao = new CreditCardDao(context);
        CreditCard alreadyStoredCreditCard = creditCardDao.findOneByExample(searchCreditCard);
        return alreadyStoredCreditCard;
    }

    public static void calculateSurcharge(OrderPayment payment) {
        final double surchargePercentage = payment.getSurchargePercentage();
        // A zero or negative percentage leaves both the amount and the surcharge amount untouched.
        if (surchargePercentage > 0) {
            // valueOf goes through Double.toString, so 3.5 stays exactly 3.5 rather than its
            // binary expansion.
            final BigDecimal percentage = BigDecimal.valueOf(surchargePercentage);
            final BigDecimal grandTotalBeforeSurcharge = payment.getTotalBeforeSurcharge();
            // Example: 19.99 x 3.5 / 100 = 0.69965, which rounds HALF_UP to 0.70. The amount
            // becomes 20.69.
            BigDecimal surchargeTotal = grandTotalBeforeSurcharge.multiply(percentage).divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);
            BigDecimal grandTotal = grandTotalBeforeSurcharge.add(surchargeTotal).setScale(2, RoundingMode.HALF_UP);
            payment.setSurchargeAmount(surchargeTotal);
            payment.setAmount(grandTotal);
        }
    }

    public static void adjustSurchargeTotal(Order order) {
        BigDecimal surchargeTotal = BigDecimal.ZERO;
        // Sums the per-payment surcharges, which are already rounded. Every payment must have a
        // non-null surcharge amount.
        for (OrderPayment payment : order.getPayments()) {
            surchargeTotal = surchargeTotal.add(payment.getSurchargeAmount());
        }
        surchargeTotal = surchargeTotal.setScale(2, RoundingMode.HALF_UP);
        order.setSurchargeTotal(surchargeTotal);
        // Grand total = surcharge + total before variable charges + custom fees + tip.
        BigDecimal grandTotal = surchargeTotal.add(order.getGrandTotalBeforeVariableCharges())
                .add(order.getCustomFeeTotal()).add(order.getTip());
        order.setGrandTotal(grandTotal.setScale(2, RoundingMode.HALF_UP));
    }

    public static void adjustSurchargeTotal(CloudTabToPay cloudTabToPay) {
        BigDecimal surchargeTotal = BigDecimal.ZERO;
        for (OrderPayment payment : cloudTabToPay.getPayments()) {
            surchargeTotal = surchargeTotal.add(payment.getSurchargeAmount());
        }
        surchargeTotal = surchargeTotal.setScale(2, RoundingMode.HALF_UP);
        cloudTabToPay.setSurchargeTotal(surchargeTotal);
        // Unlike the Order version, this total has no custom fee term.
        BigDecimal grandTotal = surchargeTotal.add(cloudTabToPay.getGrandTotalBeforeVariableCharges())
                .add(cloudTabToPay.getTip());
        cloudTabToPay.setGrandTotal(grandTotal.setScale(2, RoundingMode.HALF_UP));
    }
}
