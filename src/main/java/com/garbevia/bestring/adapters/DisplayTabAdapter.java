/*
 * Lists tabs as rows showing the tab name, an icon for how the tab is paid, and a cloud icon for
 * tabs that are not local. A description line combines the item count, a total or discounted label
 * and the grand total in the cart's currency. Rows are recycled through a ViewHolder kept in the
 * tag. Text colours and cloud drawables switch between a white and a black set depending on
 * whether the tab is checked, and the locked flag picks the locked or unlocked drawable.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.models.DisplayTab;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.CreditCardUtils;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.util.List;

public class DisplayTabAdapter extends ArrayAdapter<DisplayTab> {

    private static final String TAG = DisplayTabAdapter.class.getCanonicalName();

    /**
     * Row layout supplied by the caller; it must contain all four views the holder binds.
     */
    private int resourceId;

    public DisplayTabAdapter(Context context, int resource, List<DisplayTab> tabs) {
        super(context, resource, tabs);
        this.resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(resourceId, null, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        DisplayTab tab = getItem(position);
        // A null item leaves the row's views untouched, so a recycled row keeps what it last
        // displayed.
        if (tab != null) {
            holder.name.setText(tab.getTabName());
            String status;
            // Any status other than REGULAR_PRICE gets the discounted label; a null status counts
            // as regular and gets the total label.
            if(tab.getStatus() != null && tab.getStatus() != TabStatus.REGULAR_PRICE)
            {
                status = getContext().getString(R.string.text_discounted);
            } else {
                status = getContext().getString(R.string.text_total);
            }

            // For local tabs, the Magtek payment's first six digits take precedence over the EMV
            // masked PAN. The cash icon shows when neither payment exists or getCreditCardType
            // returns null.
            if (tab.isLocal()) {
                CreditCardType type = null;
                if (tab.getMagtekPayment() != null) {
                    type = CreditCardUtils.getCreditCardType(tab.getMagtekPayment().getFirstSix());
                } else if (tab.getEmvPayment() != null) {
                    type = CreditCardUtils.getCreditCardType(tab.getEmvPayment().getMaskedPAN());
                }

                if (type != null) {
                    holder.paymentType.setImageResource(type.getIconResourceId());
                } else {
                    holder.paymentType.setImageResource(R.drawable.ic_cash);
                }
            } else {
                // Non-local tabs take the icon from the tab itself, so getIcon must be non-null
                // for them.
                holder.paymentType.setImageResource(tab.getIcon().getIconResourceId());
            }
            
            // Visibility is set both ways on every bind because a recycled row may have shown the
            // other kind of tab.
            if (tab.isLocal()) {
                holder.cloudTabIcon.setVisibility(View.GONE);
            } else {
	            holder.cloudTabIcon.setVisibility(View.VISIBLE);	
            }
            
            // The count is passed twice: once to choose the plural form and once as the number
            // substituted into it.
            String itemsCount = getContext().getResources().getQuantityString(R.plurals.items_counter, tab.getTotalItemsCount(), tab.getTotalItemsCount());
            // Arguments follow the order item-count text, status label, formatted grand total,
            // which the placeholders of tab_details must match.
            holder.description.setText(getContext().getString(R.string.tab_details, itemsCount, status, DisplayPriceFormatter.format(tab.getGrandTotal(), ShoppingCart.getInstance().getShoppingCartCurrency())));
            // Checked rows get white text and the _selected cloud drawables, unchecked rows black
            // text and the plain ones. Both branches set every one of these properties, so a
            // recycled row carries none of them over.
            if (tab.isChecked()) {
                holder.name.setTextColor(getContext().getResources().getColor(android.R.color.white));
                holder.description.setTextColor(getContext().getResources().getColor(android.R.color.white));
                if (tab.isLocked()) {
                    holder.cloudTabIcon.setImageResource(R.drawable.ic_cloud_tab_locked_selected);
                } else {
                    holder.cloudTabIcon.setImageResource(R.drawable.ic_cloud_tab_unlocked_selected);
                }
            } else {
                holder.name.setTextColor(getContext().getResources().getColor(android.R.color.black));
                holder.description.setTextColor(getContext().getResources().getColor(android.R.color.black));
                if (tab.isLocked()) {
                    holder.cloudTabIcon.setImageResource(R.drawable.ic_cloud_tab_locked);
                } else {
                    holder.cloudTabIcon.setImageResource(R.drawable.ic_cloud_tab_unlocked);
                }
            }
        }

        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.tab_name)
        TextView name;
        @BindView(R.id.tab_description)
        TextView description;
        @BindView(R.id.payment_type)
        ImageView paymentType;
        @BindView(R.id.cloud_tab_icon)
        ImageView cloudTabIcon;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
