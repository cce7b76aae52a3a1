/*
 * Drives the editing and payment screen for a tab stored on a server, on top of the inherited cart
 * screen and the shared ShoppingCart singleton. Edits to items, tip, service fee, dining
 * preference or order note set tabChanged, which locks the payment buttons until the tab is PUT
 * back and downloaded again into the cart. Cash, card, stored-card, chip and zero-value close-out
 * payments are wrapped in a CloudTabToPay and routed through checkPaymentStorage, which first
 * deletes the tab's first recorded payment when a new one is POSTed. The server's answer or the
 * Volley error becomes a ProcessOrderResult, and handlePaymentResult turns it into a receipt, a
 * locally saved declined card, a resync of the tab after a timeout, or a reset for retry.
 * cloudTab's updatedAt is refreshed from each successful response and sent with the next request,
 * and leaving the screen sends an unlock request for the tab.
 */
package com.garbevia.bestring.activities;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.OnClick;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.CloudTabDao;
import com.garbevia.bestring.daos.CreditCardDao;
import com.garbevia.bestring.dialogs.CloudTabEMVDialog;
import com.garbevia.bestring.dialogs.ModifyCloudTabItemDialog;
import com.garbevia.bestring.dialogs.PaymentCompleteDialog;
import com.garbevia.bestring.dialogs.ReceiptOptionsDialog;
import com.garbevia.bestring.dialogs.TipDialog;
import com.garbevia.bestring.enums.CreditCardStatus;
import com.garbevia.bestring.enums.CreditCardValidationResult;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.ProcessOrderResultType;
import com.garbevia.bestring.enums.ProcessedPaymentResult;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.enums.StoredCloudTabPaymentStatus;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.exceptions.DataIntegrityException;
import com.garbevia.bestring.models.CreditCard;
import com.garbevia.bestring.models.CreditCardInfo;
import com.garbevia.bestring.models.EmvSwipeData;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderItem;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.OrderPaymentAnywhereCommerce;
import com.garbevia.bestring.models.OrderPaymentCreditCard;
import com.garbevia.bestring.models.ProcessOrderResult;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.models.StoredCloudTabPayment;
import com.garbevia.bestring.models.cloudtabs.CloudTab;
import com.garbevia.bestring.models.cloudtabs.CloudTabItem;
import com.garbevia.bestring.models.cloudtabs.CloudTabPayment;
import com.garbevia.bestring.models.cloudtabs.CloudTabToPay;
import com.garbevia.bestring.models.cloudtabs.CloudTabToUpdate;
import com.garbevia.bestring.models.cloudtabs.SummarizedCloudTab;
import com.garbevia.bestring.printutils.ReceiptPrinterManager;
import com.garbevia.bestring.services.CloudTabService;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.CreditCardUtils;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.garbevia.bestring.utils.OrderManager;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.CloudTabProcessPaymentResponse;
import com.garbevia.bestring.webservices.responses.DeleteCloudTabPaymentResponse;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.FullCloudTabResponse;
import com.garbevia.bestring.webservices.responses.GenericResponse;
import com.garbevia.bestring.webservices.responses.UpdateCloudTabResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

/**
 * Activity used for the cloud tab screen. The main different
 * from the regular order screen are:
 * <ul>
 *     <li>Item removal</li>
 *     <li>Item amount modification</li>
 *     <li>Coupons not available</li>
 *     <li>Close out button to exit the tab without taking payments</li>
 * </ul>
 *
 */
public class CloudTabActivity extends ShoppingCartActivity implements ModifyCloudTabItemDialog.ModifyCloudTabItemDialogListener, CloudTabEMVDialog.CloudTabEMVDialogListener {

    /**
     * Log tag for the network failures logged by the unlock, update and delete requests.
     */
    private static final String TAG = CloudTabActivity.class.getCanonicalName();

    /**
     * True while the cart holds edits that have not yet been sent to the server.
     * updateButtonStatus reads it to lock the payment and close-out buttons and show the save
     * button, and onBackPressed asks for confirmation while it is set. It is cleared only when an
     * update PUT returns OK.
     */
    private boolean tabChanged;

    /**
     * Cart items removed through ModifyCloudTabItemDialog, kept so generateCloudTabToUpdate can
     * send them with the next update. Only buildScreen replaces this list with an empty one; a
     * successful update does not clear it.
     */
    private ArrayList<ShoppingCartItem> deletedItems;

    /**
     * The tab being worked on. It is replaced by a freshly parsed CloudTab after downloadCloudTab
     * or a resync, and its updatedAt and payments list are changed in place by payment and delete
     * responses, so the next request carries the latest values.
     */
    private CloudTab cloudTab;

    /**
     * Runs the inherited screen setup first, then applies the tab-specific button rules. The save
     * button is INVISIBLE rather than GONE, so it keeps its layout space until updateButtonStatus
     * shows it.
     */
    @Override
    protected void buildScreen() {
        super.buildScreen();

        // Recreated on every build, so the rebuild after reSyncTab drops deletions made against
        // the previous tab object.
        deletedItems = new ArrayList<>();

        // Coupons are not available for cloud tabs
        btnApplyCoupon.setVisibility(View.GONE);
        btnSaveTab.setVisibility(View.INVISIBLE);
        // Precondition: the cart's tab must be a CloudTab, or this cast throws ClassCastException.
        cloudTab = (CloudTab) ShoppingCart.getInstance().getTab();
    }

    /**
     * With unsaved edits, shows a confirmation whose OK button calls unlockTab, leaving without
     * sending the edits. Without edits, sends the unlock request directly. On success it restarts
     * CloudTabService and only then lets the superclass close the screen. On a non-OK response or
     * a network error it sets RESULT_CANCELED, shows the error and stays on the screen.
     */
    @Override
    public void onBackPressed() {
        if (tabChanged) {
            DialogHelper.showOKCancelAlert(CloudTabActivity.this,
                    R.string.dlg_msg_pending_cloud_tab_changes,
                    R.string.dlg_title_pending_cloud_tab_changes, (dialog, which) -> unlockTab());
        } else {
            ProgressDialog progress = DialogHelper.showProgressDialog(CloudTabActivity.this, getString(R.string.dlg_msg_unlocking_tab));
            // Tablet id is read with a default of 0 when the preference is missing. The same file
            // and keys are read the same way throughout this class.
            final SharedPreferences preferences = this.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", 0);
            // A PUT to the v2 tab endpoint with the tablet id and the current time is the unlock
            // request, as its progress and error messages show.
            VolleyManager.executeNewGsonRequest(
                    Request.Method.PUT,
                    String.format(Locale.US, "/api/v2/tabs/%d?tabletId=%d&timestamp=%d",
                            ShoppingCart.getInstance().getTab().getId(),
                            Long.valueOf(preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0)),
                            Calendar.getInstance().getTimeInMillis()),
                    GenericResponse.class,
                    response -> {
                        if (response.code == FCSResponse.Code.OK) {
                            // Restarts CloudTabService before closing, as is also done after each
                            // successful tab update.
                            startService(new Intent(CloudTabActivity.this, CloudTabService.class));
                            // The superclass method is called directly below, because calling this
                            // override again would send a second unlock request.
                            progress.dismiss();
                            // Everything was saved, close the activity
                            CloudTabActivity.super.onBackPressed();
                        } else {
                            progress.dismiss();
                            Intent data = new Intent();
                            // RESULT_CANCELED overwrites any RESULT_OK with close_tabs set earlier
                            // by onOptionsItemSelected, so that result is not delivered when the
                            // unlock fails.
                            setResult(RESULT_CANCELED, data);
                            DialogHelper.showOKAlert(CloudTabActivity.this, getString(R.string.dlg_msg_unlock_error, response.message), R.string.dlg_title_unlock_error);
                        }
                    },
                    error -> {
                        Log.e(TAG, "Unable to unlock tab", error);
                        Intent data = new Intent();
                        setResult(RESULT_CANCELED, data);
                        progress.dismiss();
                        DialogHelper.showVolleyError(CloudTabActivity.this, error);
                    });
        }
    }

    /**
     * Both toolbar actions leave through onBackPressed, so the tab is unlocked, or the user is
     * asked about pending edits first. action_menu also sets RESULT_OK with close_tabs true before
     * leaving, and this result stays in place unless the unlock fails.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_tab) {
            onBackPressed();
            return true;
        } else if (i == R.id.action_menu) {
            Intent data = new Intent();
            data.putExtra("close_tabs", true);
            setResult(RESULT_OK, data);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Disables the button to block a second submit. It is enabled again when the update fails, or
     * by updateButtonStatus while changes are pending; after a successful save updateButtonStatus
     * hides it.
     */
    @OnClick(R.id.btn_save_tab)
    void onSaveTabClick(View v) {
        v.setEnabled(false);
        sendCloudTabToUpdate(generateCloudTabToUpdate());
    }

    /**
     * Closes the tab without collecting money by sending one NO_PAYMENT_NEEDED payment whose
     * amount, tip, surcharge and grand totals are all zero. It builds its own zeroed model instead
     * of calling generateCloudTabToPay, so it does not depend on tempOrder. It still goes through
     * checkPaymentStorage with POST, so a payment already recorded on the tab is deleted first.
     */
    @Override
    void onCloseOutClick(View v) {
        final SharedPreferences preferences = this.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", 0);
        // Create a cloud tab to pay and add a payment that has a grand total of 0, for close out
        CloudTabToPay cloudTabToPay = new CloudTabToPay();
        cloudTabToPay.setId(cloudTab.getId());
        cloudTabToPay.setOrderId(cloudTab.getOrderId());
        cloudTabToPay.setTabletId(preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0));
        cloudTabToPay.setUserId(preferences.getLong("com.garbevia.bestring.pref.USER_ID", 0));
        cloudTabToPay.setUpdatedAt(cloudTab.getUpdatedAt());
        cloudTabToPay.setTip(BigDecimal.ZERO);
        cloudTabToPay.setGrandTotalBeforeVariableCharges(BigDecimal.ZERO);
        cloudTabToPay.setSurchargeTotal(BigDecimal.ZERO);
        cloudTabToPay.setGrandTotal(BigDecimal.ZERO);
        cloudTabToPay.setPayments(new ArrayList<>());
        CloudTabPayment payment = new CloudTabPayment();
        payment.setType(TenderType.NO_PAYMENT_NEEDED);
        payment.setAmount(BigDecimal.ZERO);
        payment.setAmountBeforeTip(BigDecimal.ZERO);
        payment.setTip(BigDecimal.ZERO);
        // The generated payment id joins the order's tablet-generated id, the tablet id and one
        // more than the number of payments already on the tab, using hyphens. For example, order
        // id 1500 on tablet 7 with two stored payments gives 1500-7-3. reSyncTab later finds the
        // payment on the server by this string.
        payment.setOrderPaymentTabletGeneratedId(cloudTab.getOrderTabletGeneratedId() + "-" + preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0) + "-" + (cloudTab.getPayments().size() + 1));
        cloudTabToPay.getPayments().add(payment);
        checkPaymentStorage(cloudTabToPay, Request.Method.POST);
    }

    /**
     * Stores the rate, in tenths of a percent (125 means 12.5%), on both the cart and its tab. It
     * also marks the tab as changed, so payment stays locked until the tab is saved.
     */
    @Override
    public void onServiceFeeChosen(int serviceFeeInTenthsOfAPercent) {
        tabChanged = true;
        updateButtonStatus();
        ShoppingCart.getInstance().setServiceFeeRate(serviceFeeInTenthsOfAPercent);
        ShoppingCart.getInstance().getTab().setServiceFeeRate(serviceFeeInTenthsOfAPercent);
        btnServiceFee.setEnabled(true);
        updateTotalViews();
    }

    @Override
    public void onGratuityEntered(BigDecimal gratuity) {
        tabChanged = true;
        updateButtonStatus();
        // The entered amount is added to the existing gratuity instead of replacing it; for
        // example, 2.00 entered over 3.00 gives 5.00. The cart's tip total is then shown and
        // copied onto the tab.
        ShoppingCart.getInstance().setGratuity(ShoppingCart.getInstance().getGratuity().add(gratuity));
        gratuityView.setText(DisplayPriceFormatter.format(ShoppingCart.getInstance().getTip(), ShoppingCart.getInstance().getShoppingCartCurrency()));
        ShoppingCart.getInstance().getTab().setTips(ShoppingCart.getInstance().getTip());
        updateTotalViews();
        btnGratuity.setEnabled(true);
    }

    /**
     * Print variant: records the change due and the print choice, then continues on the shared
     * cash path.
     */
    @Override
    public void onCashCalculatorPositiveClick(Dialog dialog, BigDecimal change, boolean printReceipt) {
        printEnabled = printReceipt;
        tempPayment.setChangeDue(change);
        dialog.dismiss();
        continueCashPayment();
    }

    /**
     * Email variant: printEnabled keeps its previous value, and the email is stored on the payment
     * for the receipt.
     */
    @Override
    public void onCashCalculatorPositiveClick(Dialog dialog, BigDecimal change, String email) {
        tempPayment.setChangeDue(change);
        tempPayment.setEmail(email);
        dialog.dismiss();
        continueCashPayment();
    }

    /**
     * Fast cash skips the calculator. It sets processing and re-types the pending payment as
     * FAST_CASH before continuing.
     */
    @Override
    public void onFastCashClick(Dialog dialog, String email) {
        processing = true;
        tempPayment.setEmail(email);
        tempPayment.setType(TenderType.FAST_CASH);
        // Printing is turned on only when a printer is configured, receipt options are enabled and
        // FAST_CASH is one of the printable tenders.
        printEnabled = ReceiptPrinterManager.isPrinterConfigured(this) && menu.getReceiptOptions().isEnabled() && menu.getReceiptOptions().getPrintableTenders().contains(TenderType.FAST_CASH);
        dialog.dismiss();
        continueCashPayment();
    }

    /**
     * Sends the pending cash payment, which must be set in tempPayment, with totals taken from
     * tempOrder.
     */
    private void continueCashPayment() {
        // If any item's last discount is a cash discount, the discounts are applied to the cart
        // items and the tab is saved first. The payment is then built and sent only from that
        // update's success callback, so the server holds the discounted items before it is
        // charged.
        if (isOrderCashDiscounted(tempOrder)) {
            ShoppingCart.getInstance().applyCashDiscountToItems();
            tabChanged = true;
            updateButtonStatus();
            updateTotalViews();
            // The callback receives the update's still-open progress dialog and must dismiss it.
            // checkPaymentStorage then opens its own.
            sendCloudTabToUpdate(generateCloudTabToUpdate(), dialog -> {
                CloudTabToPay cloudTabToPay = generateCloudTabToPay();
                CloudTabPayment payment = new CloudTabPayment(tempPayment);
                final SharedPreferences preferences = this.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", 0);
                payment.setOrderPaymentTabletGeneratedId(cloudTab.getOrderTabletGeneratedId() + "-" + preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0) + "-" + (cloudTab.getPayments().size() + 1));
                cloudTabToPay.getPayments().add(payment);
                dialog.dismiss();
                checkPaymentStorage(cloudTabToPay, Request.Method.POST);
            });
        } else {
            // No cash discount applies, so the payment is sent immediately without saving the tab.
            CloudTabToPay cloudTabToPay = generateCloudTabToPay();
            CloudTabPayment payment = new CloudTabPayment(tempPayment);
            final SharedPreferences preferences = this.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", 0);
            payment.setOrderPaymentTabletGeneratedId(cloudTab.getOrderTabletGeneratedId() + "-" + preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0) + "-" + (cloudTab.getPayments().size() + 1));
            cloudTabToPay.getPayments().add(payment);
            checkPaymentStorage(cloudTabToPay, Request.Method.POST);
        }
    }

    /**
     * Attaches the captured base64 signature and sends the payment with the same generated id
     * scheme as the other flows.
     */
    @Override
    public void onSignatureEntered(DialogFragment dialog, String signatureBase64) {
        tempPayment.setSignature(signatureBase64);
        CloudTabToPay cloudTabToPay = generateCloudTabToPay();
        CloudTabPayment payment = new CloudTabPayment(tempPayment);
        final SharedPreferences preferences = this.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", 0);
        payment.setOrderPaymentTabletGeneratedId(cloudTab.getOrderTabletGeneratedId() + "-" + preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0) + "-" + (cloudTab.getPayments().size() + 1));
        cloudTabToPay.getPayments().add(payment);
        dialog.dismiss();
        // In the stored-card flow, PUT makes sendPaymentsAndPay retry the tab's first stored
        // payment by copying its id and generated id. Every other flow POSTs a new payment.
        if (currentFlow == TenderType.STORED_CREDIT_SWIPE) {
            // For the stored credit card, its not necessary to send all the payment information
            // again, only the payment id
            checkPaymentStorage(cloudTabToPay, Request.Method.PUT);
        } else {
            checkPaymentStorage(cloudTabToPay, Request.Method.POST);
        }
    }

    /**
     * Reached when CloudTabEMVDialog reports approval. It goes straight to the completion step,
     * using a new progress dialog from the one-argument overload.
     */
    @Override
    public void onEMVOrderApproved(CloudTabToPay cloudTabToPay) {
        showPaymentCompleteDialog(cloudTabToPay);
    }

    /**
     * Offers Retry, which fetches the tab to learn what happened to the payment, or Exit, which
     * clears the shared cart and calls finish. Exit does not go through onBackPressed, so no
     * unlock request is sent.
     */
    @Override
    public void onEMVTimedOut(CloudTabToPay cloudTabToPay) {
        DialogHelper.showAlertDialog(CloudTabActivity.this,
                getString(R.string.dlg_msg_error_re_syncing_tab),
                R.string.dlg_title_error_fetching_tab,
                (dialog, which) -> reSyncTab(cloudTabToPay, DialogHelper.showProgressDialog(CloudTabActivity.this, getString(R.string.dlg_msg_re_syncing_cloud_tab))),
                R.string.btn_retry,
                (dialog, which) -> {
                    // The cart is cleared before finishing, so no edits or payment state from this
                    // tab carry over.
                    ShoppingCart.getInstance().clear();
                    finish();
                },
                R.string.btn_exit);
    }

    /**
     * For cloud tabs, when the signature is disabled the payment is sent right away
     */
    @Override
    protected void continueSecondStep() {
        // Check if signature is enabled
        boolean isSignatureDisabled = locationGroup != null && locationGroup.isForceDisableSignature();
        // The first branch matches manual, swiped or stored-card flows whose signature setting is
        // off, or any of them when the location group forces signatures off. Stored cards use the
        // swipe signature setting. Because && binds tighter than ||, each flow is checked only
        // against its own setting.
        if ((currentFlow == TenderType.CREDIT_MANUAL && (!menu.getTenderTypes().getCredit().getManual().isSignatureEnabled() || isSignatureDisabled))
                || currentFlow == TenderType.CREDIT_SWIPE && (!menu.getTenderTypes().getCredit().getSwipe().isSignatureEnabled() || isSignatureDisabled)
                || currentFlow == TenderType.STORED_CREDIT_SWIPE && (!menu.getTenderTypes().getCredit().getSwipe().isSignatureEnabled() || isSignatureDisabled))
        {
            // Signature is disabled, send the payment directly
            CloudTabToPay cloudTabToPay = generateCloudTabToPay();
            CloudTabPayment cloudTabPayment = new CloudTabPayment(tempPayment);
            // Same generated id scheme as elsewhere: order tablet id, tablet id, and the current
            // payment count plus one.
            cloudTabPayment.setOrderPaymentTabletGeneratedId(cloudTab.getOrderTabletGeneratedId() + "-" + getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", 0).getLong("com.garbevia.bestring.pref.TABLET_ID", 0) + "-" + (cloudTab.getPayments().size() + 1));
            cloudTabToPay.getPayments().add(cloudTabPayment);
            // A stored card retries the tab's first stored payment with PUT instead of creating a
            // new one.
            if (currentFlow == TenderType.STORED_CREDIT_SWIPE) {
                checkPaymentStorage(cloudTabToPay, Request.Method.PUT);
            } else {
                checkPaymentStorage(cloudTabToPay, Request.Method.POST);
            }
        } else if (currentFlow == TenderType.CREDIT_DIP) {
            // Chip payments are passed to CloudTabEMVDialog with the order tip and the pending
            // payment. The outcome comes back through onEMVOrderApproved or onEMVTimedOut.
            CloudTabEMVDialog.newInstance(tempOrder.getTip(), tempPayment).show(getFragmentManager(), CloudTabEMVDialog.class.getSimpleName());
        } else {
            // All remaining cases, such as flows that still need a signature, use the inherited
            // step.
            super.continueSecondStep();
        }
    }

    /**
     * Lets the superclass report the failure, then clears the pending payment and re-enables the
     * payment buttons so the user can try again.
     */
    @Override
    protected void orderNotProcessed(ProcessOrderResult result) {
        super.orderNotProcessed(result);
        resetPaymentProcess();
        processing = false;
    }

    /**
     * Pays with the card already attached to the tab, and does nothing if the tab has neither
     * manual card info nor EMV data. Manual card info takes precedence over EMV data. A card whose
     * local record is DECLINED gets the declined dialog instead of a charge. Otherwise the method
     * builds tempOrder and a payment for the remaining balance, switches currentFlow to
     * STORED_CREDIT_SWIPE, and then goes to the signature step, the tip dialog or receipt options.
     */
    @Override
    protected void processStoredCreditCard(boolean isGratuityEntered) {
        final SharedPreferences preferences = this.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", 0);
        // Figure out the object to use as temp payment
        CreditCard creditCard;
        // Manual card info wins when the tab has both kinds of card data.
        if (ShoppingCart.getInstance().getTab().getCreditCardInfo() != null) {
            CreditCardInfo creditCardInfo = ShoppingCart.getInstance().getTab().getCreditCardInfo();
            // Looks up this location group's local record for the card. A null result is treated
            // like a card that has not been declined.
            creditCard = CreditCardUtils.findCreditCard(this, preferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0), creditCardInfo);
            tempPayment = new OrderPaymentCreditCard();
            ((OrderPaymentCreditCard) tempPayment).setCreditCardInfo(ShoppingCart.getInstance().getTab().getCreditCardInfo());
        } else if (ShoppingCart.getInstance().getTab().getEmvPayment() != null) {
            EmvSwipeData emvSwipeData = ShoppingCart.getInstance().getTab().getEmvPayment();
            creditCard = CreditCardUtils.findCreditCard(this, preferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0), emvSwipeData);
            tempPayment = new OrderPaymentAnywhereCommerce();
            ((OrderPaymentAnywhereCommerce) tempPayment).setEmvSwipeData(ShoppingCart.getInstance().getTab().getEmvPayment());
        } else {
            return;
        }

        // A card saved locally as DECLINED, for example by handlePaymentResult after an earlier
        // decline, is refused before any request is sent.
        if (creditCard != null && creditCard.getStatus() == CreditCardStatus.DECLINED) {
            DialogHelper.showCreditCardErrorDialog(CloudTabActivity.this, CreditCardValidationResult.DECLINED, ccErrorDialogDismissListener);
        } else {
            try {
                // generateOrder can throw DataIntegrityException, which the catch below turns into
                // an error dialog.
                tempOrder = ShoppingCart.getInstance().generateOrder(getApplicationContext());
                if (ShoppingCart.getInstance().getTab().getCreditCardInfo() != null) {
                    tempPayment = new OrderPaymentCreditCard();
                    ((OrderPaymentCreditCard) tempPayment).setCreditCardInfo(ShoppingCart.getInstance().getTab().getCreditCardInfo());
                } else if (ShoppingCart.getInstance().getTab().getEmvPayment() != null) {
                    tempPayment = new OrderPaymentAnywhereCommerce();
                    ((OrderPaymentAnywhereCommerce) tempPayment).setEmvSwipeData(ShoppingCart.getInstance().getTab().getEmvPayment());
                }
                // Stored payments are typed CREDIT_SWIPE whatever their origin. The currentFlow
                // value set below is what marks the stored-card case for the PUT routing.
                tempPayment.setType(TenderType.CREDIT_SWIPE);
                // The amount and the amount before tip are taken from the order's two
                // remaining-balance values, and the tip from the order.
                tempPayment.setAmount(tempOrder.getRemainingBalance());
                tempPayment.setTip(tempOrder.getTip());
                tempPayment.setAmountBeforeTip(tempOrder.getRemainingBalanceWithoutTip());
                tempPayment.setEmail(creditCard != null ? creditCard.getEmail() : null);

                // With surcharging on, the percentage is stored on the payment before
                // calculateSurcharge so that the surcharge is computed from it.
                if (menu.getTenderTypes().getCredit().isSurchargeEnabled()) {
                    // Need to add the surcharge percentage to the order payment to apply the correct surcharge
                    tempPayment.setSurchargePercentage(menu.getTenderTypes().getCredit().getSurchargePercentage());
                    CreditCardUtils.calculateSurcharge(tempPayment);
                }
                currentFlow = TenderType.STORED_CREDIT_SWIPE;
                // true means the tip step is already done, as when called from
                // verifyPaymentsAndPayGratuity, so the flow goes straight to the signature
                // decision.
                if (isGratuityEntered) {
                    continueSecondStep();
                } else {
                    // Check if gratuity is enabled, otherwise move directly to third step
                    if (!locationGroup.isFixedTipEnabled() && menu.getTipSettings().isEnabled()) {
                        // Shown only when the location group has no fixed tip and tips are enabled
                        // in the menu; otherwise receipt options come next.
                        TipDialog.newInstance(menu.getTipSettings(), tempPayment, null).show(getFragmentManager(), TipDialog.class.getSimpleName());
                    } else {
                        ReceiptOptionsDialog.newInstance(tempPayment).show(getFragmentManager(), ReceiptOptionsDialog.class.getSimpleName());
                    }
                }
            } catch (DataIntegrityException e) {
                DialogHelper.showDataIntegrityErrorDialog(CloudTabActivity.this);
            }
        }
    }

    /**
     * Replaces the inherited item dialog with one that can remove items and change amounts. Its
     * result arrives in onModifyCloudTabItem.
     */
    @Override
    protected void showProductChangeDialog(int index) {
        ModifyCloudTabItemDialog.newInstance(index).show(getFragmentManager(), ModifyCloudTabItemDialog.class.getSimpleName());
    }

    @Override
    public void onModifyCloudTabItem(DialogFragment dialog, ArrayList<ShoppingCartItem> deletedShoppingCartItems) {
        // Mark changes and update the views
        tabChanged = true;
        // The dialog has already changed the cart, so the list and totals are refreshed from it,
        // and payment is locked until the tab is saved.
        adapter.notifyDataSetChanged();
        updateButtonStatus();
        updateTotalViews();

        // Keep the deleted items so they are sent on the next update
        deletedItems.addAll(deletedShoppingCartItems);

        dialog.dismiss();

        // If after the updates the cart is empty, the tab is saved
        if (ShoppingCart.getInstance().getItemsCounter() == 0) {
            // An emptied cart is saved immediately. After the save succeeds, the one-argument
            // sendCloudTabToUpdate leaves the screen, because the cart is still empty.
            onSaveTabClick(btnSaveTab);
        }
    }

    /**
     * Generates a model from the current shopping cart and payment information.
     *
     * @return A model ready to be sent to the server
     */
    private CloudTabToPay generateCloudTabToPay() {
        // Precondition: tempOrder must be set, because the tip, surcharge and totals are copied
        // from it. Callers add the payment themselves to the empty list created below.
        final SharedPreferences preferences = this.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", 0);
        CloudTabToPay cloudTabToPay = new CloudTabToPay();
        cloudTabToPay.setId(cloudTab.getId());
        cloudTabToPay.setOrderId(cloudTab.getOrderId());
        cloudTabToPay.setTabletId(preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0));
        cloudTabToPay.setUserId(preferences.getLong("com.garbevia.bestring.pref.USER_ID", 0));
        // The tab's updatedAt as last known here, refreshed by every successful payment, delete or
        // download response.
        cloudTabToPay.setUpdatedAt(cloudTab.getUpdatedAt());
        cloudTabToPay.setTip(tempOrder.getTip());
        cloudTabToPay.setSurchargeTotal(tempOrder.getSurchargeTotal());
        cloudTabToPay.setGrandTotalBeforeVariableCharges(tempOrder.getGrandTotalBeforeVariableCharges());
        cloudTabToPay.setGrandTotal(tempOrder.getGrandTotal());
        cloudTabToPay.setPayments(new ArrayList<>());
        return cloudTabToPay;
    }

    /**
     * Checks if there are previous sent cloud tab payments and deletes them before sending the
     * new payment.
     */
    private void checkPaymentStorage(CloudTabToPay cloudTabToPay, int requestMethod) {
        // Needs a connection because every branch below contacts the server. Offline, it only
        // shows an alert whose button restores the buttons and clears processing.
        if (BaseActivity.isInternetConnected()) {
            // Verify if the cloud tab has cloud tab payments
            final ProgressDialog progress = DialogHelper.showProgressDialog(CloudTabActivity.this, getString(R.string.dlg_msg_processing_order));
            // Only a POST deletes the tab's first stored payment. A PUT reuses that payment, so it
            // must not be deleted.
            if (requestMethod == Request.Method.POST) {
                if (cloudTab.getPayments() != null && cloudTab.getPayments().size() > 0) {
                    // Sends the new payment only after the deletion succeeds, from its callback.
                    // The progress dialog opened here is passed down and dismissed by whichever
                    // step finishes or fails.
                    sendToDeleteStoredPayments(() -> sendPaymentsAndPay(cloudTabToPay, Request.Method.POST, progress), progress);
                } else {
                    sendPaymentsAndPay(cloudTabToPay, requestMethod, progress);
                }
            } else {
                sendPaymentsAndPay(cloudTabToPay, requestMethod, progress);
            }
        } else {
            // No connection available to complete the flow
            DialogHelper.showOKAlert(CloudTabActivity.this,
                    "Please verify your connectivity and try again later.",
                    R.string.title_error_no_connection,
                    (dialogInterface, i) -> {
                        // Restores the button state for the pending-change flag and clears
                        // processing, so the user can retry once connected.
                        updateButtonStatus();
                        processing = false;
                    });
        }
    }

    /**
     * Sends the cloud tab to pay model and the payment to the server
     *
     * @param cloudTabToPay The model containing the cloud tab and its new payments
     * @param requestMethod The request method. For a stored payment, the request method is PUT
     * @param progress      The progress dialog in case the dialog needs to be updated
     */
    private void sendPaymentsAndPay(CloudTabToPay cloudTabToPay, final int requestMethod, final ProgressDialog progress) {
        // Update the timestamp
        cloudTabToPay.setTimestamp(Calendar.getInstance().getTimeInMillis());
        // If there is a stored payment, the payload is different
        if (requestMethod == Request.Method.PUT) {
            // For PUT, the payment at index 0 takes the id and generated id of the tab's first
            // stored payment, so the server retries that record. This requires the tab to have at
            // least one stored payment. The same generated id is what reSyncTab later searches
            // for.
            cloudTabToPay.getPayments().get(0).setId(cloudTab.getPayments().get(0).getId());
            cloudTabToPay.getPayments().get(0).setOrderPaymentTabletGeneratedId(cloudTab.getPayments().get(0).getOrderPaymentTabletGeneratedId());
        }
        // The surcharge total is adjusted after the payment list is final and just before the
        // model is sent.
        CreditCardUtils.adjustSurchargeTotal(cloudTabToPay);
        // Sends the payment to the tab's payments endpoint with POST or PUT. Both the response and
        // the error callbacks reduce to a ProcessOrderResult handled by handlePaymentResult.
        VolleyManager.executeSingleTryOrderServerRequest(
                requestMethod,
                String.format(Locale.US, "/api/v1/tabs/%d/payments", cloudTabToPay.getId()),
                CloudTabProcessPaymentResponse.class,
                cloudTabToPay,
                response -> {
                    ProcessOrderResult result;
                    if (response.code == FCSResponse.Code.OK) {
                        // updatedAt is refreshed on every OK response, approved or not, so a
                        // following delete or retry carries the current version.
                        cloudTab.setUpdatedAt(response.content.getUpdatedAt());
                        if (response.content.getPaymentResult() == ProcessedPaymentResult.APPROVED) {
                            // EMV data returned with an approval is carried on the result;
                            // otherwise a plain processed result is used.
                            if (response.content.getEmvData() != null && !response.content.getEmvData().isEmpty()) {
                                result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_PROCESSED, response.content.getEmvData());
                            } else {
                                result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_PROCESSED);
                            }
                        } else if (response.content.getPaymentResult() == ProcessedPaymentResult.DECLINED) {
                            // Add the stored payment to the tab
                            StoredCloudTabPayment payment = new StoredCloudTabPayment();
                            // The server's id for the declined payment is kept on the local tab,
                            // so the next POST deletes it through checkPaymentStorage, while a
                            // stored-card PUT reuses it.
                            payment.setId(response.content.getPaymentId());
                            cloudTab.getPayments().add(payment);
                            result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_DECLINED, response.content.getResultMessage());
                        } else {
                            // Add the stored payment to the tab
                            StoredCloudTabPayment payment = new StoredCloudTabPayment();
                            // Any other payment result is treated as a processing error, and the
                            // payment id is kept the same way as for a decline.
                            payment.setId(response.content.getPaymentId());
                            cloudTab.getPayments().add(payment);
                            result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_ERROR, response.content.getResultMessage());
                        }
                    } else {
                        // A non-OK response code means the payment was not handled, and the
                        // server's message is reported.
                        result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_SERVER_ERROR, response.message);
                    }
                    handlePaymentResult(result, cloudTabToPay, progress);
                },
                error -> {
                    // Default for any error type not listed below.
                    ProcessOrderResult result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_ERROR);
                    // NoConnectionError is checked before NetworkError because in Volley it is a
                    // subclass of NetworkError, and it needs its own no-internet result. A
                    // TimeoutError leads handlePaymentResult to fetch the tab instead of treating
                    // the payment as failed.
                    if (error instanceof NoConnectionError) {
                        result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_NO_INTERNET);
                    } else if (error instanceof TimeoutError) {
                        // Check if the order was actually processed on the server
                        result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_SERVER_TIMEOUT);
                    } else if (error instanceof AuthFailureError) {
                        result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_APP_SERVER_CONNECT_FAILED);
                    } else if (error instanceof ServerError) {
                        result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_ERROR);
                    } else if (error instanceof NetworkError) {
                        result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_ERROR);
                    } else if (error instanceof ParseError) {
                        result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_ERROR);
                    }
                    handlePaymentResult(result, cloudTabToPay, progress);
                });
    }

    /**
     * Handles the payment result and shows a dialog with the corresponding message
     *
     * @param result        Result of the server call
     * @param cloudTabToPay The cloud tab to pay
     * @param progress      The progress dialog in case the dialog needs to be updated
     */
    private void handlePaymentResult(ProcessOrderResult result, CloudTabToPay cloudTabToPay, final ProgressDialog progress) {
        // Dispatches on the result type: processed leads to the receipt, declined records the card
        // and resets, a server timeout resynchronises while the progress stays open, and anything
        // else resets with the error shown.
        if (result.getType() == ProcessOrderResultType.RESPONSE_ORDER_PROCESSED) {
            progress.dismiss();
            // Create the order to print
            showPaymentCompleteDialog(cloudTabToPay, progress);
        } else if (result.getType() == ProcessOrderResultType.RESPONSE_ORDER_DECLINED) {
            // Need to save the declined credit card after unsuccessful authorization.
            for (CloudTabPayment payment : cloudTabToPay.getPayments()) {
                // Only manual and swiped card payments are recorded. Stored-card payments are also
                // typed CREDIT_SWIPE, so they are covered as well.
                if (payment.getType() == TenderType.CREDIT_MANUAL || payment.getType() == TenderType.CREDIT_SWIPE) {
                    // Saving the card locally as DECLINED for this location group lets
                    // processStoredCreditCard refuse it on a later attempt.
                    if (payment.getCreditCardInfo() != null) {
                        CreditCardDao creditCardDao = new CreditCardDao(this);
                        CreditCard creditCard = new CreditCard();
                        creditCard.setFirstSix(payment.getCreditCardInfo().getFirstSix());
                        creditCard.setLastFour(payment.getCreditCardInfo().getLastFour());
                        try {
                            // The expiry fields arrive encrypted and are decrypted with the
                            // Keyczar key set read from resources under keys. If decryption fails,
                            // the card is still saved, without an expiry date.
                            Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
                            creditCard.setExpiryMonth(crypter.decrypt(payment.getCreditCardInfo().getEncryptedExpirationMonth()));
                            creditCard.setExpiryYear(crypter.decrypt(payment.getCreditCardInfo().getEncryptedExpirationYear()));
                        } catch (KeyczarException e) {
                            Log.wtf(TAG, "Unable to decrypt expiry date", e);
                        }
                        creditCard.setEmail(payment.getEmail());
                        final SharedPreferences preferences = this.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", 0);
                        creditCard.setLocationGroupId(preferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
                        creditCard.setStatus(CreditCardStatus.DECLINED);
                        creditCardDao.save(creditCard);
                    } else if (payment.getEmvSwipeData() != null) {
                        CreditCardDao creditCardDao = new CreditCardDao(this);
                        CreditCard creditCard = new CreditCard();
                        String fullPan = payment.getEmvSwipeData().getMaskedPAN();
                        // Keeps the first six and last four characters of the masked PAN. For a
                        // 16-character value these are characters 0 to 5 and 12 to 15. substring
                        // throws if the value has fewer than six characters.
                        creditCard.setFirstSix(fullPan.substring(0, 6));
                        creditCard.setLastFour(fullPan.substring(fullPan.length() - 4, fullPan.length()));
                        creditCard.setExpiryMonth(payment.getEmvSwipeData().getExpiryMonth());
                        creditCard.setExpiryYear(payment.getEmvSwipeData().getExpiryYear());
                        creditCard.setEmail(payment.getEmail());
                        final SharedPreferences preferences = this.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", 0);
                        creditCard.setLocationGroupId(preferences.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
                        creditCard.setStatus(CreditCardStatus.DECLINED);
                        creditCardDao.save(creditCard);
                    }
                    // After a decline the credit button is hidden, unless chip reading is enabled
                    // locally.
                    if (!ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getChip().isLocallyEnabled(this)) {
                        btnCredit.setVisibility(View.INVISIBLE);
                    }

                    // Dropping the card info from the tab means a later stored-card attempt cannot
                    // pick up this card through creditCardInfo.
                    if (currentFlow == TenderType.STORED_CREDIT_SWIPE) {
                        // Clear the declined stored card from the tab
                        ShoppingCart.getInstance().getTab().setCreditCardInfo(null);
                    }
                }
            }
            // Runs once after the loop, whatever payment types were sent.
            progress.dismiss();
            clearCreditCardViews();
            orderNotProcessed(result);
        } else if (result.getType() == ProcessOrderResultType.RESPONSE_SERVER_TIMEOUT) {
            // The payment may or may not have gone through. The progress dialog stays open with a
            // verifying message while reSyncTab fetches the tab.
            DialogHelper.updateProgressDialogMessage(this, progress, getString(R.string.dlg_msg_verifying_payment));
            reSyncTab(cloudTabToPay, progress);
        } else {
            // No connection, auth failure, server error, or any other error: the user is told and
            // the buttons are reset for retry.
            progress.dismiss();
            clearCreditCardViews();
            orderNotProcessed(result);
        }
    }

    /**
     * Restores the payment options, sets processing to false and resets the temporal payment so
     * it can be used again.
     */
    private void resetPaymentProcess() {
        // Reset the payment options
        tempPayment = null;
        // Clearing the order's payments means a retry does not include the failed payment.
        if (tempOrder != null) {
            tempOrder.setPayments(null);
        }
        // Together with the buttons enabled below, this lets a new payment start.
        processing = false;
        btnCredit.setEnabled(true);
        btnCash.setEnabled(true);
        btnManualCC.setEnabled(true);
    }

    /**
     * Updates the buttons according to the flag tabChanged. If the flag is true, the save button
     * is visible and the payment and close out options are disabled.
     */
    private void updateButtonStatus() {
        // While changes are pending, processing is set to true and every payment button is
        // disabled, so no payment can start from unsaved data.
        if (tabChanged) {
            processing = true;
            btnCash.setEnabled(false);
            btnManualCC.setEnabled(false);
            btnCredit.setEnabled(false);
            btnSaveTab.setEnabled(true);
            btnSaveTab.setVisibility(View.VISIBLE);
            btnCloseOut.setEnabled(false);
        } else {
            btnSaveTab.setVisibility(View.INVISIBLE);
            btnCloseOut.setEnabled(true);
            // With no pending changes, this also discards any pending payment through
            // resetPaymentProcess. Calling it mid-payment therefore resets the payment.
            resetPaymentProcess();
        }
    }

    /**
     * Sends the generated {@link CloudTabToUpdate} to the server
     */
    private void sendCloudTabToUpdate(CloudTabToUpdate cloudTabToUpdate) {
        // On a successful save and download, the local summary row is refreshed, CloudTabService
        // is restarted, and the screen is left if the cart is empty.
        sendCloudTabToUpdate(cloudTabToUpdate, progress -> {
            updateButtonStatus();
            // Update the tab information in the listing
            SummarizedCloudTab key = new SummarizedCloudTab();
            key.setId(cloudTab.getId());
            CloudTabDao tabDao = new CloudTabDao(this);
            // Looks up the summary row by tab id alone, then overwrites its total and item count
            // with the values from the downloaded tab.
            SummarizedCloudTab oldCloudTab = tabDao.findOneByExample(key);
            // The summary stores the grand total as a double, so the BigDecimal is converted here.
            oldCloudTab.setGrandTotal(cloudTab.getGrandTotal().doubleValue());
            oldCloudTab.setTotalItemsCount(cloudTab.getProductsCounter());
            tabDao.update(oldCloudTab);
            startService(new Intent(CloudTabActivity.this, CloudTabService.class));
            progress.dismiss();
            // tabChanged was cleared by the update, so onBackPressed takes the direct unlock path
            // without asking.
            if (ShoppingCart.getInstance().getItemsCounter() == 0) {
                onBackPressed();
            }
        });
    }

    /**
     * PUTs the update with unlock=false in the query. On an OK response with content, it clears
     * tabChanged and downloads the tab again before calling the listener. On failure it dismisses
     * the progress, enables the save button and shows the error.
     */
    private void sendCloudTabToUpdate(CloudTabToUpdate cloudTabToUpdate, final CloudTabUpdateListener listener) {
        ProgressDialog progress = DialogHelper.showProgressDialog(this, getString(R.string.dialog_please_wait_title));
        // The timestamp is set again just before sending, replacing the one set when the model was
        // generated.
        cloudTabToUpdate.setTimestamp(Calendar.getInstance().getTimeInMillis());
        VolleyManager.executeSingleTryOrderServerRequest(
                Request.Method.PUT,
                String.format(Locale.US, "/api/v1/tabs/%d?unlock=%b", cloudTab.getId(), false),
                UpdateCloudTabResponse.class,
                cloudTabToUpdate,
                response -> {
                    if (response.code == FCSResponse.Code.OK && response.content != null) {
                        // Cleared before the download, so if the download fails the changes still
                        // count as saved.
                        tabChanged = false;
                        downloadCloudTab(listener, progress);
                    } else {
                        progress.dismiss();
                        // Enabled again so the user can retry after onSaveTabClick disabled it.
                        btnSaveTab.setEnabled(true);
                        DialogHelper.showOKAlert(CloudTabActivity.this,
                                getString(R.string.dlg_msg_error_tab_update_response_message, response.message),
                                R.string.dlg_title_error_updating_cloud_tab);
                    }
                },
                error -> {
                    Log.e(TAG, "Failed to send the items", error);
                    progress.dismiss();
                    btnSaveTab.setEnabled(true);
                    DialogHelper.showVolleyError(this, R.string.dlg_title_error_updating_cloud_tab, error);
                });
    }

    /**
     * Called after a successful update and download. It receives the still-open progress dialog
     * and must dismiss it.
     */
    private interface CloudTabUpdateListener {
        void onUpdateSuccess(ProgressDialog progress);
    };

    /**
     * Generates the representation of the current cart and item quantity modifications.
     *
     * @return A {@link CloudTabToUpdate} ready to be sent to the server
     */
    private CloudTabToUpdate generateCloudTabToUpdate() {
        // Set by any item in the loop below and reported once per update, not once per item.
        boolean shouldReportTaxErrorToCrashlytics = false;

        final SharedPreferences preferences = this.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", 0);
        CloudTabToUpdate cloudTabToUpdate = new CloudTabToUpdate();
        // Builds the update from the cart's current totals, tip and service fee values, and from
        // the tab's own note, dining preference and updatedAt.
        cloudTabToUpdate.setTabletId(preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0));
        cloudTabToUpdate.setUserId(preferences.getLong("com.garbevia.bestring.pref.USER_ID", 0));
        cloudTabToUpdate.setGrandTotal(ShoppingCart.getInstance().getGrandTotal());
        cloudTabToUpdate.setTotalItemsCount(ShoppingCart.getInstance().getItemsCounter());
        cloudTabToUpdate.setTaxesTotal(ShoppingCart.getInstance().getTaxesTotal());
        cloudTabToUpdate.setSubTotal(ShoppingCart.getInstance().getItemsTotal());
        // Always sent as REGULAR_PRICE, whatever the tab's status was.
        cloudTabToUpdate.setStatus(TabStatus.REGULAR_PRICE);
        cloudTabToUpdate.setTip(ShoppingCart.getInstance().getGratuity());
        cloudTabToUpdate.setServiceFee(ShoppingCart.getInstance().getServiceFee());
        cloudTabToUpdate.setServiceFeeRate(ShoppingCart.getInstance().getServiceFeeRate());
        cloudTabToUpdate.setServiceFeeTax(ShoppingCart.getInstance().getServiceFeeTax());
        cloudTabToUpdate.setServiceFeeTaxRate(ShoppingCart.getInstance().getMenu().getServiceFeeTaxRate());
        cloudTabToUpdate.setTimestamp(Calendar.getInstance().getTimeInMillis());
        // Update the new fields for tab updates
        cloudTabToUpdate.setDiningPreference(cloudTab.getDiningPreference());
        // The note and dining preference come from cloudTab, which onOrderNoteEntered and
        // changeDiningPreference keep in step with the cart.
        cloudTabToUpdate.setOrderNote(cloudTab.getOrderNote());
        cloudTabToUpdate.setUpdatedAt(cloudTab.getUpdatedAt());
        // Add shopping cart items
        for (ShoppingCartItem item : ShoppingCart.getInstance().getShoppingCartItems()) {
            CloudTabItem cloudTabItem = new CloudTabItem(item);
            // Items with a positive id already exist on the server and are updated. Id 0 means a
            // new item to create. Items with a negative id go into neither list.
            if (item.getId() > 0) {
                cloudTabToUpdate.getItemsToUpdate().add(cloudTabItem);
            } else if (item.getId() == 0) {
                cloudTabToUpdate.getItemsToCreate().add(cloudTabItem);
            }
            // Flags a taxable product whose line has a positive total but zero tax.
            if (item.getProduct().getTaxRate() > 0 && cloudTabItem.getTotalPrice().compareTo(BigDecimal.ZERO) > 0 && cloudTabItem.getTax().compareTo(BigDecimal.ZERO) == 0) {
                shouldReportTaxErrorToCrashlytics = true;
            }
        }

        if (shouldReportTaxErrorToCrashlytics) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Cloud tab with id " + cloudTab.getId() + " has order items with tax in 0"));
        }
        // Add deleted items
        for (ShoppingCartItem item : deletedItems) {
            // Deleted items go into itemsToUpdate together with the edited ones. Because they come
            // after the tax check, they are not included in it.
            CloudTabItem cloudTabItem = new CloudTabItem(item);
            cloudTabToUpdate.getItemsToUpdate().add(cloudTabItem);
        }

        return cloudTabToUpdate;
    }

    /**
     * Sends a request to unlock the current cloud tab.
     */
    private void unlockTab() {
        // Used after the user confirms leaving with unsaved edits. Unlike the direct path in
        // onBackPressed, it does not restart CloudTabService or set a result on failure, and a
        // non-OK response shows a contact-administrator message.
        final ProgressDialog progress = DialogHelper.showProgressDialog(CloudTabActivity.this, getString(R.string.dlg_msg_unlocking_tab));
        final SharedPreferences preferences = this.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", 0);
        VolleyManager.executeNewGsonRequest(
                Request.Method.PUT,
                String.format(Locale.US, "/api/v2/tabs/%d?tabletId=%d&timestamp=%d",
                        cloudTab.getId(),
                        Long.valueOf(preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0)),
                        Calendar.getInstance().getTimeInMillis()),
                GenericResponse.class,
                response -> {
                    progress.dismiss();
                    if (response.code == FCSResponse.Code.OK) {
                        // Everything was saved, close the activity
                        CloudTabActivity.super.onBackPressed();
                    } else {
                        DialogHelper.showOKAlert(CloudTabActivity.this, R.string.dlg_msg_unlock_error_contact_admin, R.string.dlg_title_unlock_error);
                    }
                },
                error -> {
                    Log.e(TAG, "Unable to unlock tab", error);
                    progress.dismiss();
                    DialogHelper.showVolleyError(CloudTabActivity.this, R.string.dlg_title_unlock_error, error);
                });
    }

    /**
     * Deletes the tab's first stored payment, passing the user, tablet, the tab's updatedAt and
     * the current time in the query. On an OK response the content is the new updatedAt and the
     * listener continues the payment. On failure the progress is dismissed and updateButtonStatus
     * restores the buttons.
     */
    private void sendToDeleteStoredPayments(final PaymentDeletionListener listener, final ProgressDialog progress) {
        final SharedPreferences preferences = this.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", 0);
        // Only index 0 is deleted. The caller has checked that the list is not empty.
        StoredCloudTabPayment storedCloudTabPayment = cloudTab.getPayments().get(0);
        VolleyManager.executeSingleTryOrderServerRequest(
                Request.Method.DELETE,
                String.format(Locale.US, "/api/v1/tabs/%d/payments/%d?userId=%d&tabletId=%d&updatedAt=%d&timestamp=%d",
                        cloudTab.getId(),
                        storedCloudTabPayment.getId(),
                        Long.valueOf(preferences.getLong("com.garbevia.bestring.pref.USER_ID", 0)),
                        Long.valueOf(preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0)),
                        cloudTab.getUpdatedAt(),
                        Calendar.getInstance().getTimeInMillis()),
                DeleteCloudTabPaymentResponse.class,
                null,
                response -> {
                    if (response.code == FCSResponse.Code.OK && response.content != null) {
                        // Saving the returned updatedAt before continuing means the payment
                        // request that follows carries the version created by this deletion.
                        cloudTab.setUpdatedAt(response.content);
                        listener.onPaymentDeleted();
                    } else {
                        progress.dismiss();
                        updateButtonStatus();
                        DialogHelper.showOKAlert(CloudTabActivity.this,
                                getString(R.string.dlg_msg_error_deleting_payment_and_response, response.message),
                                R.string.dlg_title_error_deleting_payment);
                    }
                },
                error -> {
                    Log.e(TAG, "Unable to delete the stored payment", error);
                    progress.dismiss();
                    DialogHelper.showVolleyError(CloudTabActivity.this, R.string.dlg_title_error_deleting_payment, error);
                    updateButtonStatus();
                });
    }

    /**
     * Called when the stored payment has been deleted, to go on with sending the new payment.
     */
    private interface PaymentDeletionListener {
        void onPaymentDeleted();
    }

    /**
     * Used when no progress dialog is open, as after chip approval. It opens one with an empty
     * message so the shared path can dismiss it.
     */
    private void showPaymentCompleteDialog(CloudTabToPay cloudTabToPay) {
        showPaymentCompleteDialog(cloudTabToPay, DialogHelper.showProgressDialog(this, ""));
    }

    /**
     * Finishes a paid tab locally: removes its summary row, builds the receipt order, saves it as
     * a historical order, shows the completion dialog, prints if enabled, and opens the cash
     * drawer at most once.
     */
    private void showPaymentCompleteDialog(CloudTabToPay cloudTabToPay, final ProgressDialog progress) {
        // Delete it locally
        SummarizedCloudTab key = new SummarizedCloudTab();
        key.setId(cloudTabToPay.getId());
        CloudTabDao tabDao = new CloudTabDao(this);
        // The summary row is deleted before the receipt order is built, so a
        // DataIntegrityException below still leaves the tab out of the local list.
        tabDao.delete(key);
        // Create the order for the receipt
        try {
            Order order;
            // Uses the pending order when there is one; otherwise, as after a close out with no
            // payment started, a new order is generated from the cart.
            if (tempOrder != null) {
                order = tempOrder;
            } else {
                order = ShoppingCart.getInstance().generateOrder(this);
            }
            // Update the missing values from the cloud tab
            order.setSurchargeTotal(cloudTabToPay.getSurchargeTotal());
            // The totals sent to the server replace the order's own, so the receipt matches what
            // was charged, including any surcharge adjustment.
            order.setGrandTotal(cloudTabToPay.getGrandTotal());
            // The receipt order takes the tab's tablet-generated id as its order id.
            order.setOrderId(String.valueOf(cloudTab.getOrderTabletGeneratedId()));
            order.setPayments(new ArrayList<>());
            order.getPayments().addAll(cloudTabToPay.getPayments());
            order.setTimestamp(cloudTabToPay.getTimestamp());

            // The order is saved locally before the dialog, printing and cash drawer steps.
            generateCloudTabHistoricalOrder(order);
            progress.dismiss();
            PaymentCompleteDialog.newInstance(order).show(getFragmentManager(), PaymentCompleteDialog.class.getSimpleName());
            if (printEnabled) {
                printReceipts(order);
            }
            // Open cash drawer
            for (OrderPayment orderPayment : order.getPayments()) {
                // Opens the drawer once if any payment's tender type is configured for it; the
                // break prevents opening it again for each matching payment.
                if (menu.getOpenCashDrawerTenders().contains(orderPayment.getType())) {
                    openCashDrawer();
                    break;
                }
            }
        } catch (DataIntegrityException e) {
            DialogHelper.showDataIntegrityErrorDialog(CloudTabActivity.this);
        }
    }

    /**
     * Fetches the tab after an uncertain payment to decide the outcome. A PAID tab means the
     * payment went through. An unchanged updatedAt means nothing was recorded, which is reported
     * as no internet. Otherwise the payment is looked up among the tab's payments by its generated
     * id: declined gives a decline, found otherwise gives a processing error, and not found
     * rebuilds the screen from the new tab. Fetch failures offer Retry or Exit.
     */
    private void reSyncTab(final CloudTabToPay cloudTabToPay, final ProgressDialog progress) {
        final SharedPreferences preferences = this.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", 0);
        VolleyManager.executeNewGsonRequest(
                Request.Method.GET,
                String.format(Locale.US, "/api/v3/tabs/%d?tabletId=%d&userId=%d&timestamp=%d&readOnly=%b",
                        cloudTab.getId(),
                        Long.valueOf(preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0)),
                        Long.valueOf(preferences.getLong("com.garbevia.bestring.pref.USER_ID", 0)),
                        Long.valueOf(Calendar.getInstance().getTimeInMillis()),
                        false),
                FullCloudTabResponse.class,
                response -> {
                    if (response.code == FCSResponse.Code.OK) {
                        // The response is parsed into a separate tab first, so the current one
                        // stays in place until a branch below replaces it.
                        CloudTab newTab = new CloudTab(CloudTabActivity.this, response.content);
                        // A PAID status is taken as proof that this payment succeeded, so the
                        // normal completion path runs.
                        if (newTab.getStatus() == TabStatus.PAID) {
                            handlePaymentResult(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_PROCESSED),
                                    cloudTabToPay, progress);
                        } else {
                            // The tab's version did not change, so the server recorded nothing for
                            // this payment and it is reported as a no-internet failure.
                            if (newTab.getUpdatedAt() == cloudTab.getUpdatedAt()) {
                                handlePaymentResult(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_NO_INTERNET),
                                        cloudTabToPay, progress);
                            } else {
                                // Compare the payments on the tab.
                                if (newTab.getPayments() != null && newTab.getPayments().size() > 0) {
                                    // Both flags start false and are set only by the payment whose
                                    // generated id matches.
                                    boolean orderPaymentFound = false;
                                    boolean isOrderPaymentDeclined = false;
                                    for (StoredCloudTabPayment payment : newTab.getPayments()) {
                                        // Compares with the payment at index 0 of the request,
                                        // whose generated id was built from the tab's payment
                                        // count when it was created.
                                        if (cloudTabToPay.getPayments().get(0).getOrderPaymentTabletGeneratedId().equals(payment.getOrderPaymentTabletGeneratedId())) {
                                            orderPaymentFound = true;
                                            if (payment.getStatus() == StoredCloudTabPaymentStatus.DECLINED) {
                                                isOrderPaymentDeclined = true;
                                            }
                                            break;
                                        }
                                    }

                                    // A matching payment with DECLINED status is handled like a
                                    // direct decline, including saving the card locally.
                                    if (orderPaymentFound && isOrderPaymentDeclined) {
                                        handlePaymentResult(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_DECLINED),
                                                cloudTabToPay, progress);
                                    } else if (orderPaymentFound) {
                                        handlePaymentResult(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_ERROR),
                                                cloudTabToPay, progress);
                                    } else {
                                        // The payment is not on the server, so the fresh tab
                                        // replaces the screen. buildScreen also resets
                                        // deletedItems. The buttons and processing are restored
                                        // when the alert is closed.
                                        cloudTab = newTab;
                                        ShoppingCart.getInstance().addTab(cloudTab);
                                        buildScreen();
                                        progress.dismiss();
                                        DialogHelper.showOKAlert(CloudTabActivity.this, R.string.dlg_msg_payment_not_processed, R.string.dlg_title_payment_not_processed, (dialog, which) -> {
                                            updateButtonStatus();
                                            processing = false;
                                        });
                                    }
                                } else {
                                    // New tab doesn't have any payments
                                    cloudTab = newTab;
                                    // A tab with no payments at all gets the same treatment as a
                                    // payment that was not found.
                                    ShoppingCart.getInstance().addTab(cloudTab);
                                    buildScreen();
                                    progress.dismiss();
                                    DialogHelper.showOKAlert(CloudTabActivity.this, R.string.dlg_msg_payment_not_processed, R.string.dlg_title_payment_not_processed, (dialog, which) -> {
                                        updateButtonStatus();
                                        processing = false;
                                    });
                                }
                            }
                        }
                    } else {
                        // A non-OK fetch offers the same Retry and Exit choices as a network
                        // error. Retry opens a new progress dialog because this one has been
                        // dismissed.
                        progress.dismiss();
                        DialogHelper.showAlertDialog(CloudTabActivity.this,
                                CloudTabActivity.this.getString(R.string.dlg_msg_error_re_syncing_tab),
                                R.string.dlg_title_error_fetching_tab,
                                (dialog, which) -> reSyncTab(cloudTabToPay, DialogHelper.showProgressDialog(CloudTabActivity.this, CloudTabActivity.this.getString(R.string.dlg_msg_re_syncing_cloud_tab))),
                                R.string.btn_retry,
                                (dialog, which) -> {
                                    ShoppingCart.getInstance().clear();
                                    finish();
                                },
                                R.string.btn_exit);
                    }
                },
                error -> {
                    progress.dismiss();
                    DialogHelper.showAlertDialog(CloudTabActivity.this,
                            CloudTabActivity.this.getString(R.string.dlg_msg_error_re_syncing_tab),
                            R.string.dlg_title_error_fetching_tab,
                            (dialog, which) -> reSyncTab(cloudTabToPay, DialogHelper.showProgressDialog(CloudTabActivity.this, CloudTabActivity.this.getString(R.string.dlg_msg_re_syncing_cloud_tab))),
                            R.string.btn_retry,
                            (dialog, which) -> {
                                ShoppingCart.getInstance().clear();
                                finish();
                            },
                            R.string.btn_exit);

                });

    }

    /**
     * Saves the completed order through OrderManager as a real-time historical order.
     */
    private void generateCloudTabHistoricalOrder(Order order) {
        OrderManager orderManager = new OrderManager(this);
        orderManager.saveRealTimeHistoricalOrder(this, order);
    }

    /**
     * Checks whether the last discount of any discounted item is a cash discount.
     */
    private boolean isOrderCashDiscounted(Order order) {
        // Precondition: every DISCOUNTED item has at least one discount, because only the last
        // entry in its list is read.
        for (OrderItem item : order.getItems()) {
            // Only the last discount of each discounted item counts. One cash-discounted item is
            // enough to return true.
            if (item.getStatus() == ProductStatus.DISCOUNTED && item.getDiscounts().get(item.getDiscounts().size() - 1).getType() == DiscountType.CASH_DISCOUNTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * After changes were saved, this method is called to download the tab and update the
     * shopping cart and the views. On success the listener is called with the progress dialog,
     * otherwise the progress dialog is dismissed and an error is shown.
     *
     * @param listener The listener with callbacks
     * @param progress The progress dialog in case of errors or success
     */
    private void downloadCloudTab(CloudTabUpdateListener listener, final ProgressDialog progress) {
        // Reads the tab with the same v3 GET that reSyncTab uses, with readOnly=false.
        final SharedPreferences preferences = this.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", 0);
        VolleyManager.executeNewGsonRequest(
                Request.Method.GET,
                String.format(Locale.US, "/api/v3/tabs/%d?tabletId=%d&userId=%d&timestamp=%d&readOnly=%b",
                        cloudTab.getId(),
                        Long.valueOf(preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0)),
                        Long.valueOf(preferences.getLong("com.garbevia.bestring.pref.USER_ID", 0)),
                        Long.valueOf(Calendar.getInstance().getTimeInMillis()),
                        false),
                FullCloudTabResponse.class,
                response -> {
                    if (response.code == FCSResponse.Code.OK) {
                        // The parsed tab replaces both this activity's field and the cart's tab,
                        // so later payments use the server's updatedAt and items.
                        cloudTab = new CloudTab(CloudTabActivity.this, response.content);
                        ShoppingCart.getInstance().addTab(cloudTab);
                        // The list is refreshed before the listener runs, and the progress dialog
                        // is passed on still open for it to dismiss.
                        adapter.notifyDataSetChanged();
                        listener.onUpdateSuccess(progress);
                    } else {
                        progress.dismiss();
                        DialogHelper.showOKAlert(CloudTabActivity.this,
                                getString(R.string.dlg_msg_error_fetching_tab, response.message),
                                R.string.dlg_title_error_fetching_tab);
                    }
                },
                error -> {
                    progress.dismiss();
                    DialogHelper.showVolleyError(CloudTabActivity.this, error);
                });
    }

    /**
     * Updates the tab changed flag and updates the buttons
     */
    @Override
    protected void changeDiningPreference() {
        // The toggle is a local edit, so payment stays locked until the tab is saved.
        tabChanged = true;
        // Set the new dining preference
        if (ShoppingCart.getInstance().getDiningPreference() == DiningPreference.DINE_IN) {
            // DINE_IN becomes TO_GO, and any other value becomes DINE_IN.
            ShoppingCart.getInstance().setDiningPreference(DiningPreference.TO_GO);
        } else {
            ShoppingCart.getInstance().setDiningPreference(DiningPreference.DINE_IN);
        }
        // Copied to cloudTab because generateCloudTabToUpdate reads the dining preference from the
        // tab, not from the cart.
        cloudTab.setDiningPreference(ShoppingCart.getInstance().getDiningPreference());
        // Update the label of the dining preference
        if (getResources().getBoolean(R.bool.portrait_only)) {
            // Portrait-only layouts show an icon button, while other layouts use a button with a
            // text label.
            if (ShoppingCart.getInstance().getDiningPreference() == DiningPreference.DINE_IN) {
                ibtnDiningPreference.setImageDrawable(getResources().getDrawable(R.drawable.ic_dine_in));
            } else {
                ibtnDiningPreference.setImageDrawable(getResources().getDrawable(R.drawable.ic_to_go));
            }
        } else {
            // The label comes from the preference itself. The background colour changes only for
            // DINE_IN and TO_GO.
            DiningPreference diningPreference = ShoppingCart.getInstance().getDiningPreference();
            btnDiningPreference.setText(diningPreference.getStringResourceId());
            if (diningPreference == DiningPreference.DINE_IN) {
                btnDiningPreference.setBackgroundColor(ContextCompat.getColor(this, R.color.dine_in_background));
            } else if (diningPreference == DiningPreference.TO_GO) {
                btnDiningPreference.setBackgroundColor(ContextCompat.getColor(this, R.color.to_go_background));
            }
        }

        updateButtonStatus();
    }

    /**
     * Called after the text was modified on the order note entry dialog.
     *
     * @param orderNote The modified text or an empty string
     */
    @Override
    public void onOrderNoteEntered(String orderNote) {
        // The superclass stores the note on the cart first, and it is then copied to cloudTab for
        // the next update.
        super.onOrderNoteEntered(orderNote);
        tabChanged = true;
        cloudTab.setOrderNote(ShoppingCart.getInstance().getOrderNote());
        updateButtonStatus();
    }

    /**
     * Overrides the default implementation with a call to generateCloudTabToUpdate to save the
     * latest changes before paying.
     */
    @Override
    protected void verifyPaymentsAndPayGratuity() {
        // Saves pending edits before paying, and payment starts only in the update's success
        // callback. If the tab has neither EMV data nor card info, a chip payment for the
        // remaining balance is prepared and continueSecondStep opens CloudTabEMVDialog. Otherwise
        // the stored card is charged, with the gratuity counted as already entered.
        sendCloudTabToUpdate(generateCloudTabToUpdate(), progress -> {
            updateButtonStatus();
            // Update the tab information in the listing
            SummarizedCloudTab key = new SummarizedCloudTab();
            key.setId(cloudTab.getId());
            CloudTabDao tabDao = new CloudTabDao(this);
            SummarizedCloudTab oldCloudTab = tabDao.findOneByExample(key);
            oldCloudTab.setGrandTotal(cloudTab.getGrandTotal().doubleValue());
            oldCloudTab.setTotalItemsCount(cloudTab.getProductsCounter());
            tabDao.update(oldCloudTab);

            // A tab with no stored card of either kind goes through the chip reader.
            if (ShoppingCart.getInstance().getTab().getEmvPayment() == null && ShoppingCart.getInstance().getTab().getCreditCardInfo() == null) {
                try {
                    // Setting CREDIT_DIP makes continueSecondStep send the payment to
                    // CloudTabEMVDialog.
                    currentFlow = TenderType.CREDIT_DIP;
                    // Create a temp order so it can be used afterwards
                    tempOrder = ShoppingCart.getInstance().generateOrder(getApplicationContext());
                    // The payments collected so far on the screen are attached, so the remaining
                    // balance takes them into account.
                    tempOrder.setPayments(currentPayments);
                    // Set the temp payment properties
                    tempPayment = new OrderPaymentAnywhereCommerce();
                    // The tip is the cart's current total, while the amounts come from the new
                    // order's remaining balance.
                    tempPayment.setTip(ShoppingCart.getInstance().getTip());
                    tempPayment.setAmountBeforeTip(tempOrder.getRemainingBalanceWithoutTip());
                    tempPayment.setAmount(tempOrder.getRemainingBalance());
                    tempPayment.setType(TenderType.CREDIT_DIP);
                    if (menu.getTenderTypes().getCredit().isSurchargeEnabled()) {
                        // Need to add the surcharge percentage to the order payment to apply the correct surcharge
                        tempPayment.setSurchargePercentage(menu.getTenderTypes().getCredit().getSurchargePercentage());
                        CreditCardUtils.calculateSurcharge(tempPayment);
                    }
                    // The update's progress dialog is closed before the chip dialog opens.
                    progress.dismiss();
                    continueSecondStep();
                } catch (DataIntegrityException e) {
                    DialogHelper.showDataIntegrityErrorDialog(CloudTabActivity.this);
                }
            } else {
                // The stored-card path opens its own dialogs, so the update's progress is closed
                // here.
                progress.dismiss();
                // true skips the tip dialog and goes straight to the signature decision in
                // continueSecondStep.
                processStoredCreditCard(true);
            }
        });
    }
}
