/*
 * Fills one row of a list whose items mix cashless tag, patron, open loop, sponsor funds, item
 * token and patron funds objects, all using a single row layout that holds one section per kind.
 * getView recycles the row, takes its ViewHolder from the view tag, and dispatches on the item's
 * class to a show method. That method makes its own section visible, hides the other five and
 * fills it. The two promotion maps, looked up by sponsor id and by promotion id, supply the
 * promotion shown beside each funds or token entry. Each button press is forwarded to the
 * CashlessTagDetailsAdapterListener given at construction.
 */
package com.garbevia.bestring.adapters.cashless;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.enums.OpenLoopStatus;
import com.garbevia.bestring.enums.cashless.PromotionStatus;
import com.garbevia.bestring.models.cashlessapp.CashlessTag;
import com.garbevia.bestring.models.cashlessapp.ItemToken;
import com.garbevia.bestring.models.cashlessapp.ItemTokenPromotion;
import com.garbevia.bestring.models.cashlessapp.OpenLoop;
import com.garbevia.bestring.models.cashlessapp.Patron;
import com.garbevia.bestring.models.cashlessapp.PatronLoadedFunds;
import com.garbevia.bestring.models.cashlessapp.SponsorItemTokenDetails;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFunds;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsDetails;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsPromotion;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

/**
 * <p/>
 * This is the adapter for showing the details of a cashless tag: the tag itself, its patron, open loop,
 * sponsor loaded funds, item tokens and patron loaded funds.
 */

public class CashlessTagDetailsAdapter extends ArrayAdapter<Object> {

    /**
     * Log tag used when decrypting a PIN fails.
     */
    private static final String TAG = CashlessTagDetailsAdapter.class.getCanonicalName();

    /**
     * Currency used only for the patron loaded funds balance; sponsor funds rows pass
     * MenuCurrency.USD directly. Nothing in this class reassigns it.
     */
    private MenuCurrency currency = MenuCurrency.USD;

    /**
     * Shared formatter for every last-updated column, built once in the constructor with the
     * device locale. Its pattern gives month/day/year and a 12-hour clock with an AM/PM marker.
     */
    private SimpleDateFormat sdf;

    private CashlessTagDetailsAdapterListener mListener;

    /**
     * Looked up with each SponsorLoadedFunds entry's sponsor id. A missing key gives a null
     * promotion, which selects the no-promotion branches in showSponsorLoadedFundsView.
     */
    private Map<Long, SponsorLoadedFundsPromotion> sponsorLoadedFundsPromotionMap;

    /**
     * Looked up with each ItemToken's promotion id. A miss gives a null promotion, which selects
     * the rows without promotion data.
     */
    private Map<Long, ItemTokenPromotion> sponsorItemTokenPromotionMap;

    /**
     * Passes item_cashless_tag_information to ArrayAdapter as the row resource, although getView
     * inflates rows itself. The objects list becomes the adapter's backing list, so its order is
     * the display order.
     */
    public CashlessTagDetailsAdapter(
            Context context,
            List<Object> objects,
            Map<Long, SponsorLoadedFundsPromotion> sponsorLoadedFundsPromotionMap,
            Map<Long, ItemTokenPromotion> sponsorItemTokenPromotionMap,
            CashlessTagDetailsAdapterListener mListener
    ) {
        super(context, R.layout.item_cashless_tag_information, objects);
        this.sponsorLoadedFundsPromotionMap = sponsorLoadedFundsPromotionMap;
        this.sponsorItemTokenPromotionMap = sponsorItemTokenPromotionMap;
        this.mListener = mListener;
        this.sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.getDefault());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a fresh row is inflated and bound. Its holder is stored as the view tag, so later
        // calls on the same view skip the id lookups.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_cashless_tag_information, null, false);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        // This works for new and recycled rows alike, since every row this adapter creates carries
        // a ViewHolder tag.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // Example: with items [CashlessTag, Patron, OpenLoop], position 1 reuses whatever row is
        // passed and calls showPatronView, which leaves only the patron table visible. Because
        // rows are reused across item kinds, each show method resets the visibility of all six
        // sections.
        Object object = getItem(position);
        if (object instanceof CashlessTag) {
            showCashlessTagView(viewHolder, (CashlessTag) object);
        } else if (object instanceof Patron) {
            showPatronView(viewHolder, (Patron) object);
        } else if (object instanceof OpenLoop) {
            showOpenLoopView(viewHolder, (OpenLoop) object);
        } else if (object instanceof SponsorLoadedFundsDetails) {
            showSponsorLoadedFundsView(viewHolder, (SponsorLoadedFundsDetails) object);
        } else if (object instanceof SponsorItemTokenDetails) {
            showItemTokenView(viewHolder, (SponsorItemTokenDetails) object);
        } else if (object instanceof PatronLoadedFunds) {
            showPatronLoadedFundsView(viewHolder, (PatronLoadedFunds) object);
        } else {
            // An item of any other class leaves the row with every section hidden, so it renders
            // empty instead of failing.
            viewHolder.cashlessTagView.setVisibility(View.GONE);
            viewHolder.patronView.setVisibility(View.GONE);
            viewHolder.openLoopView.setVisibility(View.GONE);
            viewHolder.sponsorLoadedFundsView.setVisibility(View.GONE);
            viewHolder.itemTokenView.setVisibility(View.GONE);
            viewHolder.patronLoadedFundsView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the views of every section at once, because one layout serves all item kinds.
     */
    class ViewHolder {

        public ViewHolder(View view) {
            // Must run before any field is read. Binding fails if the passed view lacks one of the
            // ids below.
            ButterKnife.bind(this, view);
        }

        @BindView(R.id.cashless_tag_info)
        TableLayout cashlessTagView;

        @BindView(R.id.uid)
        TextView uidView;

        @BindView(R.id.human_readable_number)
        TextView humanReadableNumberView;

        @BindView(R.id.ct_status)
        TextView ctStatusView;

        @BindView(R.id.ct_last_updated)
        TextView ctLastUpdated;

        @BindView(R.id.btn_edit_wristband)
        Button btnEditWristband;

        @BindView(R.id.btn_see_logs)
        Button btnSeeLogs;

        @BindView(R.id.pin)
        TextView pinTextView;

        @BindView(R.id.patron)
        TableLayout patronView;

        @BindView(R.id.name)
        TextView nameView;

        @BindView(R.id.email)
        TextView emailView;

        @BindView(R.id.phone)
        TextView phoneView;

        @BindView(R.id.emergency_contact_name)
        TextView emergencyContactNameView;

        @BindView(R.id.emergency_contact_phone)
        TextView emergencyContactPhoneView;

        @BindView(R.id.allergies)
        TextView allergiesView;

        @BindView(R.id.p_last_updated)
        TextView pLastUpdated;

        @BindView(R.id.btn_edit_patron)
        Button btnEditPatron;

        @BindView(R.id.open_loop)
        TableLayout openLoopView;

        @BindView(R.id.ol_status)
        TextView olStatusTextView;

        @BindView(R.id.ol_card_type)
        TextView olCardTypeView;

        @BindView(R.id.ol_last_updated)
        TextView olLastUpdated;

        @BindView(R.id.btn_register_ol)
        Button btnRegisterOL;

        @BindView(R.id.btn_deactivate_ol)
        Button btnDeactivateOL;

        @BindView(R.id.sponsor_loaded_funds)
        LinearLayout sponsorLoadedFundsView;

        @BindView(R.id.item_token)
        TableLayout itemTokenView;

        @BindView(R.id.patron_loaded_funds)
        TableLayout patronLoadedFundsView;

        @BindView(R.id.clp_current_balance)
        TextView clpCurrentBalanceTextView;

        @BindView(R.id.clp_amount_loaded)
        TextView clpAmountLoadedTextView;

        @BindView(R.id.clp_amount_spent)
        TextView clpAmountSpentTextView;

        @BindView(R.id.btn_load_funds)
        Button btnLoadFunds;

        @BindView(R.id.btn_refund)
        Button btnRefund;
        
    }

    /**
     * Tag section. A tag with id > 0 is treated as stored and gets its number, status, last
     * update, PIN and possibly the logs button. Otherwise only the uid is real and the other
     * fields show the no-response text. The edit wristband button is wired in both cases.
     */
    private void showCashlessTagView(ViewHolder viewHolder, CashlessTag cashlessTag) {
        viewHolder.cashlessTagView.setVisibility(View.VISIBLE);
        viewHolder.patronView.setVisibility(View.GONE);
        viewHolder.openLoopView.setVisibility(View.GONE);
        viewHolder.sponsorLoadedFundsView.setVisibility(View.GONE);
        viewHolder.itemTokenView.setVisibility(View.GONE);
        viewHolder.patronLoadedFundsView.setVisibility(View.GONE);

        // The uid is shown even for a tag with no id.
        viewHolder.uidView.setText(cashlessTag.getUid());

        if (cashlessTag.getId() > 0) {

            viewHolder.humanReadableNumberView.setText(cashlessTag.getHumanReadableNumber());
            viewHolder.ctStatusView.setText(cashlessTag.getStatus().toString());
            viewHolder.ctLastUpdated.setText(sdf.format(cashlessTag.getUpdatedAt()));

            // A null or empty PIN shows the no-response text.
            if (cashlessTag.getPin() != null && !cashlessTag.getPin().isEmpty()) {
                // String.matches must cover the whole string, so only exactly four digits count as
                // a plain PIN. For example, "4821" is shown masked with its last two digits "21".
                // Any other value is passed to the crypter for decryption.
                if (cashlessTag.getPin().matches("^([0-9]{4})")) {
                    viewHolder.pinTextView.setText(getContext()
                            .getString(R.string.masked_pin, cashlessTag.getPin().substring(cashlessTag.getPin().length() - 2)));
                } else {
                    try {
                        // The crypter reads its key set from resources under "keys" each time a
                        // tag row is drawn.
                        Crypter crypter = new Crypter(new AndroidKeyczarReader(getContext().getResources(), "keys"));
                        String decryptedPin = crypter.decrypt(cashlessTag.getPin());
                        // The decrypted result is shown according to its length: empty gives
                        // no-response, two or more characters are masked to the last two, and a
                        // single character is shown as is.
                        if (decryptedPin.isEmpty()) {
                            viewHolder.pinTextView.setText(R.string.text_no_response);
                        } else if (decryptedPin.length() >= 2) {
                            viewHolder.pinTextView.setText(getContext()
                                    .getString(R.string.masked_pin, decryptedPin.substring(decryptedPin.length() - 2)));
                        } else {
                            viewHolder.pinTextView.setText(decryptedPin);
                        }
                    } catch (KeyczarException e) {
                        // A decryption failure is logged and replaced by an error message, so the
                        // rest of the row still renders.
                        Log.e(TAG, "Unable to decrypt the pin", e);
                        viewHolder.pinTextView.setText(R.string.error_unable_to_decrypt_pin);
                    }
                }
            } else {
                viewHolder.pinTextView.setText(R.string.text_no_response);
            }

            // The logs button is shown only when the closed loop exists and has patron funds, a
            // non-empty sponsor funds list, or a non-empty item token list. Null and empty lists
            // both count as nothing to show.
            if (cashlessTag.getClosedLoop() != null &&
                    (cashlessTag.getClosedLoop().getPatronLoadedFunds() != null ||
                            (cashlessTag.getClosedLoop().getSponsorLoadedFunds() != null && cashlessTag.getClosedLoop().getSponsorLoadedFunds().size() > 0) ||
                            (cashlessTag.getClosedLoop().getItemTokens() != null && cashlessTag.getClosedLoop().getItemTokens().size() > 0))) {
                viewHolder.btnSeeLogs.setVisibility(View.VISIBLE);
                viewHolder.btnSeeLogs.setOnClickListener(view -> mListener.onSeeLogsClick());
            }
        } else {
            // Unstored tag: the no-response text replaces each field that depends on stored data.
            viewHolder.humanReadableNumberView.setText(R.string.text_no_response);
            viewHolder.ctStatusView.setText(R.string.text_no_response);
            viewHolder.ctLastUpdated.setText(R.string.text_no_response);
            viewHolder.pinTextView.setText(R.string.text_no_response);
        }

        viewHolder.btnEditWristband.setOnClickListener(view -> mListener.onEditWristbandClick());
    }

    /**
     * Patron section. Name, phone, emergency contact and allergies are shown whenever present,
     * even for an unsaved patron; email and last update are shown only when the patron has an id.
     */
    private void showPatronView(ViewHolder viewHolder, Patron patron) {
        viewHolder.cashlessTagView.setVisibility(View.GONE);
        viewHolder.patronView.setVisibility(View.VISIBLE);
        viewHolder.openLoopView.setVisibility(View.GONE);
        viewHolder.sponsorLoadedFundsView.setVisibility(View.GONE);
        viewHolder.itemTokenView.setVisibility(View.GONE);
        viewHolder.patronLoadedFundsView.setVisibility(View.GONE);

        // The name needs both parts. If either is null, the whole name shows no-response instead
        // of half a name.
        if (patron.getFirstName() != null && patron.getLastName() != null) {
            viewHolder.nameView.setText(patron.getFirstName() + " " + patron.getLastName());
        } else {
            viewHolder.nameView.setText(R.string.text_no_response);
        }

        if (patron.getPhone() != null) {
            viewHolder.phoneView.setText(patron.getPhone());
        } else {
            viewHolder.phoneView.setText(R.string.text_no_response);
        }

        if (patron.getEmergencyContactName() != null) {
            viewHolder.emergencyContactNameView.setText(patron.getEmergencyContactName());
        } else {
            viewHolder.emergencyContactNameView.setText(R.string.text_no_response);
        }

        if (patron.getEmergencyContactPhone() != null) {
            viewHolder.emergencyContactPhoneView.setText(patron.getEmergencyContactPhone());
        } else {
            viewHolder.emergencyContactPhoneView.setText(R.string.text_no_response);
        }

        if (patron.getAllergies() != null) {
            viewHolder.allergiesView.setText(patron.getAllergies());
        } else {
            viewHolder.allergiesView.setText(R.string.text_no_response);
        }

        if (patron.getId() > 0) {
            viewHolder.emailView.setText(patron.getEmail());
            viewHolder.pLastUpdated.setText(sdf.format(patron.getLastUpdated()));
        } else {
            viewHolder.emailView.setText(R.string.text_no_response);
            viewHolder.pLastUpdated.setText(R.string.text_no_response);
        }

        viewHolder.btnEditPatron.setOnClickListener(view -> mListener.onEditPatronClick());
    }

    /**
     * Open loop section. The deactivate button appears only for a stored open loop whose status is
     * ACTIVE; the register button is always wired.
     */
    private void showOpenLoopView(ViewHolder viewHolder, OpenLoop openLoop) {
        viewHolder.cashlessTagView.setVisibility(View.GONE);
        viewHolder.patronView.setVisibility(View.GONE);
        viewHolder.openLoopView.setVisibility(View.VISIBLE);
        viewHolder.sponsorLoadedFundsView.setVisibility(View.GONE);
        viewHolder.itemTokenView.setVisibility(View.GONE);
        viewHolder.patronLoadedFundsView.setVisibility(View.GONE);

        // For an unstored open loop, the status, card type and date views are left as they are,
        // and only the deactivate button is hidden.
        if (openLoop.getId() > 0) {
            viewHolder.olStatusTextView.setText(openLoop.getStatus().toString());
            viewHolder.olCardTypeView.setText(openLoop.getCreditCardType().toString());
            viewHolder.olLastUpdated.setText(sdf.format(openLoop.getLastUpdated()));
            if (openLoop.getStatus() == OpenLoopStatus.ACTIVE) {
                viewHolder.btnDeactivateOL.setVisibility(View.VISIBLE);
            } else {
                viewHolder.btnDeactivateOL.setVisibility(View.GONE);
            }
        } else {
            viewHolder.btnDeactivateOL.setVisibility(View.GONE);
        }

        // Both listeners are set regardless of visibility; a hidden deactivate button cannot be
        // pressed.
        viewHolder.btnRegisterOL.setOnClickListener(view -> mListener.onRegisterOpenLoopClick());

        viewHolder.btnDeactivateOL.setOnClickListener(view -> mListener.onDeactivateOpenLoopClick());
    }

    /**
     * Sponsor funds section, rebuilt from scratch on each call. The container is cleared, a header
     * row is added, then one inflated row is added per SponsorLoadedFunds entry, each paired with
     * its promotion from the sponsor map.
     */
    private void showSponsorLoadedFundsView(ViewHolder viewHolder, SponsorLoadedFundsDetails sponsorLoadedFundsDetails) {
        viewHolder.cashlessTagView.setVisibility(View.GONE);
        viewHolder.patronView.setVisibility(View.GONE);
        viewHolder.openLoopView.setVisibility(View.GONE);
        viewHolder.sponsorLoadedFundsView.setVisibility(View.VISIBLE);
        viewHolder.itemTokenView.setVisibility(View.GONE);
        viewHolder.patronLoadedFundsView.setVisibility(View.GONE);

        // Clearing first is needed because the container may come from a recycled row and would
        // otherwise pile up rows from earlier calls.
        viewHolder.sponsorLoadedFundsView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        TableRow headerRow = (TableRow) inflater.inflate(R.layout.item_promotion_headers, null);
        viewHolder.sponsorLoadedFundsView.addView(headerRow);

        // Alternates row shading starting with dark: rows 1, 3 and 5 are dark, rows 2 and 4 light.
        boolean dataEvenView = true;
        for (final SponsorLoadedFunds sponsorLoadedFunds : sponsorLoadedFundsDetails.getSponsorLoadedFundsList()) {
            // Promotions are found by sponsor id, so two funds entries with the same sponsor show
            // the same promotion.
            final SponsorLoadedFundsPromotion sponsorLoadedFundsPromotion = sponsorLoadedFundsPromotionMap.get(sponsorLoadedFunds.getSponsorId());
            TableRow tableRow = (TableRow) inflater.inflate(R.layout.item_promotion_details, null);
            if (dataEvenView) {
                tableRow.setBackgroundColor(getContext().getResources().getColor(R.color.list_view_item_background_dark));
                dataEvenView = false;
            } else {
                tableRow.setBackgroundColor(getContext().getResources().getColor(R.color.list_view_item_background_light));
                dataEvenView = true;
            }

            TextView promotionNameView = (TextView) tableRow.findViewById(R.id.promotion_name);
            TextView maxLoadView = (TextView) tableRow.findViewById(R.id.max_load);
            TextView balanceView = (TextView) tableRow.findViewById(R.id.balance);
            TextView updatedView = (TextView) tableRow.findViewById(R.id.updated);
            Button btnLoad = (Button) tableRow.findViewById(R.id.btn_load);
            // There are four cases, depending on whether the promotion is known and the funds
            // record is stored. Both gives a reload row; promotion only gives a first load; funds
            // only shows the balance with the button disabled, since there is no promotion to load
            // against; neither gives a disabled placeholder.
            if (sponsorLoadedFundsPromotion != null && sponsorLoadedFunds.getId() > 0) {
                if (sponsorLoadedFundsPromotion.getStatus() == PromotionStatus.ACTIVE) {
                    promotionNameView.setText(sponsorLoadedFundsPromotion.getName());
                    // Reloading is allowed only while the balance is below the promotion amount.
                    // For example, a balance of 10.00 against an amount of 25.00 enables it, while
                    // a balance of 25.00 disables it.
                    btnLoad.setEnabled(sponsorLoadedFunds.getCurrentBalance().compareTo(sponsorLoadedFundsPromotion.getAmount()) < 0);
                } else {
                    // An inactive promotion shows its name followed by its status text in
                    // parentheses, and loading is disabled.
                    promotionNameView.setText(String.format("%s(%s)", sponsorLoadedFundsPromotion.getName(), sponsorLoadedFundsPromotion.getStatus().getTextValue()));
                    btnLoad.setEnabled(false);
                }
                maxLoadView.setText(DisplayPriceFormatter.format(sponsorLoadedFundsPromotion.getAmount(), MenuCurrency.USD));
                balanceView.setText(DisplayPriceFormatter.format(sponsorLoadedFunds.getCurrentBalance(), MenuCurrency.USD));
                updatedView.setText(sdf.format(sponsorLoadedFunds.getUpdatedAt()));
                btnLoad.setText(R.string.btn_reload);
            } else if (sponsorLoadedFundsPromotion != null) {
                if (sponsorLoadedFundsPromotion.getStatus() == PromotionStatus.ACTIVE) {
                    promotionNameView.setText(sponsorLoadedFundsPromotion.getName());
                    btnLoad.setEnabled(true);
                } else {
                    promotionNameView.setText(String.format("%s(%s)", sponsorLoadedFundsPromotion.getName(), sponsorLoadedFundsPromotion.getStatus().getTextValue()));
                    btnLoad.setEnabled(false);
                }
                maxLoadView.setText(DisplayPriceFormatter.format(sponsorLoadedFundsPromotion.getAmount(), MenuCurrency.USD));
                balanceView.setText("");
                updatedView.setText("");
                btnLoad.setText(R.string.btn_load);
            } else if (sponsorLoadedFunds.getId() > 0) {
                balanceView.setText(DisplayPriceFormatter.format(sponsorLoadedFunds.getCurrentBalance(), MenuCurrency.USD));
                updatedView.setText(sdf.format(sponsorLoadedFunds.getUpdatedAt()));
                btnLoad.setText(R.string.btn_reload);
                promotionNameView.setText(R.string.text_no_response);
                maxLoadView.setText(R.string.text_no_response);
                btnLoad.setEnabled(false);
            } else {
                promotionNameView.setText(R.string.text_no_response);
                maxLoadView.setText(R.string.text_no_response);
                balanceView.setText("");
                updatedView.setText("");
                btnLoad.setText(R.string.btn_load);
                btnLoad.setEnabled(false);
            }
            // The promotion passed to the listener is null when the sponsor map had no entry for
            // this sponsor.
            btnLoad.setOnClickListener(view -> mListener.onLoadSponsorLoadedFunds(sponsorLoadedFunds, sponsorLoadedFundsPromotion));

            viewHolder.sponsorLoadedFundsView.addView(tableRow);
        }
    }

    /**
     * Item token section, built the same way as the sponsor funds rows. It counts quantities
     * instead of money, and looks up the promotion map by the token's promotion id.
     */
    private void showItemTokenView(ViewHolder viewHolder, SponsorItemTokenDetails sponsorItemTokenDetails) {
        viewHolder.cashlessTagView.setVisibility(View.GONE);
        viewHolder.patronView.setVisibility(View.GONE);
        viewHolder.openLoopView.setVisibility(View.GONE);
        viewHolder.sponsorLoadedFundsView.setVisibility(View.GONE);
        viewHolder.itemTokenView.setVisibility(View.VISIBLE);
        viewHolder.patronLoadedFundsView.setVisibility(View.GONE);

        viewHolder.itemTokenView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        TableRow headerRow = (TableRow) inflater.inflate(R.layout.item_promotion_headers, null);
        // Reuses the promotion header layout and relabels its type column as item tokens.
        TextView itemTokenHeaderTextView = (TextView) headerRow.findViewById(R.id.promotion_type);
        itemTokenHeaderTextView.setText(R.string.title_item_tokens);
        viewHolder.itemTokenView.addView(headerRow);

        boolean dataEvenView = true;
        for (final ItemToken itemToken : sponsorItemTokenDetails.getItemTokenList()) {
            final ItemTokenPromotion itemTokenPromotion = sponsorItemTokenPromotionMap.get(itemToken.getPromotionId());
            TableRow tableRow = (TableRow) inflater.inflate(R.layout.item_promotion_details, null);
            if (dataEvenView) {
                tableRow.setBackgroundColor(getContext().getResources().getColor(R.color.list_view_item_background_dark));
                dataEvenView = false;
            } else {
                tableRow.setBackgroundColor(getContext().getResources().getColor(R.color.list_view_item_background_light));
                dataEvenView = true;
            }

            TextView promotionNameView = (TextView) tableRow.findViewById(R.id.promotion_name);
            TextView maxLoadView = (TextView) tableRow.findViewById(R.id.max_load);
            TextView balanceView = (TextView) tableRow.findViewById(R.id.balance);
            TextView updatedView = (TextView) tableRow.findViewById(R.id.updated);
            Button btnLoad = (Button) tableRow.findViewById(R.id.btn_load);
            if (itemTokenPromotion != null && itemToken.getId() > 0) {
                if (itemTokenPromotion.getStatus() == PromotionStatus.ACTIVE) {
                    promotionNameView.setText(itemTokenPromotion.getName());
                    // Reloading is allowed while the current quantity is below the promotion
                    // quantity. For example, 2 of 5 enables it, while 5 of 5 disables it.
                    btnLoad.setEnabled(itemToken.getCurrentQuantity() < itemTokenPromotion.getQuantity());
                } else {
                    promotionNameView.setText(String.format("%s(%s)", itemTokenPromotion.getName(), itemTokenPromotion.getStatus().getTextValue()));
                    btnLoad.setEnabled(false);
                }
                // Quantities are shown as plain numbers, not formatted as prices.
                maxLoadView.setText(String.valueOf(itemTokenPromotion.getQuantity()));
                balanceView.setText(String.valueOf(itemToken.getCurrentQuantity()));
                updatedView.setText(sdf.format(itemToken.getUpdatedAt()));
                btnLoad.setText(R.string.btn_reload);
            } else if (itemTokenPromotion != null) {
                if (itemTokenPromotion.getStatus() == PromotionStatus.ACTIVE) {
                    promotionNameView.setText(itemTokenPromotion.getName());
                    btnLoad.setEnabled(true);
                } else {
                    promotionNameView.setText(String.format("%s(%s)", itemTokenPromotion.getName(), itemTokenPromotion.getStatus().getTextValue()));
                    btnLoad.setEnabled(false);
                }
                maxLoadView.setText(String.valueOf(itemTokenPromotion.getQuantity()));
                balanceView.setText("");
                updatedView.setText("");
                btnLoad.setText(R.string.btn_load);
            } else if (itemToken.getId() > 0) {
                balanceView.setText(String.valueOf(itemToken.getCurrentQuantity()));
                updatedView.setText(sdf.format(itemToken.getUpdatedAt()));
                btnLoad.setText(R.string.btn_reload);
                promotionNameView.setText(R.string.text_no_response);
                maxLoadView.setText(R.string.text_no_response);
                btnLoad.setEnabled(false);
            } else {
                promotionNameView.setText(R.string.text_no_response);
                maxLoadView.setText(R.string.text_no_response);
                balanceView.setText("");
                updatedView.setText("");
                btnLoad.setText(R.string.btn_load);
                btnLoad.setEnabled(false);
            }
            // As with sponsor funds, the promotion argument is null when the map had no entry.
            btnLoad.setOnClickListener(view -> mListener.onLoadSponsorItemTokens(itemToken, itemTokenPromotion));
            viewHolder.itemTokenView.addView(tableRow);
        }
    }

    /**
     * Patron loaded funds section. The load funds button is always wired; refund is enabled only
     * for a stored record with a positive balance.
     */
    private void showPatronLoadedFundsView(ViewHolder viewHolder, PatronLoadedFunds patronLoadedFunds) {
        viewHolder.cashlessTagView.setVisibility(View.GONE);
        viewHolder.patronView.setVisibility(View.GONE);
        viewHolder.openLoopView.setVisibility(View.GONE);
        viewHolder.sponsorLoadedFundsView.setVisibility(View.GONE);
        viewHolder.itemTokenView.setVisibility(View.GONE);
        viewHolder.patronLoadedFundsView.setVisibility(View.VISIBLE);

        if (patronLoadedFunds.getId() > 0) {
            // Only the current balance is filled for a stored record, formatted with the currency
            // field.
            viewHolder.clpCurrentBalanceTextView.setText(DisplayPriceFormatter.format(patronLoadedFunds.getBalance(), currency));
            // A balance of zero or less disables refund. For example, a stored record with balance
            // 0 shows the formatted zero with refund off.
            if (patronLoadedFunds.getBalance() > 0) {
                viewHolder.btnRefund.setEnabled(true);
            } else {
                viewHolder.btnRefund.setEnabled(false);
            }
        } else {
            // Unstored record: all three amounts show the no-response text.
            viewHolder.clpCurrentBalanceTextView.setText(R.string.text_no_response);
            viewHolder.clpAmountLoadedTextView.setText(R.string.text_no_response);
            viewHolder.clpAmountSpentTextView.setText(R.string.text_no_response);
            viewHolder.btnRefund.setEnabled(false);
        }

        viewHolder.btnLoadFunds.setOnClickListener(view -> mListener.onLoadPatronLoadedFundsClick());

        viewHolder.btnRefund.setOnClickListener(view -> mListener.onRefundPatronLoadedFundsClick());
    }

    /**
     * Callbacks for the row's buttons. The sponsor funds and item token load actions pass the
     * entry and its promotion, which may be null. The other callbacks take no arguments, so the
     * receiver must already know which tag is being shown.
     */
    public interface CashlessTagDetailsAdapterListener {

        void onSeeLogsClick();

        void onEditWristbandClick();

        void onEditPatronClick();

        void onRegisterOpenLoopClick();

        void onDeactivateOpenLoopClick();

        void onLoadSponsorLoadedFunds(SponsorLoadedFunds sponsorLoadedFunds, SponsorLoadedFundsPromotion sponsorLoadedFundsPromotion);

        void onLoadSponsorItemTokens(ItemToken itemToken, ItemTokenPromotion itemTokenPromotion);

        void onLoadPatronLoadedFundsClick();

        void onRefundPatronLoadedFundsClick();
    }
}
