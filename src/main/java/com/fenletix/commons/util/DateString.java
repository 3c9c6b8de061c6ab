package com.fenletix.commons.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * A date and time in the default locale's medium date and short time format.
 */
public class DateString {
    private final long millis;

    public DateString(long millis) {
        this.millis = millis;
    }

    @Override
    public String toString() {
        // Formatted on each call, so the locale and time zone in effect at that moment apply.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
    }
}
