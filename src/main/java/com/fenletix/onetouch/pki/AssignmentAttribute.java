/*
 * An assignment attribute with a type, a critical flag and a value, read from and written to JSON.
 * Type and value default to null and critical defaults to FALSE.
 */
package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.util.KeyValue;
import com.fenletix.util.TrueFalse;

public class AssignmentAttribute {
    public static final String DEFAULT_TYPE = null;
    public static final TrueFalse DEFAULT_CRITICAL = TrueFalse.FALSE;
    public static final String DEFAULT_VALUE = null;

    public String type = DEFAULT_TYPE;
    public TrueFalse critical = DEFAULT_CRITICAL;
    public String value = DEFAULT_VALUE;

    public static AssignmentAttribute parseJson(byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, AssignmentAttribute.class);
    }

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }

    @JsonIgnore
    public KeyValue toKeyValue() {
        // The type becomes the key and the value, passed through StringUtils.preventNull, becomes
        // the value of the pair added to the form string.
        return KeyValue.create(type, StringUtils.preventNull(value));
    }
}
