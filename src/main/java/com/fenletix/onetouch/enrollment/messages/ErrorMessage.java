package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * Error message.
 */
public class ErrorMessage extends Message {

    /**
     * Message type identifier.
     */
    public static final String MESSAGE_TYPE = "error";

    /**
     * Type of this message - should be "error".
     */
    public String type = "";

    /**
     * Data class for this message.
     */
    public Data data = new Data();

    /**
     * Error data structure.
     */
    public class Data {

        /**
         * Error code.
         */
        public String code = "";

        /**
         * Error message.
         */
        public String message = "";

        /**
         * The key where the error occurred.
         */
        public String key = "";

    }

    /**
     * Parse message from JSON.
     *
     * @param json JSON structure.
     *
     * @return Object.
     *
     * @throws JsonParserException
     */
    public static ErrorMessage parseJson(final byte[] json)
            throws JsonParserException {

        // Code, message and key default to empty strings, so an error payload that lacks any of
        // them still parses and leaves that field empty.
        final JsonParser jp = new JsonParser();
        return jp.parse(json, ErrorMessage.class);

    }

    /**
     * Output message as JSON.
     *
     * @return JSON text.
     *
     * @throws JsonParserException
     */
    public String toJson()
            throws JsonParserException {

        // Writes type and all three data fields. Empty strings are written for fields the caller
        // did not set.
        final JsonParser jp = new JsonParser();
        return jp.toJson(this);

    }

}
