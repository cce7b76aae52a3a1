/*
 * Renders a mixed list of cashless records in one row layout, showing at most one of six table
 * sections per row, chosen by the item's runtime class. The constructor captures the cart currency
 * and loads two promotion lookups keyed by id for the stored location group. getView then uses
 * them to turn sponsor and promotion ids into names and amounts into display prices. Rows are
 * recycled through a ViewHolder kept in the view tag, so every branch sets the visibility of all
 * six sections to undo what a previous item left. PINs are masked to their last two characters
 * where possible, and are decrypted first with a Keyczar crypter unless they are plain four-digit
 * strings.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.ItemTokenPromotionDao;
import com.garbevia.bestring.daos.PromotionDao;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.models.Promotion;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.cashless.CashlessTag;
import com.garbevia.bestring.models.cashless.ItemToken;
import com.garbevia.bestring.models.cashless.OpenLoop;
import com.garbevia.bestring.models.cashless.Patron;
import com.garbevia.bestring.models.cashless.PatronLoadedFunds;
import com.garbevia.bestring.models.cashless.SponsorLoadedFunds;
import com.garbevia.bestring.models.cashlessapp.ItemTokenPromotion;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.util.List;
import java.util.Map;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

public class CahlessTagDetailsAdapter extends ArrayAdapter<Object> {
    private static final String TAG = CahlessTagDetailsAdapter.class.getName();

    /**
     * Layout inflated for every row. It must contain every id the ViewHolder binds, since the
     * binder requires each one.
     */
    private int resourceId;
    /**
     * Read once from the shopping cart singleton at construction, so every amount this adapter
     * formats uses that one currency.
     */
    private MenuCurrency currency;
    /**
     * Promotions by id for the stored location group. This map is checked first for both sponsor
     * ids and item-token promotion ids.
     */
    private Map<Long, Promotion> promotionsMap;
    /**
     * Second lookup, used only for item-token promotion ids that promotionsMap does not contain.
     */
    private Map<Long, ItemTokenPromotion> itemTokenPromotionsMap;

    /**
     * Caches a row's views so a recycled row skips id lookups. The fields are package-private so
     * the binder class can assign them.
     */
    class ViewHolder {
        @BindView(R.id.cashless_tag)
        TableLayout cashlessTagView;
        @BindView(R.id.status)
        TextView statusView;
        @BindView(R.id.human_readable_number)
        TextView humanReadableNumberView;
        @BindView(R.id.pin)
        TextView pinTextView;
        @BindView(R.id.patron)
        TableLayout patronView;
        @BindView(R.id.email)
        TextView emailTextView;
        @BindView(R.id.open_loop)
        TableLayout openLoopView;
        @BindView(R.id.ol_status)
        TextView olStatusTextView;
        @BindView(R.id.patron_loaded_funds)
        TableLayout patronLoadedFundsView;
        @BindView(R.id.plf_balance)
        TextView plfBalanceTextView;
        @BindView(R.id.sponsor_loaded_funds)
        TableLayout sponsorLoadedFundsView;
        @BindView(R.id.cls_sponsor)
        TextView clsSponsorTextView;
        @BindView(R.id.cls_original_amount)
        TextView clsOriginalAmountTextView;
        @BindView(R.id.cls_balance)
        TextView clsBalanceTextView;
        @BindView(R.id.cls_email)
        TextView clsEmailTextView;
        @BindView(R.id.item_token)
        TableLayout itemTokenView;
        @BindView(R.id.cli_promotion)
        TextView cliPromotionTextView;
        @BindView(R.id.cli_quantity)
        TextView cliQuantityTextView;
        @BindView(R.id.cli_email)
        TextView cliEmailTextView;

        /**
         * Binding happens here, so the holder must be built from a row inflated from a layout that
         * carries every bound id.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Both maps are loaded with the same location group id, read from private preferences and
     * defaulting to 0 when the key is absent. They are loaded only once, so promotions stored
     * later are not named until a new adapter is built.
     */
    public CahlessTagDetailsAdapter(Context context, int resourceId, List<Object> list) {
        super(context, resourceId, list);

        this.resourceId = resourceId;
        currency = ShoppingCart.getInstance().getShoppingCartCurrency();

        PromotionDao promotionDao = new PromotionDao(context);
        SharedPreferences prefs = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long locationGroupId = prefs.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L);
        promotionsMap = promotionDao.getPromotionsByLocationGroupIdAsMap(locationGroupId);

        ItemTokenPromotionDao itemTokenPromotionDao = new ItemTokenPromotionDao(context);
        itemTokenPromotionsMap = itemTokenPromotionDao.getPromotionsByLocationGroupIdAsMap(locationGroupId);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // Only a freshly inflated row gets a new holder. A recycled row reuses the holder already
        // stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(resourceId, null, false);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // The item's runtime class picks the branch. If one model type extended another, the first
        // matching instanceof in this order would win.
        Object cashlessObject = getItem(position);
        if (cashlessObject instanceof CashlessTag) {
            // Each branch sets all six sections, not only the one it shows, because a recycled row
            // may still display the section of its previous item.
            holder.cashlessTagView.setVisibility(View.VISIBLE);
            holder.patronView.setVisibility(View.GONE);
            holder.openLoopView.setVisibility(View.GONE);
            holder.patronLoadedFundsView.setVisibility(View.GONE);
            holder.sponsorLoadedFundsView.setVisibility(View.GONE);
            holder.itemTokenView.setVisibility(View.GONE);

            CashlessTag cashlessTag = (CashlessTag) cashlessObject;
            holder.statusView.setText(cashlessTag.getStatus().toString());
            holder.humanReadableNumberView.setText(cashlessTag.getHumanReadableNumber());
            // A null or empty PIN shows the no-response text.
            if (cashlessTag.getPin() != null && !cashlessTag.getPin().isEmpty()) {
                // String.matches needs the whole PIN to match, so only exactly four digits count
                // as plain. For example, "4821" goes into masked_pin as "21". Any other PIN is
                // treated as ciphertext.
                if (cashlessTag.getPin().matches("^([0-9]{4})")) {
                    holder.pinTextView.setText(getContext().getString(R.string.masked_pin, cashlessTag.getPin().substring(cashlessTag.getPin().length() - 2)));
                } else {
                    try {
                        // A new Crypter is built on every bind of a tag row, reading its keys
                        // through AndroidKeyczarReader from the app resources under the name
                        // "keys".
                        Crypter crypter = new Crypter(new AndroidKeyczarReader(getContext().getResources(), "keys"));
                        String decryptedPin = crypter.decrypt(cashlessTag.getPin());
                        // An empty result shows no-response text, and a one-character result is
                        // shown as is. Longer results are masked to their last two characters, so
                        // "905512" gives "12".
                        if (decryptedPin.isEmpty()) {
                            holder.pinTextView.setText(R.string.text_no_response);
                        } else {
                            if (decryptedPin.length() >= 2) {
                                holder.pinTextView.setText(getContext().getString(R.string.masked_pin, decryptedPin.substring(decryptedPin.length() - 2)));
                            } else {
                                holder.pinTextView.setText(decryptedPin);
                            }
                        }
                    } catch (KeyczarException e) {
                        // Key-loading or decryption failures are logged and replaced by an error
                        // message, so the row still renders.
                        Log.e(TAG, "Unable to decrypt the pin", e);
                        holder.pinTextView.setText(R.string.error_unable_to_decrypt_pin);
                    }
                }
            } else {
                holder.pinTextView.setText(R.string.text_no_response);
            }
        } else if (cashlessObject instanceof Patron) {
            holder.cashlessTagView.setVisibility(View.GONE);
            holder.patronView.setVisibility(View.VISIBLE);
            holder.openLoopView.setVisibility(View.GONE);
            holder.patronLoadedFundsView.setVisibility(View.GONE);
            holder.sponsorLoadedFundsView.setVisibility(View.GONE);
            holder.itemTokenView.setVisibility(View.GONE);

            Patron patron = (Patron) cashlessObject;
            holder.emailTextView.setText(patron.getEmail());
        } else if (cashlessObject instanceof OpenLoop) {
            holder.cashlessTagView.setVisibility(View.GONE);
            holder.patronView.setVisibility(View.GONE);
            holder.openLoopView.setVisibility(View.VISIBLE);
            holder.patronLoadedFundsView.setVisibility(View.GONE);
            holder.sponsorLoadedFundsView.setVisibility(View.GONE);
            holder.itemTokenView.setVisibility(View.GONE);

            OpenLoop openLoop = (OpenLoop) cashlessObject;
            holder.olStatusTextView.setText(openLoop.getStatus().toString());
        } else if (cashlessObject instanceof PatronLoadedFunds) {
            holder.cashlessTagView.setVisibility(View.GONE);
            holder.patronView.setVisibility(View.GONE);
            holder.openLoopView.setVisibility(View.GONE);
            holder.patronLoadedFundsView.setVisibility(View.VISIBLE);
            holder.sponsorLoadedFundsView.setVisibility(View.GONE);
            holder.itemTokenView.setVisibility(View.GONE);

            PatronLoadedFunds patronLoadedFunds = (PatronLoadedFunds) cashlessObject;
            // Balance is formatted with the currency captured at construction.
            holder.plfBalanceTextView.setText(DisplayPriceFormatter.format(patronLoadedFunds.getBalance(), currency));
        } else if (cashlessObject instanceof SponsorLoadedFunds) {
            holder.cashlessTagView.setVisibility(View.GONE);
            holder.patronView.setVisibility(View.GONE);
            holder.openLoopView.setVisibility(View.GONE);
            holder.patronLoadedFundsView.setVisibility(View.GONE);
            holder.sponsorLoadedFundsView.setVisibility(View.VISIBLE);
            holder.itemTokenView.setVisibility(View.GONE);

            SponsorLoadedFunds sponsorLoadedFunds = (SponsorLoadedFunds) cashlessObject;
            // Sponsor ids are looked up only in promotionsMap. When the map is null or lacks the
            // id, the raw number is shown, so sponsor 42 appears as "42".
            if (promotionsMap != null && promotionsMap.get(sponsorLoadedFunds.getSponsorId()) != null) {
                holder.clsSponsorTextView.setText(promotionsMap.get(sponsorLoadedFunds.getSponsorId()).getName());
            } else {
                holder.clsSponsorTextView.setText(String.valueOf(sponsorLoadedFunds.getSponsorId()));
            }
            // Both amounts use the currency captured at construction.
            holder.clsOriginalAmountTextView.setText(DisplayPriceFormatter.format(sponsorLoadedFunds.getOriginalAmount(), currency));
            holder.clsBalanceTextView.setText(DisplayPriceFormatter.format(sponsorLoadedFunds.getBalance(), currency));
            // A null email and an empty email both fall back to the no-response text.
            if (sponsorLoadedFunds.getEmail() != null && !sponsorLoadedFunds.getEmail().isEmpty()) {
                holder.clsEmailTextView.setText(sponsorLoadedFunds.getEmail());
            } else {
                holder.clsEmailTextView.setText(R.string.text_no_response);
            }
        } else if (cashlessObject instanceof ItemToken) {
            holder.cashlessTagView.setVisibility(View.GONE);
            holder.patronView.setVisibility(View.GONE);
            holder.openLoopView.setVisibility(View.GONE);
            holder.patronLoadedFundsView.setVisibility(View.GONE);
            holder.sponsorLoadedFundsView.setVisibility(View.GONE);
            holder.itemTokenView.setVisibility(View.VISIBLE);

            ItemToken itemToken = (ItemToken) cashlessObject;
            // The promotion name comes from promotionsMap first, then from itemTokenPromotionsMap.
            // If neither has the id, the numeric id is shown.
            if (promotionsMap != null && promotionsMap.get(itemToken.getPromotionId()) != null) {
                holder.cliPromotionTextView.setText(promotionsMap.get(itemToken.getPromotionId()).getName());
            } else if (itemTokenPromotionsMap != null && itemTokenPromotionsMap.get(itemToken.getPromotionId()) != null) {
                holder.cliPromotionTextView.setText(itemTokenPromotionsMap.get(itemToken.getPromotionId()).getName());
            } else {
                holder.cliPromotionTextView.setText(String.valueOf(itemToken.getPromotionId()));
            }
            // Quantity is shown as its plain decimal value, with no currency formatting.
            holder.cliQuantityTextView.setText(String.valueOf(itemToken.getQuantity()));
            if (itemToken.getEmail() != null && !itemToken.getEmail().isEmpty()) {
                holder.cliEmailTextView.setText(itemToken.getEmail());
            } else {
                holder.cliEmailTextView.setText(R.string.text_no_response);
            }
        } else {
            // Any other item type, including a null item (instanceof is false for null), hides
            // every section, so the row shows none of the six tables.
            holder.cashlessTagView.setVisibility(View.GONE);
            holder.patronView.setVisibility(View.GONE);
            holder.openLoopView.setVisibility(View.GONE);
            holder.patronLoadedFundsView.setVisibility(View.GONE);
            holder.sponsorLoadedFundsView.setVisibility(View.GONE);
            holder.itemTokenView.setVisibility(View.GONE);
        }

        return convertView;
    }
}
