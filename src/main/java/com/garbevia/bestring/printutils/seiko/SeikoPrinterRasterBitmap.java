/*
 * Converts an Android bitmap into monochrome raster byte blocks for a receipt printer. The
 * constructor copies the pixels into a row-major int array, first shrinking the image to the dot
 * width when it is wider, so every later step reads only pixels, mWidth and mHeight.
 * getImageRasterDataForPrinting packs each row into bits, with dark pixels as 1, and splits the
 * rows into header-prefixed packets of at most 16 KB, caching the list. getImageRasterDataForCUPS
 * packs the rows the same way but returns a single block followed by the cut-paper bytes.
 */
package com.garbevia.bestring.printutils.seiko;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.garbevia.bestring.printutils.exceptions.RasterIOException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SeikoPrinterRasterBitmap {
    private static final int MAX_16_KB = 16384; // max raster data packet size in bytes
    private static final String TAG = SeikoPrinterRasterBitmap.class.getName();
    /**
     * Packets from the first getImageRasterDataForPrinting call; null until that call completes,
     * after which later calls return this same list.
     */
    private ArrayList<byte[]> imageData = null;
    private int mHeight;
    private int mWidth;
    private int[] pixels;
    /**
     * Size of the prefix written before each packet's row bytes, counted against the 16 KB packet
     * limit.
     */
    private final static int RASTER_COMMAND_HEADER = 8; // 8 bytes

    /**
     * Images wider than dotsWidth are scaled down keeping their aspect ratio; narrower or equal
     * ones are copied unchanged and never enlarged, so mWidth ends up at most dotsWidth.
     */
    public SeikoPrinterRasterBitmap(Bitmap bmp, int dotsWidth) {
        // resize bitmap to match printer width
        if (bmp.getWidth() > dotsWidth) {
            scaleImage(bmp, dotsWidth);
        } else {
            // mWidth must be set before the loop because pixelIndex multiplies by it.
            mHeight = bmp.getHeight();
            mWidth = bmp.getWidth();
            pixels = new int[mHeight * mWidth];
            for (int y = 0; y < mHeight; y++) {
                for (int x = 0; x < mWidth; x++) {
                        pixels[pixelIndex(x, y)] = bmp.getPixel(x, y);
                }
            }
        }
    }

    /**
     * Find pixel brightness
     *
     * @param r - red value
     * @param g - green value
     * @param b - blue value
     * @return brightness
     */
    private int pixelBrightness(int r, int g, int b) {
        // Plain average of the three channels, 0 to 255; alpha plays no part, so a transparent
        // pixel with black colour channels counts as black.
        return (r + g + b) / 3;
    }

    private int pixelIndex(int x, int y) {
        // Row-major offset: with mWidth 576, pixel (3, 2) maps to 2*576+3 = 1155.
        return (y * mWidth) + x;
    }

    private void scaleImage(Bitmap bmp, int desiredWidth) {
        int originalWidth = bmp.getWidth();
        // Height scales by the same ratio as width, multiplying before the integer division:
        // 1152x800 scaled to width 576 gives 800*576/1152 = 400 rows.
        int desiredHeight = bmp.getHeight() * desiredWidth / originalWidth;
        // Filtering is off, so scaled pixels are sampled rather than blended.
        Bitmap resizedBmp = Bitmap.createScaledBitmap(bmp, desiredWidth, desiredHeight, false);
        mHeight = resizedBmp.getHeight();
        mWidth = resizedBmp.getWidth();
        pixels = new int[mHeight * mWidth];
        for (int y = 0; y < mHeight; y++) {
            for (int x = 0; x < mWidth; x++) {
                pixels[pixelIndex(x, y)] = resizedBmp.getPixel(x, y);
            }
        }
    }

    ArrayList<byte[]> getImageRasterDataForPrinting() throws RasterIOException {
        // Pixels never change after construction, so a cached list is identical to what a rebuild
        // would produce.
        if (imageData != null) {
            return imageData;
        }

        // Rows are rounded up to whole bytes: width 100 gives 12 full bytes plus 4 leftover
        // pixels, so 13 bytes per row.
        int bytesPerRow = mWidth / 8;
        if (mWidth % 8 != 0) {
            bytesPerRow++;
        }
        ArrayList<byte[]> sliceOutputBuffer = new ArrayList<>();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream sliceOut;
        byte[] rowData = new byte[bytesPerRow];
        int k;
        int pixelByte;
        int brightness;
        int i;
        int imgByte = 0;
        byte[] buffer = new byte[8];
        // One 8-byte header is reused for every packet; bytes 4 and 5 hold bytesPerRow as low then
        // high byte, and bytes 6 and 7 get each packet's row count just before that packet is
        // written.
        buffer[0] = 0x1D;
        buffer[1] = 'v';
        buffer[2] = '0';
        buffer[3] = 0;
        buffer[4] = (byte) (bytesPerRow % 256);
        buffer[5] = (byte) (bytesPerRow / 256);
        for (int y = 0; y < mHeight; ++y) {
            // i walks pixel columns across the whole row while k counts output bytes, so each byte
            // takes eight consecutive pixels.
            for (k = 0, i = 0; k < bytesPerRow; k++) {
                pixelByte = 0;
                for (int b = 0; b < 8; b++) {
                    // Shifting before OR-ing leaves the group's first pixel in the most
                    // significant bit.
                    pixelByte = pixelByte << 1;
                    // Padding bits past the right edge count as white, so they stay 0.
                    if (i >= mWidth) {
                        brightness = 255;
                    } else {
                        int pixel = pixels[pixelIndex(i, y)];
                        brightness = pixelBrightness(Color.red(pixel), Color.green(pixel), Color.blue(pixel));
                    }
                    // Pixels darker than 127 set the bit to 1 and lighter ones leave it 0, a hard
                    // two-level threshold with no dithering.
                    if (brightness < 127) {
                        imgByte = 1;
                        pixelByte |= imgByte;
                    }
                    i++;
                }
                rowData[k] = (byte) pixelByte;
            }

            try {
                //noinspection CloneMethodCanBeStatic
                out.write(rowData.clone());
            } catch (IOException e) {
                Log.e(TAG, "Unable to write to stream", e);
                throw new RasterIOException(e);
            } finally {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "Unable to close stream", e);
                }
            }
            // Closes the packet when one more row plus the header would exceed 16 KB. At 72 bytes
            // per row (576 dots), 226 rows give 16272+80 = 16352, which fits, while 227 rows give
            // 16344+80 = 16424, which does not, so each full packet holds 227 rows and totals
            // 16352 bytes.
            if (out.size() + RASTER_COMMAND_HEADER + bytesPerRow > MAX_16_KB) {
                sliceOut = new ByteArrayOutputStream();
                // out holds only whole rows, so this division is exact.
                int rows = out.size() / bytesPerRow;
                buffer[6] = (byte) (rows % 256);
                buffer[7] = (byte) (rows / 256);
                try {
                    sliceOut.write(buffer);
                    sliceOut.write(out.toByteArray());
                    sliceOutputBuffer.add(sliceOut.toByteArray());
                    sliceOut.reset();
                } catch (IOException e) {
                    Log.e(TAG, "Unable to write to stream", e);
                    throw new RasterIOException(e);
                } finally {
                    try {
                        out.flush();
                        out.close();
                        sliceOut.flush();
                        sliceOut.close();
                    } catch (Exception e) {
                        Log.e(TAG, "Unable to close stream", e);
                    }
                }
                // Empties the row buffer so the next packet starts fresh.
                out.reset();
            }
        }

        // Sends the remaining rows as a final, shorter packet; with zero height nothing is added
        // and the returned list is empty.
        if (out.size() > 0) {
            sliceOut = new ByteArrayOutputStream();
            int rows = out.size() / bytesPerRow;
            buffer[6] = (byte) (rows % 256);
            buffer[7] = (byte) (rows / 256);
            try {
                sliceOut.write(buffer);
                sliceOut.write(out.toByteArray());
                sliceOutputBuffer.add(sliceOut.toByteArray());
                sliceOut.reset();
            } catch (IOException e) {
                Log.e(TAG, "Unable to write to stream", e);
                throw new RasterIOException(e);
            } finally {
                try {
                    sliceOut.flush();
                    sliceOut.close();
                } catch (IOException e) {
                    Log.e(TAG, "Unable to close stream", e);
                }
            }

        }
        try {
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e(TAG, "Unable to close stream at the end of raster creation", e);
        }
        // Caching happens only after success; an exception above leaves imageData null, so a later
        // call rebuilds from scratch.
        this.imageData = sliceOutputBuffer;
        return sliceOutputBuffer;
    }

    private static final byte[] CUT_PAPER_COMMAND = new byte[]{0x1D, 0x56, 0x42, 0x00};

    /**
     * Packs rows exactly as getImageRasterDataForPrinting does, but with no 16 KB split and no
     * caching: one header carrying the total row count, then every row, then CUT_PAPER_COMMAND.
     * Returns null when the image has no rows.
     */
    public byte[] getImageRasterDataForCUPS() throws RasterIOException {
        int bytesPerRow = mWidth / 8;
        if (mWidth % 8 != 0) {
            bytesPerRow++;
        }
        byte[] sliceOutputBuffer = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream sliceOut;
        byte[] rowData = new byte[bytesPerRow];
        int k;
        int pixelByte;
        int brightness;
        int i;
        int imgByte = 0;
        byte[] buffer = new byte[8];
        buffer[0] = 0x1D;
        buffer[1] = 'v';
        buffer[2] = '0';
        buffer[3] = 0;
        buffer[4] = (byte) (bytesPerRow % 256);
        buffer[5] = (byte) (bytesPerRow / 256);
        for (int y = 0; y < mHeight; ++y) {
            for (k = 0, i = 0; k < bytesPerRow; k++) {
                pixelByte = 0;
                for (int b = 0; b < 8; b++) {
                    pixelByte = pixelByte << 1;
                    if (i >= mWidth) {
                        brightness = 255;
                    } else {
                        int pixel = pixels[pixelIndex(i, y)];
                        brightness = pixelBrightness(Color.red(pixel), Color.green(pixel), Color.blue(pixel));
                    }
                    if (brightness < 127) {
                        imgByte = 1;
                        pixelByte |= imgByte;
                    }
                    i++;
                }
                rowData[k] = (byte) pixelByte;
            }

            try {
                out.write(rowData.clone());
            } catch (IOException e) {
                Log.e(TAG, "Unable to write to stream", e);
                throw new RasterIOException(e);
            } finally {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "Unable to close stream", e);
                }
            }
        }

        if (out.size() > 0) {
            sliceOut = new ByteArrayOutputStream();
            int rows = out.size() / bytesPerRow;
            buffer[6] = (byte) (rows % 256);
            buffer[7] = (byte) (rows / 256);
            try {
                sliceOut.write(buffer);
                sliceOut.write(out.toByteArray());
                sliceOut.write(CUT_PAPER_COMMAND);
                sliceOutputBuffer = sliceOut.toByteArray();
                sliceOut.reset();
            } catch (IOException e) {
                Log.e(TAG, "Unable to write to stream", e);
                throw new RasterIOException(e);
            } finally {
                try {
                    sliceOut.flush();
                    sliceOut.close();
                } catch (IOException e) {
                    Log.e(TAG, "Unable to close stream", e);
                }
            }

        }
        try {
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e(TAG, "Unable to close stream at the end of raster creation", e);
        }

        return sliceOutputBuffer;
    }
}
