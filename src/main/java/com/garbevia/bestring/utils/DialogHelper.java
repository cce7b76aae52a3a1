package com.garbevia.bestring.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.LocationGroupListActivity;
import com.garbevia.bestring.enums.CreditCardValidationResult;
import com.garbevia.bestring.printutils.ProcessPrintingJobResult;

/**
 * Static builders for the app's alert and progress dialogs. Alerts built here cannot be dismissed
 * by back or outside touch, only by their buttons.
 */
public class DialogHelper {

    public static void showOKAlert(Context context, int messageResource, int titleResource) {
        showOKAlert(context, context.getString(messageResource), titleResource);
    }

    /**
     * Shows a simple alert Dialog with an Ok button at the right.
     *
     * @param context         this is a mandatory parameter for building the dialog.
     * @param message         message to be displayed in the dialog.
     * @param titleResourceId title for the dialog.
     */
    public static void showOKAlert(Context context, String message, int titleResourceId) {
        // The no-op listener makes showAlertDialog show the OK button. With null, the
        // non-cancelable dialog would have no way to close.
        showOKAlert(context, message, titleResourceId, (dialog, which) -> {

        });
    }

    /**
     * Builds its own dialog and always sets the title. The listener must be non-null, or the OK
     * click throws.
     */
    public static void showOKAlert(Context context, String message, String title,
                                   final OnClickListener listener) {
        final View view = LinearLayout.inflate(context, R.layout.alert_dialog, null);

        TextView tvMessage = (TextView) view.findViewById(R.id.message);
        tvMessage.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppDialogTheme);
        builder.setCancelable(false).setView(view);
        builder.setTitle(title);
        final AlertDialog dialog = builder.create();

        final Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setVisibility(View.VISIBLE);
        btnOk.setText(R.string.btn_ok);
        btnOk.setOnClickListener(v -> {
            // The listener runs before dismiss, so it sees the dialog still showing.
            listener.onClick(dialog, 0);
            dialog.dismiss();
        });
        dialog.show();
    }

    public static void showOKAlert(Context context, int messageResId, int titleResId,
                                   OnClickListener listener) {
        showOKAlert(context, context.getString(messageResId), titleResId, listener);
    }

    /**
     * Shows a simple Alert Dialog that has an OK button.
     */
    public static void showOKAlert(Context context, String message, int titleResId, OnClickListener listener) {
        // A null cancel listener leaves the Cancel button hidden, so only OK appears.
        showAlertDialog(context, message, titleResId, listener, R.string.btn_ok, null, 0);
    }

    public static void showOKCancelAlert(Context context, int messageResId, int titleResId,
                                         OnClickListener listener) {
        // The no-op cancel listener makes the Cancel button visible.
        showOKCancelAlert(context, messageResId, titleResId, listener,  (dialog, which) -> {

        });
    }

    public static void showOKCancelAlert(Context context, int messageResId, int titleResId,
                                         OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        showOKCancelAlert(context, context.getString(messageResId), titleResId, okListener, cancelListener);
    }

    public static void showOKCancelAlert(Context context, String message, int titleResId,
                                         OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        showAlertDialog(context, message, titleResId, okListener, R.string.btn_ok, cancelListener, R.string.btn_cancel);
    }

    public static void showRetryCancelAlert(Context context, String message, int titleResId,
                                            OnClickListener retryListener, OnClickListener cancelListener) {

        showAlertDialog(context, message, titleResId, retryListener, R.string.btn_retry, cancelListener, R.string.btn_cancel);
    }

    public static void showVolleyError(Context ctx, VolleyError error) {
        showVolleyError(ctx, R.string.dialog_error_title, error);
    }

    public static void showVolleyError(Context ctx, int titleResId, VolleyError error) {

        // The no-op listener makes the OK button visible.
        showVolleyError(ctx, titleResId, error, (dialog, which) -> {

        });
    }

    public static void showVolleyError(Context ctx, int titleResId, VolleyError error, DialogInterface.OnClickListener listener) {

        // The order matters. In Volley, NoConnectionError is a subclass of NetworkError, so it
        // must be tested first.
        int errorMessageResId = R.string.error_volley_error;

        if (error instanceof NoConnectionError) {
            errorMessageResId = R.string.msg_error_no_connection;
        } else if (error instanceof TimeoutError) {
            errorMessageResId = R.string.msg_error_timeout;
        } else if (error instanceof AuthFailureError) {
            errorMessageResId = R.string.msg_error_authentication;
        } else if (error instanceof ServerError) {
            errorMessageResId = R.string.msg_error_server;
        } else if (error instanceof NetworkError) {
            errorMessageResId = R.string.msg_error_network;
        } else if (error instanceof ParseError) {
            errorMessageResId = R.string.msg_error_parse;
        } else {
            // Also covers a null error, since instanceof is false for null.
            errorMessageResId = R.string.error_volley_error;
        }

        showOKAlert(ctx, errorMessageResId, titleResId, listener);
    }

    /**
     * Get a progress dialog that sets the size of the text.
     *
     * @param context this is a mandatory parameter for building the dialog.
     * @param message the message to be displayed in the progress dialog.
     * @return the ProgressDialog object, not yet shown.
     */
    public static ProgressDialog getProgressDialog(Context context, String message) {

        // The size is applied as a span over the whole message, because ProgressDialog takes the
        // text as a CharSequence.
        final int fontSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_text_size);
        final SpannableString ss1 = new SpannableString(message);
        ss1.setSpan(new AbsoluteSizeSpan(fontSize), 0, message.length(), 0);

        ProgressDialog progressDialog = new ProgressDialog(context, R.style.ProgressDialogTheme);
        progressDialog.setMessage(ss1);
        // Not cancelable, so the caller must dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);

        return progressDialog;
    }

    public static void updateProgressDialogMessage(Context context, ProgressDialog progressDialog, String message) {
        // Same sizing as getProgressDialog, so updated text keeps the same size.
        final int fontSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_text_size);
        final SpannableString ss1 = new SpannableString(message);
        ss1.setSpan(new AbsoluteSizeSpan(fontSize), 0, message.length(), 0);
        progressDialog.setMessage(ss1);
    }

    /**
     * Displays a progress dialog with a spinning wheel and a message.
     *
     * @param context    this is a mandatory parameter for building the dialog.
     * @param message the message to be displayed in the progress dialog.
     * @return the ProgressDialog object that is being displayed.
     */
    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog progressDialog = getProgressDialog(context, message);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Get a progress dialog view that sets the size of the text.
     *
     * @param context         this is a mandatory parameter for building the dialog.
     * @param messageResource the resource id of the message to be displayed in the progress dialog.
     * @return the Spannable object to be used in the progress dialog.
     */
    public static SpannableString getSpannableForDialog(Context context, int messageResource) {

        final int fontSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_text_size);
        final String message = context.getString(messageResource);
        final SpannableString ss1 = new SpannableString(message);
        ss1.setSpan(new AbsoluteSizeSpan(fontSize), 0, message.length(), 0);

        return ss1;
    }

    /**
     * Shows a printer error dialog with appropriate messages and options depending on the type of
     * error.
     *
     * @param context          this is a mandatory parameter for building the dialog.
     * @param result           the error returned from the printer.
     * @param listenerOK       the listener to be invoked when the retry button is clicked.
     * @param listenerCancel   the listener to be invoked when the cancel button is clicked.
     */
    public static void showPrinterErrorDialog(final Context context, ProcessPrintingJobResult result,
                                              final OnClickListener listenerOK, final OnClickListener listenerCancel) {
        // showAlertDialog skips the title when it is 0. Every branch below sets one.
        int title = 0;
        String message = "";

        switch (result.getType()) {
            case UNKNOWN:
                // Only UNKNOWN shows the printer's own message text.
                message = result.getMessage();
                title = R.string.dlg_printer_error;
                break;
            case PRINTER_OFFLINE:
                message = context.getString(R.string.dlg_msg_printer_disconnected);
                title = R.string.dlg_printer_disconnected_title;
                break;
            case CONNECTION_TIMEOUT:
                message = context.getString(R.string.dlg_msg_printer_timeout);
                title = R.string.dlg_printer_timeout_title;
                break;
            case OUT_OF_PAPER:
                message = context.getString(R.string.dlg_msg_printer_out_of_paper);
                title = R.string.dlg_printer_out_of_paper;
                break;
            case COVER_OPEN:
                message = context.getString(R.string.dlg_msg_printer_cover_open);
                title = R.string.dlg_printer_cover_open;
                break;
            case PORT_BUSY:
                message = context.getString(R.string.dlg_msg_printer_port_busy);
                title = R.string.dlg_printer_port_busy;
                break;
            case INIT_FAILED:
                message = context.getString(R.string.dlg_msg_printer_init_failed);
                title = R.string.dlg_printer_error;
                break;
            case CUPS_TIMEOUT:
                message = context.getString(R.string.dlg_msg_printer_cups_disconnected);
                title = R.string.dlg_printer_cups_timeout_title;
                break;
            default:
                message = context.getString(R.string.dlg_msg_printer_generic_error);
                title = R.string.dlg_printer_error;
                break;
        }

        // A null cancel listener is replaced, so Cancel is always shown. A null listenerOK hides
        // the Retry button.
        showAlertDialog(context, message, title, listenerOK, R.string.btn_retry,
                listenerCancel == null ? ((dialog, which) -> dialog.dismiss()) : listenerCancel, R.string.btn_cancel);
    }

    /**
     * Shows a Dialog with appropriate messages and options depending on the error encountered while
     * validating a credit card.
     *
     * @param context  this is a mandatory parameter for building the dialog.
     * @param result   identifies the particular error encountered while validating the credit card.
     * @param listener the listener to be invoked when the ok button is clicked.
     */
    public static void showCreditCardErrorDialog(Context context, CreditCardValidationResult result, OnClickListener listener) {

        // Results without a case here, VALID among them, show nothing, and the listener is never
        // called.
        switch (result) {
            case BAD_SWIPE:
                showOKAlert(context, R.string.dlg_msg_bad_swipe, R.string.dlg_title_bad_swipe, listener);
                break;
            case INVALID_CARD:
                showOKAlert(context, R.string.dlg_msg_invalid_card, R.string.dlg_title_invalid_card, listener);
                break;
            case EXPIRED:
                showOKAlert(context, R.string.dlg_msg_card_expired, R.string.dlg_title_card_expired, listener);
                break;
            case ONLINE_ONLY_CARD:
                showOKAlert(context, R.string.dlg_msg_temporal_card, R.string.dlg_title_temporal_card, listener);
                break;
            case UNKNOWN_TYPE:
                showOKAlert(context, R.string.dlg_msg_unknown_type, R.string.dlg_title_unknown_type, listener);
                break;
            case NON_BANK_CARD:
                showOKAlert(context, R.string.dlg_msg_non_bank_card, R.string.dlg_title_non_bank_card, listener);
                break;
            case TEST_CARD:
                showOKAlert(context, R.string.dlg_msg_test_card, R.string.dlg_title_test_card, listener);
                break;
            case DECLINED:
                showOKAlert(context, R.string.dlg_msg_card_declined, R.string.dlg_title_card_declined, listener);
                break;
            case ATM_CARD:
                showOKAlert(context, R.string.dlg_msg_atm_card, R.string.dlg_title_test_card, listener);
                break;
            case CASH_ONLY_CARD:
                showOKAlert(context, R.string.dlg_msg_cash_only_card, R.string.dlg_title_test_card, listener);
                break;
            case CLOSED_LOOP:
                showOKAlert(context, R.string.dlg_msg_closed_loop_card, R.string.dlg_title_test_card, listener);
                break;
            case MALFORMED_EXPIRATION_DATE:
                showOKAlert(context, R.string.dlg_msg_malformed_expiration_date_card, R.string.dlg_title_test_card, listener);
                break;
            case MALFORMED_NUMBER:
                showOKAlert(context, R.string.dlg_msg_malformed_number_card, R.string.dlg_title_test_card, listener);
                break;
            case MALFORMED_SERVICE_CODE:
                showOKAlert(context, R.string.dlg_msg_malformed_service_code_card, R.string.dlg_title_test_card, listener);
                break;
            case PIN_REQUIRED:
                showOKAlert(context, R.string.dlg_msg_pin_required_card, R.string.dlg_title_test_card, listener);
                break;
            case BAD_READ:
                showOKAlert(context, R.string.dlg_msg_bad_read, R.string.dlg_title_test_card, listener);
                break;
        }
    }

    /**
     * Builds and shows an appropriate AlertDialog as desired.
     *
     * @param context         this is a mandatory parameter for building the dialog.
     * @param message         the message to be displayed in the dialog.
     * @param title           the title for the dialog.
     * @param listener        listener to clean up action to do when Ok button is pressed.
     * @param okButtonText    the message to be displayed inside the Ok button.
     * @param cancelListener  listener to clean up action to do when if necessary when cancel button is pressed.
     * @param cancelButtonText the message to be displayed inside the Cancel button.
     */
    public static void showAlertDialog(Context context, String message, int title, OnClickListener listener,
                                       int okButtonText, OnClickListener cancelListener, int cancelButtonText) {
        showAlertDialog(context, message, title, listener, okButtonText, null, 0, cancelListener, cancelButtonText);
    }

    /**
     * Builds and shows an appropriate AlertDialog as desired.
     *
     * @param context           this is a mandatory parameter for building the dialog.
     * @param message           the message to be displayed in the dialog.
     * @param title             the title for the dialog.
     * @param listener          listener to clean up action to do when Ok button is pressed.
     * @param okButtonText      the message to be displayed inside the Ok button.
     * @param middleListener    listener to clean up action to do when the middle button is pressed.
     * @param middleButtonText  the messaged to be displayed in the middle button.
     * @param cancelListener    listener to clean up action to do when the cancel button is pressed.
     * @param cancelButtonText the message to be displayed inside the Cancel button.
     */
    public static void showAlertDialog(Context context, String message, int title, OnClickListener listener,
                                       int okButtonText, OnClickListener middleListener,
                                       int middleButtonText, OnClickListener cancelListener, int cancelButtonText) {

        // Only buttons given a non-null listener are made visible here. The others keep the
        // layout's setting.
        final View view = LinearLayout.inflate(context, R.layout.alert_dialog, null);

        TextView tvMessage = (TextView) view.findViewById(R.id.message);
        tvMessage.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppDialogTheme);
        // Because back and outside touch are disabled, passing no listeners leaves the dialog no
        // way to close itself.
        builder.setCancelable(false).setView(view);
        // A title of 0 or less leaves the dialog untitled.
        if (title > 0) {
            builder.setTitle(title);
        }

        final AlertDialog dialog = builder.create();

        if (listener != null) {
            final Button btnOk = (Button) view.findViewById(R.id.btn_ok);
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setText(okButtonText);
            btnOk.setOnClickListener(v -> {
                // Every button reports which = 0, so a listener shared between buttons cannot tell
                // them apart by that argument.
                listener.onClick(dialog,0);
                dialog.dismiss();
            });
        }

        if (middleListener != null) {
            final Button btnOk = (Button) view.findViewById(R.id.btn_neutral);
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setText(middleButtonText);
            btnOk.setOnClickListener(v -> {
                middleListener.onClick(dialog,0);
                dialog.dismiss();
            });

            // The divider is shown only with the middle button.
            view.findViewById(R.id.neutral_button_divider).setVisibility(View.VISIBLE);
        }

        if (cancelListener != null) {
            final Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(cancelButtonText);
            btnCancel.setOnClickListener(v -> {
                cancelListener.onClick(dialog, 0);
                dialog.dismiss();
            });

            view.findViewById(R.id.button_divider).setVisibility(View.VISIBLE);
        }

        dialog.show();
    }

    /**
     * If a data integrity error occurs we have to clear out our
     * preference data and take user to LocationGroupListActivity.
     */
    public static void showDataIntegrityErrorDialog(Context ctx) {

        // The same resource serves as both message and title.
        DialogHelper.showOKAlert(ctx,
                R.string.dlg_msg_data_integrity_error,
                R.string.dlg_msg_data_integrity_error,
                (dialog, which) -> {

                    // clean chosen location group preference
                    final SharedPreferences prefs = ctx.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = prefs.edit();

                    editor.remove("com.garbevia.bestring.pref.LOCATION_GROUP_CHOSEN");
                    editor.remove("com.garbevia.bestring.pref.LOCATION_GROUP_ID");
                    editor.remove("com.garbevia.bestring.pref.LOCATION_GROUP_NAME");

                    // apply() updates the in-memory preferences at once and writes to disk
                    // asynchronously.
                    editor.apply();

                    // return to LocationGroupListActivity
                    final Intent intent = new Intent(ctx, LocationGroupListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("com.garbevia.bestring.extra.STAY_OPEN", true); // cause LocationGroupListActivity to stay open
                    intent.putExtra("com.garbevia.bestring.extra.RUN_REFRESH", true); // tell LocationGroupListActivity to refresh
                    ctx.startActivity(intent);

                });
    }
}
