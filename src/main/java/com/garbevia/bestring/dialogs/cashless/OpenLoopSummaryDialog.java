/*
 * Shows a read-only summary of an open-loop registration: UID, masked PIN, email, the card's last
 * four and an optional address and zip. The user can then confirm or cancel. newInstance packs the
 * values into arguments, onCreate reads them back into fields, and onCreateDialog copies them into
 * the bound views. Confirming or cancelling dismisses the dialog and then calls the host activity,
 * which onAttach casts to both listener interfaces.
 */
package com.garbevia.bestring.dialogs.cashless;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;

public class OpenLoopSummaryDialog extends DialogFragment {

    /**
     * Filled only from the argument bundle in onCreate, so they are restored when the fragment is
     * recreated.
     */
    private String uid, email, pin, lastFour, address, zipCode;
    private OpenLoopSummaryDialogListener mListener;
    private CancelDialogListener mCancelListener;

    @BindView(R.id.uid)
    TextView txtUid;

    @BindView(R.id.pin)
    TextView txtPin;

    @BindView(R.id.email)
    TextView txtEmail;

    @BindView(R.id.cc_number)
    TextView txtCCNumber;

    @BindView(R.id.label_cc_address)
    TextView labelAddress;
    @BindView(R.id.cc_address)
    TextView txtAddress;

    @BindView(R.id.label_cc_zip_code)
    TextView labelZipCode;
    @BindView(R.id.cc_zip_code)
    TextView txtZipCode;

    public interface OpenLoopSummaryDialogListener {
        void onRegisterOpenLoop();
    }

    public OpenLoopSummaryDialog() {
        // Required empty public constructor
    }

    public static OpenLoopSummaryDialog newInstance(String uid, String email, String pin,
                                                    String lastFour, String address, String zipCode) {
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate; a mismatched key reads back as null.
        args.putString("uid", uid);
        args.putString("email", email);
        args.putString("pin", pin);
        args.putString("last_four", lastFour);
        args.putString("address", address);
        args.putString("zip_code", zipCode);

        OpenLoopSummaryDialog fragment = new OpenLoopSummaryDialog();
        fragment.setArguments(args);
        // Not cancelable, so only the two buttons close it.
        fragment.setCancelable(false);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.uid = getArguments().getString("uid");
        this.email = getArguments().getString("email");
        this.pin = getArguments().getString("pin");
        this.lastFour = getArguments().getString("last_four");
        this.address = getArguments().getString("address");
        this.zipCode = getArguments().getString("zip_code");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_open_loop_summary, null);
        ButterKnife.bind(this, view);

        txtUid.setText(uid);

        if(pin != null) {
            // Only the PIN's last character is passed to the mask_pin format; a PIN of 1234 hands
            // it '4'.
            txtPin.setText(getString(R.string.mask_pin, pin.substring(pin.length()-1)));
        }

        if(email != null) {
            txtEmail.setText(email);
        }

        // lastFour is set with no null check, unlike the PIN and email.
        txtCCNumber.setText(lastFour);

        // The address and zip rows are made visible only when both values are present; if either
        // is null, the rows keep the visibility set in the layout.
        if(address != null && zipCode != null) {
            labelAddress.setVisibility(View.VISIBLE);
            txtAddress.setVisibility(View.VISIBLE);
            txtAddress.setText(address);

            labelZipCode.setVisibility(View.VISIBLE);
            txtZipCode.setVisibility(View.VISIBLE);
            txtZipCode.setText(zipCode);
        }
        else {
            address = "";
            zipCode = "";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view).setTitle(R.string.activity_title_summary);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the activity implements both interfaces.
        this.mListener = (OpenLoopSummaryDialogListener) activity;
        this.mCancelListener = (CancelDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onRegisterClick() {
        dismiss();
        // Dismisses before calling back, so the listener runs with the dialog already closing.
        mListener.onRegisterOpenLoop();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
        mCancelListener.onDialogCancel();
    }
}
