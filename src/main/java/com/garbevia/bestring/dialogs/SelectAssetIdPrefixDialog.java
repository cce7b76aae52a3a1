/*
 * Offers a set of buttons from which the user picks one asset ID prefix, then passes that prefix
 * to the next step of the asset ID flow. onCreateDialog inflates the layout and binds the button
 * fields. Each selection handler marks its own button selected and clears the others, stores the
 * button's string resource in assetIdPrefix and enables OK. OK opens EnterAssetIdDialog with the
 * prefix plus a hyphen, Back reopens LocateAssetIdDialog, and both then dismiss this dialog.
 */
package com.garbevia.bestring.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

public class SelectAssetIdPrefixDialog extends DialogFragment {

    /**
     * Written only by the selection handlers, each of which also enables OK at the same moment;
     * read by onOKClick.
     */
    private String assetIdPrefix;

    @BindView(R.id.btn_ok)
    Button btnOK;
    @BindView(R.id.btn_astro19)
    Button btnAstro19;
    @BindView(R.id.btn_astro20)
    Button btnAstro20;
    @BindView(R.id.btn_s6lite22)
    Button btnS6Lite22;
    @BindView(R.id.btn_s6lite23)
    Button btnS6Lite23;
    @BindView(R.id.btn_ymy5g)
    Button btnYMY5G;
    @BindView(R.id.btn_ymy17)
    Button btnYMY17;
    @BindView(R.id.btn_ymy10)
    Button btnYMY10;
    @BindView(R.id.btn_wsc22)
    Button btnWSC22;

    /**
     * Non-cancelable, so a back press or a touch outside does not close it; the user leaves
     * through OK or Back.
     */
    public static SelectAssetIdPrefixDialog newInstance() {
        SelectAssetIdPrefixDialog  frag = new SelectAssetIdPrefixDialog();
        frag.setCancelable(false);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.dialog_select_asset_id_prefix, null);
        // Binding must come before the version check below, because it fills the button fields
        // that the check and every click handler use; it also wires the @OnClick methods to their
        // buttons.
        ButterKnife.bind(this, contentView);

        // From API 28 (Android P) on, the three YMY buttons are set to GONE so their prefixes
        // cannot be picked; on older versions their visibility is whatever the layout gives them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            btnYMY5G.setVisibility(View.GONE);
            btnYMY17.setVisibility(View.GONE);
            btnYMY10.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_title_asset_id)
               .setView(contentView);// Inflate and set the layout for the dialog

        return builder.create();
    }

    /**
     * All eight selection handlers follow one pattern that acts like a radio group: the tapped
     * button is selected and the other seven are cleared, so at most one shows as selected. The
     * prefix is the text of the button's own string resource, and OK becomes usable as soon as a
     * prefix is stored.
     */
    @OnClick(R.id.btn_astro19)
    void onAstro19Click() {
        btnAstro19.setSelected(true);
        btnAstro20.setSelected(false);
        btnS6Lite22.setSelected(false);
        btnS6Lite23.setSelected(false);
        btnYMY5G.setSelected(false);
        btnYMY17.setSelected(false);
        btnYMY10.setSelected(false);
        btnWSC22.setSelected(false);

        assetIdPrefix = getString(R.string.btn_astro19);
        btnOK.setEnabled(true);
    }

    @OnClick(R.id.btn_astro20)
    void onAstro20Click() {
        btnAstro19.setSelected(false);
        btnAstro20.setSelected(true);
        btnS6Lite22.setSelected(false);
        btnS6Lite23.setSelected(false);
        btnYMY5G.setSelected(false);
        btnYMY17.setSelected(false);
        btnYMY10.setSelected(false);
        btnWSC22.setSelected(false);

        assetIdPrefix = getString(R.string.btn_astro20);
        btnOK.setEnabled(true);
    }

    @OnClick(R.id.btn_s6lite22)
    void onS6Lite22Click() {
        btnAstro19.setSelected(false);
        btnAstro20.setSelected(false);
        btnS6Lite22.setSelected(true);
        btnS6Lite23.setSelected(false);
        btnYMY5G.setSelected(false);
        btnYMY17.setSelected(false);
        btnYMY10.setSelected(false);
        btnWSC22.setSelected(false);

        assetIdPrefix = getString(R.string.btn_s6lite22);
        btnOK.setEnabled(true);
    }

    @OnClick(R.id.btn_s6lite23)
    void onS6Lite23Click() {
        btnAstro19.setSelected(false);
        btnAstro20.setSelected(false);
        btnS6Lite22.setSelected(false);
        btnS6Lite23.setSelected(true);
        btnYMY5G.setSelected(false);
        btnYMY17.setSelected(false);
        btnYMY10.setSelected(false);
        btnWSC22.setSelected(false);

        assetIdPrefix = getString(R.string.btn_s6lite23);
        btnOK.setEnabled(true);
    }

    @OnClick(R.id.btn_ymy5g)
    void onYMY5GClick() {
        btnAstro19.setSelected(false);
        btnAstro20.setSelected(false);
        btnS6Lite22.setSelected(false);
        btnS6Lite23.setSelected(false);
        btnYMY5G.setSelected(true);
        btnYMY17.setSelected(false);
        btnYMY10.setSelected(false);
        btnWSC22.setSelected(false);

        assetIdPrefix = getString(R.string.btn_ymy5g);
        btnOK.setEnabled(true);
    }

    @OnClick(R.id.btn_ymy17)
    void onYMY17lick() {
        btnAstro19.setSelected(false);
        btnAstro20.setSelected(false);
        btnS6Lite22.setSelected(false);
        btnS6Lite23.setSelected(false);
        btnYMY5G.setSelected(false);
        btnYMY17.setSelected(true);
        btnYMY10.setSelected(false);
        btnWSC22.setSelected(false);

        assetIdPrefix = getString(R.string.btn_ymy17);
        btnOK.setEnabled(true);
    }

    @OnClick(R.id.btn_ymy10)
    void onYMY10Click() {
        btnAstro19.setSelected(false);
        btnAstro20.setSelected(false);
        btnS6Lite22.setSelected(false);
        btnS6Lite23.setSelected(false);
        btnYMY5G.setSelected(false);
        btnYMY17.setSelected(false);
        btnYMY10.setSelected(true);
        btnWSC22.setSelected(false);

        assetIdPrefix = getString(R.string.btn_ymy10);
        btnOK.setEnabled(true);
    }

    @OnClick(R.id.btn_wsc22)
    void onWSC22Click() {
        btnAstro19.setSelected(false);
        btnAstro20.setSelected(false);
        btnS6Lite22.setSelected(false);
        btnS6Lite23.setSelected(false);
        btnYMY5G.setSelected(false);
        btnYMY17.setSelected(false);
        btnYMY10.setSelected(false);
        btnWSC22.setSelected(true);

        assetIdPrefix = getString(R.string.btn_wsc22);
        btnOK.setEnabled(true);
    }

    /**
     * The next dialog is shown through the activity's fragment manager, not this fragment's, so it
     * outlives this dialog, which is dismissed right after.
     */
    @OnClick(R.id.btn_back)
    void onBackClick() {
        LocateAssetIdDialog.newInstance().show(getActivity().getFragmentManager(), "LocateAssetIdDialog");
        dismiss();
    }

    /**
     * Appends a hyphen to the chosen prefix: a prefix P becomes the starting text "P-" for
     * EnterAssetIdDialog. This relies on a selection handler having set assetIdPrefix first.
     */
    @OnClick(R.id.btn_ok)
    void onOKClick() {
        EnterAssetIdDialog.newInstance(assetIdPrefix + "-").show(getActivity().getFragmentManager(), "EnterAssetIdDialog");
        dismiss();
    }

}
