package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.onetouch.profile.ProfileLock;

/**
 * PKI enroll message.
 */
public class PKIEnrollMessage extends Message {

    /**
     * Message type identifier.
     */
    public static final String MESSAGE_TYPE = "pki-enroll";

    /**
     * Type of this message - should be "pki-enroll".
     */
    public String type = "";

    /**
     * Data class for this message.
     */
    public Data data = new Data();

    /**
     * PKI enroll data structure.
     */
    public class Data {

        /**
         * Profile structure.
         */
        public Profile profile = new Profile();

        /**
         * Profile data structure.
         */
        public class Profile {

            /**
             * Profile id.
             */
            public String id = "";

            /**
             * Profile url.
             */
            public String url = "";

            /**
             * Profile actions_url.
             */
            public String actions_url = "";

            /**
             * Username.
             */
            public String username;

            /**
             * Issuer (if any).
             */
            public String issuer;

            /**
             * PKI.
             */
            public PKI pki = new PKI();

            /**
             * PKI structure.
             */
            public class PKI {

                /**
                 * Key size.
                 */
                public String key_size = "";

                /**
                 * Algorithm.
                 */
                public String key_algorithm = "";

            }

            /**
             * Profile lock.
             */
            public ProfileLock lock = new ProfileLock();

        }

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
    public static PKIEnrollMessage parseJson(
            final byte[] json)
            throws JsonParserException {

        // The nested profile, pki and lock objects exist before parsing. key_size and
        // key_algorithm are kept as strings and are not checked for range here. Username and
        // issuer stay null when absent.
        final JsonParser jp = new JsonParser();
        return jp.parse(json, PKIEnrollMessage.class);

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

        // Outputs the profile with its single pki block next to callback_url, which sits in data
        // and not inside profile.
        final JsonParser jp = new JsonParser();
        return jp.toJson(this);

    }

}
