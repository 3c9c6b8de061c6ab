/*
 * Holds one assignment as parsed from JSON: its form, attributes, signatures, completion action,
 * status and the URLs for confirming or rejecting. Helpers scan the form controls for a reject
 * button and look up a signature by id. The id "form" marks the signature that carries the
 * filled-in form data.
 */
package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.commons.util.StringUtils;

import java.util.ArrayList;

public class Assignment {
    public String id;
    public Action completed = new Action();
    public String confirm_url;
    public String reject_url;
    public AssignmentForm form = new AssignmentForm();
    public AssignmentAttribute attributes[] = new AssignmentAttribute[0];
    public ArrayList<AssignmentSignature> signatures = new ArrayList<>();
    public String assigned_to;
    public String status;

    public static final String SIGNATURE_ID_FORM = "form";

    public static Assignment parseJson(byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, Assignment.class);
    }

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }

    @JsonIgnore
    public boolean containsRejectButton() {
        // Returns true only when a control is a button and its action is exactly "REJECT". Both
        // comparisons are case-sensitive, so an action of "reject" does not match.
        for (AssignmentFormControl control: form.controls){
            if (AssignmentFormControl.TYPE_BUTTON.equals(control.type) &&
                    AssignmentFormControl.ACTION_REJECT.equals(control.action)){
                return true;
            }
        }

        return false;
    }

    @JsonIgnore
    public AssignmentSignature getSignatureById(String id){
        for (AssignmentSignature signature: signatures){
            // The id match ignores case and the first matching signature wins; null is returned
            // when none matches.
            if (StringUtils.equalsIgnoreCase(id, signature.id)) {
                return signature;
            }
        }
        return null;
    }
}
