package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * Next message.
 */
public class NextMessage extends Message {

    /**
     * Message type identifier.
     */
    public static final String MESSAGE_TYPE = "next";

    /**
     * Type of this message - should be "next".
     */
    public String type = "";

    /**
     * Data class for this message.
     */
    public Data data = new Data();

    /**
     * Next data structure.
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
    public static NextMessage parseJson(final byte[] json)
            throws JsonParserException {

        // Same data shape as chained-enroll. The receiver must rely on type alone to tell them
        // apart.
        final JsonParser jp = new JsonParser();
        return jp.parse(json, NextMessage.class);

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

        // Serialises type and data.callback_url. Type stays empty unless the caller sets it to
        // "next".
        final JsonParser jp = new JsonParser();
        return jp.toJson(this);

    }

}
