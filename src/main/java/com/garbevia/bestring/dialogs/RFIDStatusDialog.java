/*
 * Pops up a small window at the top right, below the toolbar and without dimming the screen behind
 * it, showing whether the RFID reader reports a connection. Its reboot button restarts the reader
 * through FCSDeviceManager, telling it whether the current screen belongs to a cashless flow, and
 * then closes the popup.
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
import com.garbevia.bestring.activities.CashlessTagLookupActivity;
import com.garbevia.bestring.activities.PastOrdersActivity;
import com.garbevia.bestring.activities.ShoppingCartActivity;
import com.garbevia.bestring.activities.cashless.CashlessSearchActivity;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.RFIDPeripheral;

public class RFIDStatusDialog extends DialogFragment {

    @BindView(R.id.status)
    TextView statusView;

    public static RFIDStatusDialog newInstance() {
        RFIDStatusDialog instance = new RFIDStatusDialog();
        // Because it is cancelable, a Back press or an outside touch closes it.
        instance.setCancelable(true);

        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View backgroundView = inflater.inflate(R.layout.dialog_rfid_status, null);
        ButterKnife.bind(this, backgroundView);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme);
        builder.setView(backgroundView);

        AlertDialog dialog = builder.create();

        Window view = dialog.getWindow();

        // With no window, the dialog keeps its default placement.
        if (view != null) {
            WindowManager.LayoutParams layoutParams = view.getAttributes();
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            // Clears the dim flag so the screen behind stays fully visible.
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            // Offsets the window by the toolbar height so it sits below the toolbar.
            layoutParams.y = (int) getResources().getDimension(R.dimen.toolbar_height);
            view.setAttributes(layoutParams);
        }

        // The connection state is read once, when the dialog is created, and is not refreshed
        // while it stays open.
        statusView.setText(getString(R.string.label_value_connected, String.valueOf(RFIDPeripheral.isConnected())));

        return dialog;
    }

    @OnClick(R.id.btn_reboot)
    void onRebootClick() {
        // The shopping cart screen counts as cashless only when the menu's tender types enable
        // cashless; the tag lookup, cashless search and past orders screens always count.
        boolean isCashlessFlow = (getActivity() instanceof ShoppingCartActivity && ShoppingCart.getInstance().getMenu().getTenderTypes().isCashlessEnabled())
                || getActivity() instanceof CashlessTagLookupActivity
                || getActivity() instanceof CashlessSearchActivity
                || getActivity() instanceof PastOrdersActivity;
        FCSDeviceManager.getRFIDReader().reboot(isCashlessFlow);
        dismiss();
    }
}
