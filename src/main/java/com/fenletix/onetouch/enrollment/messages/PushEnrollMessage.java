package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * Push enroll message.
 */
public class PushEnrollMessage extends Message {

    /**
     * Message type identifier.
     */
    public static final String MESSAGE_TYPE = "push-enroll";

    /**
     * Type of this message - should be "push-enroll".
     */
    public String type = "";

    /**
     * Data class for this message.
     */
    public Data data = new Data();

    /**
     * Push enroll data structure.
     */
    public class Data {

        /**
         * GCM Sender ID.
         */
        public String gcm_sender_id = "";

        /**
         * Push server URL.
         */
        public String url = "";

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
    public static PushEnrollMessage parseJson(
            final byte[] json)
            throws JsonParserException {

        // All three data fields default to empty strings, so missing keys parse to empty values
        // rather than null.
        final JsonParser jp = new JsonParser();
        return jp.parse(json, PushEnrollMessage.class);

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

        // Writes gcm_sender_id, url and callback_url under data.
        final JsonParser jp = new JsonParser();
        return jp.toJson(this);

    }

}
