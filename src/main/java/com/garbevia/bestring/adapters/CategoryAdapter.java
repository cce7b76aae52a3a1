/*
 * Shows a list of categories: each row holds the category name and, when the category has more
 * than one page, back and next buttons around the current page name. getView reuses rows through a
 * ViewHolder kept in the row tag and activates the row whose position equals selectedIndex. It
 * also wires click handlers that move the category's selected page index and report the category
 * to the OnPageSelectedListener. selectedIndex is shared by all rows and any click sets it, but
 * the adapter itself triggers no refresh, so the highlight moves only on the next redraw.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.listeners.OnPageSelectedListener;
import com.garbevia.bestring.models.Category;

import java.util.List;

public class CategoryAdapter extends ArrayAdapter<Category> {
    private final OnPageSelectedListener listener;
    private final int resourceId;

    /**
     * Position of the highlighted row; it starts at 0, so the first row is activated until a click
     * or setSelectedIndex changes it.
     */
    private int selectedIndex;

    public CategoryAdapter(Context context, int resource, List<Category> categories, OnPageSelectedListener listener) {
        super(context, resource, categories);
        this.resourceId = resource;
        this.listener = listener;
        selectedIndex = 0;
    }

    /**
     * Only stores the index; the caller must redraw the list for the highlight to move.
     */
    public void setSelectedIndex(int _selectedIndex){
        selectedIndex = _selectedIndex;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is supplied; the holder travels in the tag,
        // so a recycled row skips the id lookups.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(resourceId, null, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        final Category category = getItem(position);
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.categoryName.setText(category.getName());
        // activated is set on every bind because a recycled row may still carry the state of
        // another position.
        holder.mainLayout.setActivated(selectedIndex == position);
        // Paging controls appear only for at least two pages; with one or zero pages they are
        // hidden and the page label is cleared.
        if (category.getPages().size() > 1) {
            holder.btnPageBack.setVisibility(View.VISIBLE);
            holder.btnPageNext.setVisibility(View.VISIBLE);
            holder.pageName.setText(category.getPages().get(category.getSelectedPageIndex()).getName());
            // The buttons bracket the current page: with 3 pages, index 0 disables back, index 2
            // (2+1==3) disables next, and index 1 enables both.
            if (category.getSelectedPageIndex() == 0) {
                holder.btnPageBack.setEnabled(false);
                holder.btnPageNext.setEnabled(true);
            }
            else if (category.getSelectedPageIndex() + 1 == category.getPages().size()) {
                holder.btnPageNext.setEnabled(false);
                holder.btnPageBack.setEnabled(true);
            }
            else {
                holder.btnPageBack.setEnabled(true);
                holder.btnPageNext.setEnabled(true);
            }

            // Listeners are replaced on every bind, so a recycled row acts on its current category
            // and position rather than an earlier one.
            holder.btnPageBack.setOnClickListener(view -> {
                selectedIndex = position;
                //activate next button
                holder.btnPageNext.setEnabled(true);
                // Back is enabled only above index 0, so the decrement stays in range; landing on
                // 0 disables back again.
                category.setSelectedPageIndex(category.getSelectedPageIndex() - 1);
                if (category.getSelectedPageIndex() == 0) {
                    //deactivate back button
                    holder.btnPageBack.setEnabled(false);
                }
                holder.pageName.setText(category.getPages().get(category.getSelectedPageIndex()).getName());
                listener.onPageSelected(category);
            });

            holder.btnPageNext.setOnClickListener(view -> {
                selectedIndex = position;
                holder.btnPageBack.setEnabled(true);
                // Next mirrors back: after the increment, reaching the last index (index + 1 ==
                // size) disables next, so the index never passes size - 1.
                category.setSelectedPageIndex(category.getSelectedPageIndex() + 1);
                if (category.getSelectedPageIndex() + 1 == category.getPages().size()) {
                    holder.btnPageNext.setEnabled(false);
                }
                holder.pageName.setText(category.getPages().get(category.getSelectedPageIndex()).getName());
                listener.onPageSelected(category);
            });
        } else {
            holder.btnPageBack.setVisibility(View.GONE);
            holder.btnPageNext.setVisibility(View.GONE);
            holder.pageName.setText("");
        }

        // Tapping the row body selects the category and reports it without changing its page.
        holder.btnCategory.setOnClickListener(view -> {
            selectedIndex = position;
            listener.onPageSelected(category);
        });

        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.main_layout)
        LinearLayout mainLayout;
        @BindView(R.id.btn_page_back)
        Button btnPageBack;
        @BindView(R.id.btn_category)
        LinearLayout btnCategory;
        @BindView(R.id.btn_page_next)
        Button btnPageNext;
        @BindView(R.id.category_name)
        TextView categoryName;
        @BindView(R.id.page_name)
        TextView pageName;

        public ViewHolder(View itemView) {
            ButterKnife.bind(this, itemView);
        }
    }
}
