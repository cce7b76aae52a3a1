/*
 * Asks for the numeric part of an asset ID that follows a prefix chosen earlier, and keeps the
 * input as a zero-padded six-digit string. newInstance puts the prefix in the fragment arguments,
 * onCreate reads it back, and onCreateDialog shows it beside an input preloaded with current.
 * onTextChanged rewrites each edit as six digits and stores the result in current, and
 * afterTextChanged enables OK only for a value above zero. OK opens VerifyAssetIdDialog with the
 * prefix and digits, Back reopens SelectAssetIdPrefixDialog, and either one then dismisses this
 * dialog.
 */
package com.garbevia.bestring.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.CustomEditText;

public class EnterAssetIdDialog extends DialogFragment implements TextWatcher {
    /**
     * Key under which newInstance stores the prefix and onCreate reads it.
     */
    private static final String ARG_ASSET_ID_PREFIX = "asset_id_prefix";

    @BindView(R.id.asset_id_prefix)
    TextView assetIdPrefixView;
    @BindView(R.id.asset_id)
    CustomEditText assetIdInput;
    @BindView(R.id.btn_ok)
    Button btnOK;

    private String assetIdPrefix;
    /**
     * Last accepted six-digit value. It is shown when the dialog opens and restored when an edit
     * would exceed six digits.
     */
    private String current = "000000";

    /**
     * Creates a new instance of EnterAssetIdDialog
     *
     * @param assetIDPrefix an Asset ID prefix
     * @return the newly created dialog
     */
    public static EnterAssetIdDialog newInstance(String assetIDPrefix) {
        EnterAssetIdDialog dialog = new EnterAssetIdDialog();

        Bundle bundle = new Bundle();
        // Kept in the arguments bundle rather than a plain field, so the prefix survives when the
        // system re-creates the fragment.
        bundle.putString(ARG_ASSET_ID_PREFIX, assetIDPrefix);
        dialog.setArguments(bundle);
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Requires construction through newInstance, because that is what supplies the arguments
        // bundle.
        assetIdPrefix = bundle.getString(ARG_ASSET_ID_PREFIX);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_enter_asset_id, null);
        ButterKnife.bind(this, dialogView);

        assetIdPrefixView.setText(assetIdPrefix);
        assetIdInput.setText(current);
        // A cursor after the last digit makes new digits append, which the reformatting in
        // onTextChanged relies on.
        assetIdInput.setSelection(current.length());	//	set cursor position
        assetIdInput.addTextChangedListener(this);
        assetIdInput.requestFocus();
        // Every tap moves the cursor back to the end, so a tap cannot place it between digits.
        assetIdInput.setOnClickListener(view -> {
            assetIdInput.setSelection(current.length());
        });
        // The callback returns false from onCreateActionMode, which suppresses the text-selection
        // action menu. Callback2 exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            assetIdInput.setCustomSelectionActionModeCallback(
                    new ActionMode.Callback2() {
                        @Override
                        public boolean onActionItemClicked(ActionMode mode,
                                                           MenuItem item) {
                            return false;
                        }

                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            return false;
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                            return false;
                        }
                    });
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_title_asset_id).setView(dialogView);

        return builder.create();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text equal to current needs no reformatting, and an emptied field stays empty. The
        // listener is removed while setText runs so this method is not re-entered.
        if (s.length() > 0 && !s.toString().equals(current)) {
            assetIdInput.removeTextChangedListener(this);
            // Example: current "000123" plus a typed 4 gives "0001234", which parses to 1234 and
            // is stored as "001234". Deleting a digit from "000123" gives "00012", which becomes
            // "000012". From "123456", typing 7 gives 1234567, which exceeds 999999, so current is
            // put back.
            int number = Integer.parseInt(s.toString());
            if (number <= 999999) {
                String formatted = String.format("%06d", number);
                current = formatted;
                assetIdInput.setText(formatted);
                assetIdInput.setSelection(formatted.length());
            } else {
                assetIdInput.setText(current);
                assetIdInput.setSelection(current.length());
            }

            assetIdInput.addTextChangedListener(this);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A zero value such as "000000" leaves OK disabled, while "000001" enables it.
        btnOK.setEnabled(s.length() > 0 && Integer.valueOf(s.toString()) > 0);
    }

    @OnClick(R.id.btn_back)
    void onCancelClick() {
        // Back returns to the prefix picker rather than ending the flow; the new dialog is shown
        // before this one is dismissed.
        SelectAssetIdPrefixDialog.newInstance().show(getActivity().getFragmentManager(), "SelectAssetIdPrefixDialog");
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // The digits passed are the padded text, for example "000042".
        VerifyAssetIdDialog.newInstance(assetIdPrefix, assetIdInput.getText().toString()).show(getActivity().getFragmentManager(), "VerifyAssetIdDialog");
        dismiss();
    }

}
