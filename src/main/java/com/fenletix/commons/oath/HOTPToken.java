/*
 * Implements the HOTP counter-based one-time password. A token holds a secret, a moving counter
 * and a digit count. Codes come from OATHToken.generateOTP with HmacSHA1 and dynamic truncation,
 * using the counter as the challenge. createOTP advances the counter after each code. isValidOTP
 * compares against the next code and steps the counter back on a mismatch, so the token's state
 * changes with use. toString and parse share the "HOTP:secret:counter:length" form, through which
 * OATHTokenSerializer and OATHTokenDeserializer store tokens.
 */
package com.fenletix.commons.oath;

import com.fenletix.commons.util.HEX;
import com.fenletix.commons.util.KeyGenerator;
import com.fenletix.commons.util.NumberGenerator;

/**
 * Implements HOTP - HMAC Based One Time Password Algorithm - RFC 4226
 */
public class HOTPToken extends OATHToken {
    // Spec format: HOTP:<secret>:<counter>[:<length>]
    public static HOTPToken parse( String spec )
    {
        // For example "HOTP:<secret>:5:8" gives counter 5 and 8 digits. With only three tokens the
        // length is DEFAULT_OTP_LENGTH (6).
        if ( spec == null || spec.equals( "" ) ) throw new IllegalArgumentException( "HOTP spec must not be empty or null" );

        // String.split drops trailing empty strings, so "HOTP:<secret>:5:" has three tokens and
        // takes the default length. "HOTP::5" fails on the empty secret.
        String[] tokens = spec.split( ":" );
        if ( tokens.length < 3 || tokens.length > 4 ) throw new IllegalArgumentException( "Invalid number of tokens in HOTP spec: " + spec );

        // The prefix comparison is case-sensitive, so "hotp:..." is rejected.
        if ( !NAME.equals( tokens[INDEX_PREFIX] ) ) throw new IllegalArgumentException( "Invalid HOTP spec prefix: " + tokens[INDEX_PREFIX] );
        if ( tokens[INDEX_SECRET] == null || tokens[INDEX_SECRET].equals( "" ) ) throw new IllegalArgumentException( "Missing or empty secret" );
        if ( tokens[INDEX_COUNTER] == null || tokens[INDEX_COUNTER].equals( "" ) ) throw new IllegalArgumentException( "Missing or empty counter" );
        // A non-numeric counter or length makes parseLong or parseInt throw NumberFormatException,
        // a subclass of IllegalArgumentException, so every parse failure has that type.
        if ( tokens.length < 4 ) return new HOTPToken( tokens[INDEX_SECRET], Long.parseLong( tokens[INDEX_COUNTER] ), DEFAULT_OTP_LENGTH );
        if ( tokens[INDEX_LENGTH] == null || tokens[INDEX_LENGTH].equals( "" ) ) throw new IllegalArgumentException( "Missing or empty length" );
        return new HOTPToken( tokens[INDEX_SECRET], Long.parseLong( tokens[INDEX_COUNTER] ), Integer.parseInt( tokens[INDEX_LENGTH] ) );
    }

    public static final String NAME = "HOTP";

    public static final int DEFAULT_KEY_LENGTH = 160;

    private final static int INDEX_PREFIX = 0;
    private final static int INDEX_SECRET = 1;
    private final static int INDEX_COUNTER = 2;
    private final static int INDEX_LENGTH = 3;

    private String secret;
    private Long counter;
    private Integer length;

    /**
     * Generates a fresh secret of DEFAULT_KEY_LENGTH through KeyGenerator and a starting counter
     * between 0 and Integer.MAX_VALUE.
     */
    public HOTPToken()
    {
        this( new KeyGenerator().nextKey( DEFAULT_KEY_LENGTH ), new Long( NumberGenerator.generate( 0, Integer.MAX_VALUE ) ), DEFAULT_OTP_LENGTH );
    }

    /**
     * Same as the no-argument constructor, but the starting counter is drawn between min and max,
     * and the digit count is given.
     */
    public HOTPToken( int min, int max, int length )
    {
        this( new KeyGenerator().nextKey( DEFAULT_KEY_LENGTH ), new Long( NumberGenerator.generate( min, max ) ), length );
    }

    public HOTPToken( String secret, Long counter, Integer length )
    {
        // Counts two secret characters per key byte: 20 characters count as 10*8 = 80 bits and
        // pass MIN_KEY_LENGTH, while 18 give 72 and are rejected. Integer division lets 21
        // characters count as 80. A null secret throws NullPointerException here.
        if ( secret.length() / 2 * 8 < MIN_KEY_LENGTH ) throw new IllegalArgumentException( "Invalid secret: too short - must be at least " + MIN_KEY_LENGTH + " bits" );
        this.secret = secret;

        if ( counter == null ) throw new IllegalArgumentException( "Invalid counter: must not be null" );
        this.counter = counter;

        if ( length != null ) this.length = length;
        else this.length = DEFAULT_OTP_LENGTH;
    }

    /**
     * Applies the same checks as the three-argument constructor and also stores token metadata.
     * Null metadata is stored as "", so tokens built this way return "" rather than null from
     * those getters.
     */
    public HOTPToken( String key, Long counter, Integer length, String serial, String manufacturer, String expirationDate )
    {
        if ( key.length() / 2 * 8 < MIN_KEY_LENGTH ) throw new IllegalArgumentException( "Invalid secret: too short - must be at least " + MIN_KEY_LENGTH + " bits" );
        this.secret = key;

        if ( counter == null ) throw new IllegalArgumentException( "Invalid counter: must not be null" );
        this.counter = counter;

        if ( length != null ) this.length = length;
        else this.length = DEFAULT_OTP_LENGTH;


        super.setSerial( serial == null ? "" : serial );
        super.setManufacturer( manufacturer == null ? "" : manufacturer );
        super.setTokenExpireDate( expirationDate == null ? "" : expirationDate );
    }

    public String createOTP()
    {
        try
        {
            // The challenge is the counter as 8 big-endian bytes (counter 5 gives seven zero
            // bytes, then 0x05). DEFAULT_TRUNCATION_OFFSET selects dynamic truncation.
            String res = generateOTP( HEX.toBytes( secret ), toByteArray( counter, 8 ), length, DEFAULT_TRUNCATION_OFFSET, "HmacSHA1" );

            // The counter moves only after a code was produced; if generation throws, the counter
            // is unchanged.
            counter++;

            return res;
        }
        catch ( Exception ex )
        {
            throw new RuntimeException( "Failed to create OTP using HOTP", ex );
        }
    }

    /**
     * Checks only the code for the current counter, with no look-ahead. A match leaves the counter
     * advanced, so the same code does not match on the next call. Null returns false without
     * touching the counter.
     */
    public boolean isValidOTP( String otp )
    {
        if ( otp == null ) return false;

        String calculated = createOTP();

        if ( calculated.equals( otp ) ) return true;
        else
        {
            // Undoes the increment made by createOTP so a failed attempt leaves the counter where
            // it was.
            counter--;
            return false;
        }
    }

    public String toString()
    {
        // With counter 7 and length 6 this gives "HOTP:<secret>:7:6". Serial, manufacturer and
        // expiry date are not included, so parse restores only secret, counter and length.
        return String.format( "%s:%s:%d:%d", NAME, secret, counter, length );
    }

    /**
     * The value the next createOTP call will use.
     */
    public Long getCounter()
    {
        return counter;
    }

    public String getSecret()
    {
        return secret;
    }

    public Integer getLength()
    {
        return length;
    }

    @Override
    public TokenType getTokenType()
    {
        return TokenType.HOTP;
    }
}
