package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * Device register message.
 */
public class DeviceRegisterMessage extends Message {

    /**
     * Message type identifier.
     */
    public static final String MESSAGE_TYPE = "device-register";

    /**
     * Type of this message - should be "device-register".
     */
    public String type = "";

    /**
     * Data class for this message.
     */
    public Data data = new Data();

    /**
     * Device registration data structure.
     */
    public class Data {

        /**
         * Application instance ID.
         */
        public String instance_id;

        /**
         * Name of the device.
         */
        public String device_name;

        /**
         * Type of the device.
         */
        public String device_type;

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
    public static DeviceRegisterMessage parseJson(
            final byte[] json)
            throws JsonParserException {

        // The data fields here start out null, not empty, so keys missing from the JSON leave
        // instance_id, device_name and device_type null after parsing.
        final JsonParser jp = new JsonParser();
        return jp.parse(json, DeviceRegisterMessage.class);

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

        // This message is not handled by MessageParser, so it is built and parsed only through
        // this class. Null data fields are written as the JSON library chooses.
        final JsonParser jp = new JsonParser();
        return jp.toJson(this);

    }

}
