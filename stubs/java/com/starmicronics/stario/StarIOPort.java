package com.starmicronics.stario;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Star Micronics' StarIO com.starmicronics.stario.StarIOPort (not served by any
 * registry here), with the members the app calls. No network: a port accepts every checked block
 * and keeps what was printed. The bytes of each block go to {@link #printedJobs}; the raster rows
 * in them (1B 1D 53 01 xL xH yL yH 00 + rows, and 1B 49 n blank rows) are written as a PBM image
 * (P4, 1 bit per dot) to {@link #outputDir}, listed in {@link #printedImages}; a 07 byte counts as
 * a drawer opening. A test or the start sets the printers searchPrinter finds
 * ({@link #networkPrinters}), the status the printer reports ({@link #status}) and can make
 * getPort fail ({@link #portError}).
 */
public class StarIOPort {

    private static final String TAG = "StarPrinterStandIn";

    public static final List<PortInfo> networkPrinters = Collections.synchronizedList(new ArrayList<>());
    public static final List<byte[]> printedJobs = Collections.synchronizedList(new ArrayList<>());
    public static final List<File> printedImages = Collections.synchronizedList(new ArrayList<>());
    public static volatile StarPrinterStatus status = new StarPrinterStatus();
    public static volatile String portError;
    public static volatile int drawerOpenings;
    public static volatile File outputDir = new File(System.getProperty("java.io.tmpdir"), "printed-receipts");

    private final ByteArrayOutputStream job = new ByteArrayOutputStream();

    private StarIOPort() {
    }

    public static List<PortInfo> searchPrinter(String target) throws StarIOPortException {
        // target is ignored and nothing is searched. A copy of networkPrinters comes back at once.
        return new ArrayList<>(networkPrinters);
    }

    /**
     * portSettings, timeoutMillis and context are unused and no connection opens, where StarIO
     * opens the named port.
     */
    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context)
            throws StarIOPortException {
        if (portError != null) {
            throw new StarIOPortException(portError);
        }
        Log.d(TAG, "getPort " + portName);
        return new StarIOPort();
    }

    /**
     * Empty here, while StarIO closes the port, so a released port still accepts blocks.
     */
    public static void releasePort(StarIOPort port) throws StarIOPortException {
    }

    /**
     * Returns the preset status without asking any printer.
     */
    public StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
        job.reset();
        return status;
    }

    public void writePort(byte[] data, int offset, int size) throws StarIOPortException {
        job.write(data, offset, size);
    }

    /**
     * Ignored, because endCheckedBlock here never waits.
     */
    public void setEndCheckedBlockTimeoutMillis(int timeoutMillis) {
    }

    public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
        byte[] data = job.toByteArray();
        job.reset();
        printedJobs.add(data);
        List<byte[]> rows = new ArrayList<>();
        int widthBytes = 0;
        int i = 0;
        while (i < data.length) {
            if (i + 9 <= data.length && data[i] == 0x1B && data[i + 1] == 0x1D && data[i + 2] == 0x53) {
                int size = (data[i + 4] & 0xFF) + (data[i + 5] & 0xFF) * 256;
                int count = (data[i + 6] & 0xFF) + (data[i + 7] & 0xFF) * 256;
                for (int row = 0; row < count && i + 9 + (row + 1) * size <= data.length; row++) {
                    int start = i + 9 + row * size;
                    rows.add(Arrays.copyOfRange(data, start, start + size));
                }
                widthBytes = Math.max(widthBytes, size);
                i += 9 + size * count;
            } else if (i + 3 <= data.length && data[i] == 0x1B && data[i + 1] == 0x49) {
                for (int row = 0; row < (data[i + 2] & 0xFF); row++) {
                    rows.add(null);
                }
                i += 3;
            } else {
                if (data[i] == 0x07) {
                    drawerOpenings++;
                }
                i++;
            }
        }
        if (widthBytes > 0) {
            File file = new File(outputDir, "star-" + System.currentTimeMillis() + "-" + printedJobs.size() + ".pbm");
            outputDir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(("P4\n" + widthBytes * 8 + " " + rows.size() + "\n").getBytes("US-ASCII"));
                for (byte[] row : rows) {
                    out.write(Arrays.copyOf(row != null ? row : new byte[0], widthBytes));
                }
                printedImages.add(file);
                Log.i(TAG, "Printed " + file);
            } catch (IOException e) {
                Log.e(TAG, "Unable to keep the printed image", e);
            }
        }
        return status;
    }
}
