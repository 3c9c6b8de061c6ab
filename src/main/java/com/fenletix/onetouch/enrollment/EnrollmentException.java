/*
 * Checked exception for a failed enrollment, optionally chaining the underlying cause for logging.
 */
package com.fenletix.onetouch.enrollment;

public class EnrollmentException extends Exception {

    public EnrollmentException(String message) {
        super(message);
    }

    public EnrollmentException(String message, Exception cause) {
        super(message, cause);
    }
}
