/*
 * Shows each order payment as a row with a label and an amount formatted in the cart's currency.
 * Rows are reused through a ViewHolder kept in the view's tag. The label passes a name into the
 * generic_label string: the sponsor name for sponsor-loaded-fund payments when one is present,
 * otherwise the payment type's display name.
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
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.OrderPaymentSponsorLoadedFunds;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.util.List;

public class ShoppingCartPaymentAdapter extends ArrayAdapter<OrderPayment> {
    private int resourceId;

    public ShoppingCartPaymentAdapter(Context context, int resource, List<OrderPayment> objects) {
        super(context, resource, objects);
        this.resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when no row is offered for reuse; the holder stored as the tag saves later
        // id lookups.
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(resourceId, null, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        OrderPayment orderPayment = getItem(position);
        // Only sponsor-loaded-fund payments carry a sponsor name. When that name is null, the
        // label falls back to the type display name, the same as for every other payment.
        if(orderPayment instanceof OrderPaymentSponsorLoadedFunds){
          String sponsorName = ((OrderPaymentSponsorLoadedFunds) orderPayment).getSponsorLoadedFundsInformation().getSponsorName();
          if(sponsorName != null){
            holder.label.setText(getContext().getString(R.string.generic_label, sponsorName));
          } else {
            holder.label.setText(getContext().getString(R.string.generic_label, orderPayment.getType().getDisplayName()));
          }
        } else{
          holder.label.setText(getContext().getString(R.string.generic_label, orderPayment.getType().getDisplayName()));
        }
        // The currency is read from the ShoppingCart singleton each time a row is bound, not
        // stored in the adapter.
        holder.amount.setText(DisplayPriceFormatter.format(orderPayment.getAmount(), ShoppingCart.getInstance().getShoppingCartCurrency()));
        return convertView;
    }

    class ViewHolder{
        @BindView(R.id.label)
        TextView label;
        @BindView(R.id.amount)
        TextView amount;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
