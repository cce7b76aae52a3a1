package com.seikoinstruments.sdk.thermalprinter;

/**
 * Stand-in for the Seiko thermal printer SDK's PrinterEvent: the event handed to
 * PrinterListener.finishEvent.
 */
public class PrinterEvent {

    public static final int EVENT_FINISHED_DISCOVERY = 1;

    private final int eventType;

    public PrinterEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
