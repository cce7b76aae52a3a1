/*
 * Names the outcomes a printing job can report: SUCCESS, or a failure in the printer, connection,
 * CUPS, I/O or decryption.
 */
package com.garbevia.bestring.printutils;

/**
 * Outcome of a print, cash drawer or CUPS job. DialogHelper.showPrinterErrorDialog maps each
 * failure to a message.
 */
public enum PrintingJobResult {
    SUCCESS,
    UNKNOWN,
    PRINTER_OFFLINE,
    CONNECTION_TIMEOUT,
    OUT_OF_PAPER,
    COVER_OPEN,
    PORT_BUSY,
    INIT_FAILED,
    CUPS_TIMEOUT,
    IO_ERROR,
    DECRYPT_ERROR,
    RASTER_IO_ERROR
}
