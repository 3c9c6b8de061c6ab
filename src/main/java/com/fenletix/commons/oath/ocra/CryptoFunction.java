package com.fenletix.commons.oath.ocra;

import com.fenletix.commons.oath.OATHException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents the cryptographic function that we will use to generate an OTP (based on HOTP). The default
 * values are DEFAULT_HASH_FUNCTION and DEFAULT_CODE_DIGITS.
 */
public class CryptoFunction {

    /**
     * Instances built by parse always overwrite both defaults.
     */
    public static final HashFunction DEFAULT_HASH_FUNCTION = HashFunction.SHA1;
    public static final int DEFAULT_CODE_DIGITS = 6;

    // Internal parameters to parse the crypto function from a String

    private static final int GROUP_HASH_FUNCTION = 1;
    private static final int GROUP_CODE_DIGITS = 2;
    /**
     * Digits are limited to 0, 4 to 9 or 10, so "HOTP-SHA1-3" and "HOTP-SHA1-11" are rejected here
     * rather than at use.
     */
    private static final Pattern PATTERN = Pattern.compile("HOTP-(SHA1|SHA256|SHA512)-(0|[4-9]|10)");

    // Fields

    private HashFunction hashFunction = DEFAULT_HASH_FUNCTION;
    private int codeDigits = DEFAULT_CODE_DIGITS;

    /**
     * Converts a String to instantiate the object <b>CryptoFunction</b>
     *
     * @param oathCryptoFunctionInOCRAFormat crypto function in OCRA format. For example: HOTP-SHA1-6
     * @return New Instantiated object
     */
    public static CryptoFunction parse(String oathCryptoFunctionInOCRAFormat) {

        // An empty or null string is rejected before matching, with its own message.
        if (oathCryptoFunctionInOCRAFormat == null || oathCryptoFunctionInOCRAFormat.equals("")) {
            throw new OATHException("CryptoFunction must not be empty or null");
        }

        Matcher m = PATTERN.matcher(oathCryptoFunctionInOCRAFormat);

        if (m.matches()) {
            CryptoFunction ret = new CryptoFunction();
            // The regex only admits names that are enum constants, so valueOf cannot fail here.
            ret.hashFunction = HashFunction.valueOf(m.group(GROUP_HASH_FUNCTION));
            ret.codeDigits = Integer.parseInt(m.group(GROUP_CODE_DIGITS));

            return ret;
        } else {
            throw new OATHException("Invalid CryptoFunction: %s", oathCryptoFunctionInOCRAFormat);
        }
    }

    @Override
    public String toString() {
        // This gives back the parsed form, e.g. "HOTP-SHA256-8", so parse(toString()) yields an
        // equal value.
        return String.format("HOTP-%s-%d", this.hashFunction, this.codeDigits);
    }

    public HashFunction getHashFunction() {
        return hashFunction;
    }

    public int getCodeDigits() {
        return codeDigits;
    }
}
