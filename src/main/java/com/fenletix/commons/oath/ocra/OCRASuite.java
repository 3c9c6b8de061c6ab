package com.fenletix.commons.oath.ocra;

import com.fenletix.commons.oath.OATHException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents an OCRA Suite, made of algorithm, crypto function and data input. For example:
 *
 * OCRA-1:HOTP-SHA1-6:QN08-PSHA1
 */
public class OCRASuite {

    // Internal parameters to parse data input from a String

    private static final int GROUP_ALGORITHM = 1;
    private static final int GROUP_CRYPTO_FUNCTION = 2;
    private static final int GROUP_DATA_INPUT = 3;
    /**
     * The greedy first group takes everything up to the last colon, so the data input can never
     * hold a colon. Sub-part errors come from the nested parsers.
     */
    private static final Pattern PATTERN = Pattern.compile("(OCRA-1):(.*):(.*)");

    // Fields

    private String algorithm;
    private CryptoFunction cryptoFunction;
    private DataInput dataInput;


    /**
     * Parse an OCRA Suite encoded in String format in the object <b>OCRASuite</b>
     *
     * @param ocraSuite ocra suite in String format. For example: OCRA-1:HOTP-SHA1-6:QA04
     * @return OCRASuite
     */
    public static OCRASuite parse(String ocraSuite) {

        // Only null and empty are caught here; any other text without "OCRA-1:" fails the match
        // below.
        if (ocraSuite == null || ocraSuite.equals("")) {
            throw new OATHException("OCRA Suite must not be empty or null");
        }

        Matcher m = PATTERN.matcher(ocraSuite);

        if (m.matches()) {
            OCRASuite ret = new OCRASuite();

            ret.algorithm = m.group(GROUP_ALGORITHM);
            // Crypto function and data input are parsed in turn, and either one throws its own
            // exception instead of the suite message.
            ret.cryptoFunction = CryptoFunction.parse(m.group(GROUP_CRYPTO_FUNCTION));
            ret.dataInput = DataInput.parse(m.group(GROUP_DATA_INPUT));

            return ret;

        } else {
            throw new OATHException("Invalid OCRA Suite: %s", ocraSuite);
        }
    }

    private OCRASuite() {
    }

    @Override
    public String toString() {
        // Each part is rebuilt from its parsed fields, so this gives the canonical form and not
        // the input text.
        return String.format("%s:%s:%s", this.algorithm, this.cryptoFunction.toString(), this.dataInput.toString());
    }

    /**
     * Get algorithm
     * @return algorithm
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Get crypto function
     * @return crypto function
     */
    public CryptoFunction getCryptoFunction() {
        return this.cryptoFunction;
    }

    /**
     * Get data input
     * @return data input
     */
    public DataInput getDataInput() {
        return this.dataInput;
    }

    /**
     * Returns the "algorithm:cryptoFunction:dataInput" suite string as bytes.
     *
     * @return this object as an array of bytes.
     */
    public byte[] getBytes() {
        // getBytes() uses the platform default charset; the suite text is plain ASCII, so the
        // bytes are the same under any ASCII-compatible charset.
        return this.toString().getBytes();
    }
}
