/*
 * Lists Modifier objects as check boxes and writes each toggle straight back into the matching
 * Modifier through setChecked, so the list itself records the user's choices. Row views are reused
 * through a ViewHolder kept in the tag.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.Modifier;

import java.util.ArrayList;

public class ModifierAdapter extends ArrayAdapter<Modifier> {
    private ArrayList<Modifier> mModifiers;

    public ModifierAdapter(Context context, ArrayList<Modifier> modifiers) {
        super(context, R.layout.item_modifier, modifiers);
        mModifiers = modifiers;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the layout params declared on the row root are not
            // applied.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_modifier, null, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        final Modifier item = mModifiers.get(position);

        // A null entry leaves the row untouched, so a reused view keeps the text and state of the
        // modifier it showed before.
        if (item != null) {
            holder.checkBox.setText(item.toString());
            // The listener is replaced before setChecked runs. setChecked fires the listener,
            // which then only writes back the value this item already has. In the reverse order,
            // the old listener from a recycled row would write this item's state into the
            // previously shown modifier.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setChecked(isChecked);
                }
            });
            holder.checkBox.setChecked(item.isChecked());
        }
        return convertView;
    }


    class ViewHolder {
        @BindView(R.id.check_box)
        CheckBox checkBox;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
