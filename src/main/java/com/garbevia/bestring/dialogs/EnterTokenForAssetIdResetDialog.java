/*
 * Asks for a six-character token and compares it with the last six characters of
 * AssetIdUtils.generateToken(). A text watcher enables OK only when exactly six characters are
 * entered, and it clears any error shown on the field. On OK, a case-insensitive match opens
 * LocateAssetIdDialog, while a mismatch or a key or algorithm exception opens WrongTokenDialog;
 * either way this dialog is dismissed. Cancel just closes it.
 */
package com.garbevia.bestring.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.utils.AssetIdUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class EnterTokenForAssetIdResetDialog extends DialogFragment {

    /**
     * Enter the token onscreen text
     */
    @BindView(R.id.enter_token)
    TextView enterTokenView;

    /**
     * Input token
     */
    @BindView(R.id.token)
    EditText tokenInput;

    /**
     * OK button
     */
    @BindView(R.id.btn_ok)
    Button btnOK;

    /**
     * Creates a new instance of EnterTokenForAssetIdResetDialog
     *
     * @return the newly created dialog
     */
    public static EnterTokenForAssetIdResetDialog newInstance() {
        EnterTokenForAssetIdResetDialog dialog = new EnterTokenForAssetIdResetDialog();
        // Non-cancelable, so back presses and outside touches leave it open until OK or Cancel is
        // pressed.
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_enter_token_for_asset_id_reset, null);
        ButterKnife.bind(this, dialogView);

        tokenInput.requestFocus();
        tokenInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit removes an error message left on the field from earlier input.
                tokenInput.setError(null);
                // Only the length is checked here. Both five and seven characters leave OK
                // disabled.
                btnOK.setEnabled(s.toString().length() == 6);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_title_asset_id).setView(dialogView);

        return builder.create();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        try {
            // The expected token is computed when OK is pressed, not when the dialog opens.
            String token = AssetIdUtils.generateToken();
            // Requires a token of at least six characters for substring. Example: a token ending
            // in "a1B2c3" accepts the input "A1b2C3".
            if (token.substring(token.length() - 6).equalsIgnoreCase(tokenInput.getText().toString())) {
                LocateAssetIdDialog.newInstance().show(getFragmentManager(), "LocateAssetIdDialog");
            } else {
                WrongTokenDialog.newInstance().show(getFragmentManager(), "WrongTokenDialog");
            }
            dismiss();
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            WrongTokenDialog.newInstance().show(getFragmentManager(), "WrongTokenDialog");
            dismiss();
        }
    }

}
