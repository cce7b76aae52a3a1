/*
 * Opens the past-orders screen, first showing a manager-code dialog built with the current menu's
 * code when that menu requires it. Both paths set the ACS lights to stay on and start
 * PastOrdersActivity for a result, using the caller's request code.
 */
package com.garbevia.bestring.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;

import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.PastOrdersActivity;
import com.garbevia.bestring.dialogs.AdminCodeEntryDialog;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.tools.devices.FCSDeviceManager;

public class SecurityUtils {

  public static void openPastOrdersScreen(final Activity activity, final int requestCodePastOrders) {
    if (ShoppingCart.getInstance().getMenu().isPastOrdersManagerCodeRequired()) {
      AdminCodeEntryDialog
              .newInstance(ShoppingCart.getInstance().getMenu().getManagerCode(), R.string.dlg_title_manager_code, activity.getString(R.string.manager_code), new AdminCodeEntryDialog.AdminCodeEntryDialogListener() {
                @Override
                public void onAdminCodeEntered(DialogFragment dialog) {
                  Intent intent = new Intent(activity, PastOrdersActivity.class);
                  FCSDeviceManager.setKeepACSLightsOn(true);
                  activity.startActivityForResult(intent, requestCodePastOrders);
                }
              })
              .show(activity.getFragmentManager(), "AdminCodeEntryDialog");
    } else {
      // Same steps as the dialog callback, so a change to one path must be made in the other too.
      Intent intent = new Intent(activity, PastOrdersActivity.class);
      FCSDeviceManager.setKeepACSLightsOn(true);
      activity.startActivityForResult(intent, requestCodePastOrders);
    }
  }
}
