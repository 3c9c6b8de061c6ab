/*
 * Builds, parses, signs and checks compact JSON Web Tokens of the form header.payload.signature.
 * Header and Payload share EncodedMap, which keeps a claim map together with its URL-safe Base64
 * JSON text and re-encodes on every set, so getEncoded matches the map. Signature only holds its
 * encoded text. Parsing splits the input into three parts and decodes the first two. sign and
 * verify both work over the exact text header.payload and support only RS256 through the RSA
 * helper. Set the header algorithm and all claims before calling sign, because any later set
 * changes the encoded text that was signed.
 */
package com.fenletix.commons.crypto;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenletix.commons.util.Base64;
import com.fenletix.commons.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class JWT
{
    private static final String ALGORITHM_SHA256WithRSA = "RS256";
    /**
     * URL-safe Base64 of an empty JSON object, used for both header and payload by the no-argument
     * constructor.
     */
    private static final String EMPTY = Base64.encodeUrl("{}".getBytes());

    private Header header = new Header();
    private Payload payload = new Payload();
    private Signature signature = new Signature("");

    public JWT(String encoded)
    {
        // A limit of -1 keeps trailing empty strings, so an unsigned token such as "a.b." yields
        // three parts with an empty signature rather than two parts.
        String[] parts = encoded.split("\\.", -1);

        if (parts.length != 3)
            throw new JWTException("There were " + parts.length + " parts, expected 3");

        // The parsed header and payload keep the incoming text as their encoded form, so
        // verification checks exactly the bytes that were received.
        header = new Header(parts[0]);
        payload = new Payload(parts[1]);
        signature = new Signature(parts[2]);
    }

    public JWT()
    {
        // Ends in a dot so the parsing constructor finds an empty third part and the token starts
        // unsigned.
        this(EMPTY + "." + EMPTY + ".");
    }

    public String getEncoded()
    {
        String s = "";
        s += header.getEncoded();
        s += ".";
        s += payload.getEncoded();
        s += ".";
        s += signature.getEncoded();

        return s;
    }

    public Header getHeader()
    {
        return header;
    }

    public Payload getPayload()
    {
        return payload;
    }

    public void sign(RSAKeyPair keyPair)
    {
        // Rejects any header algorithm other than RS256, compared ignoring case, before the key is
        // used.
        if ( ! StringUtils.equalsIgnoreCase(ALGORITHM_SHA256WithRSA, getHeader().getAlgorithm()) )
            throw new JWTException("Unknown algorithm " + getHeader().getAlgorithm());

        try
        {
            // The signing input is the current encoded header and payload joined by a dot. The
            // result is stored as URL-safe Base64, replacing any earlier signature, and RSA
            // failures surface as unchecked JWTException.
            String toSign = header.getEncoded() + "." + payload.getEncoded();
            byte[] signedData = RSA.sign(RSAAlgorithm.SHA256WithRSA, keyPair, (toSign).getBytes());
            signature = new Signature(Base64.encodeUrl(signedData));
        }
        catch (Exception e)
        {
            throw new JWTException(e);
        }
    }

    public boolean verify(RSAKeyPair keyPair)
    {
        // Rebuilds the same header.payload input as sign. An algorithm other than RS256 gives
        // false rather than an exception, and RSA.verify also returns false on any failure inside
        // it.
        String toVerify = header.getEncoded() + "." + payload.getEncoded();
        byte[] signatureBytes = Base64.decodeUrl(signature.getEncoded());
        byte[] dataBytes = toVerify.getBytes();

        if ( StringUtils.equalsIgnoreCase(ALGORITHM_SHA256WithRSA, getHeader().getAlgorithm()) )
        {
            return RSA.verify(RSAAlgorithm.SHA256WithRSA, keyPair, dataBytes, signatureBytes);
        }
        else
        {
            return false;
        }
    }

    /**
     * Holds claims as a map plus its encoded JSON. It is inner and non-static, so every instance
     * needs an enclosing JWT.
     */
    class EncodedMap
    {
        private HashMap<String, Object> data = new HashMap<String, Object>();
        private String dataEncoded;

        public EncodedMap()
        {
            updateDataEncoded();
        }

        public EncodedMap(String dataEncoded)
        {
            try
            {
                this.dataEncoded = dataEncoded;
                String json = new String(Base64.decodeUrl(dataEncoded));
                ObjectMapper mapper = new ObjectMapper();
                // Values are read as strings, so a numeric claim such as 1700000000 in received
                // JSON comes back as the String "1700000000".
                this.data = (HashMap) mapper.readValue(json, new TypeReference<Map<String, String>>()
                {
                });
            }
            catch (Exception e)
            {
                throw new JWTException(e);
            }
        }

        /**
         * Serialises the whole map again and replaces the encoded text, dropping any text kept by
         * the parsing constructor.
         */
        private void updateDataEncoded()
        {
            try
            {
                ObjectMapper mapper = new ObjectMapper();
                String json = mapper.writeValueAsString(data);
                dataEncoded = Base64.encodeUrl(json.getBytes());
            }
            catch (Exception e)
            {
                throw new JWTException(e);
            }
        }

        public void setParameter(String key, String value)
        {
            data.put(key, value);
            updateDataEncoded();
        }

        public void setParameter(String key, long value)
        {
            data.put(key, value);
            updateDataEncoded();
        }

        public String getStringParameter(String key)
        {
            // The cast expects a String; a value stored through the long setter raises
            // ClassCastException here.
            return (String) data.get(key);
        }

        /**
         * Handles both storage forms: decoded claims are Strings and get parsed, while values set
         * locally are Longs. A missing key or any other type gives 0, so an absent exp reads as 0.
         */
        public long getLongParameter(String key)
        {
            Object obj = data.get(key);

            if (obj instanceof String)
            {
                return Long.parseLong((String) obj);
            }
            else if (obj instanceof Long)
            {
                return ((Long) obj).longValue();
            }
            else
            {
                return 0L;
            }
        }

        public String getEncoded()
        {
            return dataEncoded;
        }
    }

    class Signature
    {
        private String signature = "";

        public Signature(String signature)
        {
            this.signature = signature;
        }

        public String getEncoded()
        {
            return signature;
        }
    }

    public class Header extends EncodedMap
    {
        private static final String ALGORITHM = "alg";
        private static final String TYPE = "typ";

        public void setAlgorithmRS256()
        {
            setAlgorithm(JWT.ALGORITHM_SHA256WithRSA);
        }

        public void setAlgorithm(String value)
        {
            setParameter(ALGORITHM, value);
        }

        public String getAlgorithm()
        {
            return getStringParameter(ALGORITHM);
        }

        public void setType(String value)
        {
            setParameter(TYPE, value);
        }

        public String getType()
        {
            return getStringParameter(TYPE);
        }

        public Header()
        {
        }

        public Header(String encoded)
        {
            super(encoded);
        }
    }

    public class Payload extends EncodedMap
    {
        private static final String AUDIENCE = "aud";
        private static final String EXPIRE_TIME = "exp";
        private static final String ISSUED_AT = "iat";
        private static final String ISSUER = "iss";
        private static final String JWT_ID = "jti";
        private static final String NOT_BEFORE = "nbf";
        private static final String SUBJECT = "sub";

        public Payload(String encoded)
        {
            super(encoded);
        }

        public Payload()
        {
            super();
        }

        public void setIssuer(String value)
        {
            setParameter(ISSUER, value);
        }

        public String getIssuer()
        {
            return getStringParameter(ISSUER);
        }

        public void setSubject(String value)
        {
            setParameter(SUBJECT, value);
        }

        public String getSubject()
        {
            return getStringParameter(SUBJECT);
        }

        public void setAudience(String value)
        {
            setParameter(AUDIENCE, value);
        }

        public String getAudience()
        {
            return getStringParameter(AUDIENCE);
        }

        public void setExpireTime(long value)
        {
            setParameter(EXPIRE_TIME, value);
        }

        public long getExpireTime()
        {
            return getLongParameter(EXPIRE_TIME);
        }

        public void setNotBefore(long value)
        {
            setParameter(NOT_BEFORE, value);
        }

        public long getNotBefore()
        {
            return getLongParameter(NOT_BEFORE);
        }

        public void setIssuedAt(long value)
        {
            setParameter(ISSUED_AT, value);
        }

        public long getIssuedAt()
        {
            return getLongParameter(ISSUED_AT);
        }

        public void setJWTId(String value)
        {
            setParameter(JWT_ID, value);
        }

        public String getJWTId()
        {
            return getStringParameter(JWT_ID);
        }
    }
}
