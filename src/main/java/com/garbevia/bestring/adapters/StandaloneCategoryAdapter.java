/*
 * Lists categories as rows and marks one of them as selected by activating its main layout.
 * selectedIndex starts at 0, so the first row shows as active. Tapping a row stores its position
 * and passes its category to the OnPageSelectedListener. Rows are reused through a ViewHolder kept
 * in the tag.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.listeners.OnPageSelectedListener;
import com.garbevia.bestring.models.Category;

import java.util.List;

public class StandaloneCategoryAdapter extends ArrayAdapter<Category> {
    private OnPageSelectedListener onPageSelectedListener;
    /**
     * Position of the activated row; only the click handler changes it after construction.
     */
    private int selectedIndex;

    public StandaloneCategoryAdapter(Context context, List<Category> objects, OnPageSelectedListener onPageSelectedListener) {
        super(context, R.layout.item_standalone_category, objects);
        this.onPageSelectedListener = onPageSelectedListener;
        selectedIndex = 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_standalone_category, null, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        final Category item = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.categoryName.setText(item.getName());
        // Activation is set to true or false on every bind because a recycled view may still carry
        // another row's state.
        if(selectedIndex == position) {
            //selected
            holder.mainLayout.setActivated(true);
        } else {
            //not selected
            holder.mainLayout.setActivated(false);
        }
        // The handler captures this bind's position and item. It changes no view itself, so the
        // highlight on screen follows the new index only when each row is bound again.
        holder.mainLayout.setOnClickListener(v -> {
            selectedIndex = position;
            onPageSelectedListener.onPageSelected(item);
        });
        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.main_layout)
        LinearLayout mainLayout;
        @BindView(R.id.category_name)
        TextView categoryName;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
