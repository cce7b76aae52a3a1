/*
 * Shows a prefixed asset ID for the user to confirm before it is accepted. newInstance puts the
 * prefix and ID in the fragment arguments, onCreate reads them back so they survive re-creation,
 * and onCreateDialog shows them joined together. OK passes the same joined string to the host
 * activity through VerifyAssetIdDialogListener. Cancel instead opens EnterAssetIdDialog with only
 * the prefix, so the ID can be typed in.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

public class VerifyAssetIdDialog extends DialogFragment {

    private static final String ARG_ASSET_ID_PREFIX = "asset_id_prefix";
    private static final String ARG_ASSET_ID = "asset_id";

    @BindView(R.id.asset_id)
    TextView assetIdView;

    private String assetIdPrefix;
    private String assetId;

    private VerifyAssetIdDialogListener mListener;

    public static VerifyAssetIdDialog newInstance(String assetIdPrefix, String assetId) {
        VerifyAssetIdDialog f = new VerifyAssetIdDialog();
        // Not cancelable, so back or an outside tap cannot close it; the user has to press one of
        // the two buttons.
        f.setCancelable(false);
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_ID_PREFIX, assetIdPrefix);
        args.putString(ARG_ASSET_ID, assetId);
        f.setArguments(args);
        return f;
    }

    public VerifyAssetIdDialog() {
    }

    /**
     * The host activity implements this and receives prefix plus ID as one string, e.g. prefix
     * "AB" and ID "123" arrive as "AB123".
     */
    public interface VerifyAssetIdDialogListener {
        void onManualAssetIdVerified(String assetId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assetIdPrefix = getArguments().getString(ARG_ASSET_ID_PREFIX);
        assetId = getArguments().getString(ARG_ASSET_ID);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_verify_asset_id, null);
        ButterKnife.bind(this, v);

        assetIdView.setText(assetIdPrefix + assetId);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_title_asset_id)
                .setView(v);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity that does not implement the listener fails on this cast, so
        // implementing it is a precondition for showing the dialog.
        mListener = (VerifyAssetIdDialogListener) activity;
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        EnterAssetIdDialog dialog = EnterAssetIdDialog.newInstance(assetIdPrefix);
        // The entry dialog goes on the activity's fragment manager and is shown before this dialog
        // is dismissed on the next line.
        dialog.show(getActivity().getFragmentManager(), "EnterAssetIdDialog");
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        mListener.onManualAssetIdVerified(assetIdPrefix + assetId);
        dismiss();
    }
}
