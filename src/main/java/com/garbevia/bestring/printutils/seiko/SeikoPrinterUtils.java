/*
 * Static helpers that drive a Seiko thermal printer through the SDK's PrinterManager, which each
 * method receives from its caller. connectPrinter opens a connection to the printer's IP address,
 * or re-sends the initialization bytes when the manager is already connected. print rasterizes a
 * bitmap at 576 dots wide, sends every packet in order and then cuts the paper. Both route SDK
 * exceptions through throwCorrectException, which turns known failure messages into this package's
 * checked exceptions; the other helpers open the cash drawer, start discovery and clear stored
 * graphics memory.
 */
package com.garbevia.bestring.printutils.seiko;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.garbevia.bestring.printutils.PrinterModel;
import com.garbevia.bestring.printutils.exceptions.PrinterInitFailedException;
import com.garbevia.bestring.printutils.exceptions.PrinterOfflineException;
import com.garbevia.bestring.printutils.exceptions.PrinterTimeoutException;
import com.garbevia.bestring.printutils.exceptions.RasterIOException;
import com.seikoinstruments.sdk.thermalprinter.PrinterException;
import com.seikoinstruments.sdk.thermalprinter.PrinterListener;
import com.seikoinstruments.sdk.thermalprinter.PrinterManager;
import com.seikoinstruments.sdk.thermalprinter.printerenum.CuttingMethod;
import com.seikoinstruments.sdk.thermalprinter.printerenum.DrawerNum;
import com.seikoinstruments.sdk.thermalprinter.printerenum.PulseWidth;

import java.io.IOException;
import java.util.ArrayList;

import org.keyczar.exceptions.KeyczarException;

public class SeikoPrinterUtils {
    private static final String TAG = SeikoPrinterUtils.class.getName();

    // Connection function
    /**
     * Connects to the printer by IP address.
     */
    public static void connectPrinter(PrinterManager mPrinterManager, SeikoReceiptPrinter printer) throws PrinterException, PrinterTimeoutException, PrinterOfflineException, PrinterInitFailedException {
        try {
            if (!mPrinterManager.isConnect()) {
                if (printer.getModel().equals(PrinterModel.SIIE)) {
                    // The first connect argument depends only on whether the model is SIIE; every
                    // other model takes the second value.
                    mPrinterManager.connect(291, printer.getPrinterInfo().getIpAddress());
                } else {
                    mPrinterManager.connect(295, printer.getPrinterInfo().getIpAddress());
                }
            } else {
                // An existing connection is reused rather than reopened; only the initialization
                // bytes are sent, and a failure there is logged, not thrown.
                initializePrinter(mPrinterManager);
            }
        } catch (PrinterException e) {
            throwCorrectException(e);
        }
    }

    /**
     * Disconnects to the printer.
     */
    public static void disconnectPrinter(PrinterManager mPrinterManager) throws PrinterException {
        mPrinterManager.disconnect();
    }

    // Print function
    public static void print(PrinterManager mPrinterManager, Bitmap image)
            throws PrinterException, IOException, KeyczarException, PrinterTimeoutException, RasterIOException, PrinterOfflineException, PrinterInitFailedException {
        try {
            SeikoPrinterRasterBitmap rasterBmp;

            // Wider images are scaled down to this 576-dot width before packing.
            rasterBmp = new SeikoPrinterRasterBitmap(image, 576);
            ArrayList<byte[]> list = rasterBmp.getImageRasterDataForPrinting();
            // Packets go in list order because each carries the next consecutive band of rows.
            for (byte[] dataArray : list) {
                mPrinterManager.sendBinary(dataArray);
            }
            mPrinterManager.cutPaper(CuttingMethod.CUT_PARTIAL);
        } catch (PrinterException e) {
            throwCorrectException(e);
        }
    }

    private static final int PRINTER_DISCOVERY_RETRY = 0;
    private static final int PRINTER_DISCOVERY_TIMEOUT = 200;


    /**
     * Always throws. An exact, case-sensitive match on the SDK message picks the wrapper, with the
     * original as cause; for example "Receive timeout." becomes PrinterTimeoutException. A null or
     * unrecognized message rethrows e unchanged.
     */
    private static void throwCorrectException(PrinterException e) throws PrinterException, PrinterTimeoutException, PrinterOfflineException, PrinterInitFailedException {
        // Checked first because a switch on a null String throws NullPointerException.
        if (e.getMessage() == null) {
            throw e;
        }
        switch (e.getMessage()) {
            case "Receive timeout.":
                throw new PrinterTimeoutException(e);
            case "Failed to connect.":
                throw new PrinterOfflineException(e);
            case "Failed to initialize.":
                throw new PrinterInitFailedException(e);
            default:
                throw e;
        }

    }

    private static final byte[] PRINTER_INITIALIZE = new byte[]{27, 64};

    /**
     * Failures are logged and swallowed, so connectPrinter returns normally even when this send
     * fails.
     */
    private static void initializePrinter(PrinterManager mPrinterManager){
        try {
            mPrinterManager.sendBinary(PRINTER_INITIALIZE);
        } catch (PrinterException e) {
            Log.e(TAG, "Unable to initialize Seiko printer");
        }
    }

    public static void openCashDrawer(PrinterManager mPrinterManager) throws PrinterException {
        mPrinterManager.openDrawer(DrawerNum.DRAWER_1, PulseWidth.ON_OFF_TIME_400);
    }

    // Printer Driver Function
    /**
     * Starts printer discovery; the context receives the results as a PrinterListener.
     */
    public static void getSeikoPrinters(Context context, PrinterManager mPrinterManager) throws PrinterException {
        // The context is cast to PrinterListener, so a context that does not implement it throws
        // ClassCastException before discovery starts.
        mPrinterManager.startDiscoveryPrinter((PrinterListener) context, PRINTER_DISCOVERY_RETRY, PRINTER_DISCOVERY_TIMEOUT);
    }

    /**
     * Binary commands to clear all graphics stored
     * in non-volatile memory and defragment the memory.
     */
    private static final byte[] NV_DATA_BATCH_DELETION = new byte[]{0x1d, 0x28, 0x4c, 0x05, 0x00, 0x30, 0x65, 0x43, 0x4c, 0x52};
    private static final byte[] USER_AREA_DEFRAGMENT = new byte[]{0x12, 0x2a, 0x31, 0x00};
    private static final byte[] USER_AREA_INITIALIZATION = new byte[]{0x12, 0x52, 0x01};

    /**
     * Sends deletion, then defragment, then initialization; if one send throws, the later commands
     * are not sent.
     */
    public static void clearAndDefragmentGraphicsMemory(PrinterManager mPrinterManager) throws PrinterException {
        mPrinterManager.sendBinary(NV_DATA_BATCH_DELETION);
        mPrinterManager.sendBinary(USER_AREA_DEFRAGMENT);
        mPrinterManager.sendBinary(USER_AREA_INITIALIZATION);
    }

}
