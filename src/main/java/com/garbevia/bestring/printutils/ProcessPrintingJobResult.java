/*
 * Immutable value returned by a printing job: a PrintingJobResult, an optional message and two
 * station flags. The two shorter constructors chain to the four-argument one, so the message
 * defaults to null.
 */
package com.garbevia.bestring.printutils;

/**
 * The outcome of a printing job, its error message, and which stations to print again on Retry.
 * The shorter constructors leave both flags false.
 */
public class ProcessPrintingJobResult {

    private final PrintingJobResult type;
    private final String message;
    private final boolean printKitchenFailed;
    private final boolean printBarFailed;

    public ProcessPrintingJobResult(PrintingJobResult type) {
        this(type, null);
    }

    public ProcessPrintingJobResult(PrintingJobResult type, String message) {
        this(type, message, false, false);
    }

    /**
     * A flag set to true marks that station, kitchen or bar, as one whose print failed; both flags
     * may be true at once.
     */
    public ProcessPrintingJobResult(PrintingJobResult type, String message, boolean printKitchenFailed, boolean printBarFailed) {
        this.type = type;
        this.message = message;
        this.printKitchenFailed = printKitchenFailed;
        this.printBarFailed = printBarFailed;
    }

    public PrintingJobResult getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public boolean isPrintKitchenFailed() {
        return printKitchenFailed;
    }

    public boolean isPrintBarFailed() {
        return printBarFailed;
    }
}
