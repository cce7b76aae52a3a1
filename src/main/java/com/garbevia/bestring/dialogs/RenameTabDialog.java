/*
 * Reuses CreateTabDialog's dialog and changes only the title, the prefilled text and where OK
 * goes. onCreateDialog calls super first, so that tabNameInput exists before it is filled.
 * onOKClick replaces the inherited handler without calling it, and reports the edited name with
 * the tab id taken from the arguments.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.garbevia.bestring.R;

import java.util.ArrayList;

/**
 * Twin of CreateTabDialog, with the same layout, checks and binder, that renames a tab. The field
 * starts with the current name. The host activity must implement RenameTabDialogListener.
 */
public class RenameTabDialog extends CreateTabDialog {
    private static final String ARG_TABS_NAME = "tabsNames";
    private static final String ARG_TAB_ID = "tabId";
    private static final String ARG_CURRENT_TAB_NAME = "currentTabName";

    private RenameTabDialogListener mRenameListener;

    public interface RenameTabDialogListener {
        void onNewTabName(long tabId, String unsafeTabName);
    }

    /**
     * tabNames holds the names of the other tabs, so keeping the current name is accepted.
     */
    public static RenameTabDialog newInstance(long tabId, ArrayList<String> tabNames, String currentTabName) {
        RenameTabDialog dialog = new RenameTabDialog();
        Bundle args = new Bundle();
        // Same key as CreateTabDialog, whose text checks read the names from it.
        args.putStringArrayList(ARG_TABS_NAME, tabNames);
        // The tab id travels in the arguments so that onOKClick can hand it back with the new
        // name.
        args.putLong(ARG_TAB_ID, tabId);
        args.putString(ARG_CURRENT_TAB_NAME, currentTabName);
        dialog.setArguments(args);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title is set on the dialog that super built, replacing the one CreateTabDialog gives
        // it.
        dialog.setTitle(R.string.dialog_rename_tab_title);
        String currentTabName = getArguments().getString(ARG_CURRENT_TAB_NAME);
        if (currentTabName != null) {
            tabNameInput.setText(currentTabName);
            // Puts the cursor at the end of the prefilled name, so typing extends it rather than
            // inserting before it.
            tabNameInput.setSelection(tabNameInput.length());
        }
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host lacking RenameTabDialogListener fails here with a ClassCastException. The
        // listener is kept apart from any field the superclass sets.
        mRenameListener = (RenameTabDialogListener) activity;
    }

    @Override
    void onOKClick() {
        // The keyboard is closed before the result is sent and the dialog dismissed. This step is
        // skipped when no input method service is returned.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null)
            inputManager.hideSoftInputFromWindow(tabNameInput.getWindowToken(), 0);
        // Upper-cased like the names CreateTabDialog gives new tabs.
        mRenameListener.onNewTabName(getArguments().getLong(ARG_TAB_ID), tabNameInput.getText().toString().toUpperCase());
        dismiss();
    }
}
