/*
 * Maps a string, after passing it through StringUtils.preventNull, to a non-negative int based on
 * String.hashCode.
 */
package com.fenletix.commons.crypto;

import com.fenletix.commons.util.StringUtils;

public class HashCode {
    private final String string;

    public HashCode(String value) {
        string = StringUtils.preventNull(value);
    }

    public int calculate() {
        int hash = string.hashCode();
        // Math.abs leaves Integer.MIN_VALUE negative
        return hash == Integer.MIN_VALUE ? Integer.MAX_VALUE : Math.abs(hash);
    }
}
