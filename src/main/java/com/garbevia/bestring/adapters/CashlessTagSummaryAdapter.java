/*
 * Shows cashless tag summaries as rows of four texts: tag id and number, card holder and last four
 * digits, patron name, and email. getView recycles rows through a ViewHolder kept in the view tag
 * and builds each display string from the summary's nullable parts, using "N/A" when a name is
 * wholly absent. Rows alternate between two background colors by position.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.cashlessapp.CashlessTagSummary;

import java.util.List;

public class CashlessTagSummaryAdapter extends ArrayAdapter<CashlessTagSummary> {

    class ViewHolder {
        @BindView(R.id.cashless_tag)
        TextView cashlessTagView;
        @BindView(R.id.credit_card)
        TextView creditCardView;
        @BindView(R.id.patron)
        TextView patronView;
        @BindView(R.id.email)
        TextView emailView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public CashlessTagSummaryAdapter(Context context, List<CashlessTagSummary> list) {
        // The same row layout id is passed here and inflated in getView, so both must stay in
        // step.
        super(context, R.layout.item_cashless_tag_summary, list);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_cashless_tag_summary, null, false);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        CashlessTagSummary cashlessTagSummary = getItem(position);

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // A null summary skips every text update, so only the background below is set for that
        // row.
        if (cashlessTagSummary != null) {
            // The uid always leads, and the human-readable number is appended after " / " only
            // when present: uid "04A1" with number "1001" gives "04A1 / 1001".
            String cashlessTextString = cashlessTagSummary.getUid();
            if (cashlessTagSummary.getHumanReadableNumber() != null) {
                cashlessTextString = cashlessTextString + " / " + cashlessTagSummary.getHumanReadableNumber();
            }
            holder.cashlessTagView.setText(cashlessTextString);

            // The name uses both parts when both exist, else whichever one exists, else "N/A". The
            // last four digits are appended even to "N/A", so no names with last four 1234 gives
            // "N/A / 1234".
            String ccFullName = "N/A";
            if (cashlessTagSummary.getCcFirstName() != null && cashlessTagSummary.getCcLastName() != null) {
                ccFullName = cashlessTagSummary.getCcFirstName() + " " + cashlessTagSummary.getCcLastName();
            } else if (cashlessTagSummary.getCcFirstName() != null) {
                ccFullName = cashlessTagSummary.getCcFirstName();
            } else if (cashlessTagSummary.getCcLastName() != null) {
                ccFullName = cashlessTagSummary.getCcLastName();
            }
            if (cashlessTagSummary.getCcLastFour() != null) {
                ccFullName = ccFullName + " / " + cashlessTagSummary.getCcLastFour();
            }
            holder.creditCardView.setText(ccFullName);

            // Same name rule as the card holder, but with no suffix.
            String patronFullName = "N/A";
            if (cashlessTagSummary.getPatronFirstName() != null && cashlessTagSummary.getPatronLastName() != null) {
                patronFullName = cashlessTagSummary.getPatronFirstName() + " " + cashlessTagSummary.getPatronLastName();
            } else if (cashlessTagSummary.getPatronFirstName() != null) {
                patronFullName = cashlessTagSummary.getPatronFirstName();
            } else if (cashlessTagSummary.getPatronLastName() != null) {
                patronFullName = cashlessTagSummary.getPatronLastName();
            }
            holder.patronView.setText(patronFullName);

            holder.emailView.setText(cashlessTagSummary.getEmail());
        }

        // Odd positions get the light color and even positions the dark one, so position 0 is dark
        // and 1 is light. The color is set on every call so a recycled row loses the stripe of its
        // old position.
        if (position % 2 == 1) {
            convertView.setBackgroundResource(R.color.list_view_item_background_light);
        } else {
            convertView.setBackgroundResource(R.color.list_view_item_background_dark);
        }

        return convertView;
    }

}
