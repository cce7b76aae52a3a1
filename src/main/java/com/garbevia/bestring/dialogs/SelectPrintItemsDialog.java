/*
 * Lets the user tick products of one Tab and sends the ticked ones to the hosting activity for
 * printing. The checked flag lives on each TabProduct returned by mTab.getTabProducts(). The row
 * click listener, Select all and Select none write it, the adapter displays it, and onOKClick
 * reads it to build the list passed to SelectPrintItemsListener.printItems. The host activity must
 * implement that interface.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.TabProductCheckableAdapter;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.models.Tab;
import com.garbevia.bestring.models.TabProduct;

import java.util.ArrayList;
import java.util.List;

public class SelectPrintItemsDialog extends DialogFragment {
    @BindView(R.id.product_list)
    ListView productsView;

    private SelectPrintItemsListener mListener;
    private Tab mTab;
    private TabProductCheckableAdapter adapter;

    /**
     * The tab is kept in a field rather than in the arguments, so a dialog rebuilt by the system
     * starts with mTab null; onCreate handles that case.
     */
    public static SelectPrintItemsDialog newInstance(Tab tab) {
        SelectPrintItemsDialog frag = new SelectPrintItemsDialog();
        frag.setCancelable(false);
        frag.mTab = tab;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system without its tab, it has nothing to show, so it closes.
        if (mTab == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_print_items, null);
        ButterKnife.bind(this, contentView);

        adapter = new TabProductCheckableAdapter(getActivity(), mTab.getTabProducts());
        productsView.setAdapter(adapter);
        // A row tap flips that product's flag and updates only that row's check box directly, so
        // the list is not redrawn the way notifyDataSetChanged would redraw it.
        productsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTab.getTabProducts().get(position).setChecked(!mTab.getTabProducts().get(position).isChecked());
                CheckBox checkBox = view.findViewById(R.id.check_box);
                checkBox.setChecked(mTab.getTabProducts().get(position).isChecked());
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dlg_title_tab, mTab.getName()))
               .setView(contentView);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host activity does not implement
        // SelectPrintItemsListener.
        mListener = (SelectPrintItemsListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // TabProduct objects are added to a ShoppingCartItem list, so TabProduct is a
        // ShoppingCartItem type; the list keeps the order of getTabProducts().
        List<ShoppingCartItem> items = new ArrayList<>();
        for (TabProduct item : mTab.getTabProducts()) {
            if (item.isChecked())
                items.add(item);
        }

        // If nothing is ticked, the dialog stays open and only shows a toast. Otherwise the
        // listener gets the tab and the list, and then the dialog closes.
        if (items.size() > 0) {
            mListener.printItems(mTab, items);
            dismiss();
        }
        else {
            Toast.makeText(getActivity(), R.string.toast_select_at_least_one_item, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
    }

    @OnClick(R.id.btn_select_all)
    void onSelectAllClick() {
        for (TabProduct item : mTab.getTabProducts()) {
            item.setChecked(true);
        }

        // The models change first, and then the adapter redraws each visible row's check box from
        // them.
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.btn_select_none)
    void onSelectNoneClick() {
        for (TabProduct item : mTab.getTabProducts()) {
            item.setChecked(false);
        }

        adapter.notifyDataSetChanged();
    }

    public interface SelectPrintItemsListener {
        public void printItems(Tab tab, List<ShoppingCartItem> items);
    }
}
