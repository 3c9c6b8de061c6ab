package com.fenletix.onetouch.storage;

/**
 * Checked exception for stored data that cannot be read or written.
 */
public class StorageException extends Exception {
    public StorageException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public StorageException(String message, Exception e) {
        super(message, e);
    }
}
