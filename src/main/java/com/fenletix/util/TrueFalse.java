/*
 * A two-value boolean that Jackson writes as the JSON string "true" or "false" through
 * TrueFalseSerializer. Only the TRUE and FALSE instances exist, and they are compared by identity.
 */
package com.fenletix.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = TrueFalseSerializer.class)
public class TrueFalse {

    static final String FALSE_VALUE="false";
    static final String TRUE_VALUE="true";


    public static final TrueFalse TRUE = new TrueFalse();
    public static final TrueFalse FALSE  = new TrueFalse();

    private TrueFalse() {}

    static public TrueFalse parse(boolean value){
        return value ? TRUE : FALSE;
    }

    @JsonCreator
    static TrueFalse parse(String value) {

        if (TRUE_VALUE.equals(value))
            return TRUE;
        else if (FALSE_VALUE.equals(value))
            return FALSE;

        // Any other text, including null, becomes FALSE.
        return FALSE;
    }

    @Override
    public String toString() {
        return (TRUE == this) ? TRUE_VALUE : FALSE_VALUE;
    }
}
