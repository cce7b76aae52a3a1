/*
 * A non-cancelable dialog shown after an order is processed. On its first resume it sends the
 * customer receipt and the kitchen/bar tickets, then closes itself five seconds after the
 * kitchen/bar step succeeds or is given up, telling the host activity through
 * ThankYouDialogListener. printingSent keeps printing to one run per instance. countDownTimer is
 * cancelled on pause and restarted from its full length on resume. Printer failures show error
 * dialogs whose buttons re-run the failed print step.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.printutils.PrintingJobResult;
import com.garbevia.bestring.printutils.ProcessPrintingJobResult;
import com.garbevia.bestring.printutils.ReceiptPrinterManager;
import com.garbevia.bestring.utils.DialogHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ThankYouDialog extends DialogFragment {

    @BindView(R.id.title)
    TextView titleView;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.progress_text)
    TextView progressTextView;

    /**
     * Set before printing is sent, so later resumes only restart the countdown instead of printing
     * again. It is also set when a restored instance has no order.
     */
    private boolean printingSent;
    /**
     * Set only by newInstance and not saved in arguments or state, so it is null when the system
     * recreates the fragment; onCreate handles that case.
     */
    private Order processedOrder;
    /**
     * Null until the kitchen/bar step ends; onResume and onPause use null to tell whether a
     * countdown exists.
     */
    private CountDownTimer countDownTimer;

    private ThankYouDialog.ThankYouDialogListener listener;

    public static ThankYouDialog newInstance(Order processedOrder) {
        ThankYouDialog dialog = new ThankYouDialog();
        dialog.processedOrder = processedOrder;
        // Non-cancelable, so a back press or an outside touch does not close the dialog before
        // printing and the countdown finish.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system without its order, whose printing the instance before it started:
        // it closes at once, as at the end of its countdown.
        if (processedOrder == null) {
            printingSent = true;
            // With showsDialog false, no dialog is built, so onCreateDialog, which reads
            // processedOrder, is not reached.
            setShowsDialog(false);
            dismiss();
            // listener is already set here, because onAttach runs before onCreate.
            listener.onThankYouDialogDismissed();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_standalone_thank_you, null);
        ButterKnife.bind(this, contentView);

        // The order's note is passed as the format argument of the title string.
        titleView.setText(getString(R.string.dlg_title_standalone_thank_you, processedOrder.getOrderNote()));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(contentView);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ThankYouDialogListener, otherwise this cast throws
        // ClassCastException on attach.
        listener = (ThankYouDialog.ThankYouDialogListener) activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!printingSent) {
            printingSent = true;

            // Receipt and kitchen/bar printing start together. The countdown waits only on the
            // kitchen/bar outcome, so a failed receipt shows its error dialog while the countdown
            // still runs.
            printReceipts(processedOrder);
            printKitchenBarReceipts(processedOrder);
        } else if (countDownTimer != null) {
            // A countdown cancelled in onPause starts again here from the full five seconds.
            countDownTimer.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (countDownTimer != null) {
            // Stops the timer so that it cannot dismiss while the fragment is not resumed.
            countDownTimer.cancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismissal, including the one from the timer, is reported to the activity.
        listener.onThankYouDialogDismissed();
    }

    /**
     * Prints the customer receipt with the menu's receipt options. Any non-success result or error
     * opens a printer error dialog whose positive action calls this method again with the same
     * order, so the user can retry any number of times.
     */
    protected void printReceipts(Order order) {
        ReceiptPrinterManager.printReceipt(getActivity(), order, ShoppingCart.getInstance().getMenu().getReceiptOptions())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.getType() != PrintingJobResult.SUCCESS) {
                        DialogHelper.showPrinterErrorDialog(getActivity(),
                                result,
                                (dialog, which) -> printReceipts(order),
                                null);
                    }
                }, e -> {
                    // An exception is wrapped as an UNKNOWN result carrying its message, so the
                    // same error dialog can show it.
                    DialogHelper.showPrinterErrorDialog(getActivity(),
                            new ProcessPrintingJobResult(PrintingJobResult.UNKNOWN, e.getMessage()),
                            (dialog, which) -> printReceipts(order),
                            null);
                });
    }

    protected void printKitchenBarReceipts(Order order) {
        // If neither a kitchen nor a bar printer is configured, there is nothing to send, so the
        // progress views are hidden and the countdown starts at once.
        if (!ReceiptPrinterManager.isKitchenPrinterConfigured(getActivity()) &&
                !ReceiptPrinterManager.isBarPrinterConfigured(getActivity())) {
            progressBar.setVisibility(View.INVISIBLE);
            progressTextView.setVisibility(View.INVISIBLE);
            startCounter();
        } else {
            printKitchenBarReceipts(order, true, true, true);
        }
    }

    /**
     * Sends the kitchen and/or bar items on a pool thread and handles the outcome on the main
     * thread. On the first failure only a Retry action is passed, with a null cancel action and
     * label 0. From the second failure on, a Cancel action is added, and it ends in the countdown
     * just as success does.
     */
    protected void printKitchenBarReceipts(Order order, boolean printKitchen, boolean printBar, boolean firstAttempt) {
        progressTextView.setText(R.string.dlg_msg_sending_order_to_kitchen);

        ReceiptPrinterManager.printKitchenAndBarItems(getActivity(), order, printKitchen, printBar)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.getType() == PrintingJobResult.SUCCESS) {
                        progressBar.setVisibility(View.INVISIBLE);
                        progressTextView.setVisibility(View.INVISIBLE);
                        startCounter();
                    } else {
                        DialogHelper.showAlertDialog(getActivity(),
                                getString(firstAttempt ? R.string.dlg_msg_first_error_sending_order_to_kitchen : R.string.dlg_msg_next_error_sending_order_to_kitchen),
                                R.string.dlg_title_error_sending_order_to_kitchen,
                                (dialog, which) -> printKitchenBarReceipts(order, result.isPrintKitchenFailed(), result.isPrintBarFailed(), false),
                                R.string.btn_retry,
                                firstAttempt ? null : (dialog, which) -> {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    progressTextView.setVisibility(View.INVISIBLE);
                                    startCounter();
                                },
                                firstAttempt ? 0 : R.string.btn_cancel);
                    }
                }, e -> {
                    DialogHelper.showAlertDialog(getActivity(),
                            getString(firstAttempt ? R.string.dlg_msg_first_error_sending_order_to_kitchen : R.string.dlg_msg_next_error_sending_order_to_kitchen),
                            R.string.dlg_title_error_sending_order_to_kitchen,
                            (dialog, which) -> printKitchenBarReceipts(order, printKitchen, printBar, false),
                            R.string.btn_retry,
                            firstAttempt ? null : (dialog, which) -> {
                                progressBar.setVisibility(View.INVISIBLE);
                                progressTextView.setVisibility(View.INVISIBLE);
                                startCounter();
                            },
                            firstAttempt ? 0 : R.string.btn_cancel);
                });
    }

    /**
     * Dismisses after 5000 ms. The 1000 ms ticks do nothing. Each call replaces any earlier timer.
     */
    private void startCounter() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        countDownTimer.start();
    }

    /**
     * Implemented by the host activity, as the cast in onAttach requires, and called on each
     * dismissal.
     */
    public interface ThankYouDialogListener {
        void onThankYouDialogDismissed();
    }
}
