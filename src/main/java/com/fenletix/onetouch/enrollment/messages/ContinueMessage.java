package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * Continue message.
 */
public class ContinueMessage extends Message {

    /**
     * Message type identifier.
     */
    public static final String MESSAGE_TYPE = "continue";

    /**
     * Type of this message - should be "continue".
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
    public static ContinueMessage parseJson(final byte[] json)
            throws JsonParserException {

        // This message has no data block, so only type is read, and other JSON keys have no field
        // to land in.
        final JsonParser jp = new JsonParser();
        return jp.parse(json, ContinueMessage.class);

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

        // The output holds only the type field, which stays empty unless set to "continue" before
        // this call.
        final JsonParser jp = new JsonParser();
        return jp.toJson(this);

    }

}
