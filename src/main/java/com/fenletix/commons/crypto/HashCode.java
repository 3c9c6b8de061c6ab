package com.fenletix.commons.crypto;

import com.fenletix.commons.util.StringUtils;

public class HashCode {
    private final String string;

    public HashCode(String value) {
        string = StringUtils.preventNull(value);
    }

    public int calculate() {
        return Math.abs(string.hashCode());
    }
}
