package com.fenletix.onetouch.enrollment.messages;

/**
 * Exception thrown during message parsing.
 */
public class MessageParserException extends Exception {

    /**
     * Construct with message.
     *
     * @param message Exception message.
     */
    public MessageParserException(final String message) {
        // Used for an unsupported type, where there is no underlying cause.
        super(message);
    }

    /**
     * Construct with message and exception.
     *
     * @param message Exception message.
     * @param ex Exception.
     */
    public MessageParserException(
            final String message,
            final Exception ex) {
        // Keeps the JsonParserException as the cause so its detail stays reachable through
        // getCause.
        super(message, ex);
    }

}
