/*
 * Serializes the start, the named attributes and the end of an IPP request into a caller's
 * ByteBuffer. A request is built by calling getOperation once, then getUri or
 * getNameWithoutLanguage for each further operation attribute, then getEnd. The buffer must be
 * big-endian, which is ByteBuffer's default, and large enough, or put throws
 * BufferOverflowException.
 */
package com.garbevia.bestring.printutils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Writes the parts of an IPP/1.1 request header (RFC 8010) into a buffer: each attribute is a value
 * tag, a 2-byte name length, the name, a 2-byte value length and the value, big-endian. Every
 * method returns the buffer it was given, or null when given null.
 */
public final class IppTag {

    private static final byte OPERATION_ATTRIBUTES_TAG = 0x01;
    private static final byte END_OF_ATTRIBUTES_TAG = 0x03;
    private static final byte NAME_WITHOUT_LANGUAGE_TAG = 0x42;
    private static final byte URI_TAG = 0x45;
    private static final byte CHARSET_TAG = 0x47;
    private static final byte NATURAL_LANGUAGE_TAG = 0x48;

    private IppTag() {
    }

    /**
     * Version 1.1, the operation id, request id 1, then the operation attributes group opened with
     * the attributes-charset and attributes-natural-language every request starts with.
     */
    public static ByteBuffer getOperation(ByteBuffer buf, short operationId) throws UnsupportedEncodingException {
        if (buf == null) {
            return null;
        }
        // These are the first eight bytes: version 1.1, the 2-byte operation id and the 4-byte
        // request id.
        buf.put((byte) 0x01).put((byte) 0x01).putShort(operationId).putInt(1);
        buf.put(OPERATION_ATTRIBUTES_TAG);
        putAttribute(buf, CHARSET_TAG, "attributes-charset", "utf-8");
        // With its two attributes this call writes 8 + 1 + 28 + 37 = 74 bytes. For example, the
        // charset attribute is 1 tag byte, 2 + 18 name bytes and 2 + 5 value bytes.
        return putAttribute(buf, NATURAL_LANGUAGE_TAG, "attributes-natural-language", "en-us");
    }

    public static ByteBuffer getUri(ByteBuffer buf, String attributeName, String value) throws UnsupportedEncodingException {
        return putAttribute(buf, URI_TAG, attributeName, value);
    }

    public static ByteBuffer getNameWithoutLanguage(ByteBuffer buf, String attributeName, String value) throws UnsupportedEncodingException {
        return putAttribute(buf, NAME_WITHOUT_LANGUAGE_TAG, attributeName, value);
    }

    public static ByteBuffer getEnd(ByteBuffer buf) {
        return buf == null ? null : buf.put(END_OF_ATTRIBUTES_TAG);
    }

    /**
     * A null value is written as an empty one.
     */
    private static ByteBuffer putAttribute(ByteBuffer buf, byte valueTag, String name, String value) throws UnsupportedEncodingException {
        if (buf == null) {
            return null;
        }
        // Names are encoded as US-ASCII and values as UTF-8. Each length is cast to a short, so it
        // must fit in 2 bytes.
        byte[] nameBytes = name.getBytes("US-ASCII");
        byte[] valueBytes = (value == null ? "" : value).getBytes("UTF-8");
        buf.put(valueTag);
        buf.putShort((short) nameBytes.length).put(nameBytes);
        buf.putShort((short) valueBytes.length).put(valueBytes);
        return buf;
    }
}
