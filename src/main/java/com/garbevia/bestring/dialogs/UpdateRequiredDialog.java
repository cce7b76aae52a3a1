/*
 * Shows a non-cancelable dialog saying an update is required, reusing the alert_dialog layout with
 * its message and OK button text replaced. Pressing OK calls DownloadUtils.checkAppStatus with the
 * activity; the handler does not dismiss the dialog itself.
 */
package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.utils.DownloadUtils;

public class UpdateRequiredDialog extends DialogFragment {

    @BindView(R.id.btn_ok)
    Button btnOk;
    @BindView(R.id.message)
    TextView message;

    public static UpdateRequiredDialog newInstance() {
        UpdateRequiredDialog dialogFragment = new UpdateRequiredDialog();
        // Cancel is turned off and only btn_ok has a click handler, so back presses and outside
        // taps do not close this dialog.
        dialogFragment.setCancelable(false);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog, null);
        ButterKnife.bind(this, view);
        message.setText(R.string.dlg_message_update_required);
        btnOk.setText(R.string.btn_update);
        // The OK button is made visible here, so the dialog does not depend on the layout's
        // default visibility for it.
        btnOk.setVisibility(View.VISIBLE);

        builder.setView(view)
                .setTitle(R.string.dlg_title_update_required);
        return builder.create();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        DownloadUtils.checkAppStatus(getActivity());
    }
}
