/*
 * Shows a non-cancelable calendar in range-selection mode and reports the chosen dates, sorted, to
 * the host activity. The host must implement DatePickerDialogListener because onAttach casts it.
 * onCreateDialog binds the calendar, limits it to the span from one month ago to tomorrow, and
 * preselects today. The only bound button is OK.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DatePickerDialog extends DialogFragment {

    @BindView(R.id.calendar)
    CalendarPickerView calendarView;

    private DatePickerDialogListener mListener;

    public static DatePickerDialog newInstance() {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.setCancelable(false);
        return dialog;
    }

    public interface DatePickerDialogListener {
        void onDatePickerPositiveClick(List<Date> selectedDates);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View entryView = inflater.inflate(R.layout.dialog_date_picker, null);
        ButterKnife.bind(this, entryView);

        Calendar oneMonthAgo = Calendar.getInstance();
        // The lower bound is the current time moved back one calendar month.
        oneMonthAgo.add(Calendar.MONTH, -1);

        Calendar tomorrow = Calendar.getInstance();
        // The upper bound is the current time moved forward one day.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        Date today = new Date();
        calendarView.init(oneMonthAgo.getTime(), tomorrow.getTime())
               .withSelectedDate(today).inMode(CalendarPickerView.SelectionMode.RANGE);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(entryView)
                     .setTitle(R.string.text_date_picker);

        return dialogBuilder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (DatePickerDialogListener) activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        List<Date> dates = calendarView.getSelectedDates();
        // The list is sorted ascending in place, so the first element is the start of the range
        // and the last is its end.
        Collections.sort(dates);
        // The listener is called before dismiss, the reverse of the order used in the credit card
        // dialog.
        mListener.onDatePickerPositiveClick(dates);
        dismiss();
    }
}
