package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * Done message.
 */
public class DoneMessage extends Message {

    /**
     * Message type identifier.
     */
    public static final String MESSAGE_TYPE = "done";

    /**
     * Type of this message - should be "done".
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
    public static DoneMessage parseJson(final byte[] json)
            throws JsonParserException {

        // Like the continue message, only the type field exists, so the parse succeeds for any
        // JSON that the parser accepts as this class.
        final JsonParser jp = new JsonParser();
        return jp.parse(json, DoneMessage.class);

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

        // Emits only type. Set it to "done" before sending, since the default is empty.
        final JsonParser jp = new JsonParser();
        return jp.toJson(this);

    }

}
