/*
 * Checked exception for a failed push profile deletion, built from a message alone or from a
 * message and its cause.
 */
package com.fenletix.onetouch.push;

public class DeleteProfilePushException extends Exception {
    public DeleteProfilePushException(String message) {
        super(message);
    }

    public DeleteProfilePushException(String message, Exception e) {
        super(message, e);
    }
}
