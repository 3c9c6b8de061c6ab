/*
 * Unchecked exception that Hash throws when the requested digest algorithm is not available.
 */
package com.fenletix.commons.crypto;

public class HashException extends RuntimeException {
    public HashException(String message) {
        super(message);
    }

    public HashException(String message, Exception cause) {
        super(message, cause);
    }
}
