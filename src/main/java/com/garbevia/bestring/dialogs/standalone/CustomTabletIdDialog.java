/*
 * Lets the user view and replace a custom tablet id kept in the app's private shared preferences.
 * onCreateDialog prefills the field from the saved value. OK trims and saves the new id, resets
 * the daily counter if the stored counter date is not today, hides the keyboard and tells the
 * hosting activity through the listener set in onAttach. Cancel only hides the keyboard and
 * closes, leaving the preferences untouched.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CustomTabletIdDialog extends DialogFragment {
    public interface CustomTabletIdDialogListener {
        void onCustomTabletIdEntered();
    }

    /**
     * Set from the hosting activity in onAttach; the cast throws ClassCastException unless that
     * activity implements CustomTabletIdDialogListener.
     */
    private CustomTabletIdDialogListener mListener;

    @BindView(R.id.custom_tablet_id)
    EditText customTabletIdInput;

    public static CustomTabletIdDialog newInstance() {
        CustomTabletIdDialog customTabletIdDialog = new CustomTabletIdDialog();
        // Not cancelable, so the dialog closes only through OK or Cancel.
        customTabletIdDialog.setCancelable(false);
        return customTabletIdDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.dialog_standalone_tablet_custom_id, null);
        ButterKnife.bind(this, dialoglayout);

        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // Falls back to an empty string when no id is saved; the cursor is then placed after the
        // last character.
        String tabletCustomIdSetting = sharedPref.getString("com.garbevia.bestring.pref.TABLET_CUSTOM_ID", "");
        customTabletIdInput.setText(tabletCustomIdSetting);
        customTabletIdInput.setSelection(tabletCustomIdSetting.length());

        builder.setView(dialoglayout)
                .setTitle(R.string.dlg_title_custom_tablet_id);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (CustomTabletIdDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Compares the stored counter date with today's date, both formatted as month/day/year in
        // the default locale. If they differ, for example because the stored date is from an
        // earlier day or nothing is stored, today's date is written and the counter restarts at 1.
        // On the same day the counter is left as it is.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        String usnCounterDate = sharedPref.getString("com.garbevia.bestring.pref.USN__DATE", "");
        String currentDate = dateFormat.format(calendar.getTime());

        if (!usnCounterDate.equals(currentDate)) {
            editor.putString("com.garbevia.bestring.pref.USN__DATE", currentDate);
            editor.putInt("com.garbevia.bestring.pref.USN_COUNTER", 1);
        }

        // Saves the id with surrounding whitespace trimmed; apply() updates the preferences in
        // memory at once and writes them to disk in the background.
        editor.putString("com.garbevia.bestring.pref.TABLET_CUSTOM_ID", customTabletIdInput.getText().toString().trim());
        editor.apply();

        // The keyboard is hidden while the field's window token is still valid, before the
        // listener runs and the dialog is dismissed.
        hideSoftKeyboard(getActivity());

        mListener.onCustomTabletIdEntered();
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        hideSoftKeyboard(getActivity());
        dismiss();
    }

    private void hideSoftKeyboard(Context ctx) {
        InputMethodManager inputMgr = (InputMethodManager) ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (inputMgr != null)
            inputMgr.hideSoftInputFromWindow(customTabletIdInput.getWindowToken(), 0);
    }
}
