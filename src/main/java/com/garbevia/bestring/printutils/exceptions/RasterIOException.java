/*
 * Checked error raised while building raster bytes when a stream write fails;
 * SeikoPrinterRasterBitmap wraps the IOException as its cause.
 */
package com.garbevia.bestring.printutils.exceptions;

public class RasterIOException extends Throwable {
    public RasterIOException() {
    }

    public RasterIOException(String detailMessage) {
        super(detailMessage);
    }

    public RasterIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public RasterIOException(Throwable cause) {
        super(cause);
    }
}
