/*
 * Byte array helpers: concat copies a then b into one new array, subArray copies a checked range,
 * and equals compares contents.
 */
package com.fenletix.commons.util;

import java.security.MessageDigest;
import java.util.Arrays;

public class ByteArray {
    public static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * length bytes from offset; out of range throws.
     */
    public static byte[] subArray(byte[] src, int offset, int length) {
        // Checks the range up front so the error names the numbers, e.g. "Invalid range 4+3 of 5".
        if (offset < 0 || length < 0 || offset + length > src.length) throw new ArrayIndexOutOfBoundsException("Invalid range " + offset + "+" + length + " of " + src.length);
        return Arrays.copyOfRange(src, offset, offset + length);
    }

    public static boolean equals(byte[] a, byte[] b) {
        // Compares contents, not references; arrays of the same length and bytes give true.
        return MessageDigest.isEqual(a, b);
    }
}
