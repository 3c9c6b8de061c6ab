/*
 * A PKIMessage carrying a list of assignments, read from and written to JSON; the list starts
 * empty rather than null.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.onetouch.pki.messages.PKIMessage;

import java.util.ArrayList;
import java.util.List;

public class AssignmentList extends PKIMessage {
    public List<Assignment> assignments = new ArrayList<>();

    public static AssignmentList parseJson(byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, AssignmentList.class);
    }

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }
}
