package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * Chained enroll message.
 */
public class ChainedEnrollMessage extends Message {

    /**
     * Message type identifier.
     */
    public static final String MESSAGE_TYPE = "chained-enroll";

    /**
     * Type of this message - should be "chained-enroll".
     */
    public String type = "";

    /**
     * Data class for this message.
     */
    public Data data = new Data();

    /**
     * Chained enroll data structure.
     */
    public class Data {

        /**
         * REST callback to invoke to continue chain.
         */
        public String callback_url = "";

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
    public static ChainedEnrollMessage parseJson(
            final byte[] json)
            throws JsonParserException {

        // The type field is not compared with "chained-enroll" here, so callers that bypass
        // MessageParser get whatever type the JSON carried.
        final JsonParser jp = new JsonParser();
        return jp.parse(json, ChainedEnrollMessage.class);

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

        // Writes type, data and data.callback_url as public fields. An unset type goes out as an
        // empty string, not "chained-enroll".
        final JsonParser jp = new JsonParser();
        return jp.toJson(this);

    }

}
