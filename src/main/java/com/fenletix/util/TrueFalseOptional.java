/*
 * A three-state flag, true, false or optional, that Jackson writes as a JSON string through
 * TrueFalseOptionalSerializer. Only three instances exist, compared by identity. Parsing never
 * fails, so isCorrectValue lets a caller reject unknown text before parsing.
 */
package com.fenletix.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = TrueFalseOptionalSerializer.class)
public class TrueFalseOptional {

    static final String FALSE_VALUE="false";
    static final String TRUE_VALUE="true";
    static final String OPTIONAL_VALUE="optional";

    public static final TrueFalseOptional TRUE = new TrueFalseOptional();
    public static final TrueFalseOptional FALSE  = new TrueFalseOptional();
    public static final TrueFalseOptional OPTIONAL  = new TrueFalseOptional();

    private TrueFalseOptional() {}

    static public boolean isCorrectValue(String value){
        return TRUE_VALUE.equals(value)
                || FALSE_VALUE.equals(value)
                || OPTIONAL_VALUE.equals(value);
    }

    @JsonCreator
    public static TrueFalseOptional parse(String value) {

         if (TRUE_VALUE.equals(value))
            return TRUE;
        else if (FALSE_VALUE.equals(value))
            return FALSE;
        else if (OPTIONAL_VALUE.equals(value))
            return OPTIONAL;

        // Unknown text and null both become OPTIONAL, the same result as the literal "optional".
        return OPTIONAL;
    }

    @Override
    public String toString() {
        // Identity checks work because the private constructor allows no instances besides the
        // three constants.
        if (TRUE == this)
            return TRUE_VALUE;
        else if (FALSE == this)
            return FALSE_VALUE;

        return OPTIONAL_VALUE;
    }
}
