/*
 * Renders a count of seconds with the labels of a TimeDescription. It picks days, hours, minutes
 * or seconds by threshold and drops any remainder. format uses the singular label only when the
 * value is exactly 1.
 */
package com.fenletix.commons.util;

/**
 * A duration in its largest whole unit, e.g. "3 days" or "1 hour".
 */
public class TimeString {
    private final TimeDescription description;

    public TimeString(TimeDescription description) {
        this.description = description;
    }

    public String timeToString(long seconds) {
        // Integer division truncates: 90000 seconds is 1 day with the singular label, and 172800
        // gives 2 with the plural.
        if (seconds >= 86400) return format(seconds / 86400, description.day, description.days);
        if (seconds >= 3600) return format(seconds / 3600, description.hour, description.hours);
        if (seconds >= 60) return format(seconds / 60, description.minute, description.minutes);
        // Anything under 60, including 0 and negatives, falls through to seconds; 0 takes the
        // plural label.
        return format(seconds, description.second, description.seconds);
    }

    private String format(long value, String singular, String plural) {
        return value + " " + (value == 1 ? singular : plural);
    }

    /**
     * Singular and plural labels of each unit.
     */
    public static class TimeDescription {
        private final String day, days, hour, hours, minute, minutes, second, seconds;

        public TimeDescription(String day, String days, String hour, String hours, String minute, String minutes, String second, String seconds) {
            this.day = day;
            this.days = days;
            this.hour = hour;
            this.hours = hours;
            this.minute = minute;
            this.minutes = minutes;
            this.second = second;
            this.seconds = seconds;
        }
    }
}
