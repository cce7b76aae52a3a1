package com.starmicronics.stario;

/**
 * Stand-in for StarIO's StarPrinterStatus: the printer state a checked block reports.
 */
public class StarPrinterStatus {

    /**
     * Only three flags; StarIO's own StarPrinterStatus has many more, cutterError among them.
     */
    public boolean offline;
    public boolean coverOpen;
    public boolean receiptPaperEmpty;
}
