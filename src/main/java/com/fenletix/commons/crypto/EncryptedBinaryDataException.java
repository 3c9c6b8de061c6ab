/*
 * Checked exception for a failed encrypt or decrypt, including a payload too short to hold the
 * hash or a hash mismatch.
 */
package com.fenletix.commons.crypto;

public class EncryptedBinaryDataException extends Exception {
    public EncryptedBinaryDataException(String message) {
        super(message);
    }

    public EncryptedBinaryDataException(String message, Exception cause) {
        super(message, cause);
    }
}
