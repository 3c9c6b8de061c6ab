package com.fenletix.commons.util;

/**
 * Hex strings; written in lower case, read in either case.
 */
public class HEX {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String toHex(byte[] data) {
        char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking after the shift removes the sign extension of negative bytes, e.g. 0xF0
            // gives 'f' rather than a negative index.
            chars[i * 2] = DIGITS[(data[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = DIGITS[data[i] & 0x0f];
        }
        return new String(chars);
    }

    /**
     * An odd count of characters is read as if a leading '0' were present.
     */
    public static byte[] toBytes(String hex) {
        validateHex(hex);
        // For example, "abc" becomes "0abc", i.e. bytes 0x0a 0xbc.
        if (hex.length() % 2 != 0) hex = "0" + hex;

        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Left-pads with '0' to nBytes bytes; longer input is decoded as it is.
     */
    public static byte[] toBytesWithPadding(String hex, int nBytes) {
        StringBuilder padded = new StringBuilder();
        // Pads only up to nBytes*2 characters, e.g. "ff" with nBytes 3 becomes "0000ff".
        for (int i = hex.length(); i < nBytes * 2; i++) padded.append('0');
        return toBytes(padded.append(hex).toString());
    }

    /**
     * Appends '0' on the right, e.g. "ff" with nBytes 2 gives 0xff 0x00. Longer odd input is still
     * left-padded by toBytes.
     */
    public static byte[] toBytesWithPaddingToTheRight(String hex, int nBytes) {
        StringBuilder padded = new StringBuilder(hex);
        while (padded.length() < nBytes * 2) padded.append('0');
        return toBytes(padded.toString());
    }

    public static void validateHex(String hex) {
        // Null is rejected; an empty string passes and decodes to an empty array.
        if (hex == null || !hex.matches("[0-9a-fA-F]*")) throw new IllegalArgumentException("Invalid hex: " + hex);
    }

    public static void validateHexWithNoPadding(String hex) {
        validateHex(hex);
        if (hex.length() % 2 != 0) throw new IllegalArgumentException("Invalid hex, odd length: " + hex);
    }
}
