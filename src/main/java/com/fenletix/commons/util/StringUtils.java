/*
 * Static checks that treat null as an ordinary value: two nulls are equal, null and non-null are
 * not, and preventNull maps null to "".
 */
package com.fenletix.commons.util;

/**
 * Null-safe string checks.
 */
public class StringUtils {
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isEmptyOrNull(String s) {
        return s == null || s.length() == 0;
    }

    public static String preventNull(String s) {
        return s == null ? "" : s;
    }
}
