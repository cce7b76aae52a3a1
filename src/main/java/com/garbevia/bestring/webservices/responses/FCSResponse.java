/*
 * Public fields let callers read code, message and timestamp directly; subclasses only fix T, so
 * Gson knows what to build for content.
 */
package com.garbevia.bestring.webservices.responses;

/**
 * Envelope of every server reply. Gson fills the fields by name and resolves the content type
 * from the subclass, e.g. CompanyResponse extends FCSResponse&lt;Company&gt;. Any code other than
 * OK is a failure on the server side, and message says why.
 */
public class FCSResponse<T> {

    public enum Code {
        OK,
        ERROR,
        UP_TO_DATE
    }

    public Code code;
    public String message;
    /**
     * Server time marker, kept by the tablet and used inside tablet-generated ids.
     */
    public String timestamp;
    /**
     * Null when the reply has no content key.
     */
    public T content;
}
