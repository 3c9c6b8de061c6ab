package com.fenletix.commons.util;

/**
 * Makes work take at least a given time, counted from construction.
 */
public class TimeDelay {
    private final long start = System.currentTimeMillis();

    public void delay(long minTotalMs) {
        // The remainder is negative once the work has already taken longer, and Time.sleep then
        // returns at once.
        Time.sleep(minTotalMs - (System.currentTimeMillis() - start));
    }
}
