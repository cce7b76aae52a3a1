/*
 * First of a chain of dialogs for typing in an asset id. OK opens SelectAssetIdPrefixDialog and
 * closes this one, while Cancel only closes it. The chain has no listener: each step starts the
 * next through the activity's fragment manager.
 */
package com.garbevia.bestring.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.garbevia.bestring.R;

/**
 * First step of the manual asset-id entry: tells the user where the asset-id label is found. Next
 * opens the prefix selection.
 */
public class LocateAssetIdDialog extends DialogFragment {

    public static LocateAssetIdDialog newInstance() {
        LocateAssetIdDialog f = new LocateAssetIdDialog();
        // Not cancelable, so only the two buttons in the layout can close it.
        f.setCancelable(false);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_locate_asset_id, null);

        v.findViewById(R.id.btn_ok).setOnClickListener(view -> {
            // The next dialog is shown through the activity's fragment manager before dismiss(),
            // so it does not depend on this fragment still being attached.
            SelectAssetIdPrefixDialog.newInstance().show(getActivity().getFragmentManager(), "SelectAssetIdPrefixDialog");
            dismiss();
        });
        v.findViewById(R.id.btn_cancel).setOnClickListener(view -> dismiss());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_title_asset_id)
                .setMessage(R.string.dlg_msg_locate_asset_id)
                .setView(v);
        return builder.create();
    }
}
