/*
 * Has no Gson codes. SetupCUPSPrinterDialog sets STAR or SEIKO according to the model chosen.
 */
package com.garbevia.bestring.enums;

/**
 * Brand of a configured printer, shown in its details.
 */
public enum PrinterBrand {
    STAR, SEIKO
}
