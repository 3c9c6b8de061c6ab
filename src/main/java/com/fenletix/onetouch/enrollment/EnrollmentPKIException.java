/*
 * Unchecked exception for PKI enrollment failures, so throwing methods need not declare it.
 */
package com.fenletix.onetouch.enrollment;

public class EnrollmentPKIException extends RuntimeException {

    public EnrollmentPKIException(String message) {
        super(message);
    }

    public EnrollmentPKIException(String message, Exception cause) {
        super(message, cause);
    }
}
