/*
 * Renders a mixed list of cashless tag log entries, where each item is either a CashlessLogType
 * that acts as a section header or one of three log models. getView reuses or inflates the row
 * layout, picks a show method by the item's runtime type, then stripes the row background by
 * position. Every row layout holds both a header block and a log block, and each show method shows
 * one block and hides the other. Because rows are recycled, a show method must reset every view
 * whose visibility another show method may change. All dates go through one shared formatter, and
 * money amounts use DisplayPriceFormatter with this adapter's currency.
 */
package com.garbevia.bestring.adapters.cashless;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.enums.cashless.CashlessLogType;
import com.garbevia.bestring.models.cashlessapp.ItemTokenLog;
import com.garbevia.bestring.models.cashlessapp.PatronLoadedFundsLog;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsLog;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CashlessTagLogsAdapter extends ArrayAdapter<Object> {

    /**
     * Nothing in this class reassigns the currency, so every money amount is formatted as USD.
     */
    private MenuCurrency currency = MenuCurrency.USD;
    /**
     * Month/day/four-digit year with a 12-hour hour, minutes and an AM/PM marker, using the
     * device's default locale. The same instance serves all rows.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.getDefault());


    public CashlessTagLogsAdapter(Context context, List<Object> logs) {
        // The list is the adapter's backing data, and it may mix header enums and log objects. The
        // layout id given here is the same one that getView inflates itself.
        super(context, R.layout.item_cashless_tag_log, logs);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
       ViewHolder holder;

       // A new row is inflated only when there is no recycled view. Its holder is stored as the
       // view's tag so that later reuse skips the view lookups.
       if (convertView == null) {
           convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_cashless_tag_log,null,false);
           holder = new ViewHolder(convertView);
           convertView.setTag(holder);
       } else {
           holder = (ViewHolder) convertView.getTag();
       }

       Object rowItemObject = getItem(position);
       // An item of any other type matches no branch, so a recycled row keeps whatever it last
       // displayed.
       if (rowItemObject instanceof CashlessLogType) {
           showTitle(holder, (CashlessLogType)rowItemObject);
       } else if (rowItemObject instanceof PatronLoadedFundsLog) {
           showPatronLoadedFundsLog(holder,(PatronLoadedFundsLog) rowItemObject);
       } else if (rowItemObject instanceof SponsorLoadedFundsLog) {
           showSponsorLoadedFundsLog(holder,(SponsorLoadedFundsLog)rowItemObject);
       } else if (rowItemObject instanceof ItemTokenLog) {
           showItemTokenLog(holder,(ItemTokenLog)rowItemObject);
       }

       // Stripes count header rows as well. Position 0 is light, 1 is dark, 2 is light, and so on.
       if (position%2==0) {
           convertView.setBackgroundColor(getContext().getResources().getColor(R.color.list_view_item_background_light));
       } else {
           convertView.setBackgroundColor(getContext().getResources().getColor(R.color.list_view_item_background_dark));
       }


        return convertView;
    }

    /**
     * Sets the header captions for one log type. The reference column is labelled "reference" for
     * patron funds and "reason" for the other two types, and the amount column becomes "quantity"
     * for item tokens. Promotion and item captions are shown only for the types whose log rows
     * fill them.
     */
    private void showTitle(ViewHolder viewHolder, CashlessLogType logType) {

       switch (logType) {
           case PATRON_LOADED_FUNDS:
               viewHolder.titleView.setText(R.string.title_patron_loaded_funds);
               viewHolder.titlePromotionNameView.setVisibility(View.GONE);
               viewHolder.titleReferenceView.setText(R.string.title_reference);
               viewHolder.titleAmountView.setText(R.string.title_amount);
               viewHolder.titleItemView.setVisibility(View.GONE);
               break;
           case SPONSOR_LOADED_FUNDS:
               viewHolder.titleView.setText(R.string.title_sponsor_loaded_funds);
               viewHolder.titlePromotionNameView.setVisibility(View.VISIBLE);
               viewHolder.titleReferenceView.setText(R.string.title_reason);
               viewHolder.titleAmountView.setText(R.string.title_amount);
               viewHolder.titleItemView.setVisibility(View.GONE);
               break;
           case ITEM_TOKENS:
               viewHolder.titleView.setText(R.string.title_item_tokens);
               viewHolder.titlePromotionNameView.setVisibility(View.VISIBLE);
               viewHolder.titleReferenceView.setText(R.string.title_reason);
               viewHolder.titleAmountView.setText(R.string.title_quantity);
               viewHolder.titleItemView.setVisibility(View.VISIBLE);
               break;
           // An unlisted type leaves the captions from the row's previous use, but the header
           // block is still shown below.
           default:
               break;
       }

       // Runs after the switch so that every header row, recycled or new, shows its header block
       // and hides the log block.
       viewHolder.titlesView.setVisibility(View.VISIBLE);
       viewHolder.logView.setVisibility(View.GONE);
    }

    /**
     * Fills the log block for a patron funds load. The promotion and item columns are hidden to
     * match the patron header. Null text fields become empty strings.
     */
    private void showPatronLoadedFundsLog(ViewHolder viewHolder, PatronLoadedFundsLog patronLoadedFundsLog) {

        viewHolder.titlesView.setVisibility(View.GONE);
        viewHolder.logView.setVisibility(View.VISIBLE);

        viewHolder.processedDateView.setText(sdf.format(patronLoadedFundsLog.getProcessedTimestamp()));
        viewHolder.promotionNameView.setVisibility(View.GONE);
        viewHolder.actionView.setText(patronLoadedFundsLog.getAction().getTextResourceId());
        viewHolder.amountView.setText(DisplayPriceFormatter.format(patronLoadedFundsLog.getAmount(),currency));
        // The reference column carries the reference here, but the reason for sponsor and item
        // token logs, matching the header captions.
        viewHolder.referenceView.setText((patronLoadedFundsLog.getReference() != null) ? patronLoadedFundsLog.getReference() : "");
        viewHolder.orderIdView.setText((patronLoadedFundsLog.getTabletGeneratedId() != null) ? patronLoadedFundsLog.getTabletGeneratedId() : "");
        viewHolder.itemView.setVisibility(View.GONE);
        // An occurrence timestamp of 0 or less is treated as absent and shows an empty cell.
        // Otherwise it is read as epoch milliseconds through Date.
        viewHolder.occurrenceDateView.setText((patronLoadedFundsLog.getOccurrenceTimestamp() > 0) ? sdf.format(new Date(patronLoadedFundsLog.getOccurrenceTimestamp())) :"");
        viewHolder.menuView.setText((patronLoadedFundsLog.getMenuName() != null) ? patronLoadedFundsLog.getMenuName() : "");
        viewHolder.userView.setText((patronLoadedFundsLog.getUsername() != null) ? patronLoadedFundsLog.getUsername() : "");
    }

    /**
     * Same as the patron row, except that the promotion column is shown with the promotion name
     * and the reference column shows the reason.
     */
    private void showSponsorLoadedFundsLog(ViewHolder viewHolder, SponsorLoadedFundsLog sponsorLoadedFundsLog) {

        viewHolder.titlesView.setVisibility(View.GONE);
        viewHolder.logView.setVisibility(View.VISIBLE);

        viewHolder.processedDateView.setText(sdf.format(sponsorLoadedFundsLog.getProcessedTimestamp()));
        // Visibility must be set back to VISIBLE because the recycled row may have come from a
        // patron log, which hid it.
        viewHolder.promotionNameView.setVisibility(View.VISIBLE);
        viewHolder.promotionNameView.setText(sponsorLoadedFundsLog.getPromotionName());
        viewHolder.actionView.setText(sponsorLoadedFundsLog.getAction().getTextResourceId());
        viewHolder.amountView.setText(DisplayPriceFormatter.format(sponsorLoadedFundsLog.getAmount(),currency));
        viewHolder.referenceView.setText(sponsorLoadedFundsLog.getReason());
        viewHolder.orderIdView.setText((sponsorLoadedFundsLog.getTabletGeneratedId() != null) ? sponsorLoadedFundsLog.getTabletGeneratedId() : "");
        viewHolder.itemView.setVisibility(View.GONE);
        viewHolder.occurrenceDateView.setText((sponsorLoadedFundsLog.getOccurrenceTimestamp() > 0) ? sdf.format(new Date(sponsorLoadedFundsLog.getOccurrenceTimestamp())) :"");
        viewHolder.menuView.setText((sponsorLoadedFundsLog.getMenuName() != null) ? sponsorLoadedFundsLog.getMenuName() : "");
        viewHolder.userView.setText((sponsorLoadedFundsLog.getUsername() != null) ? sponsorLoadedFundsLog.getUsername() : "");
    }

    /**
     * Item token rows show both the promotion and item columns. The amount column holds a count
     * instead of money.
     */
    private void showItemTokenLog(ViewHolder viewHolder, ItemTokenLog itemTokenLog) {

        viewHolder.titlesView.setVisibility(View.GONE);
        viewHolder.logView.setVisibility(View.VISIBLE);

        viewHolder.processedDateView.setText(sdf.format(itemTokenLog.getProcessedTimestamp()));
        viewHolder.promotionNameView.setVisibility(View.VISIBLE);
        viewHolder.promotionNameView.setText(itemTokenLog.getPromotionName());
        viewHolder.actionView.setText(itemTokenLog.getAction().getTextResourceId());
        // The quantity is shown as a plain number with no currency formatting, so a quantity of 3
        // displays as "3".
        viewHolder.amountView.setText(String.valueOf(itemTokenLog.getQuantity()));
        viewHolder.referenceView.setText(itemTokenLog.getReason());
        viewHolder.orderIdView.setText((itemTokenLog.getTabletGeneratedId() != null) ? itemTokenLog.getTabletGeneratedId() : "");
        // Set back to VISIBLE because funds rows hide it and rows are recycled across types.
        viewHolder.itemView.setVisibility(View.VISIBLE);
        viewHolder.itemView.setText((itemTokenLog.getOrderItemName() != null) ? itemTokenLog.getOrderItemName() : "");
        viewHolder.occurrenceDateView.setText((itemTokenLog.getOccurrenceTimestamp() > 0) ? sdf.format(new Date(itemTokenLog.getOccurrenceTimestamp())) :"");
        viewHolder.menuView.setText((itemTokenLog.getMenuName() != null) ? itemTokenLog.getMenuName() : "");
        viewHolder.userView.setText((itemTokenLog.getUsername() != null) ? itemTokenLog.getUsername() : "");
    }

    /**
     * Holds the header block views and the log block views of one row. The fields are filled by
     * ButterKnife.bind from the ids named in the annotations.
     */
    class ViewHolder {
        @BindView(R.id.titles)
        LinearLayout titlesView;
        @BindView(R.id.title)
        TextView titleView;
        @BindView(R.id.title_promotion_name)
        TextView titlePromotionNameView;
        @BindView(R.id.title_reference)
        TextView titleReferenceView;
        @BindView(R.id.title_amount)
        TextView titleAmountView;
        @BindView(R.id.title_item)
        TextView titleItemView;

        @BindView(R.id.log)
        LinearLayout logView;
        @BindView(R.id.processed_date)
        TextView processedDateView;
        @BindView(R.id.promotion_name)
        TextView promotionNameView;
        @BindView(R.id.action)
        TextView actionView;
        @BindView(R.id.amount)
        TextView amountView;
        @BindView(R.id.reference)
        TextView referenceView;
        @BindView(R.id.order_id)
        TextView orderIdView;
        @BindView(R.id.item)
        TextView itemView;
        @BindView(R.id.occurrence_date)
        TextView occurrenceDateView;
        @BindView(R.id.menu)
        TextView menuView;
        @BindView(R.id.user)
        TextView userView;

        /**
         * Binding happens in the constructor, so every field is set before getView calls a show
         * method.
         */
        public ViewHolder(View itemView) {
            ButterKnife.bind(this, itemView);
        }
    }


}
