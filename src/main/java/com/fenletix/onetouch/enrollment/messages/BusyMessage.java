package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * Busy message.
 */
public class BusyMessage extends Message {

    /**
     * Message type identifier.
     */
    public static final String MESSAGE_TYPE = "busy";

    /**
     * Type of this message - should be "busy".
     */
    public String type = "";

    /**
     * Data class for this message.
     */
    public Data data = new Data();

    /**
     * Busy data structure.
     */
    public class Data {

        /**
         * Minimum wait time to try again.
         */
        public String wait_ms = "";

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
    public static BusyMessage parseJson(final byte[] json)
            throws JsonParserException {

        // Parses the whole payload into this class without checking that type equals MESSAGE_TYPE,
        // so a routing decision belongs to MessageParser. Fields absent from the JSON keep their
        // declared defaults, such as the empty wait_ms.
        final JsonParser jp = new JsonParser();
        return jp.parse(json, BusyMessage.class);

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

        // Serialises every public field, including type and the nested data object, so type must
        // be set by the caller to "busy" before sending.
        final JsonParser jp = new JsonParser();
        return jp.toJson(this);

    }

}
