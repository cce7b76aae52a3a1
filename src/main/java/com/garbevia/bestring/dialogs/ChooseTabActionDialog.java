/*
 * Asks the user to pick a tab action from a radio group in a non-cancelable dialog and reports the
 * pick to the host activity. newInstance stores in the arguments whether comp and discount are
 * offered, and onAttach takes the activity as the listener. onCreateDialog inflates and binds the
 * layout and shows or hides those two options. onOKClick maps the checked button to a callback and
 * dismisses.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

public class ChooseTabActionDialog extends DialogFragment {

    private static final String ARG_SHOW_ALL_OPTIONS = "SHOW_ALL_OPTIONS";

    @BindView(R.id.btn_ok) Button positiveButton;

    @BindView(R.id.options) RadioGroup optionsView;


    @BindView(R.id.option_comp) RadioButton optionComp;

    @BindView(R.id.option_discount) RadioButton optionDiscount;


    private ChooseTabActionListener mListener;

    public interface ChooseTabActionListener{
        void onSpillSelected();
        void onWalkedSelected();

        void onCompSelected();

        void onDiscountSelected();
    }

    public static ChooseTabActionDialog newInstance(boolean showAllOptions) {
        ChooseTabActionDialog dialog = new ChooseTabActionDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_ALL_OPTIONS, showAllOptions);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside taps cannot close it, so only the OK and cancel buttons dismiss
        // it.
        setCancelable(false);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_choose_tab_action, null);
        // Binding fills the annotated fields and attaches the OK and cancel click handlers, so it
        // must come before optionsView is used below.
        ButterKnife.bind(this, layout);
        optionsView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Once any option is checked the button stays enabled; nothing here disables it
                // again.
                positiveButton.setEnabled(true);
            }
        });
        // Arguments come from newInstance; a dialog built with the plain constructor has none and
        // fails here.
        if (getArguments().getBoolean(ARG_SHOW_ALL_OPTIONS)){
            optionComp.setVisibility(View.VISIBLE);
            optionDiscount.setVisibility(View.VISIBLE);
        } else {
            optionComp.setVisibility(View.GONE);
            optionDiscount.setVisibility(View.GONE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.dlg_title_chose_tab_action)
                .setView(layout);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ChooseTabActionListener; otherwise this cast throws
        // ClassCastException on attach.
        this.mListener = (ChooseTabActionListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick(){
        // With nothing checked the id is -1, no branch matches, and the dialog closes without a
        // callback.
        if (optionsView.getCheckedRadioButtonId() == R.id.option_spill) {
            this.mListener.onSpillSelected();
        } else if (optionsView.getCheckedRadioButtonId() == R.id.option_walked) {
            this.mListener.onWalkedSelected();
        } else if (optionsView.getCheckedRadioButtonId() == R.id.option_comp) {
            this.mListener.onCompSelected();
        } else if (optionsView.getCheckedRadioButtonId() == R.id.option_discount) {
            this.mListener.onDiscountSelected();
        }
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick(){
      dismiss();
    }
}
