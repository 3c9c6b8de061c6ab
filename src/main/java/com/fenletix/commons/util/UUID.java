package com.fenletix.commons.util;

public class UUID {
    /**
     * A new random UUID on every call.
     */
    public static String get() {
        // A version 4 random UUID in the lower-case, 36-character hyphenated form.
        return java.util.UUID.randomUUID().toString();
    }
}
