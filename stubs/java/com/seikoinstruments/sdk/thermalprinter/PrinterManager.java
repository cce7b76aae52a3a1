package com.seikoinstruments.sdk.thermalprinter;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.seikoinstruments.sdk.thermalprinter.printerenum.CuttingMethod;
import com.seikoinstruments.sdk.thermalprinter.printerenum.DrawerNum;
import com.seikoinstruments.sdk.thermalprinter.printerenum.PulseWidth;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Seiko thermal printer SDK's PrinterManager (the SDK is not served by any
 * registry here), with the members the app calls. No network: it accepts every job and keeps
 * what was printed. The bytes of each job (everything sent up to the paper cut) go to
 * {@link #printedJobs}; the GS v 0 raster images in them are written as a PBM image (P4, 1 bit
 * per dot) to {@link #outputDir}, listed in {@link #printedImages}.
 * A test or the start sets the printers discovery finds ({@link #networkPrinters}) and can make
 * connect fail with an SDK message ({@link #connectError}).
 */
public class PrinterManager {

    private static final String TAG = "SeikoPrinterStandIn";

    public static final List<PrinterInfo> networkPrinters = Collections.synchronizedList(new ArrayList<>());
    public static final List<byte[]> printedJobs = Collections.synchronizedList(new ArrayList<>());
    public static final List<File> printedImages = Collections.synchronizedList(new ArrayList<>());
    public static volatile String connectError;
    public static volatile int drawerOpenings;
    public static volatile File outputDir = new File(System.getProperty("java.io.tmpdir"), "printed-receipts");

    private boolean connected;
    private final ByteArrayOutputStream job = new ByteArrayOutputStream();
    private final ArrayList<PrinterInfo> foundPrinters = new ArrayList<>();

    public PrinterManager() {
    }

    public boolean isConnect() {
        return connected;
    }

    /**
     * printerModel and ipAddress are only logged and no socket is opened, unlike the SDK, which
     * connects to the printer at that address.
     */
    public void connect(int printerModel, String ipAddress) throws PrinterException {
        if (connectError != null) {
            throw new PrinterException(connectError);
        }
        Log.d(TAG, "connect " + printerModel + " " + ipAddress);
        connected = true;
    }

    public void disconnect() throws PrinterException {
        connected = false;
        job.reset();
    }

    public void sendBinary(byte[] data) throws PrinterException {
        checkConnected();
        job.write(data, 0, data.length);
    }

    /**
     * cuttingMethod is ignored and no paper is cut.
     */
    public void cutPaper(CuttingMethod cuttingMethod) throws PrinterException {
        checkConnected();
        byte[] data = job.toByteArray();
        job.reset();
        printedJobs.add(data);
        // Slices of 1D 76 30 00 xL xH yL yH, then x * y bytes of rows.
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        int widthBytes = 0;
        int height = 0;
        int i = 0;
        while (i + 8 <= data.length) {
            int size = (data[i + 4] & 0xFF) + (data[i + 5] & 0xFF) * 256;
            int count = (data[i + 6] & 0xFF) + (data[i + 7] & 0xFF) * 256;
            if (data[i] == 0x1D && data[i + 1] == 'v' && data[i + 2] == '0' && i + 8 + size * count <= data.length) {
                rows.write(data, i + 8, size * count);
                widthBytes = size;
                height += count;
                i += 8 + size * count;
            } else {
                i++;
            }
        }
        if (height > 0) {
            File file = new File(outputDir, "seiko-" + System.currentTimeMillis() + "-" + printedJobs.size() + ".pbm");
            outputDir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(("P4\n" + widthBytes * 8 + " " + height + "\n").getBytes("US-ASCII"));
                rows.writeTo(out);
                printedImages.add(file);
                Log.i(TAG, "Printed " + file);
            } catch (IOException e) {
                Log.e(TAG, "Unable to keep the printed image", e);
            }
        }
    }

    /**
     * This only counts the call. drawerNum and pulseWidth are ignored and no pulse is sent.
     */
    public void openDrawer(DrawerNum drawerNum, PulseWidth pulseWidth) throws PrinterException {
        checkConnected();
        drawerOpenings++;
    }

    /**
     * Finds {@link #networkPrinters} and tells the listener on the main thread.
     */
    public void startDiscoveryPrinter(final PrinterListener listener, int retryCount, int timeout) throws PrinterException {
        foundPrinters.clear();
        foundPrinters.addAll(networkPrinters);
        new Handler(Looper.getMainLooper()).post(() -> listener.finishEvent(new PrinterEvent(PrinterEvent.EVENT_FINISHED_DISCOVERY)));
    }

    public ArrayList<PrinterInfo> getFoundPrinter() {
        return foundPrinters;
    }

    private void checkConnected() throws PrinterException {
        if (!connected) {
            throw new PrinterException("Failed to connect.");
        }
    }
}
