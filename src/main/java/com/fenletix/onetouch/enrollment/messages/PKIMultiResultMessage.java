package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * PKI multi-result message.
 */
public class PKIMultiResultMessage extends Message {

    /**
     * Message type identifier.
     */
    public static final String MESSAGE_TYPE = "pki-multi-result";

    /**
     * Type of this message - should be "pki-multi-result".
     */
    public String type = "";

    /**
     * Data class for this message.
     */
    public Data data_auth = new Data();

    /**
     * Data class for this message.
     */
    public Data data_sign = new Data();

    /**
     * Data structure.
     */
    public class Data {

        /**
         * Certificate.
         */
        public String certificate = "";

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
    public static PKIMultiResultMessage parseJson(
            final byte[] json)
            throws JsonParserException {

        // Expects data_auth and data_sign objects, each with one certificate. A missing object
        // keeps its empty default.
        final JsonParser jp = new JsonParser();
        return jp.parse(json, PKIMultiResultMessage.class);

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

        // Always writes both certificate slots, so an empty string marks one that was not set.
        final JsonParser jp = new JsonParser();
        return jp.toJson(this);

    }

}
