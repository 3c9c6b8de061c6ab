package com.fenletix.commons.util;

public class Regexes {
    /**
     * A regular expression for x or more digits.
     */
    public static String atLeastXDigits(int x) {
        // Anchored, so the whole string must be digits; an x of 0 also accepts the empty string.
        return "^[0-9]{" + x + ",}$";
    }
}
