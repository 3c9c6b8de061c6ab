/*
 * Holds a form's controls and styles plus a style name. getStyle looks up a style by exact id,
 * returns the first match, and returns null when the id is null or nothing matches.
 */
package com.fenletix.onetouch.pki;

import java.util.ArrayList;

public class AssignmentForm {
    public ArrayList<AssignmentFormControl> controls = new ArrayList<>();
    public ArrayList<AssignmentFormStyle> styles = new ArrayList<>();
    public String style = "";

    public AssignmentFormStyle getStyle(String id){
        if (id != null) {
            for (AssignmentFormStyle style : styles) {
                if (id.equals(style.id)) {
                    return style;
                }
            }
        }

        return null;
    }
}
