/*
 * Feeds a list of Attribute objects to an AdapterView, with one inflated button row per attribute
 * showing its name. Rows are recycled through a ViewHolder kept in the view's tag. Tapping a row's
 * layout passes that attribute to the OnItemAttributeSelectedListener. Item ids come from each
 * attribute's own id.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.listeners.OnItemAttributeSelectedListener;
import com.garbevia.bestring.models.Attribute;

import java.util.List;

public class ItemAttributesAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, not copied, so edits made elsewhere show only after notifyDataSetChanged.
     */
    private List<Attribute> mAttributes;
    private final OnItemAttributeSelectedListener mListener;


    public ItemAttributesAdapter(Context context, List<Attribute> attributes, OnItemAttributeSelectedListener listener) {
        this.mContext = context;
        this.mAttributes = attributes;
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return mAttributes.size();
    }

    @Override
    public Object getItem(int position) {
        return mAttributes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the attribute's own id rather than its position in the list.
        return mAttributes.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Attribute attributeToAdd = (Attribute) getItem(position);

        // Only a fresh view is inflated and given a holder. A recycled view already carries its
        // holder in the tag, which avoids repeated view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attribute_button, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.productName.setText(attributeToAdd.getName());
        // A new listener is set on every call, so a recycled row reports the attribute it now
        // shows, not the one it was first built for.
        holder.productLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemAttributeSelected(attributeToAdd);
            }
        });

        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.product_layout)
        LinearLayout productLayout;
        @BindView(R.id.product_name)
        TextView productName;

        /**
         * ButterKnife.bind fills the annotated fields from view, so both ids must exist in the row
         * layout or binding throws.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
