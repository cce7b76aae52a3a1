/*
 * Displays a read-only, cancelable summary of one past payment. newInstance parcels the
 * HistoricalOrderPayment into the arguments, and onCreate unpacks it. onCreateDialog binds the
 * views and always fills type and amount. It also fills email when that is non-empty, card name
 * and last four for credit types, uid for OPEN_LOOP, and a decoded signature image when one is
 * present. The code only ever turns rows visible, so rows a payment does not use keep whatever
 * visibility the layout gives them.
 */
package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.HistoricalOrderPayment;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

public class PastOrderPaymentDialog extends DialogFragment {

    private static final String ARG_PAYMENT = "payment";

    @BindView(R.id.type)
    TextView typeView;
    @BindView(R.id.amount)
    TextView amountView;
    @BindView(R.id.label_last_name)
    TextView labelLastName;
    @BindView(R.id.last_name)
    TextView lastNameView;
    @BindView(R.id.label_last_four)
    TextView labelLastFour;
    @BindView(R.id.last_four)
    TextView lastFourView;
    @BindView(R.id.label_email)
    TextView labelEmail;
    @BindView(R.id.email)
    TextView emailView;
    @BindView(R.id.label_uid)
    TextView labelUid;
    @BindView(R.id.uid)
    TextView uidView;
    @BindView(R.id.label_signature)
    TextView labelSignature;
    @BindView(R.id.signature)
    ImageView signatureView;

    /**
     * Read in onCreate, which runs before onCreateDialog, so it is set by the time the views are
     * filled.
     */
    private HistoricalOrderPayment mPayment;

    public static PastOrderPaymentDialog newInstance(HistoricalOrderPayment payment) {
        PastOrderPaymentDialog dialog = new PastOrderPaymentDialog();
        dialog.setCancelable(true);
        Bundle args = new Bundle();
        args.putParcelable(ARG_PAYMENT, payment);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPayment = getArguments().getParcelable(ARG_PAYMENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_past_order_payment, null);
        ButterKnife.bind(this, view);

        // getType must be non-null, since both toString here and the switch below throw on null.
        typeView.setText(mPayment.getType().toString());

        // The amount is formatted in the currency of the current ShoppingCart singleton, not a
        // currency taken from the payment.
        amountView.setText(DisplayPriceFormatter.format(mPayment.getAmount(), ShoppingCart.getInstance().getShoppingCartCurrency()));

        // Null and empty are both treated as no email, leaving the email row untouched.
        if (mPayment.getEmail() != null && !mPayment.getEmail().isEmpty()) {
            emailView.setText(mPayment.getEmail());
            labelEmail.setVisibility(View.VISIBLE);
            emailView.setVisibility(View.VISIBLE);
        }

        // Both credit variants share the card name and last-four rows; any other type falls to
        // default and shows no extra rows.
        switch (mPayment.getType()) {

            case CREDIT_SWIPE:
            case CREDIT_MANUAL:
                labelLastName.setVisibility(View.VISIBLE);
                lastNameView.setVisibility(View.VISIBLE);
                labelLastFour.setVisibility(View.VISIBLE);
                lastFourView.setVisibility(View.VISIBLE);

                lastNameView.setText(mPayment.getCreditCardName());
                lastFourView.setText(mPayment.getCreditCardLastFour());
                break;

            case OPEN_LOOP:
                labelUid.setVisibility(View.VISIBLE);
                uidView.setVisibility(View.VISIBLE);
                uidView.setText(mPayment.getUid());
                break;

            default:
                break;
        }

        if (mPayment.getSignature() != null && !mPayment.getSignature().isEmpty()) {
            labelSignature.setVisibility(View.VISIBLE);
            signatureView.setVisibility(View.VISIBLE);

            // The signature is Base64 text decoded to bytes and then to a Bitmap. Base64.decode
            // throws IllegalArgumentException on malformed text, and decodeByteArray returns null
            // for bytes that are not an image, leaving the view blank.
            byte[] decodedString = Base64.decode(mPayment.getSignature(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            signatureView.setImageBitmap(decodedByte);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The layout binds no buttons, so cancelable is what lets back press or outside touch
        // close the dialog.
        builder.setTitle(R.string.title_payment_details)
                .setView(view)
                .setCancelable(true);

        return builder.create();
    }
}
