/*
 * Shows tab products as checkbox rows. The text is each item's toString, and the checked state
 * mirrors isChecked. There is no holder, so the checkbox is looked up by id on every call.
 * Toggling a box is not written back to the item here.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.TabProduct;

import java.util.List;

public class TabProductCheckableAdapter extends ArrayAdapter<TabProduct> {

    public TabProductCheckableAdapter(Context context, List<TabProduct> objects) {
        super(context,  R.layout.item_select_print_product, objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is offered.
        if(convertView==null) {
            LayoutInflater inflater =LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_select_print_product, null, false);
        }

        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
        TabProduct item = getItem(position);
        // For a null item the row keeps the text and checked state from whatever it showed before.
        if (item != null) {
            checkBox.setText(item.toString());
            checkBox.setChecked(item.isChecked());
        }

        return convertView;
    }
}
