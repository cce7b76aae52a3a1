/*
 * Shows the tabs chosen for merging as a single-choice list, with OK disabled until a row is
 * tapped. A tap records chosenTab, sets the checked flag only on that tab and redraws the rows. OK
 * then passes the other tabs and the chosen one to the host through MergeTabsDialogListener and
 * closes. The tab list comes from the fragment arguments in onCreate, which runs before
 * onCreateDialog builds the list.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.DisplayTabAdapter;
import com.garbevia.bestring.models.DisplayTab;

import java.util.ArrayList;

/**
 * Lists the tabs selected for merging and lets the user pick the one the others are merged into.
 * The host activity must implement MergeTabsDialogListener.
 */
public class MergeTabsDialog extends DialogFragment {

    /**
     * Key for the parcelable tab list in the arguments bundle; newInstance writes it and onCreate
     * reads it back.
     */
    private static final String ARG_TABS = "tabs";

    private MergeTabsDialogListener mListener;
    private ArrayList<DisplayTab> tabs;
    /**
     * Null until a row is tapped, which is why OK starts disabled.
     */
    private DisplayTab chosenTab;

    public interface MergeTabsDialogListener {
        /**
         * oldTabs holds every listed tab except chosenTab.
         */
        void onMergeTabsPositiveClick(ArrayList<DisplayTab> oldTabs, DisplayTab chosenTab);
    }

    public static MergeTabsDialog newInstance(ArrayList<DisplayTab> displayTabs) {
        MergeTabsDialog dialog = new MergeTabsDialog();
        dialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_TABS, displayTabs);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here rather than in onCreateDialog, so the list exists before the adapter is built
        // from it.
        tabs = getArguments().getParcelableArrayList(ARG_TABS);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_merge_tabs, null);
        ListView tabsList = view.findViewById(R.id.tabs_list);
        Button btnOk = view.findViewById(R.id.btn_ok);

        DisplayTabAdapter adapter = new DisplayTabAdapter(getActivity(), R.layout.item_tabs_home, tabs);
        tabsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        tabsList.setAdapter(adapter);
        // The adapter colours a row by the tab's checked flag, so only the chosen copy is checked.
        tabsList.setOnItemClickListener((parent, v, position, id) -> {
            // Identity (==) is used below, so only this exact object ends up checked even if two
            // tabs compare equal.
            chosenTab = tabs.get(position);
            for (DisplayTab tab : tabs) {
                tab.setChecked(tab == chosenTab);
            }
            adapter.notifyDataSetChanged();
            btnOk.setEnabled(true);
        });

        btnOk.setEnabled(false);
        btnOk.setOnClickListener(v -> {
            // A new list is used so that removing the chosen tab leaves the adapter's list
            // untouched; for three tabs with B chosen, oldTabs is [A, C].
            ArrayList<DisplayTab> oldTabs = new ArrayList<>(tabs);
            oldTabs.remove(chosenTab);
            mListener.onMergeTabsPositiveClick(oldTabs, chosenTab);
            dismiss();
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_title_merge_tabs)
                .setView(view);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement the listener throws ClassCastException here, as soon
        // as the dialog is attached.
        mListener = (MergeTabsDialogListener) activity;
    }
}
