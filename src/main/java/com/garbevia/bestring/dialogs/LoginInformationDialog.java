/*
 * Builds a popup pinned to the top-left corner under the toolbar, showing company, location group,
 * location, menu, user, asset id and app version. Most values are read from the app's private
 * shared preferences; the location name is looked up through LocationDao by the saved id, and the
 * menu comes from the ShoppingCart singleton. Every row goes through setValue, which supplies the
 * fallback text. Values are read only when the dialog is built.
 */
package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garbevia.bestring.BuildConfig;
import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.LocationDao;
import com.garbevia.bestring.models.Location;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.ShoppingCart;

/**
 * Popup under the app icon for portrait builds, whose toolbar has no room for who and where the
 * tablet is logged in. Values not chosen yet show as N/A.
 */
public class LoginInformationDialog extends DialogFragment {

    private static final String NOT_AVAILABLE = "N/A";

    public static LoginInformationDialog newInstance() {
        LoginInformationDialog dialog = new LoginInformationDialog();
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_login_information, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme);
        builder.setView(view);
        AlertDialog dialog = builder.create();

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Mirrors HeartbeatInfoDialog but uses left gravity, with the same toolbar-height
            // offset and no dimming behind.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            layoutParams.y = (int) getResources().getDimension(R.dimen.toolbar_height);
            window.setAttributes(layoutParams);
        }

        // The file name and keys must match the ones other code writes, or every row falls back to
        // N/A.
        SharedPreferences prefs = getActivity().getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        Location location = new Location();
        // With no saved location, the id defaults to 0 and the lookup is given that id; a null
        // result shows N/A.
        location.setId(prefs.getLong("com.garbevia.bestring.pref.LOCATION_ID", 0));
        // Only the id is set on the example object, so the DAO lookup is effectively by id.
        Location theLocation = new LocationDao(getActivity()).findOneByExample(location);
        // The menu is null until one has been loaded into the cart, and the row then shows N/A.
        Menu menu = ShoppingCart.getInstance().getMenu();

        setValue(view, R.id.company_name, R.string.label_value_company,
                prefs.getString("com.garbevia.bestring.pref.COMPANY_NAME", null));
        setValue(view, R.id.location_group_name, R.string.label_value_location_group,
                prefs.getString("com.garbevia.bestring.pref.LOCATION_GROUP_NAME", null));
        setValue(view, R.id.location_name, R.string.label_value_location,
                theLocation != null ? theLocation.getName() : null);
        setValue(view, R.id.menu_name, R.string.label_value_menu, menu != null ? menu.getName() : null);
        setValue(view, R.id.user_name, R.string.label_value_user,
                prefs.getString("com.garbevia.bestring.pref.USER_NAME", null));
        setValue(view, R.id.asset_id, R.string.label_value_asset_id,
                prefs.getString("com.garbevia.bestring.pref.ASSET_ID", null));
        // The version comes from the build configuration, so this row never uses the fallback.
        setValue(view, R.id.app_version, R.string.label_value_app_version, BuildConfig.VERSION_NAME);

        return dialog;
    }

    /**
     * labelId must be a format string taking one argument; value fills it, and null is replaced by
     * N/A.
     */
    private void setValue(View view, int viewId, int labelId, String value) {
        ((TextView) view.findViewById(viewId)).setText(getString(labelId, value != null ? value : NOT_AVAILABLE));
    }
}
