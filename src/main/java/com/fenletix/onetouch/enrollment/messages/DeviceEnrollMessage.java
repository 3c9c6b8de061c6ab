package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * Device enroll message.
 */
public class DeviceEnrollMessage extends Message {

    /**
     * Message type identifier.
     */
    public static final String MESSAGE_TYPE = "device-enroll";

    /**
     * Type of this message - should be "device-enroll".
     */
    public String type = "";

    /**
     * Data class for this message.
     */
    public Data data = new Data();

    /**
     * Device enroll data structure.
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
    public static DeviceEnrollMessage parseJson(
            final byte[] json)
            throws JsonParserException {

        // Parses into the same shape as the chained-enroll message, a data object with
        // callback_url. Only the type string tells the two apart, and it is not checked here.
        final JsonParser jp = new JsonParser();
        return jp.parse(json, DeviceEnrollMessage.class);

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

        // Serialises type and data.callback_url. The type must be set to "device-enroll" by the
        // caller for the receiver to route it.
        final JsonParser jp = new JsonParser();
        return jp.toJson(this);

    }

}
