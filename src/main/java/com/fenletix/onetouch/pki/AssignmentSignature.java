/*
 * One signature over a piece of data, with the algorithm, content type and encoding that say how
 * to read that data. sign fills in a default algorithm and encoding where they are empty, turns
 * the data into bytes and stores the base64 RSA signature in value. verify checks value against
 * the same bytes. toKeyValue passes those bytes to KeyValue.createSha256Base64.
 */
package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenletix.commons.crypto.RSA;
import com.fenletix.commons.crypto.RSAAlgorithm;
import com.fenletix.commons.crypto.RSAException;
import com.fenletix.commons.crypto.RSAKeyPair;
import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.commons.util.Base64;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.util.KeyValue;

public class AssignmentSignature {
    static final String CONTENT_TYPE_TEXT = "text/plain";
    static final RSAAlgorithm SIGN_ALGORITHM = RSAAlgorithm.SHA256WithRSA;
    static final String ENCODING_NONE = "none";
    static final String ENCODING_BASE64 = "base64";

    public String id;
    public String algorithm;
    public String content_type;
    public String content_encoding;
    public String data;
    public String value;

    public static AssignmentSignature parseJson(byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, AssignmentSignature.class);
    }

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }

    @JsonIgnore
    public void sign(RSAKeyPair keyPair) throws RSAException {
        if (StringUtils.isEmptyOrNull(algorithm)) {
            algorithm = SIGN_ALGORITHM.toString();
        }

        if (StringUtils.isEmptyOrNull(content_encoding)) {
            content_encoding = ENCODING_NONE;
        }

        // Signing uses whatever the algorithm field holds. A parsed algorithm is kept, and only an
        // empty one falls back to SHA256WithRSA.
        this.value = Base64.encode(RSA.sign(RSAAlgorithm.parseString(algorithm), keyPair, nojson_getDataAsBytes()));
    }

    @JsonIgnore
    public boolean verify(RSAKeyPair keyPair) {
        try {
            byte[] data = nojson_getDataAsBytes();
            byte[] signature = Base64.decode(this.value);
            return RSA.verify(RSAAlgorithm.parseString(algorithm), keyPair, data, signature);
        } catch (Exception e) {
            return false;
        }
    }

    private byte[] nojson_getDataAsBytes() {
        // Only "base64", in any letter case, is decoded; "none", null or any other encoding uses
        // the data's default-charset bytes.
        return StringUtils.equalsIgnoreCase(ENCODING_BASE64, content_encoding) ? Base64.decode(data) : data.getBytes();
    }

    @JsonIgnore
    public KeyValue toKeyValue() {
        return KeyValue.createSha256Base64(id, nojson_getDataAsBytes());
    }
}
