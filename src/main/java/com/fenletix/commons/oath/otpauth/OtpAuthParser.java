package com.fenletix.commons.oath.otpauth;

import com.fenletix.commons.oath.HOTPToken;
import com.fenletix.commons.oath.OATHException;
import com.fenletix.commons.oath.OATHToken;
import com.fenletix.commons.oath.TOTPToken;
import com.fenletix.commons.util.Base32;
import com.fenletix.commons.util.HEX;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.commons.util.URLCoder;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Parses key URIs of the form:
 *
 * <p>
 * otpauth://type/label?parameters
 * </p>
 */
public class OtpAuthParser {
    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_DELIMITER = "://";
    private static final String DELIMITER = ":";
    private static final int DEFAULT_DIGITS = 6;
    private static final int DEFAULT_PERIOD = 30;
    private static final int DEFAULT_COUNTER = 1;
    /**
     * Holds the schemes given to the latest parse call; replacePrefixWithHttp reads it, so one
     * instance must not parse from two threads at once.
     */
    private String[] supportedSchemes = new String[0];
    private static final String DEFAULT_ISSUER = "";

    // Hotp / Totp
    public final static String TYPE_HOTP = "hotp";
    public final static String TYPE_TOTP = "totp";

    private static final String ISSUER = "issuer";
    private static final String SECRET = "secret";
    private static final String COUNTER = "counter";
    private static final String DIGITS = "digits";
    private static final String PERIOD = "period";
    private static final String ALGORITHM = "algorithm";

    /**
     * Parse input data.
     * @param data The input data to parse.
     * @param supportedSchemes The supported schemes.
     * @return The parsed data.
     * @throws OtpAuthParserException When parsing error occurs.
     */
    public OtpAuth parse(String data, String[] supportedSchemes) throws OtpAuthParserException
    {
            if (data == null) {
                throw new OtpAuthParserException("Input data is null");
            }

            this.supportedSchemes = supportedSchemes;
            // The scheme is swapped for http first because URL rejects unknown schemes; the type
            // then becomes the host and the label the path.
            URL url = getUrlFromString(data);

            // get type - hostname - domain
            String type = parseType(url);

            // get label - path
            String label = parseLabel(url);

            // get parameters query
            String parameters = parseParameters(url);

            // account name
            String accountName = parseAccountName(label);

            // Issuer - either from parameters names "issuer" or label
            String issuer = parseIssuer(label, parameters);

            // Secret - parameters "secret"
            String base32secret = parseSecret(parameters);
            // The secret is lowercased before decoding, so Base32 must accept lowercase letters;
            // the tokens are built from the hex form.
            String hexSecret = HEX.toHex(new Base32().decode(base32secret));
            
            // Digits
            int digits = parseDigits(parameters);

            OtpAuth otpAuth = new OtpAuth();
            otpAuth.setAccountName(accountName);
            otpAuth.setIssuer(issuer);

            // An unknown type never gets here because parseType throws, so the returned OtpAuth
            // always has a token set.
            try {
            	if (TYPE_HOTP.equals(type)) {
            		long counter = parseCounter(parameters);
            		otpAuth.setOathToken(new HOTPToken(hexSecret, counter, digits));
            	}
            	if (TYPE_TOTP.equals(type)) {
            		int step = parsePeriod(parameters);
            		String algorithm = parseAlgorithm(parameters);
            		// The third argument is passed as 0L for every TOTP token, and the period from
            		// the URI becomes the step.
            		otpAuth.setOathToken(new TOTPToken(algorithm, hexSecret, 0L, step, digits));
            	}
            	return otpAuth;
            } catch (OATHException e) {
                // Only the message of the OATH error is kept; the "" prefix turns a null message
                // into the text "null".
                throw new OtpAuthParserException("" + e.getMessage());
            }
    }
    
    /**
     * Get {@link URL} from input data.
     * @param data The input data.
     * @return The {@link URL} object.
     * @throws OtpAuthParserException When parsing error occurs.
     */
    private URL getUrlFromString(String data) throws OtpAuthParserException {
        try
        {
            String cleanedData = replacePrefixWithHttp(data.trim());
            return new URL(cleanedData);
        } catch (MalformedURLException e) {
            throw new OtpAuthParserException("Malformed url " + e, e);
        }
    }

    /**
     * Replaces the first matching supported scheme with "http" so the data
     * can be handled by {@link URL}.
     * @param data The source data.
     * @return The cleaned {@link String}.
     * @throws OtpAuthParserException When no supported scheme matches.
     */
    private String replacePrefixWithHttp(String data) throws OtpAuthParserException {
        for (String scheme : this.supportedSchemes) {
            scheme = addSchemeDelimiterIfNeeded(scheme);
            // Only the input is lowercased, so a scheme passed with capitals never matches.
            if (data.toLowerCase().startsWith(scheme)) {
                return SCHEME_HTTP + SCHEME_DELIMITER + data.substring(scheme.length());
            }
        }
        throw new OtpAuthParserException("Incorrect scheme in " + data);
    }

    private String addSchemeDelimiterIfNeeded(String scheme) {
        return scheme.endsWith(SCHEME_DELIMITER) ? scheme : scheme + SCHEME_DELIMITER;
    }

    /**
     * Parses the type.
     * @param url The oath {@link URL}.
     * @return The type {@link String}.
     * @throws OtpAuthParserException When parsing error occurs.
     */
    private String parseType(URL url) throws OtpAuthParserException {
        String hostname = url.getHost();
        // The type is matched without regard to case, but the constant is returned, so callers
        // always see lowercase.
        if (TYPE_HOTP.equals(hostname.toLowerCase())) {
            return TYPE_HOTP;
        } else if (TYPE_TOTP.equals(hostname.toLowerCase())) {
            return TYPE_TOTP;
        }
        throw new OtpAuthParserException("Invalid type: " + hostname);
    }

    /**
     * Parses the label.
     * @param url The oath {@link URL}.
     * @return The label {@link String}.
     * @throws OtpAuthParserException When parsing error occurs.
     */
    private String parseLabel(URL url) throws OtpAuthParserException {
        String label = url.getPath();
        if (label.startsWith("/")) {
            label = label.substring(1);
        } 
        // Encoded colons are turned back into ":" here so the issuer and account split works on
        // labels like "Acme%3Abob".
        label = label.replace("%3a", ":").replace("%3A", ":");
        return label;
    }

    /**
     * Parses the parameters.
     * @param url The oath {@link URL}.
     * @return The parameters {@link String}.
     * @throws OtpAuthParserException When parsing error occurs.
     */
    private String parseParameters(URL url) throws OtpAuthParserException {
        return url.getQuery();
    }

    /**
     * Parses the secret from parameters.
     * @param parameters The parameters {@link String}.
     * @return The secret {@link String}.
     * @throws OtpAuthParserException When parsing error occurs.
     */
    private String parseSecret(String parameters) throws OtpAuthParserException {
        try {
            // The value is not URL-decoded, so any escapes in the secret reach Base32 unchanged.
            return getParameter(parameters, SECRET).toLowerCase();
        } catch (QueryParamNotFoundException e) {
            throw new OtpAuthParserException("Secret is not found");
        }
    }

    /**
     * Parses the account name from the label.
     * @param label The label {@link String}.
     * @return The account name {@link String}.
     * @throws OtpAuthParserException When parsing error occurs.
     */
    private String parseAccountName(String label) throws OtpAuthParserException {
        // Only the first colon splits the label; "a:b:c" gives the account "b:c".
        int colonIndex = label.indexOf(DELIMITER);
        if (colonIndex >= 0) {
            label = label.substring(colonIndex + 1);
        }
        return URLCoder.decode(label);
    }

    /**
     * Parses the issuer from parameters or label.
     * @param label The label {@link String}.
     * @param parameters The parameters {@link String}.
     * @return The issuer {@link String}.
     * @throws OtpAuthParserException When parsing error occurs.
     */
    private String parseIssuer(String label, String parameters) throws OtpAuthParserException {
        try {
            // The issuer parameter takes precedence over the label prefix; with neither, the
            // issuer is the empty string.
            return URLCoder.decode(getParameter(parameters, ISSUER));
        } catch (QueryParamNotFoundException e) {
            // Fall back to the label prefix if available
            int colonIndex = label.indexOf(':');
            if (colonIndex >= 0) {
                return URLCoder.decode(label.substring(0, colonIndex));
            } else {
                return DEFAULT_ISSUER;
            }
        }
    }

    /**
     * Parses the counter.
     * @param parameters The parameters {@link String}.
     * @return The parsed counter.
     * @throws OtpAuthParserException When parsing error occurs.
     */
    private long parseCounter(String parameters) throws OtpAuthParserException {
        try {
            return Long.parseLong(getParameter(parameters, COUNTER));
        } catch (QueryParamNotFoundException e) {
            // A missing counter gives 1, not 0.
            return DEFAULT_COUNTER;
        } catch (NumberFormatException e) {
            throw new OtpAuthParserException("NumberFormatException for counter: " + e, e);
        }
    }

    /**
     * Parses the digits.
     * @param parameters The parameters {@link String}.
     * @return The parsed digits.
     * @throws OtpAuthParserException When parsing error occurs.
     */
    private int parseDigits(String parameters) throws OtpAuthParserException {
        try {
            int digits = Integer.parseInt(getParameter(parameters, DIGITS));
            // Only 6 or 8 are accepted; any other number throws, while a missing value defaults to
            // 6.
            if (digits == 6 || digits == 8) {
                return digits;
            } else {
                throw new OtpAuthParserException("Digits was " + digits + " Expected 6 or 8");
            }
        } catch (QueryParamNotFoundException e) {
            return DEFAULT_DIGITS;
        } catch (NumberFormatException e) {
            throw new OtpAuthParserException("NumberFormatException for digits: " + e, e);
        }
    }

    /**
     * Parses the period.
     * @param parameters The parameters {@link String}.
     * @return The parsed period.
     * @throws OtpAuthParserException When parsing error occurs.
     */
    private int parsePeriod(String parameters) throws OtpAuthParserException {
        try {
            // The period is not range checked, so zero or a negative number goes on to the token
            // as it stands.
            return Integer.parseInt(getParameter(parameters, PERIOD));
        } catch (QueryParamNotFoundException e) {
            return DEFAULT_PERIOD;
        } catch (NumberFormatException e) {
            throw new OtpAuthParserException("NumberFormatException for period: " + e, e);
        }
    }

    /**
     * Parses the algorithm.
     * @param parameters The parameters {@link String}.
     * @return The parsed algorithm.
     * @throws OtpAuthParserException When parsing error occurs.
     */
    private String parseAlgorithm(String parameters) throws OtpAuthParserException {
        try {
            String algorithm = getParameter(parameters, ALGORITHM);
            if (StringUtils.equalsIgnoreCase("sha1", algorithm)) {
                // The hash names are mapped to the bare bit lengths that TOTPToken takes;
                // "sha-256" and "sha256" both give "256".
                return TOTPToken.MODE_SHA1;
            } else if (StringUtils.equalsIgnoreCase("sha256", algorithm)) {
                return TOTPToken.MODE_SHA256;
            } else if (StringUtils.equalsIgnoreCase("sha512", algorithm)) {
                return TOTPToken.MODE_SHA512;
            } else if (StringUtils.equalsIgnoreCase("sha-1", algorithm)) {
                return TOTPToken.MODE_SHA1;
            } else if (StringUtils.equalsIgnoreCase("sha-256", algorithm)) {
                return TOTPToken.MODE_SHA256;
            } else if (StringUtils.equalsIgnoreCase("sha-512", algorithm)) {
                return TOTPToken.MODE_SHA512;
            } else {
                throw new OtpAuthParserException("Invalid algorithm " + algorithm);
            }
        } catch (QueryParamNotFoundException e) {
            // A missing algorithm gives the SHA-1 form "1".
            return TOTPToken.MODE_SHA1;
        } catch (NumberFormatException e) {
            throw new OtpAuthParserException("NumberFormatException for period: " + e, e);
        }
    }

    /**
     * Parse the value of query.
     * @param query The query.
     * @param name The name of the query.
     * @return The value of query.
     * @throws QueryParamNotFoundException If query param is not found
     */
    private String getParameter(String query, String name) throws QueryParamNotFoundException {
        if (query == null) {
            throw new QueryParamNotFoundException("Could not find parameter " + name);
        }
        // Parameters without "=" are skipped, and the first match wins when a name repeats.
        for (String param : query.split("&")) {
        	int idx = param.indexOf('=');
            if (idx > -1) {
                String key = param.substring(0, idx);
                String value = param.substring(idx + 1);
                // Only the key is lowercased, so name must be given in lowercase.
                if (key.toLowerCase().equals(name)) {
                    return value;
                }
            }
        }
        throw new QueryParamNotFoundException("Could not find parameter " + name);
    }

    /**
     * Thrown when a query parameter is not found.
     */
    private class QueryParamNotFoundException extends Exception {
        public QueryParamNotFoundException(String message) {
            super(message);
        }
    }

    /**
     * Returns a Spec for a given OtpAuth, using an Issuer as prefix for the name
     * @param otpAuth The otpAuth to generate the spec from
     * @param schemeAndDelimiter The scheme including its delimiter
     * @return The spec generated
     * @throws OtpAuthParserException
     */
    public String toSpec(OtpAuth otpAuth, String schemeAndDelimiter) throws OtpAuthParserException {
        String result;

        // The token type fixes the host part, just as parseType reads it back.
        if (otpAuth.getOathToken() instanceof TOTPToken) {
            result = schemeAndDelimiter + TYPE_TOTP + "/";
        } else if (otpAuth.getOathToken() instanceof HOTPToken) {
            result = schemeAndDelimiter + TYPE_HOTP + "/";
        } else {
            throw new OtpAuthParserException("Not instance of hotp or totp");
        }

        // Concat <issuer>:<account> or concat <account> only (if
        // not issuer not set)
        if (!StringUtils.isEmptyOrNull(otpAuth.getIssuer())) {
            // The issuer is written both as the label prefix and as a parameter, so a parse gives
            // the same issuer either way.
            result += URLCoder.encode(otpAuth.getIssuer()) + ":";
        }
        result += URLCoder.encode(otpAuth.getAccountName());

        result += "?";

        // concatenate secret
        if (otpAuth.getOathToken() instanceof TOTPToken) {
            TOTPToken token = (TOTPToken) otpAuth.getOathToken();
            // The secret is written in lowercase base32, as parseSecret expects.
            result += SECRET + "=" + new Base32().encode(HEX.toBytes(token.getSecret())).toLowerCase();

            // concatenate period
            if (token.getStep() != DEFAULT_PERIOD) {
                result += "&";
                result += PERIOD + "=" + token.getStep();
            }

            // concatenate algorithm
            if (!TOTPToken.DEFAULT_MODE.equals(token.getMode())) {
                result += "&";
                result += ALGORITHM + "=SHA" + token.getMode();
            }

            // concatenate digits
            if (token.getLength() != DEFAULT_DIGITS) {
                result += "&";
                result += DIGITS + "=" + token.getLength();
            }

            // concatenate issuer
            if (!StringUtils.isEmptyOrNull(otpAuth.getIssuer())) {
                result += "&";
                result += ISSUER + "=" + URLCoder.encode(otpAuth.getIssuer());
            }
        }

        if (otpAuth.getOathToken() instanceof HOTPToken) {
            HOTPToken token = (HOTPToken) otpAuth.getOathToken();
            result += SECRET + "=" + new Base32().encode(HEX.toBytes(token.getSecret())).toLowerCase();

            // concatenate counter
            if (token.getCounter() != DEFAULT_COUNTER) {
                result += "&";
                result += COUNTER + "=" + token.getCounter();
            }

            // concatenate digits
            if (token.getLength() != DEFAULT_DIGITS) {
                result += "&";
                result += DIGITS + "=" + token.getLength();
            }

            // concatenate issuer
            if (!StringUtils.isEmptyOrNull(otpAuth.getIssuer())) {
                result += "&";
                result += ISSUER + "=" + URLCoder.encode(otpAuth.getIssuer());
            }
        }

        return result;
    }

    /**
     * Returns spec with parameters
     * @param accountName The account name.
     * @param secret The base32 encoded secret.
     * @param type TYPE_HOTP or TYPE_TOTP
     * @throws OtpAuthParserException When parsing error occurs.
     */
    public String toSpec(String accountName, String secret, String type, String scheme) throws OtpAuthParserException {

        try {
            scheme = addSchemeDelimiterIfNeeded(scheme);
            // The secret must already be base32; it is put in unencoded.
            String key = scheme + type + "/" + URLCoder.encode(accountName) + "?secret=" + secret;

            OtpAuthParser otpAuthParser = new OtpAuthParser();
            // The key is parsed once only to check it; a parse error surfaces here and the parsed
            // result is dropped.
            otpAuthParser.parse(key, new String[] { scheme });
            return key;
        } catch (IllegalArgumentException e) {
            throw new OtpAuthParserException(e.getMessage());
        }

    }

    /**
     * Builds the URI from a token and writes the HOTP counter always; the TOTP period and
     * algorithm are written where they differ from the defaults.
     */
    public String toSpec(OATHToken key, String accountName, String issuer, String scheme) throws OtpAuthParserException {
        scheme = addSchemeDelimiterIfNeeded(scheme);
        if (!StringUtils.isEmptyOrNull(issuer)) {
            // The issuer and account are joined before encoding, so the colon is percent-encoded
            // and parseLabel turns it back.
            accountName = issuer + DELIMITER + accountName;
        }
        String spec = null;
        if (key instanceof HOTPToken) {
            HOTPToken hkey = (HOTPToken) key;
            String base32Secret = keyHEXToBase32(hkey.getSecret());
            spec = scheme + TYPE_HOTP + "/" + URLCoder.encode(accountName) + "?secret=" + base32Secret
                    + "&counter=" + hkey.getCounter();
            if (!StringUtils.isEmptyOrNull(issuer)) {
                spec += "&issuer=" + URLCoder.encode(issuer);
            }
            if (hkey.getLength() != DEFAULT_DIGITS) {
                spec += "&digits=" + hkey.getLength();
            }
        } else if (key instanceof TOTPToken) {
            TOTPToken totpKey = (TOTPToken) key;
            String base32Secret = keyHEXToBase32(totpKey.getSecret());
            spec = scheme + TYPE_TOTP + "/" + URLCoder.encode(accountName) + "?secret=" + base32Secret;
            if (!StringUtils.isEmptyOrNull(issuer)) {
                spec += "&issuer=" + URLCoder.encode(issuer);
            }
            if (totpKey.getLength() != DEFAULT_DIGITS) {
                spec += "&digits=" + totpKey.getLength();
            }
            if (totpKey.getStep() != DEFAULT_PERIOD) {
                spec += "&period=" + totpKey.getStep();
            }
            if (!TOTPToken.DEFAULT_MODE.equals(totpKey.getMode())) {
                spec += "&algorithm=SHA" + totpKey.getMode();
            }
        } else {
            throw new OtpAuthParserException("Unknown type of OATHToken");
        }

        OtpAuthParser otpAuthParser = new OtpAuthParser();
        // Parsing the built spec checks that it reads back and throws if not.
        otpAuthParser.parse(spec, new String[] { scheme });
        return spec;
    }

    /**
     * Unlike toSpec(OtpAuth, String), the base32 output is not lowercased here.
     */
    private String keyHEXToBase32(String secret) {
        byte[] bytes = HEX.toBytes(secret);
        return new Base32().encode(bytes);
    }
}
