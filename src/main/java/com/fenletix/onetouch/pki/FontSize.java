/*
 * Font size with three shared instances, SMALL, MEDIUM and LARGE. parse is the Jackson creator for
 * incoming strings and returns MEDIUM for any unknown value, including null, while writing uses
 * FontSizeSerializer. toString compares by identity, so any instance other than SMALL or LARGE
 * prints as medium.
 */
package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = FontSizeSerializer.class)
public class FontSize {

    static final String VALUE_SMALL = "small";

    static final String VALUE_MEDIUM = "medium";

    static final String VALUE_LARGE = "large";

    public static final FontSize SMALL = new FontSize();

    public static final FontSize MEDIUM = new FontSize();

    public static final FontSize LARGE = new FontSize();

    @JsonCreator
    static FontSize parse(String fontSize) {

        if(VALUE_SMALL.equals(fontSize)) return SMALL;
        else if(VALUE_MEDIUM.equals(fontSize)) return MEDIUM;
        else if(VALUE_LARGE.equals(fontSize)) return LARGE;
        else return MEDIUM;
    }

    @Override
    public String toString() {
        return this == SMALL ? VALUE_SMALL : this == LARGE ? VALUE_LARGE : VALUE_MEDIUM;
    }
}
