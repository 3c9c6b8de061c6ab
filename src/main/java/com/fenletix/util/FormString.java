/*
 * Builds a form-encoded string from KeyValue pairs, joined by "&" in the order they were added.
 * Pairs a=1 and b=2 give "a=1&b=2", and an empty list gives "".
 */
package com.fenletix.util;

import com.fenletix.commons.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FormString {

    private List<KeyValue> keyValueList;

    public FormString() {
        keyValueList = new ArrayList<KeyValue>();
    }

    public void add(KeyValue keyValue) {
       if (keyValue == null)
            throw new RuntimeException("Key value pair should not be null");

        keyValueList.add(keyValue);
    }

    @Override
    public String toString() {
        String request = "";
        for (KeyValue keyValue : keyValueList) {
            // The check only skips the first pair, because every pair renders as at least "key="
            // with a non-empty key.
            if (!StringUtils.isEmptyOrNull(request))
                request += "&";

            request += keyValue.toString();
        }

        return request;
    }
}
