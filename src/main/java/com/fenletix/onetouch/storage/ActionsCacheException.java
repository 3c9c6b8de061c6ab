/*
 * Unchecked exception for actions cache errors, carrying a message and an optional cause.
 */
package com.fenletix.onetouch.storage;

public class ActionsCacheException extends RuntimeException {
    public ActionsCacheException(String message) {
        super(message);
    }

    public ActionsCacheException(String message, Exception e) {
        super(message, e);
    }
}
