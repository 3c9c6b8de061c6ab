/*
 * Unchecked wrapper for any push registration failure; it keeps the cause.
 */
package com.fenletix.onetouch.enrollment;

public class EnrollmentPushException extends RuntimeException {
    public EnrollmentPushException(String message, Exception e) {
        super(message, e);
    }
}
