/*
 * Shows FlattenCategory entries as clickable text rows in a RecyclerView and keeps one row
 * highlighted as the selected page. A tap moves the highlight by refreshing the old and new rows,
 * then reports the tapped category to the OnPageSelectedListener. setSelectedIndex lets outside
 * code move the highlight without a callback. The adapter keeps the caller's list by reference, so
 * changes to that list need the usual notify calls to show.
 */
package com.garbevia.bestring.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garbevia.bestring.R;
import com.garbevia.bestring.listeners.OnPageSelectedListener;
import com.garbevia.bestring.models.FlattenCategory;

import java.util.ArrayList;

public class FlattenCategoryAdapter extends RecyclerView.Adapter<FlattenCategoryAdapter.ViewHolder> {
    private final ArrayList<FlattenCategory> localDataSet;
    private final OnPageSelectedListener listener;
    /**
     * Position of the highlighted row. It starts at 0, so the first row is activated before any
     * tap; with an empty list it matches no row.
     */
    private       int                      selectedIndex;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        public ViewHolder(View view) {
            super(view);
            // The root of item_category_page must itself be a TextView, or this cast throws
            // ClassCastException.
            textView = (TextView) view;
        }

        public TextView getTextView() {
            return textView;
        }
    }

    public FlattenCategoryAdapter(ArrayList<FlattenCategory> dataSet, OnPageSelectedListener listener) {
        localDataSet  = dataSet;
        this.listener = listener;
        selectedIndex = 0;
    }

    @Override
    public FlattenCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_category_page, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        FlattenCategory category = localDataSet.get(position);
        // The activated state is set on every bind, because a recycled holder still carries the
        // state of the row it showed before.
        viewHolder.getTextView().setActivated(selectedIndex == position);
        viewHolder.getTextView().setText(category.toString());
        viewHolder.getTextView().setOnClickListener(view -> {
            int old       = selectedIndex;
            selectedIndex = position;
            // Both rows are rebound so the old one loses its highlight and the new one gains it.
            // For example, moving from 2 to 5 rebinds rows 2 and 5; tapping the already selected
            // row rebinds it twice.
            notifyItemChanged(old);
            notifyItemChanged(selectedIndex);
            listener.onPageSelected(category);
        });
    }

    @Override
    public int getItemCount() {
        return localDataSet.size();
    }

    /**
     * Only stores the index and sends no notify call, so callers must notify the adapter for the
     * highlight to change at once.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
