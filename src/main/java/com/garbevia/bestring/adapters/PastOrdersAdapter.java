/*
 * Shows HistoricalOrder entries as rows with the order id, local date and time, total in the
 * shopping cart's currency, and a comma-separated list of payment types. Rows are recycled through
 * a ViewHolder kept in each view's tag. Row data comes from the list handed to the constructor.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.HistoricalOrder;
import com.garbevia.bestring.models.HistoricalOrderPayment;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PastOrdersAdapter extends ArrayAdapter<HistoricalOrder> implements Filterable {
    private       int   resourceId;
    /**
     * The same list is given to the superclass, and getView reads rows from this field rather than
     * through getItem.
     */
    private List<HistoricalOrder> ordersList;


    public PastOrdersAdapter(Context context, int resource, List<HistoricalOrder> orders) {
        super(context, resource, orders);
        resourceId      = resource;
        this.ordersList = orders;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, null, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        HistoricalOrder item = ordersList.get(position);

        holder.orderId.setText(getContext().getString(R.string.label_order_id_value, item.getOrderId()));

        // The pattern gives a two-digit month, day and four-digit year, then 24-hour time with
        // seconds, in the device's default locale and time zone.
        DateFormat timestampFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
        // Date(long) takes milliseconds since the epoch, so getTimestamp must return milliseconds.
        Date       date            = new Date(item.getTimestamp());
        holder.timestamp.setText(timestampFormat.format(date));

        holder.total.setText(getContext().getString(R.string.label_total_value, DisplayPriceFormatter.format(item.getTotal(), ShoppingCart.getInstance().getShoppingCartCurrency())));

        // Payments of type NO_PAYMENT_NEEDED are skipped. For example, two payments whose types
        // display as X and Y first build "X, Y, ". If every payment is skipped, the text stays
        // empty.
        String paymentTypes = "";
        for (HistoricalOrderPayment payment : item.getPayments()) {
            if (payment.getType() != TenderType.NO_PAYMENT_NEEDED) {
                paymentTypes += payment.getType().getDisplayName() + ", ";
            }
        }
        // This strips the trailing ", " so "X, Y, " becomes "X, Y". The length check leaves an
        // empty string alone instead of cutting past its start.
        if (paymentTypes.length() > 2) {
            paymentTypes = paymentTypes.substring(0, paymentTypes.length() - 2);
        }

        holder.paymentTypes.setText(paymentTypes);

        return convertView;
    }


    class ViewHolder {
        @BindView(R.id.order_id)
        TextView orderId;
        @BindView(R.id.timestamp)
        TextView timestamp;
        @BindView(R.id.payment_types)
        TextView paymentTypes;
        @BindView(R.id.total)
        TextView total;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
