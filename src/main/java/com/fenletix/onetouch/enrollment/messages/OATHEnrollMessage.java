package com.fenletix.onetouch.enrollment.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.onetouch.profile.ProfileLock;
import com.fenletix.util.TrueFalse;

/**
 * OATH enroll message.
 */
public class OATHEnrollMessage extends Message {

    /**
     * Message type identifier.
     */
    public static final String MESSAGE_TYPE = "oath-enroll";

    /**
     * Type of this message - should be "oath-enroll".
     */
    public String type = "";

    /**
     * Data class for this message.
     */
    public Data data = new Data();

    /**
     * OATH enroll data structure.
     */
    public class Data {

        /**
         * Profile details for enrollment.
         */
        public Profile profile = new Profile();

        /**
         * Profile details for enrollment.
         */
        public class Profile {

            /**
             * Profile URL.
             */
            public String url = "";

            /**
             * Profile id.
             */
            public String id = "";

            /**
             * Profile settings.
             */
            public String settings_url;

            /**
             * Username.
             */
            public String username;

            /**
             * Parent profile id.
             */
            public String parent_id;

            /**
             * Issuer (if any).
             */
            public String issuer;

            /**
             * Denotes whether profiles with other issuers are permited.
             */
            public TrueFalse issuer_exclusive = TrueFalse.FALSE;

            /**
             * OATH data.
             */
            public OATHData oath = new OATHData();

            /**
             * OATH data structure.
             */
            public class OATHData {

                /**
                 * The OATH specification to use.
                 */
                public String spec;

            }

            /**
             * Profile lock.
             */
            public ProfileLock lock = new ProfileLock();

        }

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
    public static OATHEnrollMessage parseJson(
            final byte[] json)
            throws JsonParserException {

        // Profile, its oath block and its lock are created up front. Missing JSON objects then
        // leave non-null defaults, while spec, username, parent_id, issuer and settings_url stay
        // null when absent. issuer_exclusive defaults to FALSE when the key is missing.
        final JsonParser jp = new JsonParser();
        return jp.parse(json, OATHEnrollMessage.class);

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

        // Writes the full nested profile, including the default lock and the FALSE
        // issuer_exclusive, even when the caller never set them.
        final JsonParser jp = new JsonParser();
        return jp.toJson(this);

    }

}
