package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * PKI result message.
 */
public class PKIResultMessage extends Message {

    /**
     * Message type identifier.
     */
    public static final String MESSAGE_TYPE = "pki-result";

    /**
     * Type of this message - should be "pki-result".
     */
    public String type = "";

    /**
     * Data class for this message.
     */
    public Data data = new Data();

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
    public static PKIResultMessage parseJson(
            final byte[] json)
            throws JsonParserException {

        // The certificate defaults to empty, so a payload without it parses without error and
        // gives an empty certificate.
        final JsonParser jp = new JsonParser();
        return jp.parse(json, PKIResultMessage.class);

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

        // Emits type and data.certificate.
        final JsonParser jp = new JsonParser();
        return jp.toJson(this);

    }

}
