package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * Push register message.
 */
public class PushRegisterMessage extends Message {

    /**
     * Message type identifier.
     */
    public static final String MESSAGE_TYPE = "push-register";

    /**
     * Type of this message - should be "push-register".
     */
    public String type = "";

    /**
     * Push protocol.
     */
    public String protocol = "";

    /**
     * Token.
     */
    public String token = "";

    /**
     * Id provided by application during enrollment.
     */
    public String id = "";

    /**
     * Parse message from JSON.
     *
     * @param json JSON structure.
     *
     * @return Object.
     *
     * @throws JsonParserException
     */
    public static PushRegisterMessage parseJson(
            final byte[] json)
            throws JsonParserException {

        // protocol, token and id are top-level fields with no data wrapper, and each defaults to
        // empty when absent.
        final JsonParser jp = new JsonParser();
        return jp.parse(json, PushRegisterMessage.class);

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

        // Writes type, protocol, token and id at the top level.
        final JsonParser jp = new JsonParser();
        return jp.toJson(this);

    }

}
