/*
 * Shows one cashless wristband tag as a list of detail rows and runs its edit, open loop
 * registration, patron fund load and refund, and sponsor promotion flows against the cashless web
 * API. Adapter click callbacks open dialogs, and the dialog callbacks store their input in the
 * temp fields and open the next dialog. Open loop registration runs email and PIN (only when
 * missing), card, billing address, summary, then onRegisterOpenLoop; a patron fund load runs email
 * and PIN (only when missing), amount, summary, then onLoadFunds. Requests build their route from
 * the location group id plus user and tablet ids read from shared preferences, and most wristband
 * writes use PUT when the tag has a positive id and POST otherwise. On success the server's tag
 * replaces the field and refreshCashlessTagDetails rebuilds the list the adapter shows.
 */
package com.garbevia.bestring.activities.cashless;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.adapters.cashless.CashlessTagDetailsAdapter;
import com.garbevia.bestring.daos.BatchedLogDao;
import com.garbevia.bestring.dialogs.cashless.EditPatronDialog;
import com.garbevia.bestring.dialogs.cashless.EditWristbandDialog;
import com.garbevia.bestring.dialogs.cashless.EnterBillingAddressDialog;
import com.garbevia.bestring.dialogs.cashless.EnterCreditCardDialog;
import com.garbevia.bestring.dialogs.cashless.EnterEmailAndPinDialog;
import com.garbevia.bestring.dialogs.cashless.EnterPatronLoadedFundsDialog;
import com.garbevia.bestring.dialogs.cashless.OpenLoopSummaryDialog;
import com.garbevia.bestring.dialogs.cashless.PatronLoadFundsSummaryDialog;
import com.garbevia.bestring.dialogs.cashless.RefundPatronLoadedFundsDialog;
import com.garbevia.bestring.dialogs.cashless.SponsorItemTokensDialog;
import com.garbevia.bestring.dialogs.cashless.SponsorLoadedFundsDialog;
import com.garbevia.bestring.enums.CashlessTagStatus;
import com.garbevia.bestring.enums.LogType;
import com.garbevia.bestring.enums.OpenLoopStatus;
import com.garbevia.bestring.enums.cashless.FlowType;
import com.garbevia.bestring.enums.cashless.PromotionStatus;
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;
import com.garbevia.bestring.models.BatchedLog;
import com.garbevia.bestring.models.EmvSwipeData;
import com.garbevia.bestring.models.TabletStatusReport;
import com.garbevia.bestring.models.cashlessapp.CashlessTag;
import com.garbevia.bestring.models.cashlessapp.CreditCardInfo;
import com.garbevia.bestring.models.cashlessapp.ItemToken;
import com.garbevia.bestring.models.cashlessapp.ItemTokenPromotion;
import com.garbevia.bestring.models.cashlessapp.LocationGroup;
import com.garbevia.bestring.models.cashlessapp.OpenLoop;
import com.garbevia.bestring.models.cashlessapp.OpenLoopRegistration;
import com.garbevia.bestring.models.cashlessapp.SponsorItemTokenDetails;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFunds;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsDetails;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsPromotion;
import com.garbevia.bestring.services.BatchedLogUploadService;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.cashless.pojos.Patron;
import com.garbevia.bestring.webservices.cashless.pojos.PatronLoadedFunds;
import com.garbevia.bestring.webservices.cashless.pojos.Registration;
import com.garbevia.bestring.webservices.cashless.pojos.SponsorItemTokensLoad;
import com.garbevia.bestring.webservices.cashless.pojos.SponsorLoadedFundsLoad;
import com.garbevia.bestring.webservices.cashless.pojos.Wristband;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.cashless.GetWristbandLogsResponse;
import com.garbevia.bestring.webservices.responses.cashless.SearchUidResponse;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

/**
 * Cashless Tag Information Activity. Shows the details of a cashless tag and lets the user edit
 * the wristband and patron, register an open loop and load or refund funds.
 * Expects the tag (or only its UID) and the location group as intent extras.
 */
public class CashlessTagInformationActivity extends BaseActivity
        implements CashlessTagDetailsAdapter.CashlessTagDetailsAdapterListener,
        EnterCreditCardDialog.EnterCreditCardDialogListener,
        EnterBillingAddressDialog.EnterBillingAddressDialogListener,
        OpenLoopSummaryDialog.OpenLoopSummaryDialogListener,
        EnterEmailAndPinDialog.EnterEmailAndPinDialogListener,
        EnterPatronLoadedFundsDialog.EnterPatronLoadedFundsDialogListener,
        PatronLoadFundsSummaryDialog.PatronLoadFundsSummaryDialogListener,
        RefundPatronLoadedFundsDialog.RefundPatronLoadedFundsDialogListener,
        EditPatronDialog.EditPatronDialogListener,
        EditWristbandDialog.EditWristbandDialogListener,
        SponsorLoadedFundsDialog.SponsorLoadedFundsDialogListener,
        SponsorItemTokensDialog.SponsorItemTokensDialogListener,
        CancelDialogListener {
    /** Tag Logger */
    private static final String TAG = CashlessTagInformationActivity.class.getName();

    /**
     * Details List View
     */
    @BindView(R.id.cashless_details)
    ListView detailsListView;

    /** Cashless Tag */
    private CashlessTag tag;

    /** Location Group */
    private LocationGroup locationGroup;

    /** Details List */
    private List<Object> details;

    /** Details Adapter */
    private CashlessTagDetailsAdapter adapter;

    /** Map of Sponsor Loaded Funds Promotions */
    private Map<Long, SponsorLoadedFundsPromotion> sponsorLoadedFundPromotionsMap;

    /** Map of Item Token Promotions */
    private Map<Long, ItemTokenPromotion> sponsorItemTokenPromotionMap;

    /**
     * Temporary PIN
     */
    private String tempPin;

    /**
     * Temporary Email
     */
    private String tempEmail;

    /**
     * Temporary Credit Card Info
     */
    private CreditCardInfo tempCreditCardInfo;

    /**
     * Temporary EMV Swipe Data
     */
    private EmvSwipeData tempEmvSwipeData;

    /**
     * Temporary CVV
     */
    private String tempCVV;

    /**
     * Temporary Address
     */
    private String tempAddress;

    /**
     * Temporary Zip Code
     */
    private String tempZipCode;

    /**
     * Temporary Patron Loaded Fund Amount
     */
    private String tempPatronLoadedFundsAmount;

    /**
     * Temporary Reference
     */
    private String tempReference;

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutId() {
        // Layout inflated for this screen; it must contain the cashless_details list view bound
        // below.
        return R.layout.activity_cashless_tag_information;
    }

    @Override
    protected void buildScreen() {
        // Binding has to happen before detailsListView is used when the adapter is set, since
        // ButterKnife fills the @BindView field here.
        ButterKnife.bind(this);
        // This list instance is handed to the adapter and is never replaced, only cleared and
        // refilled, so the adapter always sees the current rows.
        details = new ArrayList<>();

        // The tag arrives as a parcelable extra; when it is absent, getParcelableExtra returns
        // null and the UID-only path below runs.
        tag = getIntent().getParcelableExtra("com.garbevia.bestring.extra.CASHLESS_TAG");

        if (tag == null) {
            String uid = getIntent().getStringExtra("com.garbevia.bestring.extra.TAG_UID");
            // Only the UID is known, so start from a new available tag
            tag = new CashlessTag();
            // getStringExtra returns null when the UID extra is absent too, so the new tag may
            // carry a null UID. Later requests pick POST instead of PUT whenever tag.getId() is
            // not positive.
            tag.setUid(uid);
            tag.setStatus(CashlessTagStatus.AVAILABLE);
        }

        // The location group extra is required: it is dereferenced right below and in every
        // request route without a null check.
        locationGroup = getIntent().getParcelableExtra("com.garbevia.bestring.extra.LOCATION_GROUP");
        // Promotion lookups keyed by promotion id are built once here and handed to the adapter; a
        // duplicate id keeps the last promotion in the list, since HashMap.put overwrites.
        sponsorLoadedFundPromotionsMap = new HashMap<>();
        sponsorItemTokenPromotionMap = new HashMap<>();

        if (locationGroup.getSponsorLoadedFundsPromotions() != null) {
            for (SponsorLoadedFundsPromotion promotion : locationGroup.getSponsorLoadedFundsPromotions())
                sponsorLoadedFundPromotionsMap.put(promotion.getId(), promotion);
        }

        if (locationGroup.getSponsorItemTokenPromotions() != null) {
            for (ItemTokenPromotion promotion : locationGroup.getSponsorItemTokenPromotions()) {
                sponsorItemTokenPromotionMap.put(promotion.getId(), promotion);
            }
        }

        // The activity is both the context and the click listener, so every adapter row action
        // lands in one of the on...Click or onLoad... methods here.
        adapter = new CashlessTagDetailsAdapter(this, details, sponsorLoadedFundPromotionsMap, sponsorItemTokenPromotionMap, this);
        detailsListView.setAdapter(adapter);
        // screenTitle comes from BaseActivity; only its text is set here.
        screenTitle.setText(R.string.activity_title_cashless_tag_details);
        // The first fill shows the tag from the intent as is, without asking the server.
        refreshCashlessTagDetails();
    }

    @Override
    protected int getActionBarMenuId() {
        // Menu whose open POS item is handled in onOptionsItemSelected.
        return R.menu.app_bar_cashless;
    }

    /**
     * Close cashless mode when the open POS action is selected
     * @param item Selected Menu Item
     * @return Whether the item was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the open POS item is handled here; every other item falls through to BaseActivity.
        if (item.getItemId() == R.id.action_open_pos) {
            // Tell the calling activity to close cashless mode, then return to it
            Intent intent = new Intent();
            // The caller reads this boolean extra; onActivityResult below uses the same key so the
            // flag can travel back through a chain of activities.
            intent.putExtra("com.garbevia.bestring.extra.CLOSE_CASHLESS_MODE", true);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Results come from the logs screen started with request code 1; the request code is not
     * checked, only the close flag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass a close-cashless-mode result on to the activity that started us
        if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("com.garbevia.bestring.extra.CLOSE_CASHLESS_MODE", false)) {
            // The received intent is forwarded unchanged, so the flag stays set for the next
            // activity up the chain.
            setResult(RESULT_OK, data);
            finish();
        }

        // super still runs even when finish() was called above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onEditWristbandClick() {
        // The dialog edits the status and PIN of the current tag; its save comes back through
        // onSaveWristbandClick.
        EditWristbandDialog.newInstance(tag).show(getFragmentManager(), "EditWristbandDialog");
    }

    /**
     * Starts the patron fund load; both branches end in onPatronLoadedFundsEntered, and the email
     * and PIN dialog is needed when the wristband is not yet saved (id not positive) or lacks a
     * PIN or a patron email.
     */
    @Override
    public void onLoadPatronLoadedFundsClick() {
        // If the patron email address or the PIN is missing, ask the user to enter them first
        if (tag.getId() <= 0 || tag.getPin() == null || tag.getPin().isEmpty() || tag.getPatron() == null || tag.getPatron().getEmail() == null || tag.getPatron().getEmail().isEmpty()) {
            // The FlowType tells onEmailAndPinEntered to open the amount dialog after the email
            // and PIN are stored.
            EnterEmailAndPinDialog.newInstance(tag, FlowType.ADD_PATRON_LOADED_FUNDS).show(getFragmentManager(), "EnterEmailAndPinDialogForPLF");
        } else {
            // Email and PIN are already known, so the temp email stays as it is and
            // onPatronLoadedFundsEntered falls back to the patron's stored email.
            EnterPatronLoadedFundsDialog.newInstance().show(getFragmentManager(), "EnterPatronLoadedFundsDialog");
        }
    }

    @Override
    public void onRefundPatronLoadedFundsClick() {
        // The refund dialog gets the whole tag; its amount and reference come back through
        // onRefund.
        RefundPatronLoadedFundsDialog.newInstance(tag).show(getFragmentManager(), "RefundPatronLoadedFundsDialog");
    }

    @Override
    public void onEditPatronClick() {
        // tag.getPatron() is passed as it is, which is null for a tag without a patron; the save
        // comes back through onSavePatronClick.
        EditPatronDialog.newInstance(tag.getPatron()).show(getFragmentManager(), "EditPatronDialog");
    }
    
    /**
     * Starts open loop registration with the same missing-data test as the fund load, but routes
     * to the card dialog instead of the amount dialog.
     */
    @Override
    public void onRegisterOpenLoopClick() {
        // If the patron email address or the PIN is missing, ask the user to enter them first
        if (tag.getId() <= 0 || tag.getPin() == null || tag.getPin().isEmpty() || tag.getPatron() == null || tag.getPatron().getEmail() == null || tag.getPatron().getEmail().isEmpty()) {
            // The FlowType tells onEmailAndPinEntered to open the card dialog after the email and
            // PIN are stored.
            EnterEmailAndPinDialog.newInstance(tag, FlowType.REGISTER_OPEN_LOPP).show(getFragmentManager(), "EnterEmailAndPinDialogForOL");
        } else {
            // Card entry comes back through one of the two onCardEntered overloads, depending on
            // whether the card was swiped or typed.
            EnterCreditCardDialog.newInstance().show(getFragmentManager(), "EnterCreditCardDialog");
        }
    }

    /**
     * Only the OK button triggers the request; the cancel handler does nothing.
     * changeOpenLoopStatus reads tag.getOpenLoop().getId(), so this action expects the tag to have
     * an open loop.
     */
    @Override
    public void onDeactivateOpenLoopClick() {
        // Ask for confirmation before de-registering the open loop
        DialogHelper.showOKCancelAlert(this, R.string.dlg_msg_deactivate_ol, R.string.dlg_title_deactivate_ol, (dialog, which) -> changeOpenLoopStatus(OpenLoopStatus.DE_REGISTERED), (dialog, which) -> {});
    }

    @Override
    public void onLoadSponsorLoadedFunds(SponsorLoadedFunds funds, SponsorLoadedFundsPromotion promotion) {
        // The funds entry may be a zero-balance filler built by refreshCashlessTagDetails; the
        // dialog result arrives in onSponsorLoadedFundsEntered.
        SponsorLoadedFundsDialog.newInstance(tag.getUid(), funds, promotion).show(getFragmentManager(), "SponsorLoadedFundsDialog");
    }

    @Override
    public void onLoadSponsorItemTokens(ItemToken itemToken, ItemTokenPromotion promotion) {
        // The token entry may be a zero-quantity filler built by refreshCashlessTagDetails; the
        // dialog result arrives in onSponsorItemTokensEntered.
        SponsorItemTokensDialog.newInstance(tag.getUid(), itemToken, promotion).show(getFragmentManager(), "SponsorItemTokensDialog");
    }

    /**
     * Fetches the wristband's logs and opens the logs screen only when at least one log list has
     * entries.
     */
    @Override
    public void onSeeLogsClick() {
        // The progress dialog is dismissed first in both the response and the error callback.
        ProgressDialog dialog = DialogHelper.showProgressDialog(this, "");
        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // Both ids default to 0 when they were never stored in preferences.
        long userId = preferences.getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0);
        long locationGroupId = locationGroup.getId();
        long tabletId = preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);
        // Locale.US keeps the %d numbers in ASCII digits whatever the device language is.
        String route = String.format(Locale.US, "/api/v1/locationGroups/%d/wristbands/%d/logs?userId=%d&tabletId=%d", locationGroupId, tag.getId(), userId, tabletId);
        // The response is parsed into GetWristbandLogsResponse, whose content holds three log
        // lists: patron loaded funds, sponsor loaded funds and item tokens.
        VolleyManager.executeNewCashlessGsonRequest(Request.Method.GET, route, GetWristbandLogsResponse.class, response -> {
            dialog.dismiss();

            if (response.code == FCSResponse.Code.OK) {
                if (response.content != null) {
                    // The three lists are read without null checks; the no-logs alert shows only
                    // when all three are empty, for example sizes 0, 0 and 2 open the logs screen.
                    if (response.content.getPatronLoadedFundsLogs().size() <= 0 &&
                            response.content.getSponsorLoadedFundsLogs().size() <= 0 &&
                            response.content.getItemTokenLogs().size() <= 0) {
                        DialogHelper.showOKAlert(CashlessTagInformationActivity.this, R.string.dlg_msg_no_logs_available, R.string.dlg_title_no_logs_available);

                    } else {
                        Intent intent = new Intent(CashlessTagInformationActivity.this, CashlessTagLogsActivity.class);
                        // The logs content is passed under the same extra key this activity reads
                        // its tag from.
                        intent.putExtra("com.garbevia.bestring.extra.CASHLESS_TAG", response.content);
                        // Request code 1; the result returns to onActivityResult, which only looks
                        // for the close cashless mode flag.
                        startActivityForResult(intent, 1);
                    }
                } else {
                    // A null content is treated the same as three empty lists.
                    DialogHelper.showOKAlert(CashlessTagInformationActivity.this, R.string.dlg_msg_no_logs_available, R.string.dlg_title_no_logs_available);
                }
            } else {
                // The server's message is inserted into the error text through the string
                // resource's format argument.
                DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_server_error, response.message), R.string.dlg_error_title);
            }
        }, error -> {
            dialog.dismiss();
            DialogHelper.showVolleyError(CashlessTagInformationActivity.this, error);
        });
    }

    /**
     * Clears the open loop and email and PIN flow state so a later flow does not pick up input
     * from an abandoned one. The amount and reference are left as they are; each fund flow
     * overwrites them in onPatronLoadedFundsEntered before onLoadFunds reads them.
     */
    @Override
    public void onDialogCancel() {
        tempPin = null;
        tempEmail = null;
        tempZipCode = null;
        tempAddress = null;
        tempEmvSwipeData = null;
        tempCreditCardInfo = null;
        tempCVV = null;
    }


    @Override
    public void onEmailAndPinEntered(String tempEmailAddress, String tempPIN, FlowType caller) {
        // Stored so the later summary and request steps use the newly entered email and PIN
        // instead of the tag's own.
        tempEmail = tempEmailAddress;
        tempPin = tempPIN;

        // Any other FlowType only stores the values and opens no further dialog.
        if (caller == FlowType.REGISTER_OPEN_LOPP) {
            EnterCreditCardDialog.newInstance().show(getFragmentManager(), "EnterCreditCardDialog");

        } else if (caller == FlowType.ADD_PATRON_LOADED_FUNDS) {
            EnterPatronLoadedFundsDialog.newInstance().show(getFragmentManager(), "EnterPatronLoadedFundsDialog");
        }
    }

    /**
     * Swiped card: exactly one of the two card fields is kept, so the typed card from an earlier
     * attempt is dropped and only the latest card reaches onRegisterOpenLoop.
     */
    @Override
    public void onCardEntered(EmvSwipeData emvSwipeData, String cvv) {
        tempCreditCardInfo = null;
        tempEmvSwipeData = emvSwipeData;
        tempCVV = cvv;
        EnterBillingAddressDialog.newInstance().show(getFragmentManager(), "EnterBillingAddressDialog");
    }

    /**
     * Typed card: the mirror of the swipe overload, clearing any swipe data left from an earlier
     * attempt.
     */
    @Override
    public void onCardEntered(CreditCardInfo creditCardInfo, String cvv) {
        tempCreditCardInfo = creditCardInfo;
        tempEmvSwipeData = null;
        tempCVV = cvv;
        EnterBillingAddressDialog.newInstance().show(getFragmentManager(), "EnterBillingAddressDialog");
    }

    /**
     * Collects the billing address, then prepares the values the summary dialog shows: last four
     * card digits, email and PIN.
     */
    @Override
    public void onBillingAddressEntered(String address, String zipCode) {
        tempAddress = address;
        tempZipCode = zipCode;
        // Stays empty when neither card field is set.
        String lastFour = "";

        if (tempCreditCardInfo != null) {
            lastFour = tempCreditCardInfo.getLastFour();
        } else if (tempEmvSwipeData != null) {
            int length = tempEmvSwipeData.getMaskedPAN().length();
            // Takes the last four characters of the masked PAN and assumes it has at least four; a
            // 16-character value gives substring(12, 16).
            lastFour = tempEmvSwipeData.getMaskedPAN().substring(length - 4, length);
        }

        // Use the entered email address, otherwise the one of the existing patron
        String eMail;

        // tempEmail is set only when the email and PIN dialog ran in this flow, or is left over
        // from one not cleared by a cancel.
        if (tempEmail != null) {
            eMail = tempEmail;
        } else {
            if (tag.getPatron() != null) {
                eMail = tag.getPatron().getEmail();
            } else {
                // With no entered email and no patron, the summary gets a null email.
                eMail = null;
            }
        }

        String pin;

        // A null tempPin means the email and PIN dialog was skipped, so the PIN is taken from the
        // tag, which the earlier check required to be non-empty.
        if (tempPin != null) {
            pin = tempPin;
        } else {
            // A four-digit PIN is plain text, anything else is encrypted and has to be decrypted
            if (!tag.getPin().matches("^([0-9]{4})")) {
                try {
                    // String.matches must match the whole PIN, so only exactly four digits count
                    // as plain: "1234" is shown as is, while "12345" or any longer stored value
                    // goes to decrypt with the key set read from the "keys" resource path.
                    pin = new Crypter(new AndroidKeyczarReader(getResources(), "keys")).decrypt(tag.getPin());
                } catch (KeyczarException e) {
                    // On a Keyczar failure the summary still opens, with a null PIN.
                    pin = null;
                    Log.wtf(TAG, "Can not encrypt PIN", e);
                }
            } else {
                pin = tag.getPin();
            }
        }

        // The decrypted PIN only goes to this summary dialog; confirming it calls
        // onRegisterOpenLoop, which sends tempPin instead.
        OpenLoopSummaryDialog.newInstance(tag.getUid(), eMail, pin, lastFour, address, zipCode).show(getFragmentManager(), "OpenLoopSummaryDialog");
    }


    /**
     * Sends the registration assembled from the temp fields filled by the preceding dialogs, so it
     * must run after onBillingAddressEntered in the same flow.
     */
    @Override
    public void onRegisterOpenLoop() {
        ProgressDialog dialog = DialogHelper.showProgressDialog(this, getString(R.string.msg_sending));
        long locationGroupId = locationGroup.getId();
        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long userId = preferences.getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0);
        long tabletId = preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);
        Registration registration = new Registration();
        registration.setWristband(new Wristband());
        registration.getWristband().setUid(tag.getUid());
        // tempPin is null when the email and PIN dialog was skipped because the tag already had a
        // PIN.
        registration.getWristband().setPin(tempPin);
        OpenLoopRegistration openLoopRegistration = new OpenLoopRegistration();

        try {
            // The CVV is encrypted with the same Keyczar key set used to decrypt stored PINs
            // before it is put in the request body.
            openLoopRegistration.setCvv(new Crypter(new AndroidKeyczarReader(getResources(), "keys")).encrypt(tempCVV));
        } catch (KeyczarException e) {
            Log.wtf(TAG, "Can not encrypt PIN", e);
        }

        registration.setPatron(new Patron());

        // With no entered email, the patron's email is used; the patron is non-null here because
        // the email dialog is skipped only when the patron has an email.
        if (tempEmail != null) {
            registration.getPatron().setEmail(tempEmail);
        } else {
            registration.getPatron().setEmail(tag.getPatron().getEmail());
        }

        openLoopRegistration.setBillingAddress(tempAddress);
        openLoopRegistration.setBillingZipCode(tempZipCode);
        // After onCardEntered, only one of the two card fields is non-null, so the body carries
        // either typed card data or swipe data.
        openLoopRegistration.setCreditCardInfo(tempCreditCardInfo);
        openLoopRegistration.setEmvSwipeData(tempEmvSwipeData);
        registration.setOpenLoopRegistration(openLoopRegistration);

        // A positive id means the wristband exists on the server and is updated by id; otherwise
        // it is created with POST on the collection route.
        if (tag.getId() > 0) {
            VolleyManager.executeSingleTryCashlessGsonRequest(Request.Method.PUT, String.format(Locale.US, "/api/v1/locationGroups/%d/wristbands/%d?userId=%d&tabletId=%d", locationGroupId, tag.getId(), userId, tabletId), SearchUidResponse.class, registration, response -> {
                dialog.dismiss();

                if (response.code == FCSResponse.Code.OK) {
                    // Registration outcomes, success or failure, are also saved as a batched log
                    // through saveBatchedLog.
                    saveBatchedLog(registration, "Open Loop registration successful");
                    // The tag is replaced and the list rebuilt only when the user taps OK on the
                    // success alert.
                    DialogHelper.showOKAlert(this, R.string.dlg_msg_registration_successful, R.string.dlg_title_registration_successful, (dialog1, which) -> {
                        tag = response.content;
                        refreshCashlessTagDetails();
                    });
                } else {
                    saveBatchedLog(registration, "Open Loop registration failed in server: " + response.message);
                    DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_registration_failed, response.message), R.string.dlg_title_registration_failed);
                }
            }, error -> {
                // The Volley error's string form is appended to the logged message.
                saveBatchedLog(registration, "Open Loop registration failed: " + error);
                // The failure is logged before the helper dismisses the progress dialog and shows
                // the error.
                showVolleyError(dialog, error);
            });
        } else {
            // Locale.UK formats %d with the same ASCII digits as Locale.US, so the route matches
            // the PUT branch apart from the missing wristband id.
            VolleyManager.executeSingleTryCashlessGsonRequest(Request.Method.POST, String.format(Locale.UK, "/api/v1/locationGroups/%d/wristbands?userId=%d&tabletId=%d", locationGroupId, userId, tabletId), SearchUidResponse.class, registration, response -> {
                dialog.dismiss();

                if (response.code == FCSResponse.Code.OK) {
                    saveBatchedLog(registration, "Open Loop registration successful");
                    DialogHelper.showOKAlert(this, R.string.dlg_msg_registration_successful, R.string.dlg_title_registration_successful, (dialog1, which) -> {
                        tag = response.content;
                        refreshCashlessTagDetails();
                    });
                } else {
                    saveBatchedLog(registration, "Open Loop registration failed in server: " + response.message);
                    DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_registration_failed, response.message), R.string.dlg_title_registration_failed);
                }
            }, error -> {
                saveBatchedLog(registration, "Open Loop registration failed: " + error);
                showVolleyError(dialog, error);
            });
        }
    }

    /**
     * Stores the amount and reference for onLoadFunds and opens the summary dialog, whose
     * confirmation calls onLoadFunds.
     */
    @Override
    public void onPatronLoadedFundsEntered(String amount, String reference) {
        tempPatronLoadedFundsAmount = amount;
        tempReference = reference;
        // Same email fallback as in onBillingAddressEntered: entered email first, then the
        // patron's, then null.
        String eMail;

        if (tempEmail != null) {
            eMail = tempEmail;
        } else {
            if (tag.getPatron() != null) {
                eMail = tag.getPatron().getEmail();
            } else {
                eMail = null;
            }
        }

        PatronLoadFundsSummaryDialog.newInstance(tag, eMail, amount, reference).show(getFragmentManager(), "PatronLoadFundsSummaryDialog");
    }

    /**
     * Sends the stored amount and reference as a patron fund load, creating the wristband with
     * POST when it has no positive id yet.
     */
    @Override
    public void onLoadFunds() {
        // Unique request ID of the form <TABLET-ID>-<SERVER TIMESTAMP>-<RUNNING COUNTER>,
        // so that the server can recognize duplicate requests
        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
        long tabletId = preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);
        String serverTimestamp = preferences.getString("com.garbevia.bestring.cashless.pref.SERVER_TIMESTAMP", "");
        int counter = preferences.getInt("com.garbevia.bestring.cashless.pref.REQUEST_COUNTER", 0);
        // The counter is incremented before the request is sent, so every attempt uses up a number
        // even if it fails. With tablet 7, timestamp T and counter 41, the id is "7-T-41" and 42
        // is stored; apply() writes to disk in the background.
        preferences.edit().putInt("com.garbevia.bestring.cashless.pref.REQUEST_COUNTER", counter + 1).apply();
        String requestId = tabletId + "-" + serverTimestamp + "-" + counter;

        ProgressDialog dialog = DialogHelper.showProgressDialog(this, getString(R.string.msg_sending));
        long locationGroupId = locationGroup.getId();
        long userId = preferences.getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0);
        Registration registration = new Registration();
        // The amount string must parse as a decimal, or the BigDecimal constructor throws
        // NumberFormatException. The boolean is false here, where onRefund passes true.
        registration.setPatronLoadedFunds(new PatronLoadedFunds(new BigDecimal(tempPatronLoadedFundsAmount), tempReference, false, requestId));
        registration.setWristband(new Wristband());
        registration.getWristband().setUid(tag.getUid());
        // tempPin is null when the PIN was already on the tag and the email and PIN dialog was
        // skipped.
        registration.getWristband().setPin(tempPin);

        // A patron is sent only when a new email was entered in this flow; otherwise the body has
        // no patron.
        if (tempEmail != null) {
            registration.setPatron(new Patron());
            registration.getPatron().setEmail(tempEmail);
        }

        // Same PUT-or-POST choice as open loop registration; unlike registration, fund loads write
        // no batched log.
        if (tag.getId() > 0) {
            VolleyManager.executeSingleTryCashlessGsonRequest(Request.Method.PUT, String.format(Locale.US, "/api/v1/locationGroups/%d/wristbands/%d?userId=%d&tabletId=%d", locationGroupId, tag.getId(), userId, tabletId), SearchUidResponse.class, registration, response -> {
                dialog.dismiss();

                if (response.code == FCSResponse.Code.OK) {
                    DialogHelper.showOKAlert(this, R.string.dlg_msg_load_funds_success, R.string.dlg_title_load_funds_success, (dialog1, which) -> {
                        tag = response.content;
                        refreshCashlessTagDetails();
                    });
                } else {
                    DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_load_funds_failed, response.message), R.string.dlg_title_load_funds_failed);
                }
            }, error -> showVolleyError(dialog, error));
        } else {
            VolleyManager.executeSingleTryCashlessGsonRequest(Request.Method.POST, String.format(Locale.UK, "/api/v1/locationGroups/%d/wristbands?userId=%d&tabletId=%d", locationGroupId, userId, tabletId), SearchUidResponse.class, registration, response -> {
                dialog.dismiss();

                if (response.code == FCSResponse.Code.OK) {
                    DialogHelper.showOKAlert(this, R.string.dlg_msg_load_funds_success, R.string.dlg_title_load_funds_success, (dialog1, which) -> {
                        tag = response.content;
                        refreshCashlessTagDetails();
                    });
                } else {
                    DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_load_funds_failed, response.message), R.string.dlg_title_load_funds_failed);
                }
            }, error -> showVolleyError(dialog, error));
        }
    }

    /**
     * Refunds always use PUT on the wristband's id, with no POST branch, and take the amount and
     * reference straight from the dialog instead of the temp fields.
     */
    @Override
    public void onRefund(String amount, String reference) {
        // Unique request ID of the form <TABLET-ID>-<SERVER TIMESTAMP>-<RUNNING COUNTER>,
        // so that the server can recognize duplicate requests
        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", MODE_PRIVATE);
        long tabletId = preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);
        String serverTimestamp = preferences.getString("com.garbevia.bestring.cashless.pref.SERVER_TIMESTAMP", "");
        int counter = preferences.getInt("com.garbevia.bestring.cashless.pref.REQUEST_COUNTER", 0);
        preferences.edit().putInt("com.garbevia.bestring.cashless.pref.REQUEST_COUNTER", counter + 1).apply();
        // Same request id scheme as onLoadFunds, sharing one counter in preferences, so loads and
        // refunds never reuse a number.
        String requestId = tabletId + "-" + serverTimestamp + "-" + counter;

        ProgressDialog dialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_msg_please_wait));
        long locationGroupId = locationGroup.getId();
        long userId = preferences.getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0);
        Registration registration = new Registration();
        registration.setWristband(new Wristband(tag.getUid(), null));
        // The amount must parse as a decimal; the boolean is true here, where a load passes false.
        registration.setPatronLoadedFunds(new PatronLoadedFunds(new BigDecimal(amount), reference, true, requestId));
        VolleyManager.executeSingleTryCashlessGsonRequest(Request.Method.PUT, String.format(Locale.US, "/api/v1/locationGroups/%d/wristbands/%d?userId=%d&tabletId=%d", locationGroupId, tag.getId(), userId, tabletId), SearchUidResponse.class, registration, response -> {
            dialog.dismiss();

            if (response.code == FCSResponse.Code.OK) {
                // As with the other writes, the new tag is applied only after the user taps OK.
                DialogHelper.showOKAlert(this, R.string.dlg_msg_refund_success, R.string.dlg_title_refund_success, (dialog1, which) -> {
                    tag = response.content;
                    refreshCashlessTagDetails();
                });
            } else {
                DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_refund_failed, response.message), R.string.dlg_title_refund_failed);
            }
        }, error -> showVolleyError(dialog, error));
    }

    /**
     * Refresh Cashless Tag Details
     * Rebuilds the details list from the current <code>tag</code> and the active promotions
     * of the location group
     */
    private void refreshCashlessTagDetails() {
        // Clearing and notifying first means the list is empty even when tag is null, since the
        // rebuild below is skipped then.
        details.clear();
        adapter.notifyDataSetChanged();

        if (tag != null) {
            // Rows are added in a fixed order: tag, patron, open loop, patron loaded funds, then
            // the sponsor funds row and the item token row when they have entries.
            details.add(tag);

            if (tag.getPatron() != null) {
                details.add(tag.getPatron());

            } else {
                // An empty model Patron keeps the patron row in place for a tag without one; the
                // name is fully qualified because Patron here is imported from the web service
                // pojos.
                details.add(new com.garbevia.bestring.models.cashlessapp.Patron());
            }

            // Open Loop System

            if (tag.getOpenLoop() != null) {
                details.add(tag.getOpenLoop());

            } else {
                // An empty OpenLoop keeps the open loop row in place so the register action stays
                // reachable.
                details.add(new OpenLoop());
            }

            // Closed Loop System

            if (tag.getClosedLoop() != null) {
                if (tag.getClosedLoop().getPatronLoadedFunds() != null) {
                    details.add(tag.getClosedLoop().getPatronLoadedFunds());

                } else {
                    // Fully qualified because PatronLoadedFunds is imported from the web service
                    // pojos, while the adapter row uses the model class.
                    details.add(new com.garbevia.bestring.models.cashlessapp.PatronLoadedFunds());
                }

                // Handle Closed Loop Sponsor Loaded Funds

                ArrayList<SponsorLoadedFunds> loadedFundsList = new ArrayList<>();

                if (tag.getClosedLoop().getSponsorLoadedFunds() != null) {
                    // Copied into a new list so the fillers and the sort below do not change the
                    // tag's own list.
                    loadedFundsList.addAll(tag.getClosedLoop().getSponsorLoadedFunds());
                }

                if (locationGroup.getSponsorLoadedFundsPromotions() != null) {
                    for (SponsorLoadedFundsPromotion promotion : locationGroup.getSponsorLoadedFundsPromotions()) {
                        // Only active promotions are shown, with a zero balance if the tag has none yet
                        if (promotion.getStatus() == PromotionStatus.ACTIVE) {
                            SponsorLoadedFunds sponsorLoadedFunds = new SponsorLoadedFunds();
                            // The probe stores the promotion id as its sponsor id, matching the
                            // key of the promotion map given to the adapter.
                            sponsorLoadedFunds.setSponsorId(promotion.getId());
                            // Add a zero balance filler entry only if the tag has no entry for this promotion
                            if (!loadedFundsList.contains(sponsorLoadedFunds)) {
                                sponsorLoadedFunds.setCurrentBalance(BigDecimal.ZERO);
                                // tag.getId() may be zero or negative for a wristband not yet on
                                // the server; the filler carries it as is.
                                sponsorLoadedFunds.setCashlessTagId(tag.getId());
                                loadedFundsList.add(sponsorLoadedFunds);
                            }
                        }
                    }
                }

                // The row is omitted when the tag has no sponsor funds and no promotion is active.
                if (!loadedFundsList.isEmpty()) {
                    // Sorted by the natural ordering that SponsorLoadedFunds defines through
                    // Comparable.
                    Collections.sort(loadedFundsList);
                    SponsorLoadedFundsDetails sponsorLoadedFundsDetails = new SponsorLoadedFundsDetails();
                    sponsorLoadedFundsDetails.setSponsorLoadedFundsList(loadedFundsList);
                    // The whole list is wrapped in one object, so all sponsor funds appear as a
                    // single row.
                    details.add(sponsorLoadedFundsDetails);
                }

                // Handle Closed Loop Sponsor Item Tokens

                ArrayList<ItemToken> itemTokenList = new ArrayList<>();

                if (tag.getClosedLoop().getItemTokens() != null) {
                    // Copied for the same reason as the sponsor funds list, so the tag's own list
                    // stays unchanged.
                    itemTokenList.addAll(tag.getClosedLoop().getItemTokens());
                }

                if (locationGroup.getSponsorItemTokenPromotions() != null) {
                    for (ItemTokenPromotion promotion : locationGroup.getSponsorItemTokenPromotions()) {
                        // Only active promotions are shown, with a zero quantity if the tag has none yet
                        if (promotion.getStatus() == PromotionStatus.ACTIVE) {
                            ItemToken tagItemToken = new ItemToken();
                            // The probe holds only the promotion id; contains() relies on
                            // ItemToken.equals to match it against the tag's tokens.
                            tagItemToken.setPromotionId(promotion.getId());
                            // Add a zero quantity filler entry only if the tag has no entry for this promotion
                            if (!itemTokenList.contains(tagItemToken)) {
                                tagItemToken.setCurrentQuantity(0);
                                // The filler gets the tag's id, which may not be positive for a
                                // wristband not yet on the server.
                                tagItemToken.setCashlessTagId(tag.getId());
                                itemTokenList.add(tagItemToken);
                            }
                        }
                    }
                }

                // The row is omitted when the tag has no tokens and no item token promotion is
                // active.
                if (!itemTokenList.isEmpty()) {
                    // Sorted by the natural ordering that ItemToken defines through Comparable.
                    Collections.sort(itemTokenList);
                    SponsorItemTokenDetails tokenDetails = new SponsorItemTokenDetails();
                    tokenDetails.setItemTokenList(itemTokenList);
                    details.add(tokenDetails);
                }

            } else {
                // Placeholder entry when the tag has no closed loop yet
                details.add(new com.garbevia.bestring.models.cashlessapp.PatronLoadedFunds());

                // Handle Closed Loop Sponsor Loaded Funds

                ArrayList<SponsorLoadedFunds> loadedFundsList = new ArrayList<>();

                // With no closed loop the list starts empty, so the rows hold only zero-balance
                // fillers for active promotions, and contains() only keeps a promotion listed
                // twice from adding two fillers.
                if (locationGroup.getSponsorLoadedFundsPromotions() != null) {
                    for (SponsorLoadedFundsPromotion promotion : locationGroup.getSponsorLoadedFundsPromotions()) {
                        // Only active promotions are shown, with a zero balance
                        if (promotion.getStatus() == PromotionStatus.ACTIVE) {
                            SponsorLoadedFunds sponsorLoadedFunds = new SponsorLoadedFunds();
                            sponsorLoadedFunds.setSponsorId(promotion.getId());
                            // Add a zero balance filler entry only once per promotion
                            if (!loadedFundsList.contains(sponsorLoadedFunds)) {
                                sponsorLoadedFunds.setCurrentBalance(BigDecimal.ZERO);
                                sponsorLoadedFunds.setCashlessTagId(tag.getId());
                                loadedFundsList.add(sponsorLoadedFunds);
                            }
                        }
                    }
                }

                if (!loadedFundsList.isEmpty()) {
                    Collections.sort(loadedFundsList);
                    SponsorLoadedFundsDetails sponsorLoadedFundsDetails = new SponsorLoadedFundsDetails();
                    sponsorLoadedFundsDetails.setSponsorLoadedFundsList(loadedFundsList);
                    details.add(sponsorLoadedFundsDetails);
                }

                // Handle Closed Loop Sponsor Item Tokens

                ArrayList<ItemToken> toItemTokenList = new ArrayList<>();

                // Same filler logic for item tokens: zero quantities for each active promotion,
                // with contains() dropping repeats.
                if (locationGroup.getSponsorItemTokenPromotions() != null) {
                    for (ItemTokenPromotion promotion : locationGroup.getSponsorItemTokenPromotions()) {
                        // Only active promotions are shown, with a zero quantity
                        if (promotion.getStatus() == PromotionStatus.ACTIVE) {
                            ItemToken tagItemToken = new ItemToken();
                            tagItemToken.setPromotionId(promotion.getId());
                            // Add a zero quantity filler entry only once per promotion
                            if (!toItemTokenList.contains(tagItemToken)) {
                                tagItemToken.setCurrentQuantity(0);
                                tagItemToken.setCashlessTagId(tag.getId());
                                toItemTokenList.add(tagItemToken);
                            }
                        }
                    }
                }

                if (!toItemTokenList.isEmpty()) {
                    Collections.sort(toItemTokenList);
                    SponsorItemTokenDetails tokenDetails = new SponsorItemTokenDetails();
                    tokenDetails.setItemTokenList(toItemTokenList);
                    details.add(tokenDetails);
                }
            }

            // The second notify publishes the rebuilt rows; it runs only when tag is non-null.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Download Cashless Tag from Server with UID
     */
    private void downloadCashlessTag() {
        // Fetches the tag by UID and replaces the field with the server's version.
        ProgressDialog dialog = DialogHelper.showProgressDialog(this, "");
        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long userId = preferences.getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0);
        long locationGroupId = locationGroup.getId();
        long tabletId = preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);
        // The UID goes into the path through %s as it is, so it is not URL-encoded here.
        String route = String.format(Locale.US, "/api/v1/locationGroups/%d/uid/%s?userId=%d&tabletId=%d", locationGroupId, tag.getUid(), userId, tabletId);
        VolleyManager.executeNewCashlessGsonRequest(Request.Method.GET, route, SearchUidResponse.class, response -> {
            dialog.dismiss();

            if (response.code == FCSResponse.Code.OK) {
                tag = response.content;
                refreshCashlessTagDetails();

            } else if (response.code == FCSResponse.Code.ERROR) {
                DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_server_error, response.message), R.string.dlg_error_title);
            }
        }, error -> showVolleyError(dialog, error));
    }

    /**
     * Change Open Loop Status
     *
     * @param newStatus New Status
     */
    private void changeOpenLoopStatus(OpenLoopStatus newStatus) {
        ProgressDialog dialog = DialogHelper.showProgressDialog(this, "");
        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long userId = preferences.getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0);
        long locationGroupId = locationGroup.getId();
        long tabletId = preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);
        // The new status is sent as its numeric code from getStatus(); the route needs both the
        // wristband id and the open loop's id, so tag.getOpenLoop() must not be null.
        String route = String.format(Locale.US, "/api/v1/locationGroups/%d/wristbands/%d/openLoop/%d?userId=%d&tabletId=%d&newStatus=%d", locationGroupId, tag.getId(), tag.getOpenLoop().getId(), userId, tabletId, newStatus.getStatus());
        VolleyManager.executeNewCashlessGsonRequest(Request.Method.PUT, route, SearchUidResponse.class, response -> {
            dialog.dismiss();

            // On success the returned tag is applied at once, with no confirmation alert, unlike
            // the dialog-driven saves.
            if (response.code == FCSResponse.Code.OK) {
                tag = response.content;
                refreshCashlessTagDetails();

            } else if (response.code == FCSResponse.Code.ERROR) {
                DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_server_error, response.message), R.string.dlg_error_title);
            }
        }, error -> showVolleyError(dialog, error));
    }

    /**
     * Saves the patron fields from the edit dialog, creating the wristband with POST when it has
     * no positive id yet.
     */
    @Override
    public void onSavePatronClick(String firstName, String lastName, String email, String phoneNumber, String emergencyContactName, String emergencyContactPhone, String foodAllergies) {
        ProgressDialog dialog = DialogHelper.showProgressDialog(this, getString(R.string.msg_saving_patron));
        // This is the web service Patron pojo used in request bodies, not the model Patron placed
        // in the list rows.
        Patron patron = new Patron();
        patron.setEmail(email);
        patron.setFirstName(firstName);
        patron.setLastName(lastName);
        patron.setPhone(phoneNumber);
        patron.setEmergencyContactName(emergencyContactName);
        patron.setEmergencyContactPhone(emergencyContactPhone);
        patron.setFoodAllergies(foodAllergies);
        Registration registration = new Registration();
        // The wristband is identified by UID in the body, alongside the patron to save.
        registration.setWristband(new Wristband(tag.getUid(), null));
        registration.setPatron(patron);
        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long userId = preferences.getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0);
        long locationGroupId = locationGroup.getId();
        long tabletId = preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);

        // Same PUT-or-POST choice by tag id as the other wristband writes.
        if (tag.getId() > 0) {
            VolleyManager.executeSingleTryCashlessGsonRequest(Request.Method.PUT, String.format(Locale.US, "/api/v1/locationGroups/%d/wristbands/%d?userId=%d&tabletId=%d", locationGroupId, tag.getId(), userId, tabletId), SearchUidResponse.class, registration, response -> {
                dialog.dismiss();

                if (response.code == FCSResponse.Code.OK) {
                    // The returned tag is applied after the user confirms the success alert.
                    DialogHelper.showOKAlert(this, R.string.msg_save_patron_success, R.string.title_save_patron_success, (dialog1, which) -> {
                        tag = response.content;
                        refreshCashlessTagDetails();
                    });

                } else {
                    DialogHelper.showOKAlert(this, getString(R.string.msg_save_patron_failed, response.message), R.string.title_save_patron_failed);
                }
            }, error -> showVolleyError(dialog, error));
        } else {
            VolleyManager.executeSingleTryCashlessGsonRequest(Request.Method.POST, String.format(Locale.UK, "/api/v1/locationGroups/%d/wristbands?userId=%d&tabletId=%d", locationGroupId, userId, tabletId), SearchUidResponse.class, registration, response -> {
                dialog.dismiss();

                if (response.code == FCSResponse.Code.OK) {
                    DialogHelper.showOKAlert(this, R.string.msg_save_patron_success, R.string.title_save_patron_success, (dialog1, which) -> {
                        tag = response.content;
                        refreshCashlessTagDetails();
                    });

                } else {
                    DialogHelper.showOKAlert(this, getString(R.string.msg_save_patron_failed, response.message), R.string.title_save_patron_failed);
                }
            }, error -> showVolleyError(dialog, error));
        }
    }

    @Override public void onSaveWristbandClick(CashlessTagStatus status, String pin) {
        // Saves the wristband status and PIN

        ProgressDialog dialog = DialogHelper.showProgressDialog(this, getString(R.string.msg_saving_patron));

        // The body carries the UID with the status and PIN exactly as the edit dialog returned
        // them.
        Registration registration = new Registration();
        registration.setWristband(new Wristband());
        registration.getWristband().setUid(tag.getUid());
        registration.getWristband().setStatus(status);
        registration.getWristband().setPin(pin);

        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long userId = preferences.getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0);
        long locationGroupId = locationGroup.getId();
        long tabletId = preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);

        // Same PUT-or-POST choice as the patron save, so editing a wristband not on the server yet
        // creates it.
        if (tag.getId() > 0) {
            VolleyManager.executeSingleTryCashlessGsonRequest(Request.Method.PUT, String.format(Locale.US, "/api/v1/locationGroups/%d/wristbands/%d?userId=%d&tabletId=%d", locationGroupId, tag.getId(), userId, tabletId), SearchUidResponse.class, registration, response -> {
                dialog.dismiss();

                if (response.code == FCSResponse.Code.OK) {
                    DialogHelper.showOKAlert(this, R.string.msg_save_wristband_success, R.string.title_save_wristband_success, (dialog1, which) -> {
                        tag = response.content;
                        refreshCashlessTagDetails();
                    });

                } else {
                    DialogHelper.showOKAlert(this, getString(R.string.msg_save_wristband_failed, response.message), R.string.title_save_wristband_failed);
                }
            }, error -> showVolleyError(dialog, error));
        } else {
            VolleyManager.executeSingleTryCashlessGsonRequest(Request.Method.POST, String.format(Locale.UK, "/api/v1/locationGroups/%d/wristbands?userId=%d&tabletId=%d", locationGroupId, userId, tabletId), SearchUidResponse.class, registration, response -> {
                dialog.dismiss();

                if (response.code == FCSResponse.Code.OK) {
                    DialogHelper.showOKAlert(this, R.string.msg_save_wristband_success, R.string.title_save_wristband_success, (dialog1, which) -> {
                        tag = response.content;
                        refreshCashlessTagDetails();
                    });

                } else {
                    DialogHelper.showOKAlert(this, getString(R.string.msg_save_wristband_failed, response.message), R.string.title_save_wristband_failed);
                }
            }, error -> showVolleyError(dialog, error));
        }
    }

    @Override
    public void onSponsorLoadedFundsEntered(SponsorLoadedFunds sponsorLoadedFunds, SponsorLoadedFundsPromotion promotion, String reference) {
        ProgressDialog dialog = DialogHelper.showProgressDialog(this, getString(R.string.msg_saving_patron));

        SponsorLoadedFundsLoad sponsorLoadedFundsLoad = new SponsorLoadedFundsLoad();
        // The amount and promotion come from the promotion itself, so the load is always the
        // promotion's fixed amount; only the reference is typed in.
        sponsorLoadedFundsLoad.setAmount(promotion.getAmount());
        sponsorLoadedFundsLoad.setPromotionId(promotion.getId());
        sponsorLoadedFundsLoad.setReason(reference);
        // The id of the tag's existing entry for this promotion; a filler built by
        // refreshCashlessTagDetails has no id set there.
        sponsorLoadedFundsLoad.setId(sponsorLoadedFunds.getId());

        sponsorLoadedFundsLoad.setWristband(new Wristband());
        sponsorLoadedFundsLoad.getWristband().setUid(tag.getUid());

        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long userId = preferences.getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0);
        long locationGroupId = locationGroup.getId();
        long tabletId = preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);

        // Always POST to a combined route with no wristband id; the wristband is named only by the
        // UID in the body.
        VolleyManager.executeSingleTryCashlessGsonRequest(Request.Method.POST, String.format(Locale.UK, "/api/v1/locationGroups/%d/wristbandAndSponsorLoadedFunds?userId=%d&tabletId=%d", locationGroupId, userId, tabletId), SearchUidResponse.class, sponsorLoadedFundsLoad, response -> {
            dialog.dismiss();

            if (response.code == FCSResponse.Code.OK) {
                DialogHelper.showOKAlert(this, R.string.dlg_msg_load_funds_success, R.string.dlg_title_load_funds_success, (dialog1, which) -> {
                    tag = response.content;
                    refreshCashlessTagDetails();
                });
            } else {
                DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_load_funds_failed, response.message), R.string.dlg_title_load_funds_failed);
            }
        }, error -> showVolleyError(dialog, error));
    }

    @Override
    public void onSponsorItemTokensEntered(ItemToken itemToken, ItemTokenPromotion promotion, String reference) {
        ProgressDialog dialog = DialogHelper.showProgressDialog(this, getString(R.string.msg_saving_patron));

        // Mirrors the sponsor funds load: the quantity comes from the promotion, the id from the
        // tag's existing token entry.
        SponsorItemTokensLoad sponsorItemTokensLoad = new SponsorItemTokensLoad();
        sponsorItemTokensLoad.setWristband(new Wristband());
        sponsorItemTokensLoad.getWristband().setUid(tag.getUid());

        // The loaded quantity is fixed by the promotion; the user only supplies the reference.
        sponsorItemTokensLoad.setQuantity(promotion.getQuantity());
        sponsorItemTokensLoad.setPromotionId(promotion.getId());
        sponsorItemTokensLoad.setReason(reference);
        sponsorItemTokensLoad.setId(itemToken.getId());

        SharedPreferences preferences = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long userId = preferences.getLong("com.garbevia.bestring.cashless.pref.USER_ID", 0);
        long locationGroupId = locationGroup.getId();
        long tabletId = preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);

        // Always POST to the combined item token route, with the wristband named only by UID in
        // the body.
        VolleyManager.executeSingleTryCashlessGsonRequest(Request.Method.POST, String.format(Locale.UK, "/api/v1/locationGroups/%d/wristbandAndSponsorItemTokens?userId=%d&tabletId=%d", locationGroupId, userId, tabletId), SearchUidResponse.class, sponsorItemTokensLoad, response -> {
            dialog.dismiss();

            if (response.code == FCSResponse.Code.OK) {
                DialogHelper.showOKAlert(this, R.string.dlg_msg_load_tokens_success, R.string.dlg_title_load_tokens_success, (dialog1, which) -> {
                    tag = response.content;
                    refreshCashlessTagDetails();
                });
            } else {
                DialogHelper.showOKAlert(this, getString(R.string.dlg_msg_load_tokens_failed, response.message), R.string.dlg_title_load_tokens_failed);
            }
        }, error -> showVolleyError(dialog, error));
    }

    /**
     * Show Volley Error
     *
     * @param dialog Progress Dialog
     * @param e Volley Error
     */
    private void showVolleyError(ProgressDialog dialog, VolleyError e) {
        // Dismisses the progress dialog before the error alert so the two never show together.
        dialog.dismiss();
        DialogHelper.showVolleyError(this, e);
    }

    /**
     * Save Batched Log
     *
     * @param registration Registration
     * @param message Message
     */
    private void saveBatchedLog(Registration registration, String message) {
        // Any exception is caught and only logged, so a failure in logging never interrupts the
        // registration flow that called it.
        try {
            // The report starts from the tablet status generated by NetworkUtils for the cashless
            // registration log type.
            TabletStatusReport report = NetworkUtils.generateTabletStatusReport(this, LogType.CASHLESS_REGISTRATION);
            report.setEventTabletMessage(message);
            report.setUid(registration.getWristband().getUid());
            // registration.getPatron() is set by onRegisterOpenLoop, the only caller here, before
            // any result arrives.
            report.setEmail(registration.getPatron().getEmail());
            Gson gson = new Gson();
            BatchedLog batchedLog = new BatchedLog();
            // The report is stored as Gson JSON inside the batched log record.
            batchedLog.setJson(gson.toJson(report));
            BatchedLogDao dao = new BatchedLogDao(this);
            // The record is saved locally first, so it survives even if the upload cannot run
            // right away.
            dao.save(batchedLog);
            // Started after each save so the service can upload the stored records.
            startService(new Intent(this, BatchedLogUploadService.class));

        } catch (Exception ex) {
            Log.e(TAG, "Unable to save a batched log for cashless registration", ex);
        }
    }
}
