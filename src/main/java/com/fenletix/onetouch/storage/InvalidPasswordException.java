/*
 * Checked exception for a rejected password, carrying a message and optionally its cause.
 */
package com.fenletix.onetouch.storage;

public class InvalidPasswordException extends Exception {
    public InvalidPasswordException(String message) {
        super(message);
    }

    public InvalidPasswordException(String message, Exception e) {
        super(message, e);
    }
}
