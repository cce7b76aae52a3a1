/*
 * Shows the card reader's connection state, serial number, firmware version, terminal setting
 * version and KSN in a small undimmed window at the top right, below the toolbar. It also offers
 * reboot and firmware-upgrade actions. Every value is read once from static EmvSwipeReader getters
 * while the dialog is built, so the text does not change while it stays open. Both buttons act on
 * the reader returned by FCSDeviceManager and then dismiss.
 */
package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;

public class WalkerStatusDialog extends DialogFragment {

    @BindView(R.id.status)
    TextView statusView;

    @BindView(R.id.serial_number)
    TextView serialNumberView;

    @BindView(R.id.firmware_version)
    TextView firmwareVersionView;

    @BindView(R.id.terminal_setting_version)
    TextView terminalSettingVersionView;

    @BindView(R.id.ksn)
    TextView emvKSNView;

    public static WalkerStatusDialog newInstance() {
        WalkerStatusDialog f = new WalkerStatusDialog();
        // Cancelable, so back or an outside tap closes it without acting on the reader.
        f.setCancelable(true);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_walker_status, null);
        ButterKnife.bind(this, v);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme);
        builder.setView(v);
        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowAttributes = window.getAttributes();
            // Pins the window to the top right corner; y then moves it down from the top edge.
            windowAttributes.gravity = Gravity.TOP | Gravity.RIGHT;
            // Clears only the dim flag and keeps the other window flags, so the screen behind
            // stays undimmed.
            windowAttributes.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // Moves the window down by the toolbar height so it sits below the toolbar and not
            // over it; getDimension gives pixels as a float, truncated here to int.
            windowAttributes.y = (int) getResources().getDimension(R.dimen.toolbar_height);
            window.setAttributes(windowAttributes);
        }

        // The boolean is shown as its string form, "true" or "false".
        statusView.setText(getString(R.string.label_value_connected, String.valueOf(EmvSwipeReader.isConnected())));
        // Each getter is called twice, once for the null check and once for the value; a null
        // shows the text_no_response string in its place.
        serialNumberView.setText(getString(R.string.label_value_serial_number, (EmvSwipeReader.getSerialNumber() != null ? EmvSwipeReader.getSerialNumber() : getString(R.string.text_no_response))));
        firmwareVersionView.setText(getString(R.string.label_value_firmware_version, (EmvSwipeReader.getFirmwareVersion() != null ? EmvSwipeReader.getFirmwareVersion() : getString(R.string.text_no_response))));
        terminalSettingVersionView.setText(getString(R.string.label_value_terminal_setting_version, (EmvSwipeReader.getTerminalSettingVersion() != null ? EmvSwipeReader.getTerminalSettingVersion() : getString(R.string.text_no_response))));
        emvKSNView.setText(getString(R.string.label_value_ksn, (EmvSwipeReader.getFirstFourKSN() != null ?  EmvSwipeReader.getFirstFourKSN() : getString(R.string.text_no_response))));

        return dialog;
    }

    @OnClick(R.id.btn_reboot)
    void onRebootClick() {
        // Disconnect runs before init, so the reader is disconnected and then initialised again,
        // in that order.
        FCSDeviceManager.getEmvSwipeReader().disconnect();
        FCSDeviceManager.getEmvSwipeReader().init();
        dismiss();
    }

    @OnClick(R.id.btn_upgrade)
    void onUpgradeClick() {
        FCSDeviceManager.getEmvSwipeReader().updateFirmware(getActivity(), null);
        dismiss();
    }
}
