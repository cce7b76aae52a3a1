/*
 * Lists the payments of a past order in a RecyclerView; each row shows the payment type name and
 * its amount in the shopping cart's currency. A tap travels from the holder's click listener, by
 * adapter position, back into the adapter, which opens a PastOrderPaymentDialog for that payment.
 * The context must be an Activity, because the dialog is shown through its fragment manager.
 */
package com.garbevia.bestring.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.dialogs.PastOrderPaymentDialog;
import com.garbevia.bestring.models.HistoricalOrderPayment;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.util.List;

public class PastOrderPaymentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context                            mContext;
    /**
     * Held by reference, and the positions reported by the holders index into this list.
     */
    private List<HistoricalOrderPayment> mPayments;

    public PastOrderPaymentsAdapter(Context context, List<HistoricalOrderPayment> payments) {
        this.mContext = context;
        this.mPayments = payments;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Callback from the holder to the adapter. It hands over a position, so the holder never
         * needs the payment list.
         */
        OnPaymentClickListener  mListener;


        @BindView(R.id.type)
        TextView mTypeView;

        @BindView(R.id.amount)
        TextView mAmountView;

        public ViewHolder(View itemView, OnPaymentClickListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The whole row is clickable, not only its text views.
            itemView.setOnClickListener(this);
            this.mListener = listener;
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is read at click time, so it gives the row's current place rather
            // than the place it had when bound. While an adapter update is pending it can be
            // NO_POSITION, which is -1.
            mListener.onPaymentClick(getAdapterPosition());
        }


        interface OnPaymentClickListener {
            void onPaymentClick(int position);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_past_order_payment, parent, false);
        // Each holder gets its own anonymous listener, which closes over this adapter's list and
        // context.
        return new ViewHolder(v, new ViewHolder.OnPaymentClickListener() {
            @Override
            public void onPaymentClick(int position) {
                PastOrderPaymentDialog dlg = PastOrderPaymentDialog.newInstance(mPayments.get(position));
                // The cast throws ClassCastException for a non-Activity context, and the dialog
                // goes through the framework fragment manager.
                dlg.show(((Activity) mContext).getFragmentManager(), "PastOrderPaymentDialog");
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        HistoricalOrderPayment item = mPayments.get(position);

        // The cast holds because onCreateViewHolder creates only this ViewHolder type.
        ViewHolder viewHolder = (ViewHolder) holder;


        viewHolder.mTypeView.setText(item.getType().getDisplayName());
        viewHolder.mAmountView.setText(mContext.getString(R.string.label_amount_value, DisplayPriceFormatter.format(item.getAmount(), ShoppingCart.getInstance().getShoppingCartCurrency())));
    }

    @Override
    public int getItemCount() {
        return mPayments.size();
    }

}
