package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.onetouch.profile.ProfileLock;
import com.fenletix.util.TrueFalse;

/**
 * PKI multi-enroll message.
 */
public class PKIMultiEnrollMessage extends Message {

    /**
     * Message type identifier.
     */
    public static final String MESSAGE_TYPE = "pki-multi-enroll";

    /**
     * Type of this message - should be "pki-multi-enroll".
     */
    public String type = "";

    /**
     * Data class for this message.
     */
    public Data data = new Data();

    /**
     * PKI multi-enroll data structure.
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
             * Profile settings.
             */
            public String settings_url;

            /**
             * Username.
             */
            public String username;

            /**
             * Issuer (if any).
             */
            public String issuer;

            /**
             * Denotes whether profiles with other issuers are permited.
             */
            public TrueFalse issuer_exclusive;

            /**
             * PKI Auth.
             */
            public PKI pki_auth = new PKI();

            /**
             * PKI Sign.
             */
            public PKI pki_sign = new PKI();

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
    public static PKIMultiEnrollMessage parseJson(
            final byte[] json)
            throws JsonParserException {

        // Unlike the OATH message, issuer_exclusive has no default here, so it is null when the
        // key is missing. Both pki_auth and pki_sign are pre-built and share the one PKI shape.
        final JsonParser jp = new JsonParser();
        return jp.parse(json, PKIMultiEnrollMessage.class);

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

        // Writes both pki_auth and pki_sign blocks, with empty key fields for any the caller left
        // unset.
        final JsonParser jp = new JsonParser();
        return jp.toJson(this);

    }

}
