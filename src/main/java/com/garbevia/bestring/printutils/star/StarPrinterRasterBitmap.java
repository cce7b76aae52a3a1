/*
 * Turns an Android Bitmap into raster bytes for a Star printer. The constructor copies the pixels
 * into a row-major int array, first scaling the image down to the printer width when it is wider.
 * getImageRasterDataForPrinting can then dither those pixels in place to pure black and white,
 * packs each row at one bit per pixel, and puts a fixed nine-byte header in front of each
 * non-blank row. Runs of blank rows are sent as short count commands instead of row data. The
 * result is cached in imageData, so each instance converts its pixels once.
 */
package com.garbevia.bestring.printutils.star;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.garbevia.bestring.printutils.exceptions.RasterIOException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class StarPrinterRasterBitmap {
    private static final String TAG = StarPrinterRasterBitmap.class.getName();

    /**
     * Size of the fixed prefix in rasterCommand; row data starts at this offset.
     */
    private static final int RASTER_COMMAND_HEADER = 9;

    /**
     * Pixels in row-major order
     */
    private int[] pixels;
    private int width;
    private int height;

    /**
     * Cached output of getImageRasterDataForPrinting; it is null until the first successful call,
     * and later calls return it whatever trimTrailingWhitespace they pass.
     */
    private byte[] imageData;

    /**
     * When set, pixels are error-diffused to black or white at brightness 1.5 before packing;
     * otherwise each pixel is only thresholded during packing.
     */
    private boolean dithering;

    public StarPrinterRasterBitmap(Bitmap bitmap, boolean dithering, int printerWidth) {
        // Images wider than printerWidth are shrunk to fit; narrower or equal ones keep their own
        // size and are never enlarged.
        if (bitmap.getWidth() > printerWidth) {
            this.scaleImage(bitmap, printerWidth);
        } else {
            this.height = bitmap.getHeight();
            this.width = bitmap.getWidth();
            this.pixels = new int[this.width * this.height];
            for (int i = 0; i < this.height; i++) {
                for (int j = 0; j < this.width; j++) {
                    this.pixels[this.pixelIndex(j, i)] = bitmap.getPixel(j, i);
                }
            }
        }
        this.dithering = dithering;
        this.imageData = null;
    }

    /**
     * Integer mean of the three channels, from 0 to 255; alpha is ignored.
     */
    private int pixelBrightness(int red, int green, int blue) {
        return (red + green + blue) / 3;
    }

    /**
     * Row-major offset, valid only once width is set; e.g. with width 576, (10, 2) maps to 1162.
     */
    private int pixelIndex(int x, int y) {
        return y * this.width + x;
    }

    private void scaleImage(Bitmap bitmap, int printWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Height is scaled by the same ratio as width and rounded down by integer division; e.g.
        // 1152x800 scaled to 576 wide gives 576x400.
        int printHeight = (printWidth * height) / width;
        // Passing false turns off bilinear filtering for the resize.
        Bitmap bmp = Bitmap.createScaledBitmap(bitmap, printWidth, printHeight, false);
        this.height = bmp.getHeight();
        this.width = bmp.getWidth();
        this.pixels = new int[this.width * this.height];
        for (int i = 0; i < this.height; i++) {
            for (int j = 0; j < this.width; j++) {
                this.pixels[this.pixelIndex(j, i)] = bmp.getPixel(j, i);
            }
        }
    }

    /**
     * Float mean of the RGB channels times brightness, truncated and clamped to 255; e.g. mean 200
     * at 1.5 gives 300, stored as 255, so factors above 1 lighten the image.
     */
    private int getGreyLevel(int pixel, float brightness) {
        float r = Color.red(pixel);
        float g = Color.green(pixel);
        float b = Color.blue(pixel);
        int level = (int) (((r + g + b) / 3.0f) * brightness);
        if(level > 255){
            level = 255;
        }
        return level;
    }

    /**
     * Error diffusion that walks rows in serpentine order, even rows left to right and odd rows
     * right to left, and overwrites each pixel with Color.BLACK or Color.WHITE. The accumulated
     * value is darkness (255 minus grey level), so it never goes negative.
     */
    private void convertToMonochromeSteinbertDithering(float brightness) {
        // Indexed [x][y], unlike pixels; holds darkness carried into each pixel from neighbours
        // already visited.
        int[][] dither = new int[this.width][this.height];
        for (int y = 0; y < this.height; y++) {
            if (0 == (y & 1)) {
                for (int x = 0; x < this.width; x++) {
                    int p = this.pixels[this.pixelIndex(x, y)];
                    dither[x][y] += 255 - this.getGreyLevel(p, brightness);
                    // A pixel turns black once its carried darkness plus its own reaches 255, and
                    // only the leftover spreads to neighbours.
                    if (dither[x][y] >= 255) {
                        dither[x][y] -= 255;
                        pixels[this.pixelIndex(x, y)] = Color.BLACK;
                    } else {
                        pixels[this.pixelIndex(x, y)] = Color.WHITE;
                    }

                    // The leftover is split in sixteenths: 7 to the next pixel in walking
                    // direction, 5 below, 3 below and behind, 1 below and ahead. Division comes
                    // before multiplying, so e.g. leftover 40 gives val 2 and spreads 14, 10, 6
                    // and 2, a total of 32.
                    int val = dither[x][y] / 16;
                    if(x < this.width - 1) dither[x + 1][y] += val * 7;
                    if(y < this.height - 1) {
                        dither[x][y + 1] += val * 5;
                        if(x > 0) dither[x - 1][y + 1] += val * 3;
                        if(x < this.width - 1) dither[x + 1][y + 1] += val;
                    }
                }
            } else {
                // Odd rows run right to left, so the 7 and 3 weights point the opposite way from
                // the even-row branch.
                for (int x = this.width - 1; x >= 0; x--) {
                    int p = this.pixels[this.pixelIndex(x, y)];
                    dither[x][y] += 255 - this.getGreyLevel(p, brightness);
                    if (dither[x][y] >= 255) {
                        dither[x][y] -= 255;
                        pixels[this.pixelIndex(x, y)] = Color.BLACK;
                    } else {
                        pixels[this.pixelIndex(x, y)] = Color.WHITE;
                    }

                    int val = dither[x][y] / 16;
                    if(x > 0) dither[x - 1][y] += val * 7;
                    if(y < this.height - 1) {
                        dither[x][y + 1] += val * 5;
                        if(x < this.width - 1) dither[x + 1][y + 1] += val * 3;
                        if(x > 0) dither[x - 1][y + 1] += val;
                    }
                }
            }
        }
    }

    public byte[] getImageRasterDataForPrinting(boolean trimTrailingWhitespace) throws RasterIOException {
        if (null != imageData) {
            return imageData;
        }

        if (this.dithering) {
            this.convertToMonochromeSteinbertDithering(1.5f);
        }

        // Rounded up to whole bytes; e.g. width 576 gives 72, and width 100 gives 13 with four
        // unused bits in the last byte.
        int bytesPerRow = width / 8;
        if (width % 8 != 0) {
            bytesPerRow++;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // One buffer is reused for every row; bytes 0 to 3 and 6 to 8 are fixed here, and
            // bytes 4 and 5 are filled before each write.
            byte[] rasterCommand = new byte[bytesPerRow + RASTER_COMMAND_HEADER];
            rasterCommand[0] = 0x1B;
            rasterCommand[1] = 0x1D;
            rasterCommand[2] = 0x53;
            rasterCommand[3] = 0x01;
            rasterCommand[4] = 0x00;
            rasterCommand[5] = 0x00;
            rasterCommand[6] = 0x01;
            rasterCommand[7] = 0x00;
            rasterCommand[8] = 0x00;

            // Count of consecutive blank rows not yet written.
            int skipRowBuffer = 0;
            for (int y = 0; y < height; y++) {
                int x = 0;
                for (int i = 0; i < bytesPerRow; i++) {
                    byte val = 0;
                    for (int j = 0; j < 8; j++) {
                        // Bits fill from the most significant end, so the leftmost pixel of each
                        // group of eight lands in bit 7; positions beyond width stay 0.
                        val <<= 1;
                        if (x < width) {
                            int pixelColor = pixels[this.pixelIndex(x, y)];
                            // A dark pixel, with channel mean below 127, sets its bit; after
                            // dithering, pixels are already pure black or white.
                            if (pixelBrightness(Color.red(pixelColor), Color.green(pixelColor), Color.blue(pixelColor)) < 127) {
                                val |= 0x01;
                            }
                        }
                        x++;
                    }
                    rasterCommand[RASTER_COMMAND_HEADER + i] = val;

                }

                int len = bytesPerRow;
                // Trimming only decides whether the row is all zero bytes; a row with any set bit
                // is still written at the full bytesPerRow length.
                if (trimTrailingWhitespace) {
                    for (int i = len - 1; i >= 0; i--) {
                        if (rasterCommand[RASTER_COMMAND_HEADER + i] != 0) {
                            break;
                        }
                        len--;
                    }
                }

                if (len != 0) {
                    // Pending blank rows are emitted before the row that follows them, split into
                    // commands of at most 255; e.g. 600 rows become 255, 255 and 90.
                    while (skipRowBuffer >= 255) {
                        byte[] cc = new byte[]{0x1B, 0x49, (byte) 255};
                        out.write(cc);
                        skipRowBuffer -= 255;
                    }
                    if (skipRowBuffer != 0) {
                        byte[] cc = new byte[]{0x1B, 0x49, (byte) skipRowBuffer};
                        out.write(cc);
                    }
                    // Row length as two bytes, low then high; e.g. 72 gives 72 and 0, and 300
                    // gives 44 and 1.
                    rasterCommand[4] = (byte) (bytesPerRow % 256);
                    rasterCommand[5] = (byte) (bytesPerRow / 256);
                    out.write(rasterCommand.clone());
                    skipRowBuffer = 0;
                } else {
                    skipRowBuffer++;
                }
            }
            // Blank rows at the bottom of the image are flushed the same way after the last row.
            while (skipRowBuffer >= 255) {
                byte[] cc = new byte[]{0x1B, 0x49, (byte) 255};
                out.write(cc);
                skipRowBuffer -= 255;
            }
            if (skipRowBuffer != 0) {
                byte[] cc = new byte[] {0x1B, 0x49, (byte) skipRowBuffer};
                out.write(cc);
            }
            this.imageData = out.toByteArray();
        } catch (IOException e) {
            // Write failures surface as RasterIOException, and imageData stays null.
            throw new RasterIOException(e);
        } finally {
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "Unable to close stream", e);
            }
        }
        return this.imageData;
    }
}
