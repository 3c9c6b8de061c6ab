package com.fenletix.commons.oath;

import com.fenletix.commons.util.HEX;
import com.fenletix.commons.util.KeyGenerator;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Time-based token; the moving factor is the number of whole steps elapsed since the epoch, so the
 * OTP changes once per step.
 */
public class TOTPToken extends OATHToken {
    public static final String NAME = "TOTP";
    public static final String MODE_SHA1 = "1";
    public static final String MODE_SHA256 = "256";
    public static final String MODE_SHA512 = "512";
    public static final String DEFAULT_MODE = MODE_SHA1;
    public static final int DEFAULT_KEY_LENGTH_SHA1 = 20 * Byte.SIZE;
    public static final int DEFAULT_KEY_LENGTH_SHA256 = 32 * Byte.SIZE;
    public static final int DEFAULT_KEY_LENGTH_SHA512 = 64 * Byte.SIZE;
    public static final int DEFAULT_TIME_STEP = 30;
    public static final long DEFAULT_EPOCH = 0l;
    /**
     * Public and replaceable so callers can supply another clock; TokenSynchronizer swaps it to
     * test shifted times.
     */
    public CurrentTime currentTime = new CurrentTime() {
        @Override
        public long currentTimeInSeconds() {
            return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        }
    };

    // Fields
    private String mode;
    private String secret;
    private Long epoch;
    private Integer step;
    private Integer length;

    /**
     * Create a TOTP token with a newly generated secret of the minimum key length for the mode
     *
     * @param mode The HMAC mode to use ( "1" = SHA1, "256" = SHA256, "512" = SHA512 )
     * @param epoch The epoch in seconds since January 1, 1970, 00:00:00 GMT
     * @param step The number of seconds for which a token is valid
     * @param length The number of digits to generate
     */
    public TOTPToken(String mode, Long epoch, Integer step, Integer length) {
        this.mode = validateMode(mode);
        // The secret gets the minimum key length of the mode.
        this.secret = new KeyGenerator().nextKey(getMinKeyLengthForMode(mode));
        this.epoch = epoch;
        this.step = validateStep(step);
        this.length = validateLength(length);
    }

    /**
     * Parse a TOTP configuration
     *
     * @param spec The TOTP configuration to parse
     * @return the respective TOTPToken
     * @throws IllegalArgumentException if the TOTP spec is invalid, empty or null
     *
     * @see #TOTPToken(String, String, Long, Integer, Integer)
     */
    public static TOTPToken parse(String spec) {
        return parse(spec, true);
    }

    /**
     * Parse a TOTP configuration
     *
     *
     * @param spec The TOTP configuration to parse
     * @param validate Validate the secret of the spec string
     * @return the respective TOTPToken
     * @throws IllegalArgumentException if the TOTP spec is invalid, empty or null
     */
    public static TOTPToken parse(String spec, boolean validate) {
        if (spec == null || spec.equals("")) {
            throw new IllegalArgumentException("TOTP spec must not be empty or null");
        }

        // The -1 limit keeps trailing empty fields, so "TOTP:1:ab:0:30:" yields six tokens and
        // reports the empty length instead of a wrong token count.
        String[] tokens = spec.split(":", -1);

        if (tokens.length != 6) {
            throw new IllegalArgumentException("Invalid number of tokens in TOTP spec: " + spec);
        }

        if (!NAME.equals(tokens[INDEX_PREFIX])) {
            throw new IllegalArgumentException("Invalid prefix: " + tokens[INDEX_PREFIX]);
        }

        if (tokens[INDEX_MODE].equals("")) {
            throw new IllegalArgumentException("Missing or empty mode");
        }

        if (tokens[INDEX_SECRET].equals("")) {
            throw new IllegalArgumentException("Missing or empty secret");
        }

        if (tokens[INDEX_EPOCH].equals("")) {
            throw new IllegalArgumentException("Missing or empty epoch");
        }

        if (tokens[INDEX_STEP].equals("")) {
            throw new IllegalArgumentException("Missing or empty time step");
        }

        if (tokens[INDEX_LENGTH].equals("")) {
            throw new IllegalArgumentException("Missing or empty length");
        }

        // Non-numeric epoch, step or length throw NumberFormatException, which is itself an
        // IllegalArgumentException.
        return new TOTPToken(
                tokens[INDEX_MODE],
                tokens[INDEX_SECRET],
                new Long(tokens[INDEX_EPOCH]),
                new Integer(tokens[INDEX_STEP]),
                new Integer(tokens[INDEX_LENGTH]),
                validate
        );
    }

    /**
     * Unrecognised modes fall through to the SHA1 length of 160 bits.
     */
    public static int getDefaultKeyLengthForMode(String mode) {
        if (mode.equals(MODE_SHA256)) {
            return DEFAULT_KEY_LENGTH_SHA256;
        }
        if (mode.equals(MODE_SHA512)) {
            return DEFAULT_KEY_LENGTH_SHA512;
        }

        return DEFAULT_KEY_LENGTH_SHA1;
    }

    /**
     * Create an TOTP token from default values
     */
    public TOTPToken() {
        // Defaults: SHA1, a fresh 160-bit secret, epoch 0, 30-second steps and 6 digits.
        this(
                DEFAULT_MODE,
                new KeyGenerator().nextKey(TOTPToken.DEFAULT_KEY_LENGTH_SHA1),
                DEFAULT_EPOCH,
                DEFAULT_TIME_STEP,
                DEFAULT_OTP_LENGTH
        );
    }

    /**
     * Create a TOTP token from given parameters and validate the input parameters
     *
     * @param mode The HMAC mode to use ( "1" = SHA1, "256" = SHA256, "512" = SHA512 )
     * @param secret The secret hex string (at least the minimum key length for the mode)
     * @param epoch The epoch in seconds since January 1, 1970, 00:00:00 GMT
     * @param step The number of seconds for which a token is valid
     * @param length The number of digits to generate
     * @throws IllegalArgumentException If the secret is shorter than the minimum key length for the mode
     *                                  or if a parameter is invalid
     *
     * @see #TOTPToken(String, String, Long, Integer, Integer, boolean)
     */
    public TOTPToken(String mode, String secret, Long epoch, Integer step, Integer length) {
        this(mode, secret, epoch, step, length, true);
    }

    /**
     * Create a TOTP token from given parameters and validate the input parameters, attaching
     * serial number, manufacturer and an expire date for the token.
     *
     * @see #TOTPToken(String, String, Long, Integer, Integer, boolean, String, String, String)
     */
    public TOTPToken(String mode, String secret, Long epoch, Integer step, Integer length, String serial, String manufacturer, String tokenExpireDate) {
        this(mode, secret, epoch, step, length, true, serial, manufacturer, tokenExpireDate);
    }

    /**
     * Create a TOTP token from given parameters
     *
     * @param mode The HMAC mode to use ( "1" = SHA1, "256" = SHA256, "512" = SHA512 )
     * @param secret The secret hex string (at least the minimum key length for the mode)
     * @param epoch The epoch in seconds since January 1, 1970, 00:00:00 GMT
     * @param step The number of seconds for which a token is valid
     * @param length The number of digits to generate
     * @param validate Validate the secret
     * @throws IllegalArgumentException If the secret is shorter than the minimum key length for the mode
     *                                  or if a parameter is invalid
     *
     * @see #TOTPToken(String, String, Long, Integer, Integer)
     */
    public TOTPToken(String mode, String secret, Long epoch, Integer step, Integer length, boolean validate) {
        // The secret is checked against the mode before the mode itself is validated; an unknown
        // mode is checked against the SHA1 minimum first.
        if (validate) {
            this.secret = validateSecret(secret, mode);
        }
        else {
            this.secret = secret;
        }

        this.mode = validateMode(mode);
        this.epoch = epoch;
        this.step = validateStep(step);
        this.length = validateLength(length);
    }

    /**
     * Create a TOTP token from given parameters and attach serial number, manufacturer and an
     * expire date for the token.
     *
     * @param mode              The HMAC mode to use ( "1" = SHA1, "256" = SHA256, "512" = SHA512 )
     * @param secret            The secret hex string (at least the minimum key length for the mode)
     * @param epoch             The epoch in seconds since January 1, 1970, 00:00:00 GMT
     * @param step              The number of seconds for which a token is valid
     * @param length            The number of digits to generate
     * @param validate          Validate the secret
     * @param serial            The serial number for the token
     * @param manufacturer      The manufacturer of the token
     * @param tokenExpireDate   The date when the token expires
     */
    public TOTPToken(String mode, String secret, Long epoch, Integer step, Integer length, boolean validate, String serial, String manufacturer, String tokenExpireDate) {
        if (validate) {
            this.secret = validateSecret(secret, mode);
        }
        else {
            this.secret = secret;
        }

        this.mode = validateMode(mode);
        this.epoch = epoch;
        this.step = validateStep(step);
        this.length = validateLength(length);

        // Null serial, manufacturer or expire date are stored as empty strings.
        super.setSerial(serial == null ? "" : serial);
        super.setManufacturer(manufacturer == null ? "" : manufacturer);
        super.setTokenExpireDate(tokenExpireDate == null ? "" : tokenExpireDate);
    }

    /**
     * Create a OTP token for the current time window
     *
     * @return A OTP token that is valid in the current time window
     */
    @Override
    public String createOTP() {
        try {
            // Integer division floors the step count; e.g. time 95, epoch 0, step 30 gives counter
            // 3. The counter is encoded as 8 bytes.
            long counter = (currentTimeInSeconds() - epoch) / step;

            return generateOTP(
                    HEX.toBytes(secret),
                    toByteArray(counter, 8),
                    length,
                    DEFAULT_TRUNCATION_OFFSET,
                    getAlgorithmForMode(mode)
            );
        }
        catch (Exception e) {
            // Any failure, including a secret that is not hex when validation was skipped,
            // surfaces as an unchecked exception.
            throw new RuntimeException("Failed to create OTP using TOTP", e);
        }
    }

    /**
     * Return the position in the current time step window as a decimal value
     * in the range 0 < x <= 1
     *
     * @return the position of the current time (0 < x <= 1)
     */
    public float positionInTimeStepWindow() {
        // Adds 1 before dividing so the result is never 0; e.g. 89 s into 30-second steps gives
        // (29+1)/30 = 1.0, and 60 s gives 1/30.
        return (float)((currentTimeInSeconds() - epoch) % step + 1) / step;
    }

    /**
     * Validate a OTP against the TOTP configuration
     *
     * @param otp The otp to verify
     * @return true if the OTP is valid and false if it's not
     */
    @Override
    public boolean isValidOTP(String otp) {
        if (otp == null) {
            return false;
        }

        // Only the current step is checked; no neighbouring steps are accepted, and the comparison
        // is exact and case-sensitive.
        return createOTP().equals(otp);
    }

    @Override
    public String toString() {
        // Produces the same six colon-separated fields that parse reads back.
        return String.format(Locale.ENGLISH, "%s:%s:%s:%d:%d:%d", NAME, mode, secret, epoch, step, length);
    }

    /**
     * Get the mode used for this token
     *
     * @return The mode used for this token
     */
    public String getMode() {
        return mode;
    }

    /**
     * Get the secret hex string for this token
     *
     * @return The secret hex string for this token
     */
    public String getSecret() {
        return secret;
    }

    /**
     * Get the secret as a byte array for this token
     *
     * @return The secret as a byte array for this token
     */
    public byte[] getSecretAsBytes() {
        return HEX.toBytes(secret);
    }

    /**
     * Get the epoch for this token
     *
     * @return The epoch for this token
     */
    public Long getEpoch() {
        return epoch;
    }

    /**
     * Get the step for this token
     *
     * @return The step for this token
     */
    public Integer getStep() {
        return step;
    }

    /**
     * Get the length for this token
     *
     * @return The length for this token
     */
    public Integer getLength() {
        return length;
    }

    //
    // Validators
    //

    private String validateMode(String mode) {
        if (mode == null || mode.trim().equals("")) {
            throw new IllegalArgumentException("Invalid mode: must not be empty or null");
        }

        if (
                !mode.equals(MODE_SHA1) &&
                !mode.equals(MODE_SHA256) &&
                !mode.equals(MODE_SHA512)
        ) {
            throw new IllegalArgumentException("Invalid mode: " + mode);
        }

        return mode;
    }

    private String validateSecret(String secret, String mode) {
        HEX.validateHexWithNoPadding(secret);

        int minKeyLength = getMinKeyLengthForMode(mode);

        // Odd-length hex was already rejected, so length/2 is the byte count; e.g. 20 hex
        // characters give 80 bits, matching the SHA1 minimum.
        if (((secret.length() / 2) * Byte.SIZE) < minKeyLength) {
            throw new IllegalArgumentException(
                    String.format(
                            "Invalid secret: must be at least %d bits in mode %s",
                            minKeyLength,
                            mode
                    )
            );
        }

        return secret;
    }

    private Integer validateStep(Integer step) {
        // Null step or length throw NullPointerException on unboxing rather than
        // IllegalArgumentException.
        if (step <= 0) {
            throw new IllegalArgumentException("Invalid step: must be > 0");
        }

        return step;
    }

    private Integer validateLength(Integer length) {
        // Limited to 1..8 digits.
        if (length <= 0 || length > 8) {
            throw new IllegalArgumentException("Invalid length: must be in range 1 ... 8");
        }

        return length;
    }

    //
    // Helpers
    //

    private long currentTimeInSeconds() {
        return currentTime.currentTimeInSeconds();
    }

    private String getAlgorithmForMode(String mode) {
        // Mode strings are already validated, so this produces HmacSHA1, HmacSHA256 or HmacSHA512.
        return "HmacSHA" + mode;
    }

    private int getMinKeyLengthForMode(String mode) {
        if (mode.equals(MODE_SHA256)) {
            return 256;
        }
        if (mode.equals(MODE_SHA512)) {
            return 512;
        }

        // Half of the 160-bit SHA1 default, giving an 80-bit SHA1 minimum.
        return DEFAULT_KEY_LENGTH_SHA1 / 2;
    }

    @Override
    public TokenType getTokenType() {
        return TokenType.TOTP;
    }

    public interface CurrentTime {
        long currentTimeInSeconds();
    }

    private static final int INDEX_PREFIX = 0;
    private static final int INDEX_MODE = 1;
    private static final int INDEX_SECRET = 2;
    private static final int INDEX_EPOCH = 3;
    private static final int INDEX_STEP = 4;
    private static final int INDEX_LENGTH = 5;
}
