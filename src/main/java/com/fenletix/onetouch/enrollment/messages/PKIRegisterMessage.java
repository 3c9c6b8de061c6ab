package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * PKI register message.
 */
public class PKIRegisterMessage extends Message {

    /**
     * Message type identifier.
     */
    public static final String MESSAGE_TYPE = "pki-register";

    /**
     * Type of this message - should be "pki-register".
     */
    public String type = "";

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

    /**
     * Parse message from JSON.
     *
     * @param json JSON structure.
     *
     * @return Object.
     *
     * @throws JsonParserException
     */
    public static PKIRegisterMessage parseJson(
            final byte[] json)
            throws JsonParserException {

        // Unlike the multi variant, the key material sits in top-level fields with no data
        // wrapper.
        final JsonParser jp = new JsonParser();
        return jp.parse(json, PKIRegisterMessage.class);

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

        // Writes public_key, challenge, signature and csr at the top level next to type.
        final JsonParser jp = new JsonParser();
        return jp.toJson(this);

    }

}
