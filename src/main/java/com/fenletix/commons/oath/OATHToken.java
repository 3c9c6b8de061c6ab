/*
 * Base class for OATH one-time-password tokens. Subclasses supply createOTP, isValidOTP and
 * getTokenType, and call generateOTP. generateOTP takes an HMAC of a challenge under the key,
 * picks a 4-byte window from the hash and reduces it to a zero-padded decimal code. parse picks
 * the token class from the spec prefix. The Jackson annotations route JSON through
 * OATHTokenSerializer and OATHTokenDeserializer, so a token is stored as its spec string.
 */
package com.fenletix.commons.oath;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fenletix.commons.util.HEX;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provides common OATH functionality.
 */
@JsonDeserialize(using = OATHTokenDeserializer.class)
@JsonSerialize(using = OATHTokenSerializer.class)
public abstract class OATHToken
{
    public enum TokenType
    {
        OCRA,
        HOTP,
        TOTP
    }

    /**
     * In bits; HOTPToken compares the secret against it at two characters per byte.
     */
    public final static int MIN_KEY_LENGTH = 80;
    public final static int DEFAULT_OTP_LENGTH = 6;
    /**
     * Any negative offset tells getTruncationOffset to derive the offset from the hash itself.
     */
    public final static int DEFAULT_TRUNCATION_OFFSET = -1;

    private String serial;
    private String manufacturer;
    private String tokenExpireDate;

    public abstract String createOTP();
    public abstract boolean isValidOTP( String otp );
    public abstract TokenType getTokenType();

    /**
     * Prefixes are matched case-sensitively and include the colon, so "HOTPX:..." and "hotp:..."
     * both end in the final IllegalArgumentException.
     */
    public static OATHToken parse( String spec )
    {
        if ( spec == null || spec.equals( "" ) ) throw new IllegalArgumentException( "Invalid OATH token spec - must not be empty or null" );
        else if ( spec.startsWith( HOTPToken.NAME + ":" ) ) return HOTPToken.parse( spec );
        else if ( spec.startsWith( "TOTP:" ) ) return TOTPToken.parse( spec );
        else if ( spec.startsWith( "OCRA:" ) ) return OCRAToken.parse( spec );
        else throw new IllegalArgumentException( "Invalid OATH token spec: " + spec );
    }

    /**
     * Example with 6 digits: a hash whose last byte is 0x3b selects offset 11. The four bytes
     * there, with the top bit cleared, give a number such as 1234567890, and "567890" is returned.
     */
    protected String generateOTP( byte[] key, byte[] challenge, int digits, int truncationOffset, String algorithm ) throws InvalidKeyException, NoSuchAlgorithmException
    {
        // create a hash using HMAC
        byte[] hash = createHash( key, challenge, algorithm );

        // if no digits are required the entire hash is returned
        if ( digits == 0 ) return HEX.toHex( hash );

        // truncate the hash
        String truncated = truncate( hash, getTruncationOffset( truncationOffset, hash ) );

        // calculate required truncated digits
        return computeHOTP( truncated, digits );
    }

    /**
     * Keeping the last characters equals taking the value modulo 10^digits: "1234567890" with 6
     * digits gives "567890", and "4321" gives "004321". truncate yields at most 10 digits, so
     * asking for more only adds leading zeros.
     */
    private String computeHOTP( String truncated, int digits )
    {
        // return the last <digits> number of characters
        if ( truncated.length() == digits ) return truncated;
        else if ( truncated.length() > digits ) return truncated.substring( truncated.length() - digits );

        // prefix with zeros if a string representing a number smaller than digits number is returned
        while ( truncated.length() < digits ) truncated = "0" + truncated;

        return truncated;
    }

    private String truncate( byte[] hash, int offset )
    {
        // Masking with 0x7f clears the sign bit, so the combined value lies between 0 and 2^31-1
        // and prints without a minus sign.
        int i0 = (( hash[offset] & 0x7f ) << 24);
        int i1 = (( hash[offset + 1] & 0xff ) << 16);
        int i2 = (( hash[offset + 2] & 0xff ) << 8);
        int i3 = ( hash[offset + 3] & 0xff );

        // The four bytes are combined big-endian: bytes 0x01 0x02 0x03 0x04 give 0x01020304.
        int sum = i0 | i1 | i2 | i3;

        return Integer.valueOf( sum ).toString();
    }

    protected byte[] createHash( byte[] key, byte[] challenge, String algorithm ) throws NoSuchAlgorithmException, InvalidKeyException
    {
        // An unknown algorithm name throws NoSuchAlgorithmException here, which createOTP in
        // HOTPToken wraps in a RuntimeException.
        Mac hmac = Mac.getInstance( algorithm );
        hmac.init( new SecretKeySpec( key, "RAW" ) );
        return hmac.doFinal( challenge );
    }

    protected int getTruncationOffset( int truncationOffset, byte[] hash )
    {
        // A given offset is used only if it is below hash.length - 4. Otherwise the low 4 bits of
        // the last byte give 0 to 15: a last byte of 0xa7 gives 7, so bytes 7 to 10 are read. A
        // 20-byte SHA-1 hash always has room for that window.
        if ( truncationOffset < 0 || truncationOffset >= hash.length - 4 ) return hash[hash.length - 1] & 0x0f;
        else return truncationOffset;
    }

    // Big-endian encoding of the number into the given count of bytes
    protected byte[] toByteArray( long number, int byteCount )
    {
        // For example 258 with 8 bytes gives 00 00 00 00 00 00 01 02. Higher bytes that do not fit
        // in byteCount are dropped.
        byte[] result = new byte[byteCount];
        for ( int i=byteCount-1; i>=0; i-- )
        {
            result[i] = (byte)( 0xFFL & number );
            number >>= 8;
        }

        return result;
    }

    /**
     * The metadata setters are protected, so only subclasses set them; HOTPToken's six-argument
     * constructor sets all three.
     */
    protected void setSerial( String serial )
    {
        this.serial = serial;
    }

    public String getSerial()
    {
        return serial;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    protected void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getTokenExpireDate() {
        return tokenExpireDate;
    }

    protected void setTokenExpireDate(String tokenExpireDate) {
        this.tokenExpireDate = tokenExpireDate;
    }



}
