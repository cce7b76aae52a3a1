/*
 * Sends a read card payment for the current cloud tab to the server for online approval and
 * reports the outcome to the card reader, local storage and the host activity.
 * doOnlineVerification builds a CloudTabToPay from the ShoppingCart tab and the stored tablet and
 * user ids, and adds this payment to it with a tablet-generated id. sendPaymentsAndPay POSTs the
 * payment. Every reply, Volley error or offline check becomes a ProcessOrderResult and goes to
 * handlePaymentResult. On a server timeout, reSyncTab re-reads the tab to learn whether the
 * payment landed before handlePaymentResult is called again. The host activity must implement
 * CloudTabEMVDialogListener, since onAttach casts it to that type.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.daos.CloudTabDao;
import com.garbevia.bestring.daos.CreditCardDao;
import com.garbevia.bestring.enums.CreditCardStatus;
import com.garbevia.bestring.enums.OrderSendingType;
import com.garbevia.bestring.enums.ProcessOrderResultType;
import com.garbevia.bestring.enums.ProcessedPaymentResult;
import com.garbevia.bestring.enums.StoredCloudTabPaymentStatus;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.models.CreditCard;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.OrderPaymentEMV;
import com.garbevia.bestring.models.ProcessOrderResult;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.StoredCloudTabPayment;
import com.garbevia.bestring.models.cloudtabs.CloudTab;
import com.garbevia.bestring.models.cloudtabs.CloudTabPayment;
import com.garbevia.bestring.models.cloudtabs.CloudTabToPay;
import com.garbevia.bestring.models.cloudtabs.SummarizedCloudTab;
import com.garbevia.bestring.utils.ByteUtils;
import com.garbevia.bestring.utils.CreditCardUtils;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.CloudTabProcessPaymentResponse;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.FullCloudTabResponse;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CloudTabEMVDialog extends EMVDialog {
    
    private static final String TAG = CloudTabEMVDialog.class.getName();
    /**
     * Host callback set in onAttach and used for approval and timeout. Cancellations go through
     * the base class's mListener instead.
     */
    private CloudTabEMVDialogListener listener;
    /**
     * The payment under authorization, built from the card read. It is the only entry in the
     * CloudTabToPay payments list, so reSyncTab can find it at index 0.
     */
    private CloudTabPayment tempPayment;

    /**
     * onEMVOrderApproved is called right after the dialog dismisses on approval. onEMVTimedOut is
     * called when the tab could not be re-read after a timeout.
     */
    public interface CloudTabEMVDialogListener {
        void onEMVOrderApproved(CloudTabToPay cloudTabToPay);
        void onEMVTimedOut(CloudTabToPay order);
    }

    /**
     * Packs the tip, the card payment and the reader flags into the arguments the base EMVDialog
     * reads. Swipe follows the current menu's credit tender setting, while EMV is always enabled.
     * setCancelable(false) stops back presses and outside touches from closing the dialog.
     */
    public static CloudTabEMVDialog newInstance(BigDecimal tip, OrderPayment orderPayment) {
        Bundle args = new Bundle();
        args.putSerializable("tip", tip);
        args.putParcelable("payment", orderPayment);
        args.putBoolean("swipe_enabled", ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getSwipe().isEnabled());
        args.putBoolean("emv_enabled", true);
        CloudTabEMVDialog mCloudTabEMVDialog = new CloudTabEMVDialog();
        mCloudTabEMVDialog.setArguments(args);
        mCloudTabEMVDialog.setCancelable(false);
        return mCloudTabEMVDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        this.listener = (CloudTabEMVDialogListener) activity;
    }

    /**
     * Called by the base class when the card needs online approval. The payment is sent only if
     * BaseActivity reports a connection. Otherwise it goes straight to the no-internet branch of
     * handlePaymentResult without any request.
     */
    @Override
    protected void doOnlineVerification(OrderPayment orderPayment) {
        CloudTabToPay cloudTabToPay = generateCloudTabToPay();

        tempPayment = new CloudTabPayment(orderPayment);
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        CloudTab cloudOrder = (CloudTab) ShoppingCart.getInstance().getTab();
        // TABLET_ID reads as 0 when it was never stored.
        long tabletId = sharedPrefs.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);
        // The id joins the tab's tablet-generated order id, the tablet id, and the 1-based
        // position this payment would take among the tab's existing payments. For example, order
        // id "A7", tablet 12 and two existing payments give "A7-12-3". reSyncTab finds the payment
        // on the server by this id.
        String orderPaymentTabletGeneratedId = cloudOrder.getOrderTabletGeneratedId()
                + "-"
                + tabletId
                + "-"
                + (cloudOrder.getPayments().size() + 1);
        tempPayment.setOrderPaymentTabletGeneratedId(orderPaymentTabletGeneratedId);
        cloudTabToPay.getPayments().add(tempPayment);

        if (BaseActivity.isInternetConnected()) {
            sendPaymentsAndPay(cloudTabToPay);
        } else {
            handlePaymentResult(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_NO_INTERNET), cloudTabToPay);
        }
        
    }

    /**
     * Copies the ids, the local updatedAt and the total without tip from the current tab, and
     * starts an empty payments list. Tip, grand total and timestamp are filled in later by
     * sendPaymentsAndPay. reSyncTab compares the updatedAt copied here with the server's value to
     * tell whether the tab changed.
     */
    private CloudTabToPay generateCloudTabToPay() {
        CloudTab cloudTab = (CloudTab) ShoppingCart.getInstance().getTab();
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
    
        CloudTabToPay cloudTabToPay = new CloudTabToPay();
        cloudTabToPay.setId(cloudTab.getId());
        cloudTabToPay.setOrderId(cloudTab.getOrderId());
        cloudTabToPay.setTabletId(sharedPrefs.getLong("com.garbevia.bestring.pref.TABLET_ID", 0));
        cloudTabToPay.setUserId(sharedPrefs.getLong("com.garbevia.bestring.pref.USER_ID", 0));
        cloudTabToPay.setPayments(new ArrayList<>());
        cloudTabToPay.setUpdatedAt(cloudTab.getUpdatedAt());
        cloudTabToPay.setGrandTotalBeforeVariableCharges(cloudTab.getTotalWithoutTip());
        return cloudTabToPay;
    }

    private void sendPaymentsAndPay(final CloudTabToPay cloudTabToPay) {
        // Puts the UI into a processing state and disables the negative button before the request,
        // so the dialog can't be cancelled while the single-try POST is in flight.
        processingStarted = true;
        displayTextView.setText(R.string.dlg_msg_processing_order);
        imageView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        negativeButton.setEnabled(false);

        cloudTabToPay.setTimestamp(Calendar.getInstance().getTimeInMillis());
        cloudTabToPay.setTip(mTip);
        cloudTabToPay.setGrandTotal(mPayment.getAmount());
        // Called after the tip and grand total are set, so the surcharge adjustment works on the
        // final values.
        CreditCardUtils.adjustSurchargeTotal(cloudTabToPay);

        // Locale.US keeps the tab id in ASCII digits whatever the device locale.
        String url = String.format(Locale.US, "/api/v1/tabs/%d/payments", cloudTabToPay.getId());
        VolleyManager.executeSingleTryOrderServerRequest(Request.Method.POST,
                url,
                CloudTabProcessPaymentResponse.class,
                cloudTabToPay,
                new Response.Listener<CloudTabProcessPaymentResponse>() {
                    @Override
                    public void onResponse(CloudTabProcessPaymentResponse response) {
                        ProcessOrderResult result;
                        // Content is read only when the envelope code is OK. The server's
                        // updatedAt is copied onto the cart's tab so a later sync compares against
                        // the latest value.
                        if (response.code == FCSResponse.Code.OK) {
                            CloudTab cloudOrder = (CloudTab) ShoppingCart.getInstance().getTab();
                            cloudOrder.setUpdatedAt(response.content.getUpdatedAt());
                            if (response.content.getPaymentResult() == ProcessedPaymentResult.APPROVED) {
                                // An approved result carries the issuer EMV data as its message
                                // only when that data is non-empty. The dip branch of
                                // handlePaymentResult Base64-decodes it.
                                if (response.content.getEmvData() != null
                                        && !response.content.getEmvData().isEmpty()) {
                                    result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_PROCESSED, response.content.getEmvData());
                                } else {
                                    result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_PROCESSED);
                                }
                            } else if (response.content.getPaymentResult() == ProcessedPaymentResult.DECLINED) {
                                result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_DECLINED, response.content.getResultMessage());
                            } else {
                                result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_ERROR, response.content.getResultMessage());
                            }
                        } else {
                            // A non-OK envelope matches no dedicated branch in
                            // handlePaymentResult, so it ends in orderNotProcessed.
                            result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_SERVER_ERROR, response.message);
                        }
                        handlePaymentResult(result, cloudTabToPay);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // PROCESS_ERROR is the default for any VolleyError not listed.
                        // NoConnectionError is a subclass of NetworkError in Volley, so it must be
                        // tested before NetworkError to get the no-internet result. Only
                        // TimeoutError leads to a re-sync.
                        ProcessOrderResult result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_ERROR);
                        if (error instanceof NoConnectionError) {
                            result = new ProcessOrderResult(ProcessOrderResultType.RESPONSE_NO_INTERNET);
                        } else if (error instanceof TimeoutError) {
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
                        handlePaymentResult(result, cloudTabToPay);
                    }
                }
        );
    }

    /**
     * Every outcome ends here. Approval finishes the payment, a timeout defers to reSyncTab, and
     * anything else declines on the reader and then shows an alert or falls back to
     * orderNotProcessed.
     */
    private void handlePaymentResult(ProcessOrderResult result, final CloudTabToPay cloudTabToPay) {
        if (result.getType() == ProcessOrderResultType.RESPONSE_ORDER_PROCESSED) {
            // The reader's EMV listener is cleared and the reader stopped, so no further reader
            // events reach this dialog once the payment is approved.
            FCSDeviceManager.getEmvSwipeReader().setEMVListener(null);
            FCSDeviceManager.stopEMVReader();

            // The locally stored copy of the tab is deleted by id, using a SummarizedCloudTab that
            // carries only that id.
            SummarizedCloudTab tempTab = new SummarizedCloudTab();
            tempTab.setId(cloudTabToPay.getId());
            CloudTabDao dao = new CloudTabDao(getActivity());
            dao.delete(tempTab);

            // For a dipped card, the server's Base64 EMV data is passed to the reader as hex. If
            // the message is null or fails to decode, null is sent. A swipe sends nothing, and
            // other input types send a fixed string.
            if (inputType == InputType.DIP) {
                String issuerData = null;
                if (result.getMessage() != null) {
                    try {
                        byte[] content = Base64.decode(result.getMessage(), Base64.DEFAULT);
                        issuerData = ByteUtils.byteArrayToHexString(content, content.length);
                    } catch (Exception ex) {
                        Log.e(TAG, "Failed to decode the emv data from the response", ex);
                    }
                }
                EmvSwipeReader.getBbDeviceController().sendOnlineProcessResult(issuerData);
            } else if (inputType != InputType.SWIPE) {
                //TODO: it's the approved message get it from the service too
                EmvSwipeReader.getBbDeviceController().sendOnlineProcessResult("8A023030");
            }
            // The dialog is dismissed before the host is told of the approval.
            dismiss();
            listener.onEMVOrderApproved(cloudTabToPay);
        } else if (result.getType() == ProcessOrderResultType.RESPONSE_SERVER_TIMEOUT) {
            // After a timeout the payment may or may not have been applied on the server, so the
            // tab is fetched again instead of reporting a failure.
            reSyncTab(cloudTabToPay);
        } else {
            // Chip and non-swipe reads get the declined result on the reader before any alert
            // appears.
            if (inputType != InputType.SWIPE) {
                FCSDeviceManager.stopEMVReader();
                EmvSwipeReader.getBbDeviceController().sendOnlineProcessResult(DECLINED_RESULT);
            }
            if (result.getType() == ProcessOrderResultType.RESPONSE_ORDER_DECLINED) {
                CreditCardDao dao = new CreditCardDao(getActivity());
                CreditCard creditCard;
                CloudTabPayment orderPaymentEMV;
                // Each payment with EMV data is saved as a DECLINED card record. The record keeps
                // the first six and last four characters of the masked PAN: a 16-character PAN
                // keeps indices 0–5 and 12–15, plus the expiry, the email and the stored location
                // group (0 if unset).
                for (OrderPayment op: cloudTabToPay.getPayments()) {
                    if (((CloudTabPayment) op).getEmvData() != null) {
                        orderPaymentEMV = (CloudTabPayment) op;
                        creditCard = new CreditCard();
                        String maskedPAN = orderPaymentEMV.getEmvData().getMaskedPAN();
                        creditCard.setFirstSix(maskedPAN.substring(0, 6));
                        creditCard.setLastFour(maskedPAN.substring(
                                maskedPAN.length() - 4,
                                maskedPAN.length()
                        ));
                        creditCard.setExpiryMonth(orderPaymentEMV.getEmvData().getExpirationMonth());
                        creditCard.setExpiryYear(orderPaymentEMV.getEmvData().getExpirationYear());
                        creditCard.setEmail(op.getEmail());
                        creditCard.setLocationGroupId(getActivity().getSharedPreferences(
                                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE
                        ).getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
                        creditCard.setStatus(CreditCardStatus.DECLINED);
                        dao.save(creditCard);
                    }
                }
                // Pressing OK on the alert closes this dialog and reports a cancellation through
                // the base class's listener.
                DialogHelper.showOKAlert(getActivity(),
                        R.string.dlg_msg_card_declined,
                        R.string.dlg_title_card_declined,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CloudTabEMVDialog.this.dismiss();
                                mListener.onEMVCancelled();
                            }
                        }
                );
            } else if (result.getType() == ProcessOrderResultType.RESPONSE_NO_INTERNET ||
                    result.getType() == ProcessOrderResultType.RESPONSE_APP_SERVER_CONNECT_FAILED) {
                
                String message;
                
                // The plain no-connection text is used when swipe is disabled or the local sending
                // type is neither BATCH nor AUTO. Only swipe enabled together with BATCH or AUTO
                // selects the _swipe variant.
                if (!ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getSwipe().isEnabled()
                        ||
                        (ShoppingCart.getInstance().getMenu().getLocalOrderSendingType(getActivity()) != OrderSendingType.BATCH
                        && ShoppingCart.getInstance().getMenu().getLocalOrderSendingType(getActivity()) != OrderSendingType.AUTO)) {
                    message = getString(R.string.dlg_msg_no_connection_for_emv);
                } else {
                    message = getString(R.string.dlg_msg_no_connection_for_emv_swipe);
                }
                
                DialogHelper.showOKAlert(getActivity(), message,
                    R.string.title_error_no_connection,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CloudTabEMVDialog.this.dismiss();
                            mListener.onEMVCancelled();
                        }
                    }
                );
            } else {
                // Every other type lands here, including PROCESS_ERROR and PROCESS_SERVER_ERROR,
                // and is handled by the base class's orderNotProcessed.
                orderNotProcessed();
            }
        }
    }

    /**
     * Runs after a POST timeout and re-reads the full tab to work out what happened to the
     * payment. The result then goes back into handlePaymentResult, which never calls reSyncTab
     * again because only a server timeout leads here. If the GET fails or returns a non-OK code,
     * the reader gets a fixed result, the host is told of the timeout, and the dialog closes.
     */
    private void reSyncTab(final CloudTabToPay cloudTabToPay) {
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        // The current time goes in as the timestamp parameter, and readOnly is always false.
        String url = String.format(Locale.US, "/api/v3/tabs/%d?tabletId=%d&userId=%d&timestamp=%d&readOnly=%b",
                cloudTabToPay.getId(),
                sharedPrefs.getLong("com.garbevia.bestring.pref.TABLET_ID", 0),
                sharedPrefs.getLong("com.garbevia.bestring.pref.USER_ID", 0),
                Calendar.getInstance().getTimeInMillis(),
                false
        );

        VolleyManager.executeNewGsonRequest(Request.Method.GET,
                url,
                FullCloudTabResponse.class,
                new Response.Listener<FullCloudTabResponse>() {
                    @Override
                    public void onResponse(FullCloudTabResponse response) {
                        if (response.code == FCSResponse.Code.OK) {
                            CloudTab tempTab = new CloudTab(getActivity(), response.content);
                            // A PAID tab counts as approval. That result has no message, so for a
                            // dipped card the reader receives null issuer data.
                            if (tempTab.getStatus() == TabStatus.PAID) { //it's been approved
                                handlePaymentResult(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_PROCESSED), cloudTabToPay);
                            } else if (tempTab.getUpdatedAt() != cloudTabToPay.getUpdatedAt()) { //the tab has changed on the server
                                if (tempTab.getPayments() != null && tempTab.getPayments().size() > 0) {
                                    boolean found = false;
                                    boolean declined = false;
                                    for (StoredCloudTabPayment storedPayment : tempTab.getPayments()) {
                                        // Index 0 is tempPayment, the only payment added in
                                        // doOnlineVerification.
                                        if (cloudTabToPay.getPayments().get(0).getOrderPaymentTabletGeneratedId().equals(storedPayment.getOrderPaymentTabletGeneratedId())) {
                                            found = true;
                                            if (storedPayment.getStatus() == StoredCloudTabPaymentStatus.DECLINED) {
                                                declined = true;
                                            }
                                            break;
                                        }
                                    }
                                    if (found && declined) {
                                        handlePaymentResult(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_ORDER_DECLINED), cloudTabToPay);
                                    } else if (found) {
                                        handlePaymentResult(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_PROCESS_ERROR), cloudTabToPay);
                                    } else {
                                        handlePaymentResult(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_APP_SERVER_CONNECT_FAILED), cloudTabToPay);
                                    }
                                } else {
                                    handlePaymentResult(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_APP_SERVER_CONNECT_FAILED), cloudTabToPay);
                                }
                            } else { //nothing changed on the server, the cause can't be told
                                // An unchanged tab shows the no-internet alert.
                                handlePaymentResult(new ProcessOrderResult(ProcessOrderResultType.RESPONSE_NO_INTERNET), cloudTabToPay);
                            }
                        } else {
                            // Here the host is notified before dismiss, unlike the approval path.
                            if (inputType != InputType.SWIPE) {
                                FCSDeviceManager.stopEMVReader();
                                EmvSwipeReader.getBbDeviceController().sendOnlineProcessResult("8A023030");
                            }
                            listener.onEMVTimedOut(cloudTabToPay);
                            dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (inputType != InputType.SWIPE) {
                            FCSDeviceManager.stopEMVReader();
                            EmvSwipeReader.getBbDeviceController().sendOnlineProcessResult("8A023030");
                        }
                        listener.onEMVTimedOut(cloudTabToPay);
                        dismiss();
                    }
                }
        );
    }
}
