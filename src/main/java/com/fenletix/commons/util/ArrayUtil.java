package com.fenletix.commons.util;

public class ArrayUtil {
    /**
     * A new array with a's elements then b's; null counts as empty.
     */
    public static String[] concat(String[] a, String[] b) {
        if (a == null) a = new String[0];
        if (b == null) b = new String[0];

        // The result is always a fresh array, even when one input is empty, so callers may modify
        // it.
        String[] result = new String[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
