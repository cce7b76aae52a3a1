/*
 * Runs one card payment inside a non-cancelable dialog that drives the card reader and turns what
 * it reads into an order. On first resume it registers itself as the reader listener and checks
 * the order server's health. startWalker then starts the reader in swipe, dip/tap or combined
 * mode, based on that result and the swipe and EMV flags. Reader callbacks set the shared fields
 * inputType, currentMode and mPayment, may ask for a signature, and pass a payment to
 * doOnlineVerification, which adds it to an order built from the cart. processOrder sends that
 * order, answers the reader with an online result, and tells the hosting activity the outcome
 * through EMVDialogListener.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amazonaws.util.Base16;
import com.android.volley.Request;
import com.bbpos.bbdevice.BBDeviceController;
import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.BatchedLogDao;
import com.garbevia.bestring.daos.CreditCardDao;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.daos.TabDao;
import com.garbevia.bestring.enums.CreditCardStatus;
import com.garbevia.bestring.enums.CreditCardValidationResult;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.LogType;
import com.garbevia.bestring.enums.OrderSendingType;
import com.garbevia.bestring.enums.OrderSource;
import com.garbevia.bestring.enums.PANCaptureMethod;
import com.garbevia.bestring.enums.ProcessOrderResultType;
import com.garbevia.bestring.enums.ServerStatus;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.exceptions.DataIntegrityException;
import com.garbevia.bestring.models.BatchedLog;
import com.garbevia.bestring.models.CreditCard;
import com.garbevia.bestring.models.EMVData;
import com.garbevia.bestring.models.EmvSwipeData;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.OrderPaymentAnywhereCommerce;
import com.garbevia.bestring.models.OrderPaymentEMV;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.TabletStatusReport;
import com.garbevia.bestring.services.BatchedLogUploadService;
import com.garbevia.bestring.utils.ByteUtils;
import com.garbevia.bestring.utils.CreditCardUtils;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.utils.OrderManager;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.ServerHealthResponse;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The hosting activity must implement EMVDialogListener, because onAttach casts it to that
 * interface; any other activity fails there with a ClassCastException before the dialog is shown.
 */
public class EMVDialog extends DialogFragment
        implements EmvSwipeReader.BestRingEMVListener, SignatureDialog.SignatureDialogListener {
    private static final String TAG = EMVDialog.class.getCanonicalName();

    /**
     * Passed to sendOnlineProcessResult whenever an online request is turned down, whether by a
     * local expiry check or after the order server rejects the order; the constant's value is
     * null.
     */
    protected static final String DECLINED_RESULT = null;
    /**
     * Fixed hex reply sent to the reader after an approved order when the card was tapped. Dipped
     * cards get the server's own reply converted to hex instead, and swipes get no reply.
     */
    protected static final String APPROVED_RESULT = "8A023030";

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back, so the values survive the fragment being recreated.
     */
    protected static final String ARG_PAYMENT = "payment";
    protected static final String ARG_TIP = "tip";
    private static final String ARG_FLOW_TYPE = "flow_type";
    private static final String ARG_OTHER_PAYMENTS = "other_payments";
    private static final String ARG_SWIPE_ENABLED = "swipe_enabled";
    private static final String ARG_EMV_ENABLED = "emv_enabled";

    /**
     * STANDALONE lets the cancel button close the dialog without an admin code and marks the order
     * with the standalone source and dining preference. SPLIT_PAYMENT hands swiped card data back
     * to the listener instead of sending an order from here. NORMAL takes neither of these paths.
     */
    public enum FlowType {
        NORMAL,
        SPLIT_PAYMENT,
        STANDALONE
    }

    /**
     * Reader mode last started by startWalker. Nothing branches on it except the choice of prompt
     * text in onWaitingForCard and in the PRESENT_CARD display case.
     */
    protected enum CurrentMode {
        SWIPE_DIP_TAP,
        SWIPE,
        DIP_TAP
    }

    /**
     * How the current card was read. validateTracks sets SWIPE, onRequestFinalConfirm sets DIP,
     * onRequestOnlineProcess sets TAP unless DIP is already set, and onWaitingForCard clears it to
     * null. It decides the signature path, the order sending type and the reply sent back to the
     * reader.
     */
    protected enum InputType {
        DIP,
        TAP,
        SWIPE
    }

    /**
     * Flags from the arguments. Together with internetAvailable they decide in startWalker which
     * reader mode starts, and swipeEnabled also decides whether a connection failure can fall back
     * to swipe.
     */
    boolean swipeEnabled;
    boolean emvEnabled;

    @BindView(R.id.display_text) TextView displayTextView;
    @BindView(R.id.btn_cancel) Button negativeButton;
    @BindView(R.id.image) ImageView imageView;
    @BindView(R.id.progress_bar) ProgressBar progressBar;

    /**
     * Holds the amount, tip, surcharge and email that every new card payment copies.
     * validateTracks may replace it with the swipe payment before a signature, so
     * onSignatureEntered verifies that payment.
     */
    protected OrderPayment mPayment;
    /**
     * Tip from the arguments; createOrderFromCart adds it to the cart total and also sets it on
     * the order.
     */
    protected BigDecimal mTip;

    protected EMVDialogListener mListener;

    /**
     * Set by onPause. The next onResume then skips registering the listener and checking server
     * health, and only clears the flag again.
     */
    protected boolean afterOnPause;
    /**
     * Set as soon as processOrder runs. From then on onError only logs reader errors instead of
     * showing a dialog; the offline fallback clears it before restarting the reader.
     */
    protected boolean processingStarted;

    protected CurrentMode currentMode;
    protected InputType inputType;
    /**
     * Result of the health check made in onResume. When false, startWalker offers swipe only, or
     * nothing at all when swipe is disabled.
     */
    protected boolean internetAvailable;
    /**
     * True when the swiped card validated as an online-only card; processOrder then always sends
     * the order in real time, whatever the local sending type.
     */
    protected boolean isGiftCard;

    /**
     * Restarts the reader once a card error dialog is closed, so the customer can present a card
     * again.
     */
    protected DialogInterface.OnClickListener ccErrorDialogDismissListener = (dialog, which) -> startWalker();

    private FlowType flowType;
    private ArrayList<OrderPayment> otherPayments;
    /**
     * Kept in a field rather than the arguments and applied to the order only in the standalone
     * flow, so setDiningPreference has to be called before an order is built.
     */
    private DiningPreference diningPreference;

    /**
     * Animation started for the combined swipe and EMV image. It is kept so that startWalker can
     * stop it before setting another background.
     */
    private AnimationDrawable imageAnimation;

    /**
     * Packs every input into the arguments bundle. The flow type is stored as its ordinal, so
     * reordering the FlowType constants changes how saved arguments are read. The dialog is made
     * non-cancelable, so it closes only through the cancel button or the result handlers.
     */
    public static EMVDialog newInstance(boolean swipeEnabled, boolean emvEnabled, BigDecimal tip,
            OrderPayment payment, ArrayList<OrderPayment> otherPayments, FlowType flowType) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_TIP, tip);
        args.putParcelable(ARG_PAYMENT, payment);
        args.putInt(ARG_FLOW_TYPE, flowType.ordinal());
        args.putParcelableArrayList(ARG_OTHER_PAYMENTS, otherPayments);
        args.putBoolean(ARG_SWIPE_ENABLED, swipeEnabled);
        args.putBoolean(ARG_EMV_ENABLED, emvEnabled);
        EMVDialog fragment = new EMVDialog();
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    public void setDiningPreference(DiningPreference diningPreference) {
        this.diningPreference = diningPreference;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing list of other payments becomes an empty list, so doOnlineVerification can
        // always add it to the order without a null check.
        mPayment = getArguments().getParcelable(ARG_PAYMENT);
        mTip = (BigDecimal) getArguments().getSerializable(ARG_TIP);
        // values() indexed by the stored ordinal turns the int written by newInstance back into
        // the FlowType.
        flowType = FlowType.values()[getArguments().getInt(ARG_FLOW_TYPE)];
        otherPayments = getArguments().getParcelableArrayList(ARG_OTHER_PAYMENTS);
        if (otherPayments == null) {
            otherPayments = new ArrayList<>();
        }
        swipeEnabled = getArguments().getBoolean(ARG_SWIPE_ENABLED);
        emvEnabled = getArguments().getBoolean(ARG_EMV_ENABLED);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The layout is inflated without a parent because the AlertDialog hosts it. ButterKnife
        // then fills the @BindView fields that every reader callback writes to, and it also wires
        // onCancelClick to the cancel button.
        View v = inflater.inflate(R.layout.dialog_emv, null);
        ButterKnife.bind(this, v);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_title_use_emv).setView(v);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast fails early if the host activity cannot receive the dialog's results.
        mListener = (EMVDialogListener)activity;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "@@@@@@@@@onResume with afterOnPause: " + afterOnPause);
        super.onResume();
        // The first resume registers this dialog with the reader and asks the order server's
        // health endpoint. A success or a failure both go on to startWalker, and internetAvailable
        // is true only when the reported status is UP. A resume that follows a pause only clears
        // the flag, so the reader stopped in onPause is not started again here.
        if (!afterOnPause) {
            FCSDeviceManager.getEmvSwipeReader().setEMVListener(this);
            VolleyManager.executeOrderServerRequest(
                    Request.Method.GET,
                    "/management/health",
                    ServerHealthResponse.class,
                    response -> {
                        internetAvailable = response.status == ServerStatus.UP;
                        startWalker();
                    },
                    error -> {
                        internetAvailable = false;
                        startWalker();
                    });
        }
        else {
            afterOnPause = false;
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "@@@@@@@@@onPause");
        // Marks the pause first, then stops the reader, unregisters this listener and cancels any
        // pending amount request and card check, so reader callbacks no longer reach the dialog
        // while it is paused.
        afterOnPause = true;
        FCSDeviceManager.stopEMVReader();
        FCSDeviceManager.getEmvSwipeReader().setEMVListener(null);
        EmvSwipeReader.getBbDeviceController().cancelSetAmount();
        EmvSwipeReader.getBbDeviceController().cancelCheckCard();
        super.onPause();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        // The standalone flow cancels at once. Every other flow first shows an admin code dialog
        // with the menu's code, and only a successful entry notifies the listener and dismisses
        // this dialog.
        if (flowType == FlowType.STANDALONE) {
            mListener.onEMVCancelled();
            this.dismiss();
        } else {
            AdminCodeEntryDialog.newInstance(
                    ShoppingCart.getInstance().getMenu().getAdminCode(),
                    R.string.dlg_title_admin_code,
                    getString(R.string.admin_code),
                    doNotDeny -> {
                        mListener.onEMVCancelled();
                        this.dismiss();
                    }).show(getFragmentManager(), "CancelEMVDialog");
        }
    }

    /**
     * Results for the host activity. Apart from the three order outcomes, onCreditCardSwiped is
     * used only in the split payment flow. It passes the raw swipe data and the email of a
     * matching locally stored card, or null when there is none.
     */
    public interface EMVDialogListener {
        void onEMVOrderApproved(Order order);
        void onEMVCancelled();
        void onEMVOrderEmpty();
        void onCreditCardSwiped(EmvSwipeData data, String email);
    }

    @Override
    public void onSignatureEntered(DialogFragment signatureDialog, String signature) {
        mPayment.setSignature(signature);
        signatureDialog.dismiss();

        // A swipe or tap payment, which now carries the signature, goes straight to online
        // verification. For a dip the reader is waiting in final confirm, so it is told to
        // continue. The order is then sent from onRequestOnlineProcess, which copies this
        // signature into the EMV payment.
        if (inputType == InputType.SWIPE || inputType == InputType.TAP) {
            doOnlineVerification(mPayment);
        }
        else {
            EmvSwipeReader.getBbDeviceController().sendFinalConfirmResult(true);
        }
    }

    @Override
    public void onSignatureCancelled(DialogFragment signatureDialog) {
        // A cancelled signature stops the reader and rejects the final confirm. The customer is
        // then asked to remove the card, and confirming that alert cancels and dismisses the
        // dialog.
        FCSDeviceManager.stopEMVReader();
        EmvSwipeReader.getBbDeviceController().sendFinalConfirmResult(false);
        signatureDialog.dismiss();
        DialogHelper.showOKAlert(getActivity(), R.string.dlg_msg_remove_card, R.string.emv_remove_card, (dialog, which) -> {
            mListener.onEMVCancelled();
            this.dismiss();
        });
    }

    @Override
    public void onWaitingForCard(BBDeviceController.CheckCardMode checkCardMode) {
        Log.d(TAG, "@@@@@@@@@onWaitingForCard: " + checkCardMode);
        // Clearing inputType means each new card presentation starts with no entry method
        // recorded. The prompt shown depends on currentMode, which startWalker chose.
        inputType = null;
        if (currentMode == CurrentMode.SWIPE_DIP_TAP) {
            displayTextView.setText(R.string.emv_swipe_insert_or_tap_card);
        }
        else if (currentMode == CurrentMode.DIP_TAP) {
            displayTextView.setText(R.string.emv_insert_or_tap_card);
        }
        else {
            displayTextView.setText(R.string.emv_swipe_card);
        }
        progressBar.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReturnCheckCardResult(BBDeviceController.CheckCardResult checkCardResult,
            Hashtable<String, String> decodeData) {
        Log.d(TAG, "@@@@@@@@@onReturnCheckCardResult: " + checkCardResult);
        // A magnetic stripe result sends its decoded fields to validateTracks. A bad swipe stops
        // the reader and restarts it after the error dialog. Any other result restarts the reader
        // straight away.
        if (checkCardResult == BBDeviceController.CheckCardResult.MSR) {
            validateTracks(new EmvSwipeData(decodeData));
        }
        else if (checkCardResult == BBDeviceController.CheckCardResult.BAD_SWIPE) {
            FCSDeviceManager.stopEMVReader();
            DialogHelper.showCreditCardErrorDialog(getActivity(), CreditCardValidationResult.BAD_SWIPE, (dialog, which) -> {
                startWalker();
            });
        }
        else {
            startWalker();
        }
    }

    @Override
    public void onReturnTransactionResult(BBDeviceController.TransactionResult transactionResult) {
        Log.d(TAG, "@@@@@@@@@onReturnTransactionResult: " + transactionResult);
    }

    @Override
    public void onRequestSetAmount() {
        Log.d(TAG, "@@@@@@@@@onRequestSetAmount");

        BBDeviceController.CurrencyCharacter[] currencyCharacters;
        String currencyCode;
        // Any currency other than GBP or EUR shows the dollar character and the US dollar's ISO
        // 4217 number.
        switch (ShoppingCart.getInstance().getShoppingCartCurrency()) {
            default:
                currencyCharacters = new BBDeviceController.CurrencyCharacter[]
                        { BBDeviceController.CurrencyCharacter.DOLLAR };
                currencyCode = "840";
                break;
            case GBP:
                currencyCharacters = new BBDeviceController.CurrencyCharacter[]
                        { BBDeviceController.CurrencyCharacter.POUND };
                currencyCode = "826";
                break;
            case EUR:
                currencyCharacters = new BBDeviceController.CurrencyCharacter[]
                        { BBDeviceController.CurrencyCharacter.EURO };
                currencyCode = "978";
                break;
        }

        String amount = DisplayPriceFormatter.formatNoCurrency(mPayment.getAmount());
        Log.d("@@@@@@@@@@@@@@", "Amount: " + amount);

        Hashtable<String, Object> param = new Hashtable<>();
        param.put("amount", amount);
        param.put("cashbackAmount", "0");
        param.put("transactionType", BBDeviceController.TransactionType.GOODS);
        param.put("currencyCode", currencyCode);
        param.put("currencyCharacters", currencyCharacters);

        // setAmount returns whether the reader accepted the amount. On failure only the error text
        // is shown; the reader is not restarted from here.
        boolean result = EmvSwipeReader.getBbDeviceController().setAmount(param);
        if (result) {
            Log.i(TAG, "Set amount succeeded. Amount: " + amount);
        }
        else {
            Log.i(TAG, "Set amount failed. Amount: " + amount);
            displayTextView.setText(getString(R.string.error_unable_to_set_amount, amount));
        }
    }

    @Override
    public void onRequestOnlineProcess(String tlv) {
        Log.d(TAG, "@@@@@@@@@onRequestOnlineProcess: " + tlv);
        // Reaching online processing without onRequestFinalConfirm having set DIP is treated as a
        // contactless read, so any other value, null included, becomes TAP.
        if (inputType != InputType.DIP) {
            inputType = InputType.TAP;
        }
        imageView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        displayTextView.setText(R.string.dlg_msg_processing_order);
        // decodeTlv turns the reader's TLV string into a map from tag to hex value. The expiration
        // tag is tried in lower case and then in upper case, so either spelling of the key is
        // found.
        Hashtable<String, String> decodeData = BBDeviceController.decodeTlv(tlv);
        String expirationDate = decodeData.get("5f24");
        if (expirationDate == null) {
            expirationDate = decodeData.get("5F24");
        }
        if (expirationDate != null) {
            // A six-character value is cut to its first four characters, for example "YYMMDD"
            // becomes "YYMM", which is the form the validator and the month and year split below
            // expect.
            if (expirationDate.length() == 6) {
                expirationDate = expirationDate.substring(0, 4);
            }

            CreditCardValidationResult expirationDateValidationResult
                    = CreditCardUtils.isExpirationDateValid(expirationDate);
            // Only a valid expiry leads to a payment. Any other validation result declines the
            // reader's online request, shows that result in an error dialog and restarts the
            // reader when it is closed.
            if (expirationDateValidationResult == CreditCardValidationResult.VALID) {
                EMVData emvData = new EMVData();

                emvData.setOnlineMessageKsn(decodeData.get("onlineMessageKsn"));
                // The encrypted message arrives as hex; Base16.decode turns it into bytes, which
                // are stored Base64-encoded in the EMV data with the KSN next to them.
                emvData.setEncOnlineMessage(Base64.encodeToString(
                        Base16.decode(decodeData.get("encOnlineMessage")),
                        Base64.DEFAULT));
                String pan = decodeData.get("maskedPAN");
                // The masked PAN, and the card type derived from it, are set only when the PAN is
                // longer than ten characters; otherwise both stay unset.
                if (pan != null && pan.length() > 10) {
                    emvData.setMaskedPAN(pan);
                    emvData.setType(CreditCardUtils.getCreditCardType(pan));
                }
                // The four-character "YYMM" value splits into month "MM", taken from characters 2
                // and 3, and year "YY", taken from characters 0 and 1.
                emvData.setExpirationMonth(expirationDate.substring(2, 4));
                emvData.setExpirationYear(expirationDate.substring(0, 2));

                String afl = decodeData.get("82");
                // Applies only to reads that are not dips and have at least four hex characters in
                // tag 82. If the second byte is "80" the capture method is contactless chip,
                // otherwise contactless swipe. Dips and shorter values leave the capture method
                // unset.
                if (inputType != InputType.DIP && afl != null && afl.length() >= 4) {
                    if (afl.substring(2, 4).equals("80")) {
                        emvData.setPanCaptureMethod(PANCaptureMethod.CONTACTLESS_CHIP);
                    }
                    else {
                        emvData.setPanCaptureMethod(PANCaptureMethod.CONTACTLESS_SWIPE);
                    }
                }

                // The EMV payment copies amount, tip, amount before tip, surcharge, email and any
                // signature from the template. Dips and taps both use the CREDIT_DIP tender type.
                OrderPaymentEMV emvPayment = new OrderPaymentEMV();
                emvPayment.setType(TenderType.CREDIT_DIP);
                emvPayment.setAmount(mPayment.getAmount());
                emvPayment.setTip(mPayment.getTip());
                emvPayment.setAmountBeforeTip(mPayment.getAmountBeforeTip());
                emvPayment.setSurchargeAmount(mPayment.getSurchargeAmount());
                emvPayment.setSurchargePercentage(mPayment.getSurchargePercentage());
                emvPayment.setEmail(mPayment.getEmail());
                emvPayment.setEmvData(emvData);
                emvPayment.setSignature(mPayment.getSignature());

                doOnlineVerification(emvPayment);
            }
            else {
                // The reader's pending online request is answered with DECLINED_RESULT before the
                // error is shown; closing the error dialog restarts the reader.
                FCSDeviceManager.stopEMVReader();
                EmvSwipeReader.getBbDeviceController().sendOnlineProcessResult(DECLINED_RESULT);
                DialogHelper.showCreditCardErrorDialog(getActivity(), expirationDateValidationResult, (dialog, which) -> {
                    startWalker();
                });
            }
        }
        else {
            // A TLV with no expiration tag in either case is treated as a bad read and handled the
            // same way as an invalid expiry.
            FCSDeviceManager.stopEMVReader();
            EmvSwipeReader.getBbDeviceController().sendOnlineProcessResult(DECLINED_RESULT);
            DialogHelper.showCreditCardErrorDialog(getActivity(), CreditCardValidationResult.BAD_READ, (dialog, which) -> {
                startWalker();
            });
        }
    }

    @Override
    public void onRequestDisplayText(BBDeviceController.DisplayText displayText, String orderedString) {
        Log.d(TAG, "@@@@@@@@@onRequestDisplayText: " + displayText + " - " + orderedString);
        // Each reader prompt becomes a localized message. Call your bank, multiple cards detected,
        // too many taps and present card again also set batchLog, so those texts are saved as
        // failed card read reports after being shown.
        String str;
        boolean batchLog = false;
        switch (displayText) {
            case APPROVED:
                str = getString(R.string.emv_approved);
                break;
            case APPROVED_PLEASE_SIGN:
                str = getString(R.string.emv_approved_please_sign);
                break;
            case AUTHORISING:
                str = getString(R.string.emv_authorising);
                break;
            case CALL_YOUR_BANK:
                str = getString(R.string.emv_call_your_bank);
                batchLog = true;
                break;
            case CARD_ERROR:
                str = getString(R.string.emv_card_error);
                break;
            case DECLINED:
                str = getString(R.string.emv_decline);
                break;
            case ENTER_AMOUNT:
                str = getString(R.string.emv_enter_amount);
                break;
            case ENTER_PIN:
                str = getString(R.string.emv_enter_pin);
                break;
            case INCORRECT_PIN:
                str = getString(R.string.emv_incorrect_pin);
                break;
            case INSERT_CARD:
                str = getString(R.string.msg_emv_use_card);
                break;
            case INSERT_OR_SWIPE_CARD:
                str = getString(R.string.emv_insert_or_swipe_card);
                break;
            case INSERT_SWIPE_OR_TRY_ANOTHER_CARD:
                // This prompt appears as a separate alert instead of inline text, so the inline
                // text is cleared.
                str = "";
                DialogHelper.showOKAlert(getActivity(), R.string.emv_insert_swipe_or_try_another_card, R.string.dlg_title_card_error);
                break;
            case MULTIPLE_CARDS_DETECTED:
                str = getString(R.string.emv_multiple_cards_detected);
                batchLog = true;
                break;
            case NOT_ACCEPTED:
                str = getString(R.string.emv_not_accepted);
                break;
            case PIN_OK:
                str = getString(R.string.emv_pin_ok);
                break;
            case PLEASE_WAIT:
                str = getString(R.string.emv_wait);
                break;
            case PROCESSING:
                str = getString(R.string.emv_processing);
                break;
            case REMOVE_CARD:
                str = getString(R.string.emv_remove_card);
                break;
            case REFER_TO_YOUR_PAYMENT_DEVICE:
                str = getString(R.string.emv_refer_payment_device);
                break;
            case USE_MAG_STRIPE:
                str = getString(R.string.emv_use_mag_stripe);
                break;
            case TRY_AGAIN:
                str = getString(R.string.emv_try_again);
                break;
            case TRANSACTION_TERMINATED:
                str = getString(R.string.emv_transaction_terminated);
                break;
            case LAST_PIN_TRY:
                str = getString(R.string.emv_last_pin_try);
                break;
            case SELECT_ACCOUNT:
                str = getString(R.string.emv_select_account);
                break;
            case PIN_TRY_LIMIT_EXCEEDED:
                str = getString(R.string.emv_pin_try_limit_exceeded);
                break;
            case FINAL_CONFIRM:
                str = getString(R.string.emv_final_confirm);
                break;
            case NO_EMV_APPS:
                str = getString(R.string.emv_no_emv_apps);
                break;
            case CARD_REMOVED:
                str = getString(R.string.emv_card_removed);
                break;
            case CARD_INSERTED:
                str = getString(R.string.emv_card_inserted);
                break;
            case TIMEOUT:
                str = getString(R.string.emv_emv_timeout);
                break;
            case SHOW_THANK_YOU:
                str = getString(R.string.emv_show_thank_you);
                break;
            case APPLICATION_EXPIRED:
                str = getString(R.string.emv_application_expired);
                break;
            case INVALID_INPUT:
                str = getString(R.string.emv_invalid_input);
                break;
            case INCORRECT_CARD_DATA:
                str = getString(R.string.emv_incorrect_card_data);
                break;
            case CTL_NO_EMV_APPS:
                str = getString(R.string.emv_ctl_no_emv_apps);
                break;
            case NOT_ICC_CARD:
                str = getString(R.string.emv_not_icc_card);
                break;
            case CTL_APP_NOT_SUPPORTED:
                str = getString(R.string.emv_ctl_app_not_supported);
                break;
            case CTL_TRANSACTION_LIMIT_EXCEEDED:
                str = getString(R.string.emv_ctl_transaction_limit_exceeded);
                break;
            case ERROR_STATUS_WORD:
                str = getString(R.string.emv_error_status_word);
                break;
            case TOO_MANY_TAPS:
                str = getString(R.string.emv_too_many_taps);
                batchLog = true;
                break;
            case PRESENT_CARD:
                // Uses the same mode-based prompt as onWaitingForCard, so the wording matches the
                // reader mode that startWalker started.
                if (currentMode == CurrentMode.SWIPE_DIP_TAP) {
                    str = getString(R.string.emv_swipe_insert_or_tap_card);
                }
                else if (currentMode == CurrentMode.DIP_TAP) {
                    str = getString(R.string.emv_insert_or_tap_card);
                }
                else {
                    str = getString(R.string.emv_swipe_card);
                }
                break;
            case PRESENT_CARD_AGAIN:
                str = getString(R.string.emv_tap_card_again);
                batchLog = true;
                break;
            // Prompts not listed above clear the text instead of showing anything.
            default:
                str = "";
                break;
        }
        displayTextView.setText(str);
        if (batchLog) {
            batchLog(str);
        }
    }

    @Override
    public void onRequestClearDisplay() {
        Log.d(TAG, "@@@@@@@@@onRequestClearDisplay");
        displayTextView.setText("");
    }

    @Override
    public void onRequestFinalConfirm() {
        Log.d(TAG, "@@@@@@@@@onRequestFinalConfirm");
        // Reaching final confirm is treated as a dip, which also stops onRequestOnlineProcess from
        // later marking the same read as a tap.
        inputType = InputType.DIP;

        // The location group id comes from shared preferences and defaults to 0. If no group is
        // found, forceDisableSignature stays false and a signature is asked for.
        SharedPreferences prefs = getActivity().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Activity.MODE_PRIVATE);

        LocationGroup locationGroup = new LocationGroup();
        locationGroup.setId(prefs.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L));
        LocationGroupDao groupDao = new LocationGroupDao(getActivity());
        locationGroup = groupDao.findOneByExample(locationGroup);

        boolean forceDisableSignature = locationGroup != null && locationGroup.isForceDisableSignature();

        // With signatures turned off for the location group, the reader is confirmed at once.
        // Otherwise confirmation waits for the SignatureDialog callbacks, onSignatureEntered or
        // onSignatureCancelled.
        if (forceDisableSignature) {
            EmvSwipeReader.getBbDeviceController().sendFinalConfirmResult(true);
        }
        else {
            SignatureDialog signatureDialog = SignatureDialog.newInstance(mPayment.getAmount());
            signatureDialog.setSignatureDialogListener(this);
            signatureDialog.show(getFragmentManager(), "SignatureDialog");
       }
    }

    @Override
    public void onError(BBDeviceController.Error error, String errorMessage) {
        Log.d(TAG, "@@@@@@@@@onError: " + error + " - " + errorMessage);

        // Errors after processOrder has started are only logged. Before that every error shows a
        // retry or cancel alert, and the switch below chooses its message and whether the error is
        // treated as retryable.
        if (!processingStarted) {
            // Errors not listed in the switch keep the reader's own message text; the hardware not
            // supported case uses an empty message instead.
            String errorString = errorMessage;
            boolean retry = false;

            switch(error) {
                case CMD_NOT_AVAILABLE:
                    errorString = getString(R.string.command_not_available);
                    retry = true;
                    break;
                case DEVICE_BUSY:
                    errorString = getString(R.string.device_busy);
                    retry = true;
                    break;
                case INPUT_OUT_OF_RANGE:
                    errorString = getString(R.string.out_of_range);
                    break;
                case INPUT_INVALID_FORMAT:
                    errorString = getString(R.string.invalid_format);
                    break;
                case INPUT_INVALID:
                    errorString = getString(R.string.input_invalid);
                    break;
                case CASHBACK_NOT_SUPPORTED:
                    errorString = getString(R.string.cashback_not_supported);
                    break;
                case COMM_ERROR:
                    errorString = getString(R.string.device_no_response);
                    retry = true;
                    break;
                case FAIL_TO_START_BT:
                    errorString = getString(R.string.fail_to_start_bluetooth);
                    retry = true;
                    break;
                case FAIL_TO_START_AUDIO:
                    errorString = getString(R.string.fail_to_start_audio);
                    retry = true;
                    break;
                case FAIL_TO_START_SERIAL:
                    errorString = getString(R.string.fail_to_start_serial);
                    retry = true;
                    break;
                case HARDWARE_NOT_SUPPORTED:
                    errorString = "";
                    break;
                case UNKNOWN:
                    errorString = getString(R.string.unknown_error);
                    retry = true;
                    break;
                case USB_DEVICE_NOT_FOUND:
                    errorString = getString(R.string.usb_device_not_found);
                    break;
                case USB_DEVICE_PERMISSION_DENIED:
                    errorString = getString(R.string.usb_device_permission_denied);
                    break;
                case COMM_LINK_UNINITIALIZED:
                    errorString = getString(R.string.comm_link_uninitialized);
                    retry = true;
                    break;
                case BLUETOOTH_PERMISSION_DENIED:
                    errorString = getString(R.string.bluetooth_permission_denied);
                    break;
                case USB_NOT_SUPPORTED:
                    errorString = getString(R.string.usb_not_supported);
                    break;
                case INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE:
                    errorString = getString(R.string.invalid_function);
                    break;
                case CHANNEL_BUFFER_FULL:
                    errorString = getString(R.string.channel_buffer_full);
                    retry = true;
                    break;
                case VOLUME_WARNING_NOT_ACCEPTED:
                    errorString = getString(R.string.volume_warning_not_accepted);
                    break;
            }

            // Copied into effectively final locals so the button lambdas below can use them.
            boolean finalRetry = retry;
            // Retryable errors unregister the listener and stop the reader. A busy device also has
            // its pending amount request and card check cancelled, so a later start does not meet
            // the same busy state.
            if (retry) {
                FCSDeviceManager.getEmvSwipeReader().setEMVListener(null);
                FCSDeviceManager.stopEMVReader();
                if (error == BBDeviceController.Error.DEVICE_BUSY) {
                    Log.i(TAG, "Calling cancelSetAmount()");
                    EmvSwipeReader.getBbDeviceController().cancelSetAmount();

                    Log.i(TAG, "Calling cancelCheckCard()");
                    EmvSwipeReader.getBbDeviceController().cancelCheckCard();
                }
            }
            String finalErrorString = errorString;
            // The retry button clears any signature already collected. For retryable errors it
            // also re-registers this listener and starts the combined reader, whatever mode
            // startWalker chose before. The cancel button only closes the alert.
            DialogHelper.showRetryCancelAlert(getActivity(),
                    getString(R.string.error_from_walker, finalErrorString),
                    R.string.dialog_error_title,
                    (dialog, which) -> {
                        mPayment.setSignature(null);
                        if (finalRetry) {
                            FCSDeviceManager.getEmvSwipeReader().setEMVListener(this);
                            FCSDeviceManager.startEmvReader();
                        }
                    },
                    (dialog, which) -> {
                        dialog.dismiss();
            });
        }
    }

    /**
     * Online with both flags set, it runs the animated swipe, dip and tap reader. Online with EMV
     * only, it runs dip and tap. Any other online case, or offline with swipe enabled, runs a
     * swipe reader. Offline with swipe disabled, it only shows that no card payment is available.
     * For example, emvEnabled true, swipeEnabled false and no internet reaches that last branch.
     * isWisePOSE selects the handheld images.
     */
    protected void startWalker() {
        displayTextView.setText(R.string.dlg_msg_starting_credit_card_reader);
        // The earlier animation is stopped and dropped before a new background is set, so
        // restarting after an error does not leave it running.
        if (imageAnimation != null) {
            imageAnimation.stop();
            imageAnimation = null;
        }
        if (internetAvailable) {
            imageView.setVisibility(View.VISIBLE);
            if (swipeEnabled && emvEnabled) {
                if (EmvSwipeReader.isWisePOSE()) {
                    imageView.setBackgroundResource(R.drawable.emv_and_swipe_animation_handheld);
                }
                else {
                    imageView.setBackgroundResource(R.drawable.emv_and_swipe_animation);
                }
                // getBackground returns the drawable just set, which has to be an
                // AnimationDrawable for this cast and for start to work.
                imageAnimation = (AnimationDrawable) imageView.getBackground();
                imageAnimation.start();
                currentMode = CurrentMode.SWIPE_DIP_TAP;
                FCSDeviceManager.startEmvReader();
            }
            else if (emvEnabled) {
                if (EmvSwipeReader.isWisePOSE()) {
                    imageView.setBackgroundResource(R.drawable.img_handheld_dip);
                }
                else {
                    imageView.setBackgroundResource(R.drawable.img_walker_dip);
                }
                currentMode = CurrentMode.DIP_TAP;
                FCSDeviceManager.startEmvDipTapReader();
            }
            else {
                if (EmvSwipeReader.isWisePOSE()) {
                    imageView.setBackgroundResource(R.drawable.img_handheld_swipe);
                }
                else {
                    imageView.setBackgroundResource(R.drawable.img_walker_swipe);
                }
                imageView.setVisibility(View.VISIBLE);
                currentMode = CurrentMode.SWIPE;
                FCSDeviceManager.startEmvSwipeReader();
            }
        }
        else if (swipeEnabled) {
            if (EmvSwipeReader.isWisePOSE()) {
                imageView.setBackgroundResource(R.drawable.img_handheld_swipe);
            }
            else {
                imageView.setBackgroundResource(R.drawable.img_walker_swipe);
            }
            imageView.setVisibility(View.VISIBLE);
            currentMode = CurrentMode.SWIPE;
            FCSDeviceManager.startEmvSwipeReader();
        }
        else {
            displayTextView.setText(R.string.dlg_msg_no_cc_payment_available);
            imageView.setVisibility(View.INVISIBLE);
        }
        // Resets the view after processing or an error: hides the spinner, shows the text and
        // re-enables cancel, which processOrder disables while an order is being sent.
        progressBar.setVisibility(View.INVISIBLE);
        displayTextView.setVisibility(View.VISIBLE);
        negativeButton.setEnabled(true);
    }

    protected void validateTracks(EmvSwipeData emvSwipeData) {
        // Accepts cards that validate as VALID or as ONLINE_ONLY_CARD, and marks the latter as
        // gift cards. Any other result shows its error dialog, and closing it restarts the reader.
        CreditCardValidationResult validationResult
                = CreditCardUtils.validateWalkerC2XData(emvSwipeData);
        if (validationResult == CreditCardValidationResult.VALID
                || validationResult == CreditCardValidationResult.ONLINE_ONLY_CARD) {
            isGiftCard = validationResult == CreditCardValidationResult.ONLINE_ONLY_CARD;

            SharedPreferences prefs = getActivity().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Activity.MODE_PRIVATE);
            // Looks up a local record of this card for the location group. A record marked
            // DECLINED, as processOrder saves after a decline, refuses the card again without
            // contacting the server.
            CreditCard creditCard = CreditCardUtils.findCreditCard(getActivity(),
                    prefs.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L),
                    emvSwipeData);
            if (creditCard != null && creditCard.getStatus() == CreditCardStatus.DECLINED) {
                DialogHelper.showCreditCardErrorDialog(getActivity(), CreditCardValidationResult.DECLINED, ccErrorDialogDismissListener);
            }
            else {
                // Split payments return the swipe data and a known card's email to the listener
                // and close the dialog, so no order is sent from here.
                if (flowType == FlowType.SPLIT_PAYMENT) {
                    String email = creditCard != null ? creditCard.getEmail() : null;
                    mListener.onCreditCardSwiped(emvSwipeData, email);
                    this.dismiss();
                } else {
                    // Every other flow records a swipe and builds a swipe payment from the
                    // template's amounts, surcharge and email.
                    inputType = InputType.SWIPE;

                    OrderPaymentAnywhereCommerce payment = new OrderPaymentAnywhereCommerce();
                    payment.setType(TenderType.CREDIT_SWIPE);
                    payment.setAmount(mPayment.getAmount());
                    payment.setTip(mPayment.getTip());
                    payment.setAmountBeforeTip(mPayment.getAmountBeforeTip());
                    payment.setSurchargeAmount(mPayment.getSurchargeAmount());
                    payment.setSurchargePercentage(mPayment.getSurchargePercentage());
                    payment.setEmail(mPayment.getEmail());
                    payment.setEmvSwipeData(emvSwipeData);

                    // The signature is skipped when the location group forces it off or when the
                    // menu's credit swipe tender has signatures disabled. Otherwise the swipe
                    // payment becomes mPayment, so onSignatureEntered sends this payment once the
                    // customer signs.
                    LocationGroup locationGroup = new LocationGroup();
                    locationGroup.setId(prefs.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L));
                    LocationGroupDao groupDao = new LocationGroupDao(getActivity());
                    locationGroup = groupDao.findOneByExample(locationGroup);

                    boolean forceDisableSignature = locationGroup != null && locationGroup.isForceDisableSignature();
                    boolean signatureEnabled = ShoppingCart.getInstance().getMenu()
                            .getTenderTypes().getCredit().getSwipe().isSignatureEnabled();
                    if (forceDisableSignature || !signatureEnabled) {
                        doOnlineVerification(payment);
                    } else {
                        mPayment = payment;

                        SignatureDialog signatureDialog = SignatureDialog.newInstance(mPayment.getAmount());
                        signatureDialog.setSignatureDialogListener(this);
                        signatureDialog.show(getFragmentManager(), "SignatureDialog");
                    }
                }
            }
        }
        else {
            DialogHelper.showCreditCardErrorDialog(getActivity(), validationResult, ccErrorDialogDismissListener);
        }
    }

    /**
     * Locks the UI (spinner shown, cancel disabled) and lets CreditCardUtils adjust the surcharge
     * total. It then sends the order through OrderManager and handles the result on the main
     * thread, because the handlers update views and show dialogs.
     */
    protected void processOrder(Order order) {
        processingStarted = true;
        displayTextView.setText(R.string.dlg_msg_processing_order);
        imageView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        negativeButton.setEnabled(false);

        CreditCardUtils.adjustSurchargeTotal(order);

        OrderManager orderManager = new OrderManager(getActivity());

        // Only swipes that are not gift cards use the menu's local sending type. Dips, taps and
        // gift card swipes always use REAL_TIME. For example, a swipe of an online-only card is
        // sent in real time even when the menu batches orders locally.
        OrderSendingType orderSendingType = inputType == InputType.SWIPE && !isGiftCard ?
                ShoppingCart.getInstance().getMenu().getLocalOrderSendingType(getActivity()) :
                OrderSendingType.REAL_TIME;
        orderManager.processOrder(getActivity(), order, orderSendingType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(processOrderResult -> {
                    // Both processed and batched results count as approval: the reader is
                    // released, a tab order deletes the cart's tab, and the reader gets its online
                    // result. The dialog then closes and the listener receives the order.
                    if (processOrderResult.getType() == ProcessOrderResultType.RESPONSE_ORDER_PROCESSED
                            || processOrderResult.getType() == ProcessOrderResultType.RESPONSE_ORDER_BATCHED) {
                        FCSDeviceManager.getEmvSwipeReader().setEMVListener(null);
                        FCSDeviceManager.stopEMVReader();

                        if (order.isTab()) {
                            new TabDao(getActivity()).delete(ShoppingCart.getInstance().getTab());
                        }

                        // For a dip, the server's Base64 message is sent to the reader as a hex
                        // string. If there is no message or it cannot be decoded, null is sent.
                        // Taps get APPROVED_RESULT, and swipes get no reply because no EMV
                        // transaction is open.
                        if (inputType == InputType.DIP) {
                            String hex = null;
                            if (processOrderResult.getMessage() != null) {
                                try {
                                    byte[] bytes = Base64.decode(processOrderResult.getMessage(), Base64.DEFAULT);
                                    hex = ByteUtils.byteArrayToHexString(bytes, bytes.length);
                                }
                                catch (Exception ex) {
                                    Log.e(TAG, "Failed to decode the emv data from the response", ex);
                                }
                            }

                            EmvSwipeReader.getBbDeviceController().sendOnlineProcessResult(hex);
                        }
                        else if (inputType != InputType.SWIPE) {
                            EmvSwipeReader.getBbDeviceController().sendOnlineProcessResult(APPROVED_RESULT);
                        }
                        this.dismiss();
                        mListener.onEMVOrderApproved(order);
                    }
                    else {
                        // Every failure first declines any read that is not a swipe on the reader
                        // and stops it, and only then shows its message.
                        if (inputType != InputType.SWIPE) {
                            FCSDeviceManager.stopEMVReader();
                            EmvSwipeReader.getBbDeviceController().sendOnlineProcessResult(DECLINED_RESULT);
                        }

                        // An empty order shows a notice that the cart will be cleared; confirming
                        // it closes the dialog and reports onEMVOrderEmpty.
                        if (processOrderResult.getType() == ProcessOrderResultType.RESPONSE_CAN_NOT_PROCESS_EMPTY_ORDER) {
                            DialogHelper.showOKAlert(getActivity(), R.string.dlg_msg_empty_order_cart_will_be_cleared, R.string.dlg_title_empty_order, (dialog, which) -> {
                                this.dismiss();
                                mListener.onEMVOrderEmpty();
                            });
                        } else if (processOrderResult.getType() == ProcessOrderResultType.RESPONSE_ORDER_DECLINED) {
                            // Each EMV or swipe card payment in the declined order is saved
                            // locally as a DECLINED card, with the first six and last four PAN
                            // characters, expiry, email and location group id. validateTracks
                            // checks these records on later swipes.
                            CreditCardDao cardDao = new CreditCardDao(getActivity());
                            for (OrderPayment payment : order.getPayments()) {
                                if (payment instanceof OrderPaymentEMV) {
                                    OrderPaymentEMV emvPayment = (OrderPaymentEMV)payment;
                                    CreditCard creditCard = new CreditCard();
                                    String pan = emvPayment.getEmvData().getMaskedPAN();
                                    creditCard.setFirstSix(pan.substring(0, 6));
                                    creditCard.setLastFour(pan.substring(pan.length() - 4));
                                    creditCard.setExpiryMonth(emvPayment.getEmvData().getExpirationMonth());
                                    creditCard.setExpiryYear(emvPayment.getEmvData().getExpirationYear());
                                    creditCard.setEmail(payment.getEmail());
                                    creditCard.setLocationGroupId(getActivity().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Activity.MODE_PRIVATE)
                                            .getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L));
                                    creditCard.setStatus(CreditCardStatus.DECLINED);
                                    cardDao.save(creditCard);
                                }
                                else if (payment instanceof OrderPaymentAnywhereCommerce){
                                    OrderPaymentAnywhereCommerce anywhereCommercePayment = (OrderPaymentAnywhereCommerce)payment;
                                    CreditCard creditCard = new CreditCard();
                                    String pan = anywhereCommercePayment.getEmvSwipeData().getMaskedPAN();
                                    creditCard.setFirstSix(pan.substring(0, 6));
                                    creditCard.setLastFour(pan.substring(pan.length() - 4));
                                    creditCard.setExpiryMonth(anywhereCommercePayment.getEmvSwipeData().getExpiryMonth());
                                    creditCard.setExpiryYear(anywhereCommercePayment.getEmvSwipeData().getExpiryYear());
                                    creditCard.setEmail(payment.getEmail());
                                    creditCard.setLocationGroupId(getActivity().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Activity.MODE_PRIVATE)
                                            .getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L));
                                    creditCard.setStatus(CreditCardStatus.DECLINED);
                                    cardDao.save(creditCard);
                                }
                            }
                            DialogHelper.showOKAlert(getActivity(), R.string.dlg_msg_card_declined, R.string.dlg_title_card_declined, (dialog, which) -> {
                                this.dismiss();
                                mListener.onEMVCancelled();
                            });
                        }
                        else if (processOrderResult.getType() == ProcessOrderResultType.RESPONSE_NO_INTERNET
                                || processOrderResult.getType() == ProcessOrderResultType.RESPONSE_SERVER_TIMEOUT
                                || processOrderResult.getType() == ProcessOrderResultType.RESPONSE_APP_SERVER_CONNECT_FAILED) {
                            // After a connection failure a swipe retry is offered only when swipe
                            // is enabled and the menu's local sending type is BATCH or AUTO. For
                            // example, swipeEnabled true with BATCH sets swipeOnly to false.
                            // Confirming then clears processingStarted and internetAvailable and
                            // restarts the reader, which startWalker now runs as a swipe reader.
                            // Any other case sets swipeOnly to true, and confirming cancels and
                            // dismisses.
                            boolean swipeOnly;
                            String message;
                            if (swipeEnabled && (ShoppingCart.getInstance().getMenu().getLocalOrderSendingType(getActivity()) == OrderSendingType.BATCH ||
                                    ShoppingCart.getInstance().getMenu().getLocalOrderSendingType(getActivity()) == OrderSendingType.AUTO)) {
                                swipeOnly = false;
                                message = getString(R.string.dlg_msg_no_connection_for_emv_swipe);
                            }
                            else {
                                message = getString(R.string.dlg_msg_no_connection_for_emv);
                                swipeOnly = true;
                            }

                            boolean finalSwipeOnly = swipeOnly;
                            DialogHelper.showOKAlert(getActivity(), message, R.string.title_error_no_connection, (dialog, which) -> {
                                if (finalSwipeOnly) {
                                    this.dismiss();
                                    mListener.onEMVCancelled();
                                }
                                else {
                                    processingStarted = false;
                                    internetAvailable = false;
                                    startWalker();
                                }
                            });
                        }
                        else {
                            // Result types not handled above fall back to the generic
                            // not-processed message.
                            orderNotProcessed();
                        }
                    }
                }, error -> {
                    // An error in the result stream stops the reader and shows the same
                    // not-processed message as an unhandled result type.
                    Log.wtf(TAG, "Order not processed", error);
                    FCSDeviceManager.stopEMVReader();
                    orderNotProcessed();
                });
    }

    protected void orderNotProcessed() {
        // A dipped card gets the message that also asks the customer to remove the card. In either
        // case, confirming dismisses the dialog and reports a cancel.
        int messageId = inputType == InputType.DIP ?
                R.string.dlg_msg_order_not_processed_remove :
                R.string.dlg_msg_order_not_processed;

        DialogHelper.showOKAlert(getActivity(), messageId, R.string.dlg_title_order_not_processed, (dialog, which) -> {
            this.dismiss();
            mListener.onEMVCancelled();
        });
    }

    protected Order createOrderFromCart() throws DataIntegrityException {
        // Builds the order from the shopping cart; a DataIntegrityException thrown by
        // generateOrder propagates to doOnlineVerification.
        Order order = ShoppingCart.getInstance().generateOrder(getActivity().getApplicationContext());

        // The grand total is the cart total without tip plus mTip, for example 20.00 + 3.00 =
        // 23.00, and the same tip is also set on the order.
        order.setGrandTotal(ShoppingCart.getInstance().getTotalWithoutTip().add(mTip));
        if (flowType == FlowType.STANDALONE) {
            order.setSource(OrderSource.STANDALONE);
            order.setDiningPreference(diningPreference);
        }
        else {
            order.setSource(OrderSource.NORMAL);
        }
        order.setTip(mTip);

        return order;
    }

    protected void doOnlineVerification(OrderPayment orderPayment) {
        try {
            Order order = createOrderFromCart();

            // Payments from earlier split steps are added before the new card payment, so the
            // order carries every tender. A data integrity failure only shows an error dialog and
            // sends nothing.
            order.getPayments().addAll(otherPayments);
            order.getPayments().add(orderPayment);

            processOrder(order);
        } catch (DataIntegrityException e) {
            DialogHelper.showDataIntegrityErrorDialog(getActivity());
        }
    }

    /**
     * Saves a CARD_READ_FAILED status report, carrying the prompt text, as a batched log and
     * starts the upload service. Any exception is caught and logged, so a failure here does not
     * interrupt the display callback that called it.
     */
    private void batchLog(final String message) {
        try {
            TabletStatusReport report = NetworkUtils.generateTabletStatusReport(getActivity(), LogType.CARD_READ_FAILED);
            report.setEventTabletMessage(message);

            BatchedLog log = new BatchedLog();
            log.setJson(new Gson().toJson(report));
            BatchedLogDao dao = new BatchedLogDao(getActivity());
            dao.save(log);

            Intent intent = new Intent(getActivity(), BatchedLogUploadService.class);
            getActivity().startService(intent);
        } catch (Exception ex) {
            Log.e(TAG, "Unable to save a batched log for cashless registration", ex);
        }
    }
}
