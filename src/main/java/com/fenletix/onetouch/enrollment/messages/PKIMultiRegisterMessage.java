package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * PKI multi-register message.
 */
public class PKIMultiRegisterMessage extends Message {

    /**
     * Message type identifier.
     */
    public static final String MESSAGE_TYPE = "pki-multi-register";

    /**
     * Type of this message - should be "pki-multi-register".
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
         * Public key.
         */
        public String public_key = "";

        /**
         * Challenge.
         */
        public String challenge = "";

        /**
         * Signature.
         */
        public String signature = "";

        /**
         * Certificate signing request.
         */
        public String csr = "";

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
    public static PKIMultiRegisterMessage parseJson(
            final byte[] json)
            throws JsonParserException {

        // Auth and sign payloads sit in the two top-level objects data_auth and data_sign, not
        // under a single data key, so the JSON must use those names.
        final JsonParser jp = new JsonParser();
        return jp.parse(json, PKIMultiRegisterMessage.class);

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

        // Both data objects are always written, with empty strings for any key, challenge,
        // signature or csr the caller did not fill.
        final JsonParser jp = new JsonParser();
        return jp.toJson(this);

    }

}
