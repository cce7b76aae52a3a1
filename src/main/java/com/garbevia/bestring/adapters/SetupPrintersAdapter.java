/*
 * Lists the configured printers, with each row showing the printer type, its details and a delete
 * button. getView reuses convertView when one is given and keeps the ViewHolder in the row's tag.
 * Delete taps are reported to the RemovePrinterListener by position, and removing the printer is
 * left to that listener.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.Printer;

import java.util.List;

public class SetupPrintersAdapter extends ArrayAdapter<Printer> {

    /**
     * Layout for every row, used both by the superclass and when inflating a row here.
     */
    private int resourceId;
    private RemovePrinterListener mListener;

    public SetupPrintersAdapter(Context context, int resourceId, List<Printer> printers, RemovePrinterListener listener) {
        super(context, resourceId, printers);
        this.resourceId = resourceId;
        mListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A row is inflated and bound only when none is recycled, so by the time of the cast below
        // the tag holds a ViewHolder.
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(resourceId, null, false);
            ViewHolder holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        Printer printer = getItem(position);
        if (printer != null) {
            holder.type.setText(printer.getType().getStringResourceId());
            holder.details.setText(printer.getDisplayDetails(getContext()));
            // The listener is replaced on every bind, so a recycled row reports the position it
            // currently shows, not the one it was created for.
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onRemovePrinterClick(position);
                }
            });
        }

        return rowView;
    }

    class ViewHolder {

        @BindView(R.id.type)
        TextView type;

        @BindView(R.id.details)
        TextView details;

        @BindView(R.id.btn_delete)
        ImageButton btnDelete;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public interface RemovePrinterListener {

        /**
         * Called with the adapter position of the row whose delete button was tapped.
         */
        void onRemovePrinterClick(int position);
    }
}
