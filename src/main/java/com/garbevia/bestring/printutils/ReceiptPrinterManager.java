/*
 * Sends receipts, tab printouts, kitchen and bar tickets and cash-drawer commands to thermal
 * printers whose model and connection details come from the app's private SharedPreferences file.
 * Receipt-style jobs and the cash drawer go through print and openCashDrawer. These pick a Star or
 * Seiko path from the stored model index and turn the outcome, success or failure, into one
 * ProcessPrintingJobResult emitted by an Observable. Kitchen and bar jobs first split an order's
 * items by printer type. printToCUPS then renders bitmaps, converts them to printer raster bytes
 * and posts each one as an IPP Print-Job over HTTP to port 631, using getIppHeader, sendRequest,
 * copy and readInputStream.
 */
package com.garbevia.bestring.printutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.garbevia.bestring.enums.PrinterType;
import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderItem;
import com.garbevia.bestring.models.PrintSortedOrderItem;
import com.garbevia.bestring.models.ReceiptOptions;
import com.garbevia.bestring.models.SubOrderItem;
import com.garbevia.bestring.printutils.exceptions.PrinterCoverOpenException;
import com.garbevia.bestring.printutils.exceptions.PrinterInitFailedException;
import com.garbevia.bestring.printutils.exceptions.PrinterOutOfPaperException;
import com.garbevia.bestring.printutils.exceptions.PrinterTimeoutException;
import com.garbevia.bestring.printutils.exceptions.RasterIOException;
import com.garbevia.bestring.printutils.seiko.SeikoPrinterRasterBitmap;
import com.garbevia.bestring.printutils.seiko.SeikoPrinterUtils;
import com.garbevia.bestring.printutils.seiko.SeikoReceiptPrinter;
import com.garbevia.bestring.printutils.star.StarPrinterRasterBitmap;
import com.garbevia.bestring.printutils.star.StarPrinterUtils;
import com.garbevia.bestring.printutils.star.StarReceiptPrinter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.seikoinstruments.sdk.thermalprinter.PrinterException;
import com.seikoinstruments.sdk.thermalprinter.PrinterInfo;
import com.seikoinstruments.sdk.thermalprinter.PrinterManager;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPortException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.keyczar.exceptions.KeyczarException;

import rx.Observable;
import rx.schedulers.Schedulers;

public class ReceiptPrinterManager {

    private static final String TAG = ReceiptPrinterManager.class.getName();
    /**
     * Content type sent by sendRequest on every IPP request.
     */
    private static final String IPP_MIME_TYPE = "application/ipp";
    /**
     * Appended after each Star bitmap's raster data in printToCUPS, so both go out in the same
     * request body.
     */
    private static final byte[] START_CUT_PAPER = {27, 100, 2};

    /**
     * Prints the configured number of customer copies and then merchant copies; see print for how
     * failures become results.
     */
    public static Observable<ProcessPrintingJobResult> printReceipt(final Context context,
                                                                    final Order cart,
                                                                    final ReceiptOptions receiptOptions) {
        return print(context, cart, receiptOptions, PrintingJobType.PRINT_RECEIPT);
    }

    /**
     * Prints one tab summary; the customer and merchant copy counts in receiptOptions are not read
     * for this job type.
     */
    public static Observable<ProcessPrintingJobResult> printTabSummary(final Context context,
                                                                       final Order cart,
                                                                       final ReceiptOptions receiptOptions) {
        return print(context, cart, receiptOptions, PrintingJobType.PRINT_TAB);
    }

    /**
     * Prints one TAB_ITEMS rendering of the order, again ignoring the copy counts.
     */
    public static Observable<ProcessPrintingJobResult> printItems(final Context context,
                                                                       final Order cart,
                                                                       final ReceiptOptions receiptOptions) {
        return print(context, cart, receiptOptions, PrintingJobType.PRINT_TAB_ITEMS);
    }

    /**
     * Nothing runs until subscription, and then the body runs on AsyncTask.THREAD_POOL_EXECUTOR.
     * Exceptions thrown inside the body are caught and turned into a result, so each path through
     * it emits one ProcessPrintingJobResult and then onCompleted instead of signalling onError.
     */
    private static Observable<ProcessPrintingJobResult> print(final Context context,
                                                              final Order cart,
                                                              final ReceiptOptions receiptOptions,
                                                              final PrintingJobType printingJobType) {
        return Observable.<ProcessPrintingJobResult>create(subscriber -> {
            try {
                SharedPreferences sharedPref = context.getSharedPreferences(
                        "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                // An unset key reads as 0. The value must be a valid PrinterModel ordinal, or
                // values()[...] throws ArrayIndexOutOfBoundsException, which the final Throwable
                // catch reports as PRINTER_OFFLINE.
                int printerModelIndex = sharedPref.getInt("com.garbevia.bestring.pref.PRINTER_MODEL", 0);
                PrinterModel printerModel = PrinterModel.values()[printerModelIndex];
                // A model other than STAR, SIID or SIIE skips both branches and reaches the
                // SUCCESS result below without contacting any printer.
                if (printerModel == PrinterModel.STAR) {
                    StarReceiptPrinter printer = new StarReceiptPrinter();
                    // The Star port is described by the stored port model, MAC address and model
                    // name; a missing preference becomes an empty string.
                    printer.setPortInfo(new PortInfo(sharedPref.getString("com.garbevia.bestring.pref.PRINTER_PORT_MODEL", ""),
                            sharedPref.getString("com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS", ""), sharedPref.getString("com.garbevia.bestring.pref.PRINTER_MODEL_NAME", ""), ""));
                    if(printingJobType.equals(PrintingJobType.PRINT_RECEIPT)) {
                        // The customer bitmap is rendered once and reused for every copy, so 3
                        // copies cost one render and three print calls; with 0 copies nothing is
                        // rendered.
                        if (receiptOptions.getCustomerCopies() > 0) {
                            Bitmap bitmapReceipt = ReceiptBitmapUtils.buildBitmapReceipt(context, receiptOptions, cart, ReceiptCopyType.CUSTOMER_COPY);
                            for (int i = 0; i < receiptOptions.getCustomerCopies(); i++) {
                                StarPrinterUtils.print(context, printer, bitmapReceipt);
                            }
                        }
                        if (receiptOptions.getMerchantCopies() > 0) {
                            Bitmap bitmapReceipt = ReceiptBitmapUtils.buildBitmapReceipt(context, receiptOptions, cart, ReceiptCopyType.MERCHANT_COPY);
                            for (int i = 0; i < receiptOptions.getMerchantCopies(); i++) {
                                StarPrinterUtils.print(context, printer, bitmapReceipt);
                            }
                        }
                    } else if(printingJobType.equals(PrintingJobType.PRINT_TAB)) {
                        // Tab jobs print a single time whatever the copy counts are.
                        StarPrinterUtils.print(context, printer, ReceiptBitmapUtils.buildBitmapReceipt(context, receiptOptions, cart, ReceiptCopyType.TAB_SUMMARY));
                    } else {
                        StarPrinterUtils.print(context, printer, ReceiptBitmapUtils.buildBitmapReceipt(context, receiptOptions, cart, ReceiptCopyType.TAB_ITEMS));
                    }

                } else if (printerModel == PrinterModel.SIID || printerModel == PrinterModel.SIIE) {
                    // Seiko printing needs an explicit connect on a PrinterManager before printing
                    // and a disconnect afterwards; the Star path instead passes the printer object
                    // straight to each print call.
                    SeikoReceiptPrinter printer = new SeikoReceiptPrinter(printerModel);
                    printer.setPrinterInfo(new PrinterInfo(sharedPref.getString("com.garbevia.bestring.pref.PRINTER_MODEL_NAME", ""),
                            sharedPref.getString("com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS", ""), sharedPref.getString("com.garbevia.bestring.pref.PRINTER_IP_ADDRESS", "")));
                    PrinterManager manager = new PrinterManager();

                    // If connecting throws, the try below is never entered, so no disconnect is
                    // attempted and the exception goes straight to the outer catches.
                    SeikoPrinterUtils.connectPrinter(manager, printer);
                    // Holds a print failure so the finally block can disconnect first; the failure
                    // is rethrown afterwards so the outer catches still map it to a result.
                    Exception exception = null;
                    try {
                        if(printingJobType.equals(PrintingJobType.PRINT_RECEIPT)) {
                            if (receiptOptions.getCustomerCopies() > 0) {
                                Bitmap bitmapReceipt = ReceiptBitmapUtils.buildBitmapReceipt(context, receiptOptions, cart, ReceiptCopyType.CUSTOMER_COPY);
                                for (int i = 0; i < receiptOptions.getCustomerCopies(); i++) {
                                    SeikoPrinterUtils.print(manager, bitmapReceipt);
                                }
                            }
                            if (receiptOptions.getMerchantCopies() > 0) {
                                Bitmap bitmapReceipt = ReceiptBitmapUtils.buildBitmapReceipt(context, receiptOptions, cart, ReceiptCopyType.MERCHANT_COPY);
                                for (int i = 0; i < receiptOptions.getMerchantCopies(); i++) {
                                    SeikoPrinterUtils.print(manager, bitmapReceipt);
                                }
                            }
                        } else if(printingJobType.equals(PrintingJobType.PRINT_TAB)){
                            SeikoPrinterUtils.print(manager, ReceiptBitmapUtils.buildBitmapReceipt(context, receiptOptions, cart, ReceiptCopyType.TAB_SUMMARY));
                        } else {
                            SeikoPrinterUtils.print(manager, ReceiptBitmapUtils.buildBitmapReceipt(context, receiptOptions, cart, ReceiptCopyType.TAB_ITEMS));
                        }
                    } catch (Exception e) {
                        exception = e;
                        Log.e(TAG, "Unable to print with Seiko", exception);
                    } finally {
                        // A failed disconnect is only logged, so it neither hides a print error
                        // nor turns a successful print into a failure.
                        try {
                            SeikoPrinterUtils.disconnectPrinter(manager);
                        } catch (PrinterException e) {
                            Log.e(TAG, "Unable to disconnect to printer", e);
                        }
                    }

                    if (exception != null) {
                        throw exception;
                    }
                }

                // Reached after a Star or Seiko job finishes without throwing, and also for an
                // unrecognised model.
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.SUCCESS));
            } catch (StarIOPortException e) {
                Log.e(TAG, "StarIOPortException", e);
                // Busy ports are told apart only by message text. A message like "TCP Port X is
                // busy." maps to PORT_BUSY, while a null or any other message maps to IO_ERROR.
                if (e.getMessage() != null && e.getMessage().startsWith("TCP Port")
                        && e.getMessage().endsWith("is busy.")) {
                    subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.PORT_BUSY, e.getMessage()));
                } else {
                    subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.IO_ERROR, e.getMessage()));
                }
            } catch (KeyczarException e) {
                // Logged through Log.wtf rather than Log.e and reported as DECRYPT_ERROR.
                Log.wtf(TAG, "KeyczarException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.DECRYPT_ERROR, e.getMessage()));
            } catch (IOException e) {
                Log.e(TAG, "IOException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.IO_ERROR, e.getMessage()));
            } catch (PrinterOutOfPaperException e) {
                Log.e(TAG, "PrinterOutOfPaperException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.OUT_OF_PAPER, e.getMessage()));
            } catch (PrinterCoverOpenException e) {
                Log.e(TAG, "PrinterCoverOpenException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.COVER_OPEN, e.getMessage()));
            } catch (PrinterTimeoutException e) {
                Log.e(TAG, "PrinterTimeoutException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.CONNECTION_TIMEOUT, e.getMessage()));
            } catch (RasterIOException e) {
                Log.e(TAG, "RasterIOException", e);
                // Raster failures are the only ones this method also records in Crashlytics.
                FirebaseCrashlytics.getInstance().recordException(e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.RASTER_IO_ERROR, e.getMessage()));
            } catch (PrinterInitFailedException e) {
                Log.e(TAG, "PrinterInitFailedException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.INIT_FAILED, e.getMessage()));
            } catch (Throwable e) {
                // Catches are tried top to bottom, so this clause only sees what no earlier clause
                // matched, including runtime exceptions and errors. All of these are reported as
                // PRINTER_OFFLINE, with a message that may be null.
                Log.e(TAG, "PrinterOfflineException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.PRINTER_OFFLINE, e.getMessage()));
            }

            // Completes after the single result, on every path through the try.
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).doOnError(
                throwable -> Log.e(TAG, "An error occurred trying print the receipt", throwable));
    }

    /**
     * Reads the same preferences, follows the same connect, act and disconnect order for Seiko,
     * and uses the same exception-to-result mapping as print. Only the device action differs.
     */
    public static Observable<ProcessPrintingJobResult> openCashDrawer(final Context context) {
        return Observable.<ProcessPrintingJobResult>create(subscriber -> {
            try {
                SharedPreferences sharedPref = context.getSharedPreferences(
                        "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                int printerModelIndex = sharedPref.getInt("com.garbevia.bestring.pref.PRINTER_MODEL", 0);
                PrinterModel printerModel = PrinterModel.values()[printerModelIndex];
                // As in print, a model other than STAR, SIID or SIIE sends nothing and the method
                // still emits SUCCESS.
                if (printerModel == PrinterModel.STAR) {
                    StarReceiptPrinter printer = new StarReceiptPrinter();
                    printer.setPortInfo(new PortInfo(sharedPref.getString("com.garbevia.bestring.pref.PRINTER_PORT_MODEL", ""),
                            sharedPref.getString("com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS", ""), sharedPref.getString("com.garbevia.bestring.pref.PRINTER_MODEL_NAME", ""), ""));
                    StarPrinterUtils.openCashDrawer(context, printer);
                } else if (printerModel == PrinterModel.SIID || printerModel == PrinterModel.SIIE) {
                    SeikoReceiptPrinter printer = new SeikoReceiptPrinter(printerModel);
                    printer.setPrinterInfo(new PrinterInfo(sharedPref.getString("com.garbevia.bestring.pref.PRINTER_MODEL_NAME", ""),
                            sharedPref.getString("com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS", ""), sharedPref.getString("com.garbevia.bestring.pref.PRINTER_IP_ADDRESS", "")));
                    PrinterManager manager = new PrinterManager();

                    // Connect happens outside the try, so a connect failure skips the disconnect
                    // and goes straight to the outer catches.
                    SeikoPrinterUtils.connectPrinter(manager, printer);
                    Exception exception = null;
                    try {
                        // Any failure is kept until after disconnecting and then rethrown below.
                        SeikoPrinterUtils.openCashDrawer(manager);
                    } catch (Exception e) {
                        exception = e;
                        Log.e(TAG, "Unable to open drawer", exception);
                    } finally {
                        try {
                            // Disconnect runs whether or not the drawer command succeeded; a
                            // disconnect error is only logged.
                            SeikoPrinterUtils.disconnectPrinter(manager);
                        } catch (PrinterException e) {
                            Log.e(TAG, "Unable to disconnect to printer", e);
                        }
                    }

                    if (exception != null) {
                        throw exception;
                    }
                }
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.SUCCESS));
            } catch (StarIOPortException e) {
                Log.e(TAG, "StarIOPortException", e);
                // Same message-based split between PORT_BUSY and IO_ERROR as in print.
                if (e.getMessage() != null && e.getMessage().startsWith("TCP Port")
                        && e.getMessage().endsWith("is busy.")) {
                    subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.PORT_BUSY, e.getMessage()));
                } else {
                    subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.IO_ERROR, e.getMessage()));
                }
            } catch (KeyczarException e) {
                Log.wtf(TAG, "KeyczarException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.DECRYPT_ERROR, e.getMessage()));
            } catch (IOException e) {
                Log.e(TAG, "IOException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.IO_ERROR, e.getMessage()));
            } catch (PrinterOutOfPaperException e) {
                Log.e(TAG, "PrinterOutOfPaperException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.OUT_OF_PAPER, e.getMessage()));
            } catch (PrinterCoverOpenException e) {
                Log.e(TAG, "PrinterCoverOpenException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.COVER_OPEN, e.getMessage()));
            } catch (PrinterTimeoutException e) {
                Log.e(TAG, "PrinterTimeoutException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.CONNECTION_TIMEOUT, e.getMessage()));
            } catch (RasterIOException e) {
                Log.e(TAG, "RasterIOException", e);
                FirebaseCrashlytics.getInstance().recordException(e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.RASTER_IO_ERROR, e.getMessage()));
            } catch (PrinterInitFailedException e) {
                Log.e(TAG, "PrinterInitFailedException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.INIT_FAILED, e.getMessage()));
            } catch (Throwable e) {
                // Any throwable not matched above, including a bad model index, ends up as
                // PRINTER_OFFLINE.
                Log.e(TAG, "PrinterOfflineException", e);
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.PRINTER_OFFLINE, e.getMessage()));
            }

            subscriber.onCompleted();
        }).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).doOnError(
                throwable -> Log.e(TAG, "An error occurred trying to open the cash drawer", throwable));
    }

    /**
     * Selects what print renders: PRINT_RECEIPT gives customer and merchant copies, PRINT_TAB
     * gives TAB_SUMMARY, and any other value gives TAB_ITEMS.
     */
    private enum PrintingJobType {
        PRINT_RECEIPT, PRINT_TAB, PRINT_TAB_ITEMS
    }

    /**
     * Treats any stored model index above 0 as configured; an unset key reads as 0 and counts as
     * not configured. The index is not range-checked here.
     */
    public static boolean isPrinterConfigured(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        return sharedPref.getInt("com.garbevia.bestring.pref.PRINTER_MODEL", 0) > 0;
    }

    /**
     * Same test as isPrinterConfigured, but against the kitchen printer model key that printToCUPS
     * reads for KITCHEN jobs.
     */
    public static boolean isKitchenPrinterConfigured(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        return sharedPref.getInt("com.garbevia.bestring.pref.KITCHEN_PRINTER_MODEL", 0) > 0;
    }

    /**
     * Same test against the bar printer model key used by printToCUPS for bar jobs.
     */
    public static boolean isBarPrinterConfigured(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        return sharedPref.getInt("com.garbevia.bestring.pref.BAR_PRINTER_MODEL", 0) > 0;
    }

    /**
     * Items are sorted eagerly when this method is called, not on subscription. The returned
     * Observable has no subscribeOn, so the HTTP posts run on whichever thread subscribes unless
     * the caller picks a scheduler.
     */
    public static Observable<ProcessPrintingJobResult> printKitchenAndBarItems(final Context context,
                                                                               final Order order,
                                                                               final boolean printKitchenItems,
                                                                               final boolean printBarItems) {

        final List<PrintSortedOrderItem> kitchenItems = new ArrayList<>();
        final List<PrintSortedOrderItem> barItems = new ArrayList<>();
        for (int idx = 0; idx < order.getItems().size(); idx++) {
            OrderItem orderItem = order.getItems().get(idx);
            // Items whose class is neither REGULAR nor CUSTOM have their sub-items routed one by
            // one. REGULAR and CUSTOM items are routed only by their own printer type, in the else
            // branch.
            if (orderItem.getProductClass() != ProductClass.REGULAR &&
                    orderItem.getProductClass() != ProductClass.CUSTOM) {
                List<SubOrderItem> kitchenSubItems = new ArrayList<>();
                List<SubOrderItem> barSubItems = new ArrayList<>();
                // A BAR_AND_KITCHEN sub-item is added to both lists; a sub-item of any type other
                // than the three checked lands in neither.
                for (SubOrderItem subItem : orderItem.getSubItems()) {
                    if (subItem.getPrinterType() == PrinterType.KITCHEN ||
                            subItem.getPrinterType() == PrinterType.BAR_AND_KITCHEN) {
                        kitchenSubItems.add(subItem);
                    }

                    if (subItem.getPrinterType() == PrinterType.BAR ||
                            subItem.getPrinterType() == PrinterType.BAR_AND_KITCHEN) {
                        barSubItems.add(subItem);
                    }
                }

                // The item goes to the kitchen if it targets the kitchen itself or if any sub-item
                // does. So an item of type BAR with one KITCHEN sub-item still prints in the
                // kitchen, carrying just that sub-item.
                if (orderItem.getPrinterType() == PrinterType.KITCHEN ||
                        orderItem.getPrinterType() == PrinterType.BAR_AND_KITCHEN ||
                        !kitchenSubItems.isEmpty()) {
                    // The kitchen copy carries only kitchen sub-items and is assigned its own
                    // list; the bar branch below makes a separate clone with bar sub-items.
                    OrderItem clonedOrderItemKitchen = orderItem.clone();
                    clonedOrderItemKitchen.setSubItems(kitchenSubItems);
                    // One entry per unit of quantity: quantity 3 gives three entries sharing this
                    // clone, with timestamps 0, 1 and 2. getAddingTimestamps must hold at least
                    // quantity entries, or get(j) throws IndexOutOfBoundsException before the
                    // Observable is even created.
                    for (int j = 0; j < clonedOrderItemKitchen.getQuantity(); j++) {
                        PrintSortedOrderItem printSortedOrderItem = new PrintSortedOrderItem();
                        printSortedOrderItem.setAddingTimestamp(clonedOrderItemKitchen.getAddingTimestamps().get(j));
                        printSortedOrderItem.setOrderItem(clonedOrderItemKitchen);
                        kitchenItems.add(printSortedOrderItem);
                    }
                }

                // Mirrors the kitchen rule for the bar, using the bar sub-item list and a second
                // clone.
                if (orderItem.getPrinterType() == PrinterType.BAR ||
                        orderItem.getPrinterType() == PrinterType.BAR_AND_KITCHEN ||
                        !barSubItems.isEmpty()) {
                    OrderItem clonedOrderItemBar = orderItem.clone();
                    clonedOrderItemBar.setSubItems(barSubItems);
                    for (int j = 0; j < clonedOrderItemBar.getQuantity(); j++) {
                        PrintSortedOrderItem printSortedOrderItem = new PrintSortedOrderItem();
                        printSortedOrderItem.setAddingTimestamp(clonedOrderItemBar.getAddingTimestamps().get(j));
                        printSortedOrderItem.setOrderItem(clonedOrderItemBar);
                        barItems.add(printSortedOrderItem);
                    }
                }
            } else {
                // REGULAR and CUSTOM items are not cloned; every entry points at the original
                // OrderItem. For example, quantity 2 with BAR_AND_KITCHEN yields two kitchen
                // entries and two bar entries.
                if (orderItem.getPrinterType() == PrinterType.KITCHEN ||
                        orderItem.getPrinterType() == PrinterType.BAR_AND_KITCHEN) {
                    for (int j = 0; j < orderItem.getQuantity(); j++) {
                        PrintSortedOrderItem printSortedOrderItem = new PrintSortedOrderItem();
                        printSortedOrderItem.setAddingTimestamp(orderItem.getAddingTimestamps().get(j));
                        printSortedOrderItem.setOrderItem(orderItem);
                        kitchenItems.add(printSortedOrderItem);
                    }
                }

                if (orderItem.getPrinterType() == PrinterType.BAR ||
                        orderItem.getPrinterType() == PrinterType.BAR_AND_KITCHEN) {
                    for (int j = 0; j < orderItem.getQuantity(); j++) {
                        PrintSortedOrderItem printSortedOrderItem = new PrintSortedOrderItem();
                        printSortedOrderItem.setAddingTimestamp(orderItem.getAddingTimestamps().get(j));
                        printSortedOrderItem.setOrderItem(orderItem);
                        barItems.add(printSortedOrderItem);
                    }
                }
            }
        }

        return Observable.<ProcessPrintingJobResult>create(subscriber -> {
            // Each catch below passes one of these flags as the third constructor argument. The
            // flags are true while the kitchen step is pending or failing, and all are cleared
            // once it returns. So a failure while printing to the bar reports false.
            boolean notSentToKitchenPrinter = true;
            boolean notSentToBarPrinter = true;
            boolean notSentToBarPrinterException = true;
            try {
                Log.i(TAG, "Calling the print bitmap");
                // The kitchen step is skipped when it was not requested, when no kitchen printer
                // model is stored, or when no item was routed to the kitchen.
                if(printKitchenItems && isKitchenPrinterConfigured(context) && !kitchenItems.isEmpty()) {
                    printToCUPS(context, order, kitchenItems, PrinterType.KITCHEN);
                }

                // Cleared only after the kitchen step returns normally, including when it was
                // skipped; a kitchen IOException leaves all three true.
                notSentToBarPrinterException = false;
                notSentToKitchenPrinter = false;
                notSentToBarPrinter = false;

                // The bar step runs only after the kitchen step; a kitchen failure means the bar
                // is never attempted.
                if(printBarItems && isBarPrinterConfigured(context) && !barItems.isEmpty()) {
                    printToCUPS(context, order, barItems, PrinterType.BAR);
                }

                // Also emitted when both steps were skipped and nothing was sent.
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.SUCCESS));
            } catch (SocketTimeoutException e) {
                // A connect or read timeout from sendRequest becomes CUPS_TIMEOUT. This catch must
                // precede IOException because SocketTimeoutException is a subclass of it.
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.CUPS_TIMEOUT, e.getMessage(),
                        notSentToBarPrinterException, true));
            } catch (IOException e) {
                Log.e(TAG, "IOException", e);
                // Covers other I/O failures, including HTTP error responses surfaced by
                // getInputStream in sendRequest.
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.IO_ERROR, e.getMessage(),
                        notSentToKitchenPrinter, true));
            } catch (Throwable e) {
                Log.e(TAG, "PrinterOfflineException", e);
                // Everything else, such as an out-of-range printer model index, is reported as
                // UNKNOWN.
                subscriber.onNext(new ProcessPrintingJobResult(PrintingJobResult.UNKNOWN, e.getMessage(),
                        notSentToBarPrinter, true));
            }

            subscriber.onCompleted();
        });
    }

    /**
     * An IOException from building the URL or from sendRequest propagates and stops the remaining
     * bitmaps. Raster conversion failures are logged per bitmap and skipped instead. A stored
     * model other than STAR, SIID or SIIE sends nothing and returns normally.
     */
    public static void printToCUPS(Context context, Order order, List<PrintSortedOrderItem> itemsToPrint,
                                   PrinterType printerType) throws IOException {

        Map<String, String> receivedAttributesMap = new HashMap<>();
        // getIppHeader reads the requesting-user-name entry from this map on every request.
        receivedAttributesMap.put("requesting-user-name", "anonymous");
        receivedAttributesMap.put("job-name", "no-name");
        receivedAttributesMap.put("job-attributes", "copies:integer:1");

        SharedPreferences sharedPref = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        URL url;
        int printerModelIndex;
        PrinterModel printerModel;
        if (printerType == PrinterType.KITCHEN) {
            String printerIp = sharedPref.getString("com.garbevia.bestring.pref.KITCHEN_PRINTER_IP_ADDRESS", "");
            String printerName = sharedPref.getString("com.garbevia.bestring.pref.KITCHEN_PRINTER_NAME", "");
            url = new URL(String.format("http://%s:631/printers/%s", printerIp, printerName));
            printerModelIndex = sharedPref.getInt("com.garbevia.bestring.pref.KITCHEN_PRINTER_MODEL", 0);
            // An out-of-range stored index throws ArrayIndexOutOfBoundsException here, which
            // printKitchenAndBarItems reports as UNKNOWN.
            printerModel = PrinterModel.values()[printerModelIndex];
        } else {
            String printerIp = sharedPref.getString("com.garbevia.bestring.pref.BAR_PRINTER_IP_ADDRESS", "");
            String printerName = sharedPref.getString("com.garbevia.bestring.pref.BAR_PRINTER_NAME", "");
            url = new URL(String.format("http://%s:631/printers/%s", printerIp, printerName));
            printerModelIndex = sharedPref.getInt("com.garbevia.bestring.pref.BAR_PRINTER_MODEL", 0);
            printerModel = PrinterModel.values()[printerModelIndex];
        }

        if (printerModel == PrinterModel.STAR) {
            // Each returned bitmap becomes its own IPP job, so one order can produce several
            // requests to the same printer.
            final List<Bitmap> bitmapsToPrint = ReceiptBitmapUtils.buildSortedItemsBitmaps(
                    context, order, itemsToPrint, printerType, 3600);
            for (Bitmap bmp : bitmapsToPrint) {
                StarPrinterRasterBitmap starRasterBitmap = new StarPrinterRasterBitmap(bmp, false, 576);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    // Star data is the bitmap's raster bytes followed directly by START_CUT_PAPER,
                    // posted together as the document part of one request.
                    baos.write(starRasterBitmap.getImageRasterDataForPrinting(true));
                    baos.write(START_CUT_PAPER);

                    InputStream postDataInputStream = new ByteArrayInputStream(baos.toByteArray());
                    // A fresh header is built for every request because sendRequest drains the
                    // ByteBuffer with get(); reusing one buffer would leave nothing to send the
                    // second time.
                    sendRequest(url, getIppHeader(url, receivedAttributesMap), postDataInputStream);
                } catch (RasterIOException e) {
                    // A raster failure skips only this bitmap and is recorded in Crashlytics; the
                    // loop goes on with the next one.
                    Log.e(TAG, "Unable to create raster image for Star printer", e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                } finally {
                    // Runs on success, on a raster failure and when sendRequest throws.
                    baos.close();
                }
            }
        } else if (printerModel == PrinterModel.SIID || printerModel == PrinterModel.SIIE) {
            final List<Bitmap> bitmapsToPrint = ReceiptBitmapUtils.buildSortedItemsBitmaps(
                    context, order, itemsToPrint, printerType, 3600);
            for (Bitmap bmp : bitmapsToPrint) {
                // Seiko bitmaps use getImageRasterDataForCUPS and are sent without the Star cut
                // bytes.
                SeikoPrinterRasterBitmap seikoRasterBitmap = new SeikoPrinterRasterBitmap(bmp, 576);
                try {
                    InputStream postDataInputStream = new ByteArrayInputStream(seikoRasterBitmap.getImageRasterDataForCUPS());
                    sendRequest(url, getIppHeader(url, receivedAttributesMap), postDataInputStream);
                } catch (RasterIOException e) {
                    Log.e(TAG, "Unable to create raster image for Seiko", e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    /**
     * Posts the IPP header followed by the optional document stream as one chunked HTTP body, then
     * reads the whole response before disconnecting. A connect or read that waits longer than 10
     * seconds throws SocketTimeoutException, which printKitchenAndBarItems maps to CUPS_TIMEOUT.
     */
    private static void sendRequest(URL url, ByteBuffer byteBuffer, InputStream input) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        try {
            conn.setRequestMethod("POST");
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(10000 /* milliseconds */);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // A chunk length of 0 lets HttpURLConnection pick its default chunk size, so the body
            // streams without a known total length.
            conn.setChunkedStreamingMode(0);
            conn.setRequestProperty("Content-Type", IPP_MIME_TYPE);

            // Copies the bytes between position and limit. After getIppHeader's flip, that is
            // exactly the encoded attributes, because position is 0 and limit equals the written
            // length.
            byte[] byteBufferBytes = new byte[byteBuffer.limit()];
            byteBuffer.get(byteBufferBytes);

            InputStream bufferInput = new ByteArrayInputStream(byteBufferBytes);

            InputStream in;
            // SequenceInputStream reads the header stream to its end before the document stream,
            // so the IPP attributes come before the print data; a null input sends the header
            // alone.
            if (input != null) {
                in = new SequenceInputStream(bufferInput, input);
            } else {
                in = bufferInput;
            }

            conn.connect();

            // Writing the body happens after connect; copy does not close either stream.
            copy(in, conn.getOutputStream());

            // Reading the response drives the exchange to completion. For HTTP statuses of 400 and
            // above, HttpURLConnection throws an IOException here, and the callers turn it into
            // IO_ERROR.
            readInputStream(conn.getInputStream());

            conn.getResponseCode();
            Log.i(TAG, "Success");
        } finally {
            // Runs even when connecting, writing or reading throws, so the exception still
            // propagates after cleanup.
            conn.disconnect();
        }
    }

    private static String stripPortNumber(URL url) {
        return url.getProtocol()
                + "://"
                + url.getHost()
                + url.getPath();
    }


    /**
     * Encodes a Print-Job request carrying printer-uri and requesting-user-name into an 8192-byte
     * direct buffer. Each IppTag result is passed into the next call, and the buffer is flipped
     * for reading at the end.
     */
    private static ByteBuffer getIppHeader(URL url,
                                           Map<String, String> options)
            throws UnsupportedEncodingException {

        // Operation 2 is the IPP Print-Job operation
        ByteBuffer buff = IppTag.getOperation(ByteBuffer.allocateDirect(8192), (short) 2);

        buff = IppTag.getUri(buff, "printer-uri", stripPortNumber(url));
        buff = IppTag.getNameWithoutLanguage(buff, "requesting-user-name",
                options.get("requesting-user-name"));
        buff = IppTag.getEnd(buff);

        // flip sets the limit to the bytes written and the position to 0, so sendRequest reads
        // exactly the encoded header and no unused capacity.
        if (buff != null) {
            ((Buffer) buff).flip();
        }

        return buff;
    }

    /**
     * Reads up to 4096 bytes at a time until end of stream and writes each chunk straight out. It
     * returns the total byte count, so an empty source writes nothing and returns 0.
     */
    public static long copy(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[4096];
        long count = 0L;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Reads the stream to its end in chunks of up to 16384 bytes and returns all bytes read as one
     * array; the stream itself is left open.
     */
    private static byte[] readInputStream(final InputStream is) throws IOException {

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int bufferSize = 16384;
        byte[] data = new byte[bufferSize];

        int s;
        while ((s = is.read(data, 0, bufferSize)) != -1) {
            buffer.write(data, 0, s);
        }

        buffer.flush();

        return buffer.toByteArray();
    }

}
