/*
 * Converts between bytes and base32 by streaming bits through an int buffer. encode shifts in 8
 * bits per byte and emits a character for each 5 bits, then pads with addPadding. decode strips
 * trailing '=', upper-cases, shifts in 5 bits per character and emits a byte whenever 8 bits have
 * gathered.
 */
package com.fenletix.commons.util;

/**
 * RFC 4648 base32: encodes upper case with '=' padding, decodes either case with or without
 * padding.
 */
public class Base32 {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    public String encode(byte[] data) {
        StringBuilder result = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : data) {
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                result.append(ALPHABET.charAt((buffer >> (bits - 5)) & 0x1f));
                bits -= 5;
            }
        }
        // Leftover bits are shifted left to fill a last 5-bit group. For example, byte 0xFF gives
        // '7' for 11111, then 111 becomes 11100, giving '4', and padding makes "74======".
        if (bits > 0) result.append(ALPHABET.charAt((buffer << (5 - bits)) & 0x1f));
        return addPadding(result.toString());
    }

    /**
     * Any character outside the alphabet throws IllegalArgumentException.
     */
    public byte[] decode(String data) {
        String s = data.replaceAll("=+$", "").toUpperCase();
        // Each character holds 5 bits, so length*5/8 bytes; leftover bits under 8 are dropped,
        // e.g. "74" has 10 bits and decodes to one byte.
        byte[] result = new byte[s.length() * 5 / 8];
        int buffer = 0;
        int bits = 0;
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            int value = ALPHABET.indexOf(s.charAt(i));
            if (value < 0) throw new IllegalArgumentException("Invalid base32 character '" + s.charAt(i) + "'");
            buffer = (buffer << 5) | value;
            bits += 5;
            if (bits >= 8) {
                result[n++] = (byte) (buffer >> (bits - 8));
                bits -= 8;
            }
        }
        return result;
    }

    public String addPadding(String data) {
        StringBuilder padded = new StringBuilder(data);
        while (padded.length() % 8 != 0) padded.append('=');
        return padded.toString();
    }
}
