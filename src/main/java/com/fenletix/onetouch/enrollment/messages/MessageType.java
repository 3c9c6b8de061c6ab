package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * Message type identifier.
 */
public class MessageType {

    /**
     * Type of the message.
     */
    public String type = "";

    /**
     * Parse message from JSON.
     *
     * @param json JSON structure.
     *
     * @return Object.
     *
     * @throws JsonParserException
     */
    public static MessageType parseJson(
            final byte[] json)
            throws JsonParserException {

        // Reads only the type field and leaves the rest of the message alone. MessageParser uses
        // it to choose the full class before the second parse.
        final JsonParser jp = new JsonParser();
        return jp.parse(json, MessageType.class);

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

        // Produces a JSON object with only the type field.
        final JsonParser jp = new JsonParser();
        return jp.toJson(this);

    }

}
