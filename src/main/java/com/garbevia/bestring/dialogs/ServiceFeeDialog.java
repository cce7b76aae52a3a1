/*
 * Lets the user pick a service fee of 15, 20 or 25 percent, or none, and reports the outcome to
 * the host activity. The starting percentage comes from the arguments in onCreate. The percentage
 * buttons and Clear overwrite selectedPercentage and the label together. OK or Cancel then pass
 * the result to the activity, cast to ServiceFeeDialogListener, before dismissing.
 */
package com.garbevia.bestring.dialogs;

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

/**
 * Pop up dialog to manage the chosen service fee.
 */
public class ServiceFeeDialog extends DialogFragment {

    private static final String ARG_PERCENTAGE = "percentage";
    /**
     * Zero means no fee is selected; Clear resets to it.
     */
    private int selectedPercentage;

    @BindView(R.id.selected_percentage)
    TextView viewSelectedPercentage;

    private ServiceFeeDialogListener mListener;

    public static ServiceFeeDialog newInstance(int percentage) {
        ServiceFeeDialog f = new ServiceFeeDialog();
        f.setCancelable(false);

        Bundle args = new Bundle();
        args.putInt(ARG_PERCENTAGE, percentage);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read from the arguments on every onCreate, so after recreation it returns to the value
        // given to newInstance rather than the last button choice.
        selectedPercentage = getArguments().getInt(ARG_PERCENTAGE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogContent = inflater.inflate(R.layout.dialog_service_fee, null);

        ButterKnife.bind(this, dialogContent);

        // Only a positive value is formatted into the label; at zero the layout's own text stays.
        // Example: 20 is filled into percentage_amount.
        if (selectedPercentage > 0) {
            viewSelectedPercentage.setText(getString(R.string.percentage_amount, selectedPercentage));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_service_fee_title).setView(dialogContent);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement ServiceFeeDialogListener, or this cast throws
        // ClassCastException when the dialog attaches.
        mListener = (ServiceFeeDialogListener) activity;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // Reports the current value, which is 0 after Clear.
        mListener.onServiceFeeChosen(selectedPercentage);
        dismiss();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        // Cancel uses its own callback, distinct from confirming zero after Clear.
        mListener.onServiceFeeCancelled();
        dismiss();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btn_first_percentage)
    void on15PercentClick() {
        selectedPercentage = 15;
        viewSelectedPercentage.setText(R.string.btn_15_percent);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btn_second_percentage)
    void on20PercentClick() {
        selectedPercentage = 20;
        viewSelectedPercentage.setText(R.string.btn_20_percent);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btn_third_percentage)
    void on25PercentClick() {
        selectedPercentage = 25;
        viewSelectedPercentage.setText(R.string.btn_25_percent);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btn_clear)
    void onClearClick() {
        selectedPercentage = 0;
        viewSelectedPercentage.setText(R.string.text_no_percentage_selected);
    }

    public interface ServiceFeeDialogListener {
        void onServiceFeeCancelled();
        void onServiceFeeChosen(int percentageChosen);
    }
}
