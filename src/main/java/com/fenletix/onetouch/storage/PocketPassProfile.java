/*
 * Holds a pin mode, an account name and an issuer, and converts them to and from JSON through
 * JsonParser. parseJson builds an instance from JSON bytes and toJson renders this one, each using
 * a new parser, and both declare JsonParserException.
 */
package com.fenletix.onetouch.storage;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.util.TrueFalseOptional;

public class PocketPassProfile {
    public TrueFalseOptional pinMode;
    public String accountName, issuer;

    public static PocketPassProfile parseJson(byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, PocketPassProfile.class);
    }

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }
}
