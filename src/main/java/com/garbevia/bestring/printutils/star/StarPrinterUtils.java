/*
 * Sends raw command bytes to Star printers through the StarIO port API and finds printers by
 * searching with the TCP port setting. print and openCashDrawer each build a byte array in memory
 * and pass it to sendCommand. sendCommand opens the port, checks status before and after writing,
 * and releases the port on every path. searchPrinters wraps the blocking search in an rx
 * Observable that runs on the AsyncTask thread pool and wraps each PortInfo found in a
 * StarReceiptPrinter.
 */
package com.garbevia.bestring.printutils.star;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.garbevia.bestring.printutils.PrinterModel;
import com.garbevia.bestring.printutils.ReceiptPrinter;
import com.garbevia.bestring.printutils.exceptions.PrinterCoverOpenException;
import com.garbevia.bestring.printutils.exceptions.PrinterOfflineException;
import com.garbevia.bestring.printutils.exceptions.PrinterOutOfPaperException;
import com.garbevia.bestring.printutils.exceptions.RasterIOException;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.keyczar.exceptions.KeyczarException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class StarPrinterUtils {

    /**
     * Used both as the search target in searchPrinters and as the port settings when a port is
     * opened.
     */
    private static final String PORT_SETTINGS = "TCP:";

    private static final byte[] CUT_PAPER = new byte[]{27, 100, 2};

    private static final byte[] CASH_DRAWER = new byte[]{0x07};

    private static final byte[] CASH_DRAWER_PULSE = new byte[]{};

    private static final String TAG = StarPrinterUtils.class.getName();

    public static void print(Context context, StarReceiptPrinter printer, Bitmap bitmap) throws IOException, KeyczarException, PrinterOutOfPaperException, PrinterCoverOpenException, PrinterOfflineException, StarIOPortException, RasterIOException {
        // Fixed raster width of 576 dots with no dithering; wider bitmaps are scaled down to it.
        StarPrinterRasterBitmap printerRasterBitmap = new StarPrinterRasterBitmap(bitmap, false, 576);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Trimming is requested so that blank rows become skip commands; the cut bytes follow the
        // image in the same single write.
        outputStream.write(printerRasterBitmap.getImageRasterDataForPrinting(true));
        outputStream.write(CUT_PAPER);
        try {
            sendCommand(context, printer.getPortInfo().getPortName(), PORT_SETTINGS, outputStream.toByteArray());
        } finally {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                Log.e(TAG, "Unable to close output stream", e);
            }
        }
    }

    public static void openCashDrawer(Context context, StarReceiptPrinter printer) throws IOException, KeyczarException, PrinterOutOfPaperException, PrinterCoverOpenException, PrinterOfflineException, StarIOPortException, RasterIOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(CASH_DRAWER_PULSE);
        outputStream.write(CASH_DRAWER);
        try {
            sendCommand(context, printer.getPortInfo().getPortName(), PORT_SETTINGS, outputStream.toByteArray());
        } finally {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                Log.e(TAG, "Unable to close output stream", e);
            }
        }
    }

    /**
     * Emits one list, possibly empty, then completes; a StarIOPortException from the search goes
     * to onError instead. Nothing runs until someone subscribes.
     */
    public static Observable<List<ReceiptPrinter>> searchPrinters() {
        return Observable.create(new Observable.OnSubscribe<List<ReceiptPrinter>>() {
            @Override
            public void call(Subscriber<? super List<ReceiptPrinter>> subscriber) {
                try {
                    List<ReceiptPrinter> receiptPrinters = new ArrayList<>();
                    List<PortInfo> printers = StarIOPort.searchPrinter(PORT_SETTINGS);
                    for (PortInfo portInfo : printers) {
                        StarReceiptPrinter starPrinter = new StarReceiptPrinter();
                        starPrinter.setModel(PrinterModel.STAR);
                        starPrinter.setPortInfo(portInfo);
                        receiptPrinters.add(starPrinter);
                    }
                    subscriber.onNext(receiptPrinters);
                    subscriber.onCompleted();
                } catch (StarIOPortException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).doOnError(new Action1<Throwable>() {
            // This handler does nothing, so errors still reach the subscriber's own onError.
            @Override
            public void call(Throwable throwable) {

            }
        });

    }

    private static void sendCommand(Context context, String portName, String portSettings, byte[] command) throws PrinterOutOfPaperException, PrinterCoverOpenException, PrinterOfflineException, StarIOPortException {
        StarIOPort port = null;
        try {
            // Opening waits up to 10000 ms, and the 100 ms pause follows before the status block
            // begins.
            port = StarIOPort.getPort(portName, portSettings, 10000, context);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupted pause is only logged, and sending continues.
                Log.wtf(TAG, "Sleep failed", e);
            }
            // Offline is checked before any bytes are written, so nothing is sent to an offline
            // printer.
            StarPrinterStatus status = port.beginCheckedBlock();
            if (status.offline) {
                throw new PrinterOfflineException("Printer is offline");
            }

            port.writePort(command, 0, command.length);
            // The 30000 ms timeout has to be set before endCheckedBlock, which waits for the
            // printer to finish the written data.
            port.setEndCheckedBlockTimeoutMillis(30000);
            status = port.endCheckedBlock();
            // After writing, cover open is checked before empty paper and offline; only the first
            // matching condition is thrown.
            if (status.coverOpen) {
                throw new PrinterCoverOpenException("Printer cover is open");
            }
            if (status.receiptPaperEmpty) {
                throw new PrinterOutOfPaperException("Receipt paper is empty");
            }
            if (status.offline) {
                throw new PrinterOfflineException("Printer is offline");
            }
        } finally {
            // Runs on every path, including the status exceptions above; a failed release is only
            // logged, so it does not replace the original exception.
            if (null != port) {
                try {
                    StarIOPort.releasePort(port);
                } catch (StarIOPortException e) {
                    Log.e(TAG, "Unable to release printer's port", e);
                }
            }
        }
    }
}
