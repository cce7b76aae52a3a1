/*
 * Shows a confirmation summary before funds are loaded onto a cashless tag: UID, email, current
 * balance, amount and reference, with the PIN row hidden. newInstance stores the tag, email,
 * amount and reference as arguments, onCreate reads them back, and onCreateDialog fills the bound
 * views from them. OK dismisses and calls onLoadFunds on the host activity; cancel dismisses and
 * calls onDialogCancel. onAttach requires the activity to implement both interfaces.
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
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.listeners.cashless.CancelDialogListener;
import com.garbevia.bestring.models.cashlessapp.CashlessTag;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

public class PatronLoadFundsSummaryDialog extends DialogFragment {
    private final static String TAG = PatronLoadFundsSummaryDialog.class.getName();

    private PatronLoadFundsSummaryDialogListener mListener;
    private CancelDialogListener mCancelListener;

    /**
     * Must be non-null, because onCreateDialog calls getUid on it directly.
     */
    private CashlessTag cashlessTag;

    /**
     * email is the fallback shown when the tag has no patron; amount and reference are displayed
     * exactly as passed, with no reformatting.
     */
    private String email, amount, reference;

    public interface PatronLoadFundsSummaryDialogListener {
        void onLoadFunds();
    }

    @BindView(R.id.uid)
    TextView txtUid;

    @BindView(R.id.email)
    TextView txtEmail;

    @BindView(R.id.label_pin)
    TextView labelPin;
    @BindView(R.id.pin)
    TextView txtPin;

    @BindView(R.id.amount)
    TextView txtAmount;

    @BindView(R.id.reference)
    TextView txtReference;

    @BindView(R.id.current_balance)
    TextView txtCurrentBalance;
    @BindView(R.id.label_current_balance)
    TextView labelCurrentBalance;

    public PatronLoadFundsSummaryDialog() {
        // Required empty public constructor
    }

    public static PatronLoadFundsSummaryDialog newInstance(CashlessTag cashlessTag, String email,
                                                           String amount, String reference) {
        PatronLoadFundsSummaryDialog fragment = new PatronLoadFundsSummaryDialog();
        // Not cancelable, so only OK and cancel close it.
        fragment.setCancelable(false);

        Bundle args = new Bundle();
        args.putParcelable("cashless_tag", cashlessTag);
        args.putString("email", email);
        args.putString("amount", amount);
        args.putString("reference", reference);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.cashlessTag = getArguments().getParcelable("cashless_tag");
        this.email = getArguments().getString("email");
        this.amount = getArguments().getString("amount");
        this.reference = getArguments().getString("reference");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_patron_loaded_funds_summary, null);
        ButterKnife.bind(this, view);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view).setTitle(R.string.dlg_title_load_funds_summary);

        txtUid.setText(cashlessTag.getUid());

        // A patron on the tag takes precedence over the email argument.
        if(cashlessTag.getPatron() != null) {
            txtEmail.setText(cashlessTag.getPatron().getEmail());
        }
        else {
            txtEmail.setText(this.email);
        }

        // Both branches show the balance row and differ only in the value. It is the tag's
        // patron-loaded balance when the closed loop and its funds exist, and 0.0 otherwise, both
        // formatted as USD.
        if(cashlessTag.getClosedLoop() != null && cashlessTag.getClosedLoop().getPatronLoadedFunds() != null) {
            labelCurrentBalance.setVisibility(View.VISIBLE);
            txtCurrentBalance.setVisibility(View.VISIBLE);

            String formatted = DisplayPriceFormatter.format(cashlessTag.getClosedLoop().getPatronLoadedFunds().getBalance(), MenuCurrency.USD);
            txtCurrentBalance.setText(formatted);
        }
        else {
            labelCurrentBalance.setVisibility(View.VISIBLE);
            txtCurrentBalance.setVisibility(View.VISIBLE);

            String formatted = DisplayPriceFormatter.format(0.0, MenuCurrency.USD);
            txtCurrentBalance.setText(formatted);
        }

        // The PIN row is always hidden in this dialog.
        labelPin.setVisibility(View.GONE);
        txtPin.setVisibility(View.GONE);

        txtAmount.setText(this.amount);
        txtReference.setText(this.reference);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host activity implements both interfaces.
        this.mListener = (PatronLoadFundsSummaryDialogListener) activity;
        this.mCancelListener = (CancelDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onLoadFundsClick() {
        dismiss();
        // Dismissal comes first, so onLoadFunds runs after the dialog has been told to close.
        mListener.onLoadFunds();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
        mCancelListener.onDialogCancel();
    }
}
