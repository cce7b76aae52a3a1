/*
 * Shows the device's current date and time under an invalid-token title and gives two ways out:
 * open the system date settings, or continue to EnterTokenForAssetIdResetDialog. It is not
 * cancelable, so one of these buttons is the only way to close it.
 */
package com.garbevia.bestring.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WrongTokenDialog extends DialogFragment {

    @BindView(R.id.date_time)
    TextView dateTimeView;

    public static WrongTokenDialog newInstance() {
        WrongTokenDialog f = new WrongTokenDialog();
        f.setCancelable(false);
        return f;
    }

    public WrongTokenDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_wrong_token, null);
        ButterKnife.bind(this, v);

        // The pattern gives month/day/year and 24-hour time. The time is taken once, when the
        // dialog is built, and is not refreshed while it stays open.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        long time = calendar.getTimeInMillis();
        dateTimeView.setText(format.format(time));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_title_invalid_token)
                .setView(v);
        return builder.create();
    }

    @OnClick(R.id.btn_update_date_time)
    void onUpdateDateAndTimeClick() {
        // Started before dismiss, while the fragment is still attached, with request code 0.
        startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0 );
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        EnterTokenForAssetIdResetDialog dialog = EnterTokenForAssetIdResetDialog.newInstance();
        // Uses this fragment's manager and shows the next dialog before dismissing, while this one
        // is still attached.
        dialog.show(getFragmentManager(), "EnterTokenForAssetIdResetDialog");
        dismiss();
    }
}
