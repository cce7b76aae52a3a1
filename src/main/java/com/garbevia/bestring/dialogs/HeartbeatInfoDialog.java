/*
 * Shows a small read-only popup pinned to the top-right corner, just below the toolbar, with the
 * internet flag, three server statuses and the Wi-Fi SSID and channel. All values come from static
 * getters on BaseActivity, so the dialog holds no state of its own. To show fresher values,
 * dismiss it and build it again.
 */
package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.enums.ServerStatus;

/**
 * Popup under the Wi-Fi icon listing the connection and server states the heartbeat last found.
 * Values are read once, when the dialog is built.
 */
public class HeartbeatInfoDialog extends DialogFragment {

    /**
     * Cancelable, so a tap outside or the back key closes it; no listener is needed because
     * nothing is reported back.
     */
    public static HeartbeatInfoDialog newInstance() {
        HeartbeatInfoDialog dialog = new HeartbeatInfoDialog();
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_heartbeat_info, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme);
        builder.setView(view);
        AlertDialog dialog = builder.create();

        // Window placement is skipped when no window is returned, and the dialog then keeps its
        // default centred position.
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Top and right gravity, together with a y offset of one toolbar height, puts the
            // popup at the right edge directly under the toolbar instead of over it.
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            // Clearing the dim flag leaves the screen behind at full brightness, so the popup
            // reads as a dropdown rather than a modal.
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            layoutParams.y = (int) getResources().getDimension(R.dimen.toolbar_height);
            window.setAttributes(layoutParams);
        }

        ((TextView) view.findViewById(R.id.internet_status)).setText(getString(R.string.label_value_internet,
                String.valueOf(BaseActivity.isInternetConnected())));
        ((TextView) view.findViewById(R.id.order_handler_status)).setText(getString(R.string.label_value_order_handler,
                statusText(BaseActivity.getOrderHandlerStatus())));
        ((TextView) view.findViewById(R.id.pos_services_status)).setText(getString(R.string.label_value_pos_services,
                statusText(BaseActivity.getPosServicesStatus())));
        ((TextView) view.findViewById(R.id.cashless_status)).setText(getString(R.string.label_value_cashless_server,
                statusText(BaseActivity.getCashlessServerStatus())));
        ((TextView) view.findViewById(R.id.wifi_ssid)).setText(getString(R.string.label_value_wifi_ssid,
                BaseActivity.getWifiSSID() != null ? BaseActivity.getWifiSSID() : "N/A"));
        ((TextView) view.findViewById(R.id.wifi_channel)).setText(getString(R.string.label_value_wifi_channel,
                BaseActivity.getWifiChannel() != null ? String.valueOf(BaseActivity.getWifiChannel()) : "N/A"));

        // The text views are filled before return, so they already hold their values when the
        // dialog first appears; the internet flag shows as the raw text true or false.
        return dialog;
    }

    /**
     * A server not heard from yet, or not answering, has no status.
     */
    private String statusText(ServerStatus status) {
        // The enum constant's name is shown as written, not a localized string; a null status
        // becomes the no-response text.
        return status != null ? status.name() : getString(R.string.text_no_response);
    }
}
