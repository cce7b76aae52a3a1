package com.garbevia.bestring.utils;

/**
 * Utility methods for handling byte related operations.
 */
public class ByteUtils {

    /**
     * Converts a byte array to a hex encoded string
     *
     * @param   bytes the bytes to convert
     * @param   size the number of bytes to convert
     * @return  the hex encoded string
     */
    public static String byteArrayToHexString(byte[] bytes, int size) {
        String result = "";
        for (int i = 0; i < size; i++) {
            // Masking with 0xFF keeps negative bytes to two digits: -1 gives "ff", not "ffffffff".
            // size must not exceed bytes.length.
            String currentByte = Integer.toHexString(bytes[i] & 0xFF);
            if (currentByte.length() == 1) {
                currentByte = "0" + currentByte;
            }
            result += currentByte.toUpperCase();
        }
        return result;
    }

    /**
     * Reverses a string with bytes to its little or big endian counterpart
     *
     * @param value the value to convert
     * @return the string reversed by byte
     */
    public static String reverseByteString(String value){
        StringBuilder reversed = new StringBuilder();

        // Pairs are taken from the end, so "A1B2C3" becomes "C3B2A1". The length must be even,
        // because an odd length reaches index -1 and throws.
        for(int i = value.length(); i > 0; ) {
            i = i - 2;
            reversed.append(value.substring(i, i + 2));
        }

        return reversed.toString().toUpperCase();
    }

}
