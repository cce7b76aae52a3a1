/*
 * Collects a name for a new tab in a non-cancelable dialog, checks it as it is typed against the
 * names passed to newInstance, and reports it to the hosting activity. newInstance stores the
 * existing names in the arguments bundle. onCreateDialog inflates the layout, binds views with
 * ButterKnife and attaches the validating watcher. OK and Cancel clicks arrive through the
 * generated binding class. The activity must implement CreateTabDialogListener, because onAttach
 * casts it, and OK calls it with this fragment's tag and the upper-cased name.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

import java.util.ArrayList;

public class CreateTabDialog extends DialogFragment {
    private static final String ARG_TABS_NAME = "tabsNames";

    @BindView(R.id.tab_name_entry)
    CustomEditText tabNameInput;
    @BindView(R.id.btn_ok)
    Button positiveButton;

    /**
     * Set in onAttach from the host activity; onOKClick calls it without a null check.
     */
    private CreateTabDialogListener mListener;

    public static CreateTabDialog newInstance(ArrayList<String> tabsNames) {
        CreateTabDialog dialog = new CreateTabDialog();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_TABS_NAME, tabsNames);
        dialog.setArguments(args);
        // Back presses and outside taps do not close the dialog; only the two buttons do.
        dialog.setCancelable(false);
        return dialog;
    }

    public interface CreateTabDialogListener {
        void onCreateTabPositiveClick(String tag, String newTabName);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_create_tab, null);
        ButterKnife.bind(this, dialogView);
        tabNameInput.requestFocus();
        tabNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The existing names are read from the arguments bundle on every edit.
                ArrayList<String> tabsNames = getArguments().getStringArrayList(ARG_TABS_NAME);
                // With no existing names (a null or empty list), every input enables OK, even a
                // single character, and no error is shown.
                if (tabsNames != null && tabsNames.size() > 0) {
                    // Names shorter than two characters are rejected: "A" shows the size error and
                    // disables OK.
                    if (s.length() < 2) {
                        tabNameInput.setError(getText(R.string.error_message_tab_name_size));
                        positiveButton.setEnabled(false);
                    } else {
                        boolean nameTaken = false;
                        for (String name : tabsNames) {
                            // The comparison ignores case, which matches the upper-casing done on
                            // OK. With "Drinks" already present, typing "DRINKS" or "drinks" is
                            // reported as taken.
                            if (name.equalsIgnoreCase(s.toString())) {
                                nameTaken = true;
                                break;
                            }
                        }
                        if (nameTaken) {
                            tabNameInput.setError(getText(R.string.error_message_tab_name_exists));
                            positiveButton.setEnabled(false);
                        } else {
                            tabNameInput.setError(null);
                            positiveButton.setEnabled(true);
                        }
                    }
                } else {
                    positiveButton.setEnabled(true);
                }
            }
        });

        InputFilter[] tabNameFilter = new InputFilter[1];
        // Caps typed input at 60 characters, so the duplicate check and the name sent on OK stay
        // within that length.
        tabNameFilter[0] = new InputFilter.LengthFilter(60);
        tabNameInput.setFilters(tabNameFilter);

        builder.setView(dialogView).setTitle(R.string.dialog_new_tab_title);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (CreateTabDialogListener) activity;
    }
    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // Hides the soft keyboard using the input field's window token before the dialog goes
        // away.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null)
            inputManager.hideSoftInputFromWindow(tabNameInput.getWindowToken(), 0);
        // toUpperCase() uses the default locale. The fragment tag lets the host tell which dialog
        // instance answered.
        mListener.onCreateTabPositiveClick(getTag(), tabNameInput.getText().toString().toUpperCase());
        dismiss();
    }
    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null)
            inputManager.hideSoftInputFromWindow(tabNameInput.getWindowToken(), 0);
        dismiss();
    }
}
