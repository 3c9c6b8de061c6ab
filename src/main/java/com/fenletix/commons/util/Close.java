package com.fenletix.commons.util;

import java.io.Closeable;

public class Close {
    /**
     * Null-safe; errors on close are ignored.
     */
    public static void close(Closeable c) {
        if (c == null) return;
        try {
            // Any exception from close, checked or unchecked, is swallowed here.
            c.close();
        } catch (Exception e) {
            // ignored
        }
    }
}
