package com.fenletix.onetouch.pki;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The actions of a PKI profile. If the JSON omits the list, it stays empty rather than null.
 */
public class Actions {
    public List<Action> actions = new ArrayList<>();

    public static Actions parseJson(byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, Actions.class);
    }

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when both lists hold equal actions in the same order. A null or other type is
        // never equal.
        return obj instanceof Actions && Objects.equals(actions, ((Actions) obj).actions);
    }
}
