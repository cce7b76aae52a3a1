/*
 * Renders orders into bitmaps by inflating receipt layouts, filling their views from the order and
 * drawing the measured view tree onto an ARGB_8888 bitmap. buildBitmapReceipt produces one full
 * receipt with items, totals, payments, header and footer; the ReceiptCopyType decides which
 * sections and labels appear. buildSortedItemsBitmaps produces kitchen or bar tickets. It sorts
 * the items, then a private overload fills one page and recurses whenever the next item would push
 * the measured height past the limit, with a shared list carrying the pages made so far. Both
 * paths bind views through the nested holders, read the company name from the same private
 * preferences file, and finish with the same measure, layout and loadBitmapFromView sequence.
 */
package com.garbevia.bestring.printutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.PrinterType;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderItem;
import com.garbevia.bestring.models.OrderItemModifier;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.OrderPaymentAnywhereCommerce;
import com.garbevia.bestring.models.OrderPaymentCreditCard;
import com.garbevia.bestring.models.OrderPaymentEMV;
import com.garbevia.bestring.models.OrderPaymentOpenLoop;
import com.garbevia.bestring.models.OrderPaymentPatronLoadedFunds;
import com.garbevia.bestring.models.OrderPaymentSponsorLoadedFunds;
import com.garbevia.bestring.models.PrintSortedOrderItem;
import com.garbevia.bestring.models.ReceiptOptions;
import com.garbevia.bestring.models.SubOrderItem;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * Only static members and no fields besides the log tag, so calls share no state; every call
 * inflates its own view trees.
 */
class ReceiptBitmapUtils {

    /**
     * Log tag used when a logo cannot be decoded.
     */
    private static final String TAG = ReceiptBitmapUtils.class.getName();

    /**
     * Builds a single receipt bitmap for the whole order. receiptOptions must return non-null
     * header, footer and address strings because each is trimmed. The order's tip and surcharge
     * totals must be non-null because they are compared with zero. For TAB_SUMMARY and TAB_ITEMS,
     * order.getTab() must be non-null.
     */
    static Bitmap buildBitmapReceipt(Context context, ReceiptOptions receiptOptions, Order order, ReceiptCopyType receiptCopyType) {

        // Inflated with no parent, so the tree is never attached to a window. It only gets a size
        // from the explicit measure and layout calls near the end of this method.
        View rootView = LinearLayout.inflate(context, R.layout.receipt_template, null);
        ReceiptViewHolder holder = new ReceiptViewHolder(rootView);

        // Find Location Group name to display as a replacement of Cash Discount, in case it is enabled
        LocationGroupDao locationGroupDao = new LocationGroupDao(context);
        // Query by example: a LocationGroup with only the id set is matched against stored groups.
        // The result may be null, and every later use of locationGroup in this method checks for
        // null first.
        LocationGroup example = new LocationGroup();
        example.setId(order.getLocationGroupId());
        LocationGroup locationGroup = locationGroupDao.findOneByExample(example);

        // Logo choice falls through three cases: the receipt options logo, then the location group
        // logo, otherwise the logo is hidden. A logo string that decodes to a null bitmap counts
        // as absent, so it falls through to the next source.
        try {
            Bitmap logoBitmap = getBase64AsBitmap(receiptOptions.getLogo());
            if (logoBitmap != null) {
                holder.logo.setImageBitmap(logoBitmap);
            }
            else if (locationGroup != null) {
                logoBitmap = getBase64AsBitmap(locationGroup.getLogo());
                if (logoBitmap != null) {
                    holder.logo.setImageBitmap(logoBitmap);
                } else {
                    holder.logo.setVisibility(GONE);
                }
            } else {
                holder.logo.setVisibility(GONE);
            }

        } catch (IOException e) {
            // The IOException comes from getBase64AsBitmap's declaration. The receipt is still
            // built, only without a logo.
            Log.e(TAG, "Unable to print logo", e);
            holder.logo.setVisibility(GONE);
        }

        // TAB_ITEMS copies never show the header. A header that is empty or only whitespace is
        // hidden as well, but a non-blank header is printed untrimmed.
        if (receiptCopyType != ReceiptCopyType.TAB_ITEMS && !receiptOptions.getHeader().trim().isEmpty()) {
            holder.header.setText(receiptOptions.getHeader());
        } else {
            holder.header.setVisibility(GONE);
        }

        // The company name comes from shared preferences rather than receiptOptions; when the key
        // is missing, the default empty string is shown.
        SharedPreferences prefs = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        holder.companyName.setText(prefs.getString("com.garbevia.bestring.pref.COMPANY_NAME", ""));

        // Each address line is hidden on its own when blank, so a receipt can show address2
        // without address1.
        if (receiptOptions.getAddress1().trim().isEmpty()) {
            holder.address1.setVisibility(GONE);
        } else {
            holder.address1.setText(receiptOptions.getAddress1());
        }

        if (receiptOptions.getAddress2().trim().isEmpty()) {
            holder.address2.setVisibility(GONE);
        } else {
            holder.address2.setText(receiptOptions.getAddress2());
        }

        holder.clerkId.setText(context.getString(R.string.receipt_clerk_username, order.getUsername()));

        // The view is only made visible for a set preference. Every value other than DINE_IN, once
        // NOT_SPECIFIED and null are excluded, gets the to-go label.
        if (order.getDiningPreference() != null && order.getDiningPreference() != DiningPreference.NOT_SPECIFIED) {
            holder.diningPreference.setVisibility(View.VISIBLE);
            holder.diningPreference.setText(order.getDiningPreference() == DiningPreference.DINE_IN ? R.string.btn_dine_in : R.string.btn_to_go);
        }

        // The timestamp is taken as epoch milliseconds. The formatters use the US locale and the
        // device's default time zone, so an order at 14:05 local time prints its time as 02:05 PM.
        Date orderDate = new Date(order.getTimestamp());

        String dateStr = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(orderDate);
        holder.date.setText(context.getString(R.string.receipt_date, dateStr));

        String timeStr = new SimpleDateFormat("hh:mm a", Locale.US).format(orderDate);
        holder.time.setText(context.getString(R.string.receipt_time, timeStr));

        // Rows are appended in item order. Each item adds its product row, then one row per
        // modifier, then for each sub-item a row followed by that sub-item's modifiers at the
        // second indentation.
        for (OrderItem orderItem : order.getItems()) {

            View receiptProductRow = LinearLayout.inflate(context, R.layout.receipt_product, null);

            TextView productNameView = receiptProductRow.findViewById(R.id.product_name);
            TextView productPriceView = receiptProductRow.findViewById(R.id.product_price);
            TextView priceTypeView = receiptProductRow.findViewById(R.id.price_type);

            // The quantity and custom description are filled into the receipt_product_description
            // format string; the price on the same row is the item's total price without a
            // currency symbol.
            productNameView.setText(context.getString(R.string.receipt_product_description, orderItem.getQuantity(), orderItem.getCustomDescription()));

            productPriceView.setText(DisplayPriceFormatter.formatNoCurrency(orderItem.getTotalPrice()));

            // The status enum supplies the string resource for the price type label.
            priceTypeView.setText(context.getString(orderItem.getStatus().getStringResourceId()));

            // The discount line appears only for DISCOUNTED items. Its label is the location
            // group's cash discount display name when that option is enabled, and the default cash
            // discount string otherwise.
            if (orderItem.getStatus() == ProductStatus.DISCOUNTED) {
                TextView discountsView = receiptProductRow.findViewById(R.id.discounts);
                discountsView.setVisibility(View.VISIBLE);
                if (locationGroup != null && locationGroup.isCashDiscountDisplayNameEnabled()) {
                    discountsView.setText(orderItem.getDiscountsAsString(context, locationGroup.getCashDiscountDisplayName()));
                } else {
                    discountsView.setText(orderItem.getDiscountsAsString(context, context.getString(R.string.discount_type_cash_discount)));
                }
            }

            holder.productsTable.addView(receiptProductRow);

            if (orderItem.getModifiers() != null && orderItem.getModifiers().size() > 0) {
                for (OrderItemModifier orderItemModifier : orderItem.getModifiers()) {
                    // The inflated layout's root is cast to TableRow, so
                    // receipt_product_first_indentation must have a TableRow as its root.
                    TableRow receiptProductModifierRow = (TableRow) LinearLayout.inflate(context, R.layout.receipt_product_first_indentation, null);
                    TextView descriptionView = receiptProductModifierRow.findViewById(R.id.text);
                    descriptionView.setText(orderItemModifier.getDescriptionToPrint());
                    holder.productsTable.addView(receiptProductModifierRow);
                }
            }

            if (orderItem.getSubItems() != null && orderItem.getSubItems().size() > 0) {
                for (SubOrderItem subOrderItem : orderItem.getSubItems()) {
                    TableRow receiptProductSubItemRow = (TableRow) LinearLayout.inflate(context, R.layout.receipt_product_first_indentation, null);
                    TextView descriptionView = receiptProductSubItemRow.findViewById(R.id.text);
                    // The flag passed to the sub-item is true only when the parent's final price
                    // is above zero; an item with a final price of 0.00 passes false.
                    descriptionView.setText(subOrderItem.getDescriptionToPrint(orderItem.getFinalPrice().compareTo(BigDecimal.ZERO) > 0));
                    holder.productsTable.addView(receiptProductSubItemRow);

                    if (subOrderItem.getModifiers() != null && subOrderItem.getModifiers().size() > 0) {
                        for (OrderItemModifier orderItemModifier : subOrderItem.getModifiers()) {
                            TableRow receiptProductSubItemModifierRow = (TableRow) LinearLayout.inflate(context, R.layout.receipt_product_second_indentation, null);
                            TextView modifierDescriptionView = receiptProductSubItemModifierRow.findViewById(R.id.text);
                            modifierDescriptionView.setText(orderItemModifier.getDescriptionToPrint());
                            holder.productsTable.addView(receiptProductSubItemModifierRow);
                        }
                    }
                }
            }
        }

        // Subtotal, tax, tip, service fee and surcharge are printed without a currency symbol;
        // only the total and payment lines carry the order's currency.
        holder.subtotal.setText(DisplayPriceFormatter.formatNoCurrency(order.getSubtotal()));

        holder.tax.setText(DisplayPriceFormatter.formatNoCurrency(order.getTaxesTotal()));

        // The tip row appears only for a tip above zero; zero or negative tips leave the row in
        // its layout state.
        if (order.getTip().compareTo(BigDecimal.ZERO) > 0) {
            holder.tipsRow.setVisibility(View.VISIBLE);
            holder.tips.setText(DisplayPriceFormatter.formatNoCurrency(order.getTip()));
        }

        // The rate is filled into the label's format string, and the fee amount is printed
        // separately.
        if (order.getServiceFeeRate() > 0) {
            holder.serviceFeeRow.setVisibility(View.VISIBLE);
            holder.serviceFeeLabel.setText(context.getString(R.string.receipt_service_fee, order.getServiceFeeRate()));
            holder.serviceFee.setText(DisplayPriceFormatter.formatNoCurrency(order.getServiceFee()));
        }

        // Without an enabled custom surcharge name, the label keeps the text from the layout.
        if (order.getSurchargeTotal().compareTo(BigDecimal.ZERO) > 0) {
            holder.surchargeTotalRow.setVisibility(View.VISIBLE);
            if (locationGroup != null && locationGroup.isSurchargeDisplayNameEnabled()) {
                holder.surchargeTotalLabel.setText(locationGroup.getSurchargeDisplayName());
            }
            holder.surchargeTotal.setText(DisplayPriceFormatter.formatNoCurrency(order.getSurchargeTotal()));
        }

        // Starts at the grand total and gains the coin-rounded amount of every cash and fast cash
        // payment. For example, a 10.02 grand total with one cash payment whose coin-rounded
        // amount is -0.02 ends at 10.00.
        BigDecimal finalPayAmount = order.getGrandTotal();

        holder.itemsCount.setText(context.getString(R.string.receipt_items_count, order.getItemsCounter()));

        // The section is shown when any payment exists, even though NO_PAYMENT_NEEDED payments add
        // no row, so it can be visible with no rows in it.
        if (order.getPayments() != null && order.getPayments().size() > 0) {
            holder.payments.setVisibility(VISIBLE);

            for (OrderPayment payment : order.getPayments()) {

                // These payments add no row and contribute nothing to finalPayAmount.
                if (payment.getType() == TenderType.NO_PAYMENT_NEEDED) {
                    // Do nothing, display nothing
                } else {
                    final View receiptPaymentRow = LinearLayout.inflate(context, R.layout.receipt_payment, null);

                    TextView tenderTextView = receiptPaymentRow.findViewById(R.id.tender);
                    TextView amountTextView = receiptPaymentRow.findViewById(R.id.amount);

                    tenderTextView.setText(context.getString(R.string.receipt_tender_type, payment.getType().getDisplayName()));

                    // Payment amounts, unlike the line prices above, are formatted with the
                    // order's currency.
                    amountTextView.setText(context.getString(R.string.receipt_amount, DisplayPriceFormatter.format(payment.getAmount(), order.getCurrency())));

                    if (payment.getEmail() != null && !payment.getEmail().isEmpty()) {
                        TextView emailTextView = receiptPaymentRow.findViewById(R.id.email);
                        emailTextView.setVisibility(VISIBLE);
                        emailTextView.setText(context.getString(R.string.receipt_email, payment.getEmail()));
                    }

                    // Types without a case get only the tender, amount and optional email lines.
                    // OPEN_LOOP and PATRON_LOADED_FUNDS cast without a type check, so those
                    // payment types must be backed by the matching subclass or a
                    // ClassCastException is thrown.
                    switch (payment.getType()) {
                        case OPEN_LOOP: {
                            OrderPaymentOpenLoop orderPaymentOpenLoop = (OrderPaymentOpenLoop) payment;
                            TextView uidTextView = receiptPaymentRow.findViewById(R.id.uid);
                            uidTextView.setVisibility(VISIBLE);
                            uidTextView.setText(context.getString(R.string.receipt_uid, orderPaymentOpenLoop.getOpenLoopInformation().getUid()));
                            // A per-payment surcharge line appears only above zero. The custom
                            // string takes the location group's surcharge name and the amount, and
                            // the default string takes just the amount.
                            if (payment.getSurchargeAmount().compareTo(BigDecimal.ZERO) > 0) {
                                TextView surchargeTextView = receiptPaymentRow.findViewById(R.id.surcharge);
                                surchargeTextView.setVisibility(VISIBLE);
                                if (locationGroup != null && locationGroup.isSurchargeDisplayNameEnabled()) {
                                    surchargeTextView.setText(context.getString(R.string.receipt_payment_surcharge_custom,
                                            locationGroup.getSurchargeDisplayName(),
                                            DisplayPriceFormatter.format(payment.getSurchargeAmount(), order.getCurrency())));
                                } else {
                                    surchargeTextView.setText(context.getString(R.string.receipt_payment_surcharge, DisplayPriceFormatter.format(payment.getSurchargeAmount(), order.getCurrency())));
                                }
                            }
                            break;
                        }
                        case SPONSOR_LOADED_FUNDS: {
                            TextView uidTextView = receiptPaymentRow.findViewById(R.id.uid);
                            uidTextView.setVisibility(VISIBLE);
                            TextView sponsorTextView = receiptPaymentRow.findViewById(R.id.sponsor);
                            sponsorTextView.setVisibility(VISIBLE);

                            if (payment instanceof OrderPaymentSponsorLoadedFunds) {
                                OrderPaymentSponsorLoadedFunds orderPaymentSponsorLoadedFunds = (OrderPaymentSponsorLoadedFunds) payment;
                                String name = orderPaymentSponsorLoadedFunds.getSponsorLoadedFundsInformation().getSponsorName();
                                // With no sponsor name, the sponsor's id is printed instead,
                                // converted with String.valueOf.
                                if (name != null) {
                                    sponsorTextView.setText(context.getString(R.string.receipt_sponsor, name));
                                } else {
                                    sponsorTextView.setText(context.getString(R.string.receipt_sponsor, String.valueOf(orderPaymentSponsorLoadedFunds.getSponsorLoadedFundsInformation().getSponsorId())));
                                }
                                uidTextView.setText(context.getString(R.string.receipt_uid, orderPaymentSponsorLoadedFunds.getSponsorLoadedFundsInformation().getUid()));
                            }
                            break;
                        }
                        case PATRON_LOADED_FUNDS: {
                            OrderPaymentPatronLoadedFunds orderPaymentPatronLoadedFunds = (OrderPaymentPatronLoadedFunds) payment;
                            TextView uidTextView = receiptPaymentRow.findViewById(R.id.uid);
                            uidTextView.setVisibility(VISIBLE);
                            uidTextView.setText(context.getString(R.string.receipt_uid, orderPaymentPatronLoadedFunds.getPatronLoadedFundsInformation().getUid()));
                            break;
                        }
                        case CREDIT_MANUAL:
                        case CREDIT_SWIPE:
                        case CREDIT_DIP:
                        case CREDIT_TAP: {
                            TextView cardholderNameTextView = receiptPaymentRow.findViewById(R.id.cardholder_name);
                            TextView lastFourTextView = receiptPaymentRow.findViewById(R.id.last_four);
                            lastFourTextView.setVisibility(VISIBLE);
                            if (payment instanceof OrderPaymentCreditCard) {
                                OrderPaymentCreditCard orderPaymentCreditCard = (OrderPaymentCreditCard) payment;
                                try {
                                    // A Crypter is built for each credit payment from the key set
                                    // read through the app resources under the "keys" path, and
                                    // the stored cardholder name is decrypted with it.
                                    Crypter crypter = new Crypter(new AndroidKeyczarReader(context.getResources(), "keys"));
                                    cardholderNameTextView.setText(context.getString(R.string.receipt_cardholder, crypter.decrypt(orderPaymentCreditCard.getCreditCardInfo().getCardholderName())));
                                    // The name view becomes visible only after a successful
                                    // decrypt; on KeyczarException the error goes to Crashlytics
                                    // and the row is printed without a name.
                                    cardholderNameTextView.setVisibility(VISIBLE);
                                } catch (KeyczarException e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                                // The last four digits are set whether or not the decryption
                                // succeeded.
                                lastFourTextView.setText(context.getString(R.string.receipt_last_four, orderPaymentCreditCard.getCreditCardInfo().getLastFour()));
                            } else if (payment instanceof OrderPaymentAnywhereCommerce) {
                                OrderPaymentAnywhereCommerce orderPaymentAnywhereCommerce = (OrderPaymentAnywhereCommerce) payment;
                                cardholderNameTextView.setText(context.getString(R.string.receipt_cardholder, orderPaymentAnywhereCommerce.getEmvSwipeData().getCardholderName()));
                                cardholderNameTextView.setVisibility(VISIBLE);
                                // The last four characters of the masked PAN are printed, so
                                // "XXXXXXXXXXXX1234" gives "1234". The masked PAN must be at least
                                // four characters long for substring to succeed.
                                String maskedPAN = orderPaymentAnywhereCommerce.getEmvSwipeData().getMaskedPAN();
                                String lastFour = maskedPAN.substring(maskedPAN.length() - 4, maskedPAN.length());
                                lastFourTextView.setText(context.getString(R.string.receipt_last_four, lastFour));
                            } else if (payment instanceof OrderPaymentEMV) {
                                OrderPaymentEMV orderPaymentEMV = (OrderPaymentEMV) payment;
                                String maskedPAN = orderPaymentEMV.getEmvData().getMaskedPAN();
                                String lastFour = maskedPAN.substring(maskedPAN.length() - 4, maskedPAN.length());
                                lastFourTextView.setText(context.getString(R.string.receipt_last_four, lastFour));
                            }
                            // Add signature
                            if (payment.getSignature() != null && !payment.getSignature().isEmpty()) {
                                ImageView signatureView = receiptPaymentRow.findViewById(R.id.signature);
                                byte[] decodedString = android.util.Base64.decode(payment.getSignature(), android.util.Base64.DEFAULT);
                                signatureView.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                                signatureView.setVisibility(VISIBLE);
                            }
                            // Same surcharge rule as the OPEN_LOOP case: shown only above zero,
                            // with the custom name when the location group enables it.
                            if (payment.getSurchargeAmount().compareTo(BigDecimal.ZERO) > 0) {
                                TextView surchargeTextView = receiptPaymentRow.findViewById(R.id.surcharge);
                                surchargeTextView.setVisibility(VISIBLE);
                                if (locationGroup != null && locationGroup.isSurchargeDisplayNameEnabled()) {
                                    surchargeTextView.setText(context.getString(R.string.receipt_payment_surcharge_custom,
                                            locationGroup.getSurchargeDisplayName(),
                                            DisplayPriceFormatter.format(payment.getSurchargeAmount(), order.getCurrency())));
                                } else {
                                    surchargeTextView.setText(context.getString(R.string.receipt_payment_surcharge, DisplayPriceFormatter.format(payment.getSurchargeAmount(), order.getCurrency())));
                                }
                            }

                            break;

                        }
                        case FAST_CASH:
                        case CASH: {

                            TextView changeDueTextView = receiptPaymentRow.findViewById(R.id.change_due);
                            changeDueTextView.setVisibility(VISIBLE);
                            // The change due is formatted with the order's currency.
                            changeDueTextView.setText(context.getString(R.string.receipt_change_due, DisplayPriceFormatter.format(payment.getChangeDue(), order.getCurrency())));

                            // Only cash-type payments adjust the total, which is why the rounding
                            // is applied here and not after the loop.
                            finalPayAmount = finalPayAmount.add(payment.getCoinRoundedAmount());

                            break;

                        }

                    }

                    // The row is attached only after all its optional lines are filled, and rows
                    // appear in payment order.
                    holder.payments.addView(receiptPaymentRow);

                }

            }

        }

        // compareTo ignores scale, so 10.0 and 10.00 count as equal. With equals they would differ
        // and the label would switch to rounded total with no rounding applied.
        if (order.getGrandTotal().compareTo(finalPayAmount) == 0) {
            holder.total.setText(DisplayPriceFormatter.format(order.getGrandTotal(), order.getCurrency()));
        } else {
            holder.total.setText(DisplayPriceFormatter.format(finalPayAmount, order.getCurrency()));
            // When the amounts differ, the rounded amount is printed and the label changes so the
            // total does not appear to contradict the grand total.
            holder.labelTotal.setText(R.string.label_rounded_total);
        }

        // Both tab copy types print the tab's name instead of the order id, so the order must have
        // a tab.
        if (receiptCopyType == ReceiptCopyType.TAB_SUMMARY || receiptCopyType == ReceiptCopyType.TAB_ITEMS) {
            holder.orderId.setText(context.getString(R.string.receipt_tab_id, order.getTab().getName()));
        } else {
            holder.orderId.setText(context.getString(R.string.receipt_order_id, order.getOrderId()));
        }

        // The note and serving number appear only when non-empty; otherwise they keep their layout
        // visibility.
        if (order.getOrderNote() != null && !order.getOrderNote().isEmpty()) {
            holder.orderNote.setText(context.getString(R.string.receipt_order_note, order.getOrderNote()));
            holder.orderNote.setVisibility(View.VISIBLE);
        }

        if (order.getUniqueServingNumber() != null && !order.getUniqueServingNumber().isEmpty()) {
            holder.uniqueServingNumber.setText(order.getUniqueServingNumber());
            holder.uniqueServingNumber.setVisibility(View.VISIBLE);
        }

        // The tab tip grid appears only on a tab summary.
        if (receiptCopyType == ReceiptCopyType.TAB_SUMMARY) {
            holder.tabTipView.setVisibility(VISIBLE);
        }

        // Same rule as the header: hidden on TAB_ITEMS copies and when blank, printed untrimmed
        // otherwise.
        if (receiptCopyType != ReceiptCopyType.TAB_ITEMS && !receiptOptions.getFooter().trim().isEmpty()) {
            holder.footer.setText(receiptOptions.getFooter());
        } else {
            holder.footer.setVisibility(GONE);
        }

        // Each known copy type has its own label; any other value, null included, hides the label.
        if (receiptCopyType == ReceiptCopyType.MERCHANT_COPY) {
            holder.copyType.setText(R.string.receipt_merchant_copy);
        } else if (receiptCopyType == ReceiptCopyType.CUSTOMER_COPY) {
            holder.copyType.setText(R.string.receipt_customer_copy);
        } else if (receiptCopyType == ReceiptCopyType.TAB_SUMMARY) {
            holder.copyType.setText(R.string.receipt_tab_summary);
        } else if (receiptCopyType == ReceiptCopyType.TAB_ITEMS) {
            holder.copyType.setText(R.string.receipt_tab_items);
        } else {
            holder.copyType.setVisibility(GONE);
        }

        rootView.setDrawingCacheEnabled(true);

        // Fix View's height and width
        int wm = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED specs let the tree take its full desired width and height, so a long receipt
        // is never clipped to a screen size.
        int hm = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rootView.measure(wm,hm);
        // Layout at the origin sets the width and height that loadBitmapFromView reads. Without it
        // both stay zero, and Bitmap.createBitmap throws IllegalArgumentException for a zero size.
        rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());

        rootView.buildDrawingCache(true);
        Bitmap orderReceiptBitmap;

        // The bitmap is drawn directly from the laid-out view with draw(Canvas).
        orderReceiptBitmap = loadBitmapFromView(rootView);
        rootView.setDrawingCacheEnabled(false); // clear drawing cache

        return orderReceiptBitmap;

    }

    /**
     * Sorts the caller's list in place, then splits the items across as many bitmaps as needed.
     * Each bitmap's measured height, header included, is kept within linesAvailable, which is
     * compared against measured pixel heights, except when a page's first item alone exceeds it.
     */
    public static ArrayList<Bitmap> buildSortedItemsBitmaps(Context context, Order order, List<PrintSortedOrderItem> items, PrinterType printerType, int linesAvailable) {
        // The items' natural ordering decides print order. Sorting happens once here, and the
        // recursive overload keeps that order when it takes sublists.
        Collections.sort(items);
        // The list starts empty; its size tells the recursive overload which page it is building
        // and how to number it.
        ArrayList<Bitmap> mergedBitmapList = new ArrayList<>();
        return buildSortedItemsBitmaps(context, order, items, printerType, linesAvailable, mergedBitmapList);
    }

    /**
     * Builds one page: it re-inflates the template, refills the header, and adds items until the
     * next one would overflow. It then renders and appends the page, and recurses on the remaining
     * items. The recursion depth equals the number of pages.
     */
    private static ArrayList<Bitmap> buildSortedItemsBitmaps(Context context, Order order, List<PrintSortedOrderItem> items, PrinterType printerType, int linesAvailable, ArrayList<Bitmap> mergedBitmapList) {

        View rootView = LinearLayout.inflate(context, R.layout.kitchen_receipt_template, null);
        KitchenReceiptViewHolder holder = new KitchenReceiptViewHolder(rootView);

        SharedPreferences prefs = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        holder.companyName.setText(prefs.getString("com.garbevia.bestring.pref.COMPANY_NAME", ""));

        holder.clerkId.setText(context.getString(R.string.receipt_clerk_username, order.getUsername()));

        if (order.getDiningPreference() != null && order.getDiningPreference() != DiningPreference.NOT_SPECIFIED) {
            holder.diningPreference.setVisibility(View.VISIBLE);
            holder.diningPreference.setText(order.getDiningPreference() == DiningPreference.DINE_IN ? R.string.btn_dine_in : R.string.btn_to_go);
        }

        Date orderDate = new Date(order.getTimestamp());

        String dateStr = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(orderDate);
        holder.date.setText(context.getString(R.string.receipt_date, dateStr));

        String timeStr = new SimpleDateFormat("hh:mm a", Locale.US).format(orderDate);
        holder.time.setText(context.getString(R.string.receipt_time, timeStr));

        // The first page gets a plain id, and later pages get a counter of list size plus one, so
        // the third call, seeing two bitmaps, prints 3. If the order later turns out to need more
        // than one page, the first page is renumbered as 1 below.
        if (mergedBitmapList.isEmpty()) {
            if (order.isTab()) {
                holder.orderId.setText(context.getString(R.string.receipt_tab_id, order.getTab().getName()));
            } else {
                holder.orderId.setText(context.getString(R.string.receipt_order_id, order.getOrderId()));
            }
        } else {
            if (order.isTab()) {
                holder.orderId.setText(context.getString(R.string.receipt_tab_id_with_counter, order.getTab().getName(), mergedBitmapList.size() + 1));
            } else {
                holder.orderId.setText(context.getString(R.string.receipt_order_id_with_counter, order.getOrderId(), mergedBitmapList.size() + 1));
            }
        }

        if (order.getOrderNote() != null && !order.getOrderNote().isEmpty()) {
            holder.orderNote.setText(context.getString(R.string.receipt_order_note, order.getOrderNote()));
            holder.orderNote.setVisibility(View.VISIBLE);
        }

        if (order.getUniqueServingNumber() != null && !order.getUniqueServingNumber().isEmpty()) {
            holder.uniqueServingNumber.setText(order.getUniqueServingNumber());
            holder.uniqueServingNumber.setVisibility(View.VISIBLE);
        }

        // Only kitchen and bar printers get a copy label; any other printer type hides it.
        if (printerType == PrinterType.KITCHEN) {
            holder.copyType.setText(R.string.receipt_kitchen_copy);
        } else if (printerType == PrinterType.BAR) {
            holder.copyType.setText(R.string.receipt_bar_copy);
        } else {
            holder.copyType.setVisibility(GONE);
        }

        // Declared outside the loop so that after a break, i is the index of the first item that
        // did not fit.
        int i;
        boolean isFull = false;

        for (i = 0; i < items.size(); i++) {

            PrintSortedOrderItem printSortedOrderItem = items.get(i);

            LinearLayout itemLayout = (LinearLayout) LinearLayout.inflate(context, R.layout.receipt_kitchen_product_holder, null);

            OrderItem orderItem = printSortedOrderItem.getOrderItem();

            TextView product = (TextView) LinearLayout.inflate(context, R.layout.receipt_kitchen_product, null);

            // The quantity is always printed as 1, whatever the order item's quantity.
            product.setText(context.getString(R.string.receipt_product_description, 1, orderItem.getCustomDescription()));

            itemLayout.addView(product);

            if (orderItem.getModifiers() != null && orderItem.getModifiers().size() > 0) {
                for (OrderItemModifier orderItemModifier : orderItem.getModifiers()) {
                    TextView modifier = (TextView) LinearLayout.inflate(context, R.layout.receipt_kitchen_product_first_indentation, null);
                    // Kitchen tickets use the plain modifier description and the sub-item custom
                    // description, not the print variants used on customer receipts.
                    modifier.setText(orderItemModifier.getDescription());
                    itemLayout.addView(modifier);
                }
            }

            if (orderItem.getSubItems() != null && orderItem.getSubItems().size() > 0) {
                for (SubOrderItem subOrderItem : orderItem.getSubItems()) {
                    TextView product1 = (TextView) LinearLayout.inflate(context, R.layout.receipt_kitchen_product_first_indentation, null);
                    product1.setText(subOrderItem.getCustomDescription());
                    itemLayout.addView(product1);
                    if (subOrderItem.getModifiers() != null && subOrderItem.getModifiers().size() > 0) {
                        for (OrderItemModifier subOrderItemModifier : subOrderItem.getModifiers()) {
                            TextView modifier = (TextView) LinearLayout.inflate(context, R.layout.receipt_kitchen_product_second_indentation, null);
                            modifier.setText(subOrderItemModifier.getDescription());
                            itemLayout.addView(modifier);
                        }
                    }
                }
            }

            rootView.setDrawingCacheEnabled(true);

            // Fix View's height and width
            int wm = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int hm = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            rootView.measure(wm,hm);

            // The current item is not added yet, so this is the height of the header plus the
            // items already placed on this page.
            int rootHeight = rootView.getMeasuredHeight();

            rootView.setDrawingCacheEnabled(false);

            itemLayout.setDrawingCacheEnabled(true);

            // Fix View's height and width
            int itemWidthMeasure = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int itemHeightMeasure = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // The item is measured detached, on its own, before any decision is made to add it.
            itemLayout.measure(itemWidthMeasure,itemHeightMeasure);

            // Get height of the current item
            int itemHeight = itemLayout.getMeasuredHeight();

            // Clear drawing cache
            itemLayout.setDrawingCacheEnabled(false);

            // The i > 0 guard always places a page's first item, even one taller than the limit,
            // so each call consumes at least one item and the recursion ends. For example, with a
            // limit of 800, a page at 600 and an item of 250, the sum of 850 starts a new page
            // with this item.
            if (i > 0 && rootHeight + itemHeight > linesAvailable) {
                isFull = true;
                break;
            }

            holder.productsTable.addView(itemLayout);

        }

        // Only a split first page needs this: its id was written before it was known that more
        // pages follow.
        if (mergedBitmapList.size() == 0 && isFull) {
            if (order.isTab()) {
                holder.orderId.setText(context.getString(R.string.receipt_tab_id_with_counter, order.getTab().getName(), 1));
            } else {
                holder.orderId.setText(context.getString(R.string.receipt_order_id_with_counter, order.getOrderId(), 1));
            }
        }

        rootView.setDrawingCacheEnabled(true);

        // Fix View's height and width
        int wm = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hm = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rootView.measure(wm,hm);
        // Same measure-then-layout sequence as the full receipt, so the bitmap gets the page's
        // natural size.
        rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());

        rootView.buildDrawingCache(true);
        Bitmap orderPreparationBitmap;

        orderPreparationBitmap = loadBitmapFromView(rootView);
        rootView.setDrawingCacheEnabled(false); // clear drawing cache

        // Add bitmap to the list
        mergedBitmapList.add(orderPreparationBitmap);

        if (isFull) {
            // The remaining items are copied out of the subList view, so the next call works on
            // its own list and not on a window into this call's list.
            List<PrintSortedOrderItem> reducedItems = new ArrayList<>(items.subList(i, items.size()));
            return buildSortedItemsBitmaps(context, order, reducedItems, printerType, linesAvailable, mergedBitmapList);
        }

        // Reached only after a page that held every remaining item; an empty item list still
        // yields one page with the header alone.
        return mergedBitmapList;
    }

    /**
     * Expects a prefix, a comma, then Base64 data, as in a data URI. The limit of 2 keeps any
     * later commas inside the payload, and a string without a comma cannot be split into two
     * parts. Null or empty input returns null, and undecodable image bytes also give null from
     * decodeByteArray.
     */
    private static Bitmap getBase64AsBitmap(String data) throws IOException {

        if(data!=null&&!data.isEmpty()){
            String[] dataSplit = data.split(",",2);

            byte[] decodedString = android.util.Base64.decode(dataSplit[1], android.util.Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        }

        return null;

    }

    /**
     * The view must already be laid out with a positive width and height, because the bitmap takes
     * its size from getWidth and getHeight.
     */
    private static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap( v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Fields are package-private so the binding class in this package can assign them. Every field
     * is filled by ButterKnife.bind in the constructor from receipt_template.
     */
    static class ReceiptViewHolder {

        @BindView(R.id.logo)
        ImageView logo;

        @BindView(R.id.header)
        TextView header;

        @BindView(R.id.company_name)
        TextView companyName;

        @BindView(R.id.address1)
        TextView address1;

        @BindView(R.id.address2)
        TextView address2;

        @BindView(R.id.clerk_id)
        TextView clerkId;

        @BindView(R.id.dining_preference)
        TextView diningPreference;

        @BindView(R.id.date)
        TextView date;

        @BindView(R.id.time)
        TextView time;

        /**
         * Declared as TableLayout because the product rows and the first- and second-indentation
         * rows are added to it as table rows.
         */
        @BindView(R.id.products_table)
        TableLayout productsTable;

        @BindView(R.id.subtotal)
        TextView subtotal;
        @BindView(R.id.tax)
        TextView tax;
        @BindView(R.id.total)
        TextView total;
        /**
         * Changed to the rounded total label when cash rounding alters the amount printed.
         */
        @BindView(R.id.label_total)
        TextView labelTotal;

        @BindView(R.id.items_count)
        TextView itemsCount;

        @BindView(R.id.order_id)
        TextView orderId;

        @BindView(R.id.tab_tip_layout)
        GridLayout tabTipView;

        @BindView(R.id.unique_serving_number)
        TextView uniqueServingNumber;

        @BindView(R.id.order_note)
        TextView orderNote;

        @BindView(R.id.footer)
        TextView footer;

        @BindView(R.id.copy_type)
        TextView copyType;

        @BindView(R.id.tips_row)
        TableRow tipsRow;

        @BindView(R.id.tips)
        TextView tips;

        @BindView(R.id.service_fee_row)
        TableRow serviceFeeRow;

        @BindView(R.id.service_fee_label)
        TextView serviceFeeLabel;

        @BindView(R.id.service_fee)
        TextView serviceFee;

        @BindView(R.id.surcharge_total_row)
        TableRow surchargeTotalRow;

        @BindView(R.id.surcharge_label)
        TextView surchargeTotalLabel;

        @BindView(R.id.surcharge_total)
        TextView surchargeTotal;

        @BindView(R.id.payments)
        LinearLayout payments;

        @BindView(R.id.amounts_layout)
        TableLayout amountsLayout;
        @BindView(R.id.total_layout)
        LinearLayout totalLayout;
        @BindView(R.id.total_bottom_divider)
        View totalBottomDivider;

        @BindView(R.id.title_price)
        TextView priceTitleView;

        /**
         * Binding fails with an exception if any required view is missing from the given tree.
         */
        ReceiptViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Holds the smaller set of views from kitchen_receipt_template used on kitchen and bar
     * tickets, bound the same way as the full receipt holder.
     */
    static class KitchenReceiptViewHolder {

        @BindView(R.id.company_name)
        TextView companyName;

        @BindView(R.id.clerk_id)
        TextView clerkId;

        @BindView(R.id.dining_preference)
        TextView diningPreference;

        @BindView(R.id.date)
        TextView date;

        @BindView(R.id.time)
        TextView time;

        /**
         * A LinearLayout here, and each item is added as one vertical block so that its height can
         * be measured as a unit when pages are split.
         */
        @BindView(R.id.products_table)
        LinearLayout productsTable;

        @BindView(R.id.order_id)
        TextView orderId;

        @BindView(R.id.unique_serving_number)
        TextView uniqueServingNumber;

        @BindView(R.id.order_note)
        TextView orderNote;

        @BindView(R.id.copy_type)
        TextView copyType;

        KitchenReceiptViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

}
