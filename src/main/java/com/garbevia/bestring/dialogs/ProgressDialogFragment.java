/*
 * Shows a non-cancelable progress dialog built by DialogHelper. It displays the message passed to
 * newInstance, or the please-wait title string when that message is null.
 */
package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.garbevia.bestring.R;
import com.garbevia.bestring.utils.DialogHelper;

public class ProgressDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment instance = new ProgressDialogFragment();
        // Because it is not cancelable, the dialog stays until code dismisses it.
        instance.setCancelable(false);

        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String message = getArguments().getString(ARG_MESSAGE);

        if (message == null) {
            message = getString(R.string.dialog_please_wait_title);
        }

        return DialogHelper.getProgressDialog(getActivity(), message);
    }
}
