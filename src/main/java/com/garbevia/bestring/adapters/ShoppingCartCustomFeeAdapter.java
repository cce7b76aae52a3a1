/*
 * Shows the custom fees applied to the shopping cart, one row per fee with its name and amount.
 * Rows are recycled through convertView, with a ViewHolder kept in the row's tag. Amounts are
 * formatted in the currency of the shared ShoppingCart instance.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.AppliedCustomFee;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.util.List;

public class ShoppingCartCustomFeeAdapter extends ArrayAdapter<AppliedCustomFee> {

    private int resourceId;

    public ShoppingCartCustomFeeAdapter(Context context, int resourceId, List<AppliedCustomFee> appliedCustomFees) {
        super(context, resourceId, appliedCustomFees);
        this.resourceId = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        // A row is inflated and bound only when none is recycled, so the tag read below already
        // holds a ViewHolder.
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(resourceId, null, false);
            ViewHolder holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        AppliedCustomFee appliedCustomFee = getItem(position);
        // The fee name is passed as the format argument of the generic_label string resource.
        holder.label.setText(getContext().getString(R.string.generic_label, appliedCustomFee.getName()));
        // The currency is read from the cart each time a row is bound, so a currency change shows
        // up the next time rows are bound.
        holder.amount.setText(DisplayPriceFormatter.format(appliedCustomFee.getFeeAmount(), ShoppingCart.getInstance().getShoppingCartCurrency()));
        return rowView;
    }

    /**
     * Fields are looked up by id when constructed, so the layout passed as resourceId must contain
     * both ids.
     */
    class ViewHolder {
        @BindView(R.id.label)
        TextView label;

        @BindView(R.id.amount)
        TextView amount;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
