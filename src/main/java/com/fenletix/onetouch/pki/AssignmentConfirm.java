/*
 * The JSON body sent when confirming an assignment, made up only of the list of signatures.
 * ConfirmAssignment fills this list before serialising it with toJson.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

import java.util.ArrayList;
import java.util.List;

public class AssignmentConfirm {
    public List<AssignmentSignature> signatures = new ArrayList<>();

    public static AssignmentConfirm parseJson(byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, AssignmentConfirm.class);
    }

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }
}
