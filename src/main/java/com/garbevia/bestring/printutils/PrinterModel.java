/*
 * Lists the receipt printer types the app can drive, with NO_PRINTER as the choice for none.
 */
package com.garbevia.bestring.printutils;

/**
 * Receipt printer model. Stored in the preferences by ordinal, so NO_PRINTER must stay 0 (0 = not
 * configured). SIID is the Seiko RP-D10, SIIE every other Seiko model. toString() must stay name():
 * ReceiptPrinter parcels it and reads it back with valueOf.
 */
public enum PrinterModel {
    NO_PRINTER, STAR, SIID, SIIE
}
