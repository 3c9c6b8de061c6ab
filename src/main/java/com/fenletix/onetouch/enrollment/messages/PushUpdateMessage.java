package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * Push update message.
 */
public class PushUpdateMessage extends Message {

    /**
     * Message type identifier.
     */
    public static final String MESSAGE_TYPE = "push-update";

    /**
     * Type of this message - should be "push-update".
     */
    public String type = "";

    /**
     * Push protocol.
     */
    public String protocol = "";

    /**
     * Existing token.
     */
    public String existing_token = "";

    /**
     * New token.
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
    public static PushUpdateMessage parseJson(
            final byte[] json)
            throws JsonParserException {

        // Both existing_token and token are read so that the old registration can be matched and
        // replaced. Each is empty when missing.
        final JsonParser jp = new JsonParser();
        return jp.parse(json, PushUpdateMessage.class);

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

        // Writes both tokens, so an unset existing_token goes out as an empty string.
        final JsonParser jp = new JsonParser();
        return jp.toJson(this);

    }

}
