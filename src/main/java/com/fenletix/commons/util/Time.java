package com.fenletix.commons.util;

public class Time {
    /**
     * Returns at once for 0 or less; an interruption ends the sleep early.
     */
    public static void sleep(long ms) {
        if (ms <= 0) return;
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Empty or non-numeric input means no sleep.
     */
    public static void sleep(String ms) {
        try {
            // trim allows surrounding spaces; null input also ends in the catch.
            sleep(Long.parseLong(ms.trim()));
        } catch (Exception e) {
            // no sleep
        }
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
