/*
 * Unchecked exception for failed push updates, which is why UpdateProfilePush.start declares no
 * throws clause.
 */
package com.fenletix.onetouch.push;

public class UpdateProfilePushException extends RuntimeException {
    public UpdateProfilePushException(String message) {
        super(message);
    }

    public UpdateProfilePushException(String message, Exception nested) {
        super(message, nested);
    }
}
