/*
 * Checked exception for a verify request that could not connect or did not return status OK.
 */
package com.fenletix.onetouch.enrollment;

public class VerifyException extends Exception {
    public VerifyException(String message) {
        super(message);
    }

    public VerifyException(String message, Exception e) {
        super(message, e);
    }
}
